/*
 * Holds one entry of three Strings, a user type, a user value and a type, with plain accessors and
 * null for any field not set.
 */
package com.meltano.video.bean;

public class VipWhiteBean {
	private String usertype;
	private String userval;
	private String type;
	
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
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
