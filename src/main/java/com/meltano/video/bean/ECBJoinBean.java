/*
 * No method here splits limit or reads status, and a new instance starts with status 0, so a rule
 * whose status was never set reads as the checking state described below.
 */
package com.meltano.video.bean;

/**
 * 活动领取的三户套餐校验规则：status为0时校验，limit为限制套餐(以||分隔)
 */
public class ECBJoinBean {

	private int status;
	private String limit;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}
}
