/*
 * Extends DataOutPipe<Object>, so userid, usertype, userval and vipname sit alongside the
 * inherited resultcode (default "0"), errorinfo and data rather than inside data.
 */
package com.meltano.video.dto;

public class QueryVipOutPipe extends DataOutPipe<Object> {

	private String userid;
	private String usertype;
	private String userval;
	private String vipname;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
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
