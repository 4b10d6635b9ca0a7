/*
 * Holds fourteen String fields, user id, cpid, spid, active type, join type, user type and value,
 * channel, vip pool, province, area, error code and info, and times, each with a plain getter and
 * setter. Since all are references, an unset field reads as null, and nothing here validates or
 * fills in defaults.
 */
package com.meltano.video.bean;

public class JoinActivityLogBean {

	private String userid;
	private String cpid;
	private String spid;
	private String activetype;
	private String jointype;
	private String usertype;
	private String userval;
	private String channel;
	private String vippool;
	private String province;
	private String area;
	/**
	 * errorcode and errorinfo are independent strings; setting one does not set the other, so a
	 * record can hold a code with no info.
	 */
	private String errorcode;
	private String errorinfo;
	/**
	 * times is text, so nothing here parses it or checks its format.
	 */
	private String times;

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

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}

	public String getJointype() {
		return jointype;
	}

	public void setJointype(String jointype) {
		this.jointype = jointype;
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

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getVippool() {
		return vippool;
	}

	public void setVippool(String vippool) {
		this.vippool = vippool;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
