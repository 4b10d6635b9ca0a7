/*
 * Mutable record of one VIP grant: who receives it, the activity type, the cpid/spid pair with the
 * product name, the user type and value, the VIP name, a continuation flag, and a result code with
 * error text.
 */
package com.meltano.video.bean;

public class Vip {
	
	private String userid;
	private String activetype;
	private String cpid;
	private String spid;
	private String spname;
	private String usertype;
	private String userval;
	private String vipname;
	/**
	 * Starts at "0", so a fresh instance reports this code until setResultcode changes it.
	 */
	private String resultcode = "0";
	/**
	 * Starts empty rather than null, so readers can use it without a null check unless a setter
	 * stores null.
	 */
	private String errorinfo = "";
	/**
	 * Has no default and stays null until set.
	 */
	private String continueflag;
	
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
	public String getContinueflag() {
		return continueflag;
	}
	public void setContinueflag(String continueflag) {
		this.continueflag = continueflag;
	}
	public String getSpname() {
		return spname;
	}
	public void setSpname(String spname) {
		this.spname = spname;
	}
}
