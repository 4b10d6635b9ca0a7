/*
 * Holds the String result of a VIP lookup for one user: the user value and type, a VIP time and a
 * VIP pool, all null until set.
 */
package com.meltano.video.bean;

public class QueryVip {
	private String userval;
	private String usertype;
	private String viptime;
	private String vippool;
	public String getVippool() {
		return vippool;
	}
	public void setVippool(String vippool) {
		this.vippool = vippool;
	}
	public String getUserval() {
		return userval;
	}
	public void setUserval(String userval) {
		this.userval = userval;
	}
	public String getUsertype() {
		return usertype;
	}
	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}
	public String getViptime() {
		return viptime;
	}
	public void setViptime(String viptime) {
		this.viptime = viptime;
	}
}
