/*
 * Three-string result carrying cpid, spid and orderstatus; unlike DataOutPipe it has no resultcode
 * default, so every field is null until set.
 */
package com.meltano.video.dto;

public class QueryDataOutPipe {

	private String cpid;
	private String orderstatus;
	private String spid;

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}
}
