/*
 * Plain holder of string properties in four blocks: cpid, data, apptype, timestamp and signature;
 * the fields orderid through action; the sync and status fields; and retrunput through errorinfo.
 * Each setter stores its value unchanged and each getter returns it, so no field is derived from
 * another here.
 */
package com.meltano.video.bean;

/**
 * 用户订购流水推送
 */
public class AsynOrderBean {
	
	private String cpid;
	/**
	 * Nothing here fills the fields orderid through action from data, so each must be set on its
	 * own.
	 */
	private String data;
	private String apptype;
	private String timestamp;
	/**
	 * signature and timestamp are stored as given; no signing or verification takes place in this
	 * class.
	 */
	private String signature;
	
	private String orderid;
	private String channel;
	private String userid;
	private String usertype;
	private String userval;
	private String spid;
	private String action;
	
	/**
	 * syncstatus and synctime are independent of the status fields below; setting one updates no
	 * other.
	 */
	private String syncstatus;
	private String orderstatus;  //订阅状态 待处理  0 /*订阅成功   1 /*预退订成功 2 
	private String vipstatus;       // 会员订阅状态 0：关闭自动续订 1：开通自动续订
	private String synctime;
	
	/**
	 * The spelling retrunput is part of the property name, so bean and JSON tools expose it as
	 * retrunput. Renaming the field or its accessors changes that external name.
	 */
	private String retrunput;
	/**
	 * respcode and resultcode are separate fields; nothing here copies one into the other.
	 */
	private String respcode;
	private String resultcode;
	/**
	 * All fields start as null, and a missing errorinfo is not turned into an empty string.
	 */
	private String errorinfo;
	
	public String getErrorinfo() {
		return errorinfo;
	}
	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}
	public String getResultcode() {
		return resultcode;
	}
	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}
	public String getRespcode() {
		return respcode;
	}
	public void setRespcode(String respcode) {
		this.respcode = respcode;
	}
	public String getRetrunput() {
		return retrunput;
	}
	public void setRetrunput(String retrunput) {
		this.retrunput = retrunput;
	}
	public String getSynctime() {
		return synctime;
	}
	public void setSynctime(String synctime) {
		this.synctime = synctime;
	}
	public String getOrderstatus() {
		return orderstatus;
	}
	public void setOrderstatus(String orderstatus) {
		this.orderstatus = orderstatus;
	}
	public String getVipstatus() {
		return vipstatus;
	}
	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}
	public String getSyncstatus() {
		return syncstatus;
	}
	public void setSyncstatus(String syncstatus) {
		this.syncstatus = syncstatus;
	}
	public String getAction() {
		return action;
	}
	public void setAction(String action) {
		this.action = action;
	}
	public String getCpid() {
		return cpid;
	}
	public void setCpid(String cpid) {
		this.cpid = cpid;
	}
	public String getData() {
		return data;
	}
	public void setData(String data) {
		this.data = data;
	}
	public String getApptype() {
		return apptype;
	}
	public void setApptype(String apptype) {
		this.apptype = apptype;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getOrderid() {
		return orderid;
	}
	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}
	public String getChannel() {
		return channel;
	}
	public void setChannel(String channel) {
		this.channel = channel;
	}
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
	public String getSpid() {
		return spid;
	}
	public void setSpid(String spid) {
		this.spid = spid;
	}
	
}
