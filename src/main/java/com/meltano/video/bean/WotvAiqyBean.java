/*
 * Extends VipInfo with seven string fields (address, courierid, inserttime, logiscomp, phone,
 * status, username) and adds no behavior of its own.
 */
package com.meltano.video.bean;

public class WotvAiqyBean extends VipInfo {

	private String address;
	private String courierid;
	/**
	 * Kept as text, so the time format is whatever the producer wrote; nothing here parses or
	 * orders it.
	 */
	private String inserttime;
	private String logiscomp;
	private String phone;
	private String status;
	private String username;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	public String getInserttime() {
		return inserttime;
	}

	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}

	public String getLogiscomp() {
		return logiscomp;
	}

	public void setLogiscomp(String logiscomp) {
		this.logiscomp = logiscomp;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
