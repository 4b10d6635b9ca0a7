/*
 * Flat view of one VIP log entry: the user identifiers, activitytype, vipname, the outcome pair
 * resultcode/errorinfo and inserttime, all as strings. It does not extend DataOutPipe, so its
 * resultcode has no "0" default and is null until set, and inserttime is plain text with no date
 * parsing.
 */
package com.meltano.video.dto;

public class QueryVipLogOutPipe {

	private String userid;
	private String activitytype;
	private String usertype;
	private String userval;
	private String vipname;
	private String resultcode;
	private String errorinfo;
	private String inserttime;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getActivitytype() {
		return activitytype;
	}

	public void setActivitytype(String activitytype) {
		this.activitytype = activitytype;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getUserval() {
		return userval;
	}

	public void setUserval(String userval) {
		this.userval = userval;
	}

	public String getVipname() {
		return vipname;
	}

	public void setVipname(String vipname) {
		this.vipname = vipname;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}
}
