/*
 * Holds seventeen fields: user id, spid, cpid, activity type, month time, revipid, fhspid, a
 * first-month flag, id, vip password, status, time and type, a request id, result code, error info
 * and an int give count. Every field except givecount is a String, so the flag, times and codes
 * are kept as text with no parsing or checks.
 */
package com.meltano.video.bean;

public class VipAccountBean {

	private String userid;
	private String spid;
	private String cpid;
	/**
	 * Named activitytype here, while VipInfo and several other beans use activetype, so copying
	 * between them by property name will not match these two.
	 */
	private String activitytype;
	private String monthtime;
	private String revipid;
	private String fhspid;
	/**
	 * A flag held as a String, not a boolean; nothing here restricts its values or treats null
	 * specially.
	 */
	private String isfirstmonth;
	private String id;
	private String vippwd;
	private String vipstatus;
	private String viptime;
	private String viptype;
	private String requestid;
	private String resultcode;
	private String errorinfo;
	/**
	 * Primitive int starting at 0, whereas ActivityConfigBean keeps its givecount as a String that
	 * has to be parsed before it can be assigned here.
	 */
	private int givecount;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getActivitytype() {
		return activitytype;
	}

	public void setActivitytype(String activitytype) {
		this.activitytype = activitytype;
	}

	public String getMonthtime() {
		return monthtime;
	}

	public void setMonthtime(String monthtime) {
		this.monthtime = monthtime;
	}

	public String getRevipid() {
		return revipid;
	}

	public void setRevipid(String revipid) {
		this.revipid = revipid;
	}

	public String getFhspid() {
		return fhspid;
	}

	public void setFhspid(String fhspid) {
		this.fhspid = fhspid;
	}

	public String getIsfirstmonth() {
		return isfirstmonth;
	}

	public void setIsfirstmonth(String isfirstmonth) {
		this.isfirstmonth = isfirstmonth;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getVippwd() {
		return vippwd;
	}

	public void setVippwd(String vippwd) {
		this.vippwd = vippwd;
	}

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}

	public String getViptime() {
		return viptime;
	}

	public void setViptime(String viptime) {
		this.viptime = viptime;
	}

	public String getViptype() {
		return viptype;
	}

	public void setViptype(String viptype) {
		this.viptype = viptype;
	}

	public String getRequestid() {
		return requestid;
	}

	public void setRequestid(String requestid) {
		this.requestid = requestid;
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

	public int getGivecount() {
		return givecount;
	}

	public void setGivecount(int givecount) {
		this.givecount = givecount;
	}
}
