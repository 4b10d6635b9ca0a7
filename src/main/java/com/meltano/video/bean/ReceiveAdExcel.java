/*
 * Holds ten String fields, id, user id, insert time, user name, phone, address, logiscomp, courier
 * id, update time and status, each with a plain getter and setter.
 */
package com.meltano.video.bean;

public class ReceiveAdExcel {

	private String id;
	private String userid;
	/**
	 * inserttime and updatetime are unparsed Strings; nothing here sets either automatically or
	 * keeps updatetime at or after inserttime.
	 */
	private String inserttime;
	/**
	 * username, phone and address are personal contact data held as plain text with no masking;
	 * toString is not overridden, so default Object output does not print them.
	 */
	private String username;
	private String phone;
	private String address;
	private String logiscomp;
	private String courierid;
	private String updatetime;
	private String status;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLogiscomp() {
		return logiscomp;
	}

	public void setLogiscomp(String logiscomp) {
		this.logiscomp = logiscomp;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
