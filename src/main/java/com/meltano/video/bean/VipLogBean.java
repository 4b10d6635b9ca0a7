/*
 * Mutable record of one VIP log entry, grouping user identifiers (userid, usertype, userval),
 * activity and order details (activitytype, requestid, orderid, cpid, spid, vipname) and the
 * outcome pair resultcode/errorinfo. It holds no logic, so every field stays null until a setter
 * fills it.
 */
package com.meltano.video.bean;

public class VipLogBean {

	/**
	 * Boxed Integer, unlike the int type fields of VipLog and YoukuHX, so an unset type reads back
	 * as null rather than 0 and must be checked before unboxing.
	 */
	private Integer type;
	private String userid;
	private String activitytype;
	private String requestid;
	private String resultcode;
	private String errorinfo;
	private String orderid;
	private String cpid;
	private String spid;
	private String usertype;
	private String userval;
	private String vipname;

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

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

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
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
}
