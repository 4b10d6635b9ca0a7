/*
 * Carries one log row as eleven String fields: result code and info, ecbinfo, the cpid/spid pair,
 * package, user id, brand, network and user types, and an insert time. Setters store values as
 * given and getters return them, with null for anything unset.
 */
package com.meltano.video.bean;

public class ECBLogTempBean {
	private String resultcode;
	private String resultinfo;
	private String ecbinfo;
	private String cpid;
	private String spid;
	/**
	 * Exposed through getPacakge and setPacakge, so any code mapping this bean by property name
	 * must use that exact spelling.
	 */
	private String pacakge;
	private String userid;
	private String brand;
	private String nettype;
	private String usertype;
	/**
	 * Held as text rather than a date type, so its format is whatever the caller writes.
	 */
	private String inserttime;

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getResultinfo() {
		return resultinfo;
	}

	public void setResultinfo(String resultinfo) {
		this.resultinfo = resultinfo;
	}

	public String getEcbinfo() {
		return ecbinfo;
	}

	public void setEcbinfo(String ecbinfo) {
		this.ecbinfo = ecbinfo;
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

	public String getPacakge() {
		return pacakge;
	}

	public void setPacakge(String pacakge) {
		this.pacakge = pacakge;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getBrand() {
		return brand;
	}

	public void setBrand(String brand) {
		this.brand = brand;
	}

	public String getNettype() {
		return nettype;
	}

	public void setNettype(String nettype) {
		this.nettype = nettype;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

}
