/*
 * Plain carrier for request values: identifiers (userid, cpid, spid, orderid, activetype,
 * usertype, userval) plus pwd, signature and timestamp strings. It only stores what setters are
 * given; nothing here computes or checks the signature, and each string field starts null.
 */
package com.meltano.video.bean;

public class YoukuHX {

	private String userid;
	private String cpid;
	private String spid;
	private String orderid;
	private String activetype;
	private String usertype;
	private String userval;
	private String pwd;
	private String signature;
	private String timestamp;
	/**
	 * Primitive int, so a record that never calls setType reports 0, which readers cannot tell
	 * apart from an explicit 0.
	 */
	private int type;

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

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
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

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
