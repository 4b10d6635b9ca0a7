/*
 * Records a user id, active type, cpid, spid, give cpid, log type and remark as Strings with one
 * getter and setter each; no field is checked or given a default.
 */
package com.meltano.video.bean;

public class ActivityVipLogBean {

	private String userid;
	private String activetype;
	private String cpid;
	private String spid;
	/**
	 * givecpid is separate from cpid, so one record can hold two different cpid values at once.
	 */
	private String givecpid;
	private String logtype;
	private String remark;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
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

	public String getGivecpid() {
		return givecpid;
	}

	public void setGivecpid(String givecpid) {
		this.givecpid = givecpid;
	}

	public String getLogtype() {
		return logtype;
	}

	public void setLogtype(String logtype) {
		this.logtype = logtype;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
