/*
 * Plain holder of string properties plus one int counter, each with a getter and setter that store
 * and return the value unchanged, with no validation.
 */
package com.meltano.video.bean;

/**
 * 续包
 */
public class ContinueBean {
	private String userid;
	private String cpid;
	private String spid;
	private String activityType;
	private String fhcpid;
	private String fhspid;
	/**
	 * vippool is a single string, and nothing here splits it into parts.
	 */
	private String vippool;
	/**
	 * A primitive int set to 0, so an unset count reads 0 rather than null. The setter accepts any
	 * int, negative values included, without a check.
	 */
	private int givecount = 0;
	/**
	 * The 2 suffix is part of both property names, so JSON and bean tools expose them as
	 * orderchannel2 and cancelchannel2.
	 */
	private String orderchannel2;
	private String cancelchannel2;
	/**
	 * acid is stored as given, with no link to userid, cpid or spid.
	 */
	private String acid;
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
	public String getActivityType() {
		return activityType;
	}
	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}
	public String getFhcpid() {
		return fhcpid;
	}
	public void setFhcpid(String fhcpid) {
		this.fhcpid = fhcpid;
	}
	public String getFhspid() {
		return fhspid;
	}
	public void setFhspid(String fhspid) {
		this.fhspid = fhspid;
	}
	public String getVippool() {
		return vippool;
	}
	public void setVippool(String vippool) {
		this.vippool = vippool;
	}
	public int getGivecount() {
		return givecount;
	}
	public void setGivecount(int givecount) {
		this.givecount = givecount;
	}
	public String getOrderchannel2() {
		return orderchannel2;
	}
	public void setOrderchannel2(String orderchannel2) {
		this.orderchannel2 = orderchannel2;
	}
	public String getCancelchannel2() {
		return cancelchannel2;
	}
	public void setCancelchannel2(String cancelchannel2) {
		this.cancelchannel2 = cancelchannel2;
	}
	public String getAcid() {
		return acid;
	}
	public void setAcid(String acid) {
		this.acid = acid;
	}

	
}
