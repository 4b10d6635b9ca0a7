/*
 * Flat result row with userid, action, actiontime, vipstatus and orderstatus, all strings,
 * including the time and both statuses. No conversion or validation happens here, and unset fields
 * are null.
 */
package com.meltano.video.dto;

public class QueryAsynOutPipe {

	private String userid;
	private String action;
	private String actiontime;
	private String vipstatus;
	private String orderstatus;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getActiontime() {
		return actiontime;
	}

	public void setActiontime(String actiontime) {
		this.actiontime = actiontime;
	}

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
}
