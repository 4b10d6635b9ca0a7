/*
 * Bundles a user id, cpid, spid, type, give status, serial id, signature and timestamp as Strings
 * with getter and setter pairs. The bean neither computes nor checks the signature; it only stores
 * whatever value is set.
 */
package com.meltano.video.bean;

public class ActivityMsgBean {

	private String userid;
	private String cpid;
	private String spid;
	private String type;
	private String givestatus;
	private String serialid;
	private String signature;
	/**
	 * Timestamp is text, so its unit and format are fixed by whoever sets it, not by this class.
	 */
	private String timestamp;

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

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGivestatus() {
		return givestatus;
	}

	public void setGivestatus(String givestatus) {
		this.givestatus = givestatus;
	}

	public String getSerialid() {
		return serialid;
	}

	public void setSerialid(String serialid) {
		this.serialid = serialid;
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
}
