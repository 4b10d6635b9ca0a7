/*
 * Collects user, product and request fields, among them user id, active type, spid, cpid,
 * timestamp, user value and type, vip pool, channel, signature, a give count, a cpid list and a
 * list of Vip entries, with plain accessors throughout. Beyond the accessors, the one method is
 * isSelectCpid, which tests membership in the cpids list. UserPrizeBean extends this class, so
 * fields added here also appear on prize beans. The primitive fields type, givecount and
 * activetime start as 0, 0 and false, while every reference field, both lists included, starts as
 * null.
 */
package com.meltano.video.bean;

import java.util.List;

public class VipInfo {

	private String userid;
	private String activetype;
	private String spid;
	private String cpid;
	private String timestamp;
	private String userval;
	private String vippool;
	private String usertype;
	private int type;
	private String channel;
	private String signature;
	private String vipname;
	/**
	 * A primitive int, so an untouched instance reports 0 rather than no value.
	 */
	private int givecount;
	private String remark;
	private String givecpid;
	/**
	 * The getter returns this same list, so a caller adding to it changes what isSelectCpid sees.
	 */
	private List<String> cpids;
	private String ext;
	private String pwd;
	private String begintime;
	private String endtime;
	private String mobtype;
	private String sptype;
	private String subchannel;
	private String givetime;
	private String code;
	private String info;
	/**
	 * A boolean, not a time: its getter is isActivetime, and nothing in this class derives it from
	 * begintime or endtime.
	 */
	private boolean activetime;
	/**
	 * Null until setVips is called, and the getter returns the stored reference rather than a
	 * copy.
	 */
	private List<Vip> vips;

	/**
	 * Whether the given cpid is one of the cpids chosen in this request.
	 */
	public boolean isSelectCpid(String cpid) {
		// A null list gives false rather than a NullPointerException; otherwise List.contains
		// matches by equals, so with cpids ["a", "b"], isSelectCpid("b") is true and
		// isSelectCpid("c") is false, and case or surrounding spaces count.
		return cpids != null && cpids.contains(cpid);
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getUserval() {
		return userval;
	}

	public void setUserval(String userval) {
		this.userval = userval;
	}

	public String getVippool() {
		return vippool;
	}

	public void setVippool(String vippool) {
		this.vippool = vippool;
	}

	public String getUsertype() {
		return usertype;
	}

	public void setUsertype(String usertype) {
		this.usertype = usertype;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getVipname() {
		return vipname;
	}

	public void setVipname(String vipname) {
		this.vipname = vipname;
	}

	public int getGivecount() {
		return givecount;
	}

	public void setGivecount(int givecount) {
		this.givecount = givecount;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getGivecpid() {
		return givecpid;
	}

	public void setGivecpid(String givecpid) {
		this.givecpid = givecpid;
	}

	public List<String> getCpids() {
		return cpids;
	}

	public void setCpids(List<String> cpids) {
		this.cpids = cpids;
	}

	public String getExt() {
		return ext;
	}

	public void setExt(String ext) {
		this.ext = ext;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBegintime() {
		return begintime;
	}

	public void setBegintime(String begintime) {
		this.begintime = begintime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getMobtype() {
		return mobtype;
	}

	public void setMobtype(String mobtype) {
		this.mobtype = mobtype;
	}

	public String getSptype() {
		return sptype;
	}

	public void setSptype(String sptype) {
		this.sptype = sptype;
	}

	public String getSubchannel() {
		return subchannel;
	}

	public void setSubchannel(String subchannel) {
		this.subchannel = subchannel;
	}

	public String getGivetime() {
		return givetime;
	}

	public void setGivetime(String givetime) {
		this.givetime = givetime;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public boolean isActivetime() {
		return activetime;
	}

	public void setActivetime(boolean activetime) {
		this.activetime = activetime;
	}

	public List<Vip> getVips() {
		return vips;
	}

	public void setVips(List<Vip> vips) {
		this.vips = vips;
	}
}
