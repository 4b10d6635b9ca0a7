/*
 * Groups order and cancel times, a status and a cpid/spid pair as String fields with matching
 * accessors; nothing is converted or checked here, so formats are whatever the caller supplies.
 */
package com.meltano.video.bean;

public class ActivityAiqy7OrderRelation {

	private String ordertime;
	private String canceltime;
	/**
	 * Status is a String here, while OrderInfo in this package holds its status as an int.
	 */
	private String status;
	private String cpid;
	private String spid;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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
}
