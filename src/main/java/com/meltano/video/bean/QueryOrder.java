/*
 * Carries a user id, cpid, spid, status and order and cancel times, all as Strings with plain
 * accessors.
 */
package com.meltano.video.bean;

public class QueryOrder {

	private String userid;
	private String cpid;
	private String spid;
	/**
	 * Same fields as ActivityAiqy7OrderRelation plus userid, but the classes share no supertype,
	 * so moving data between them means copying each field.
	 */
	private String status;
	private String ordertime;
	private String canceltime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
	}
}
