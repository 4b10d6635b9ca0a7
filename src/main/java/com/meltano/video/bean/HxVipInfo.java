/*
 * Collects an order id, user id, cpid, spid, timestamp, user type and value, active type, channel,
 * signature and passwords, together with a list of HxSubProduct entries and a nested HxOrder. Its
 * vipid, vipchannel and vippwd fields have the same names as those in HxProduct and HxSubProduct,
 * but nothing here copies values between them. No method computes the signature, checks a field or
 * fills the nested objects, and both the list and the order start as null until set.
 */
package com.meltano.video.bean;

import java.util.List;

public class HxVipInfo {

	private String orderid;
	private String userid;
	private String cpid;
	private String spid;
	private String timestamp;
	private String usertype;
	private String userval;
	private String activetype;
	private String channel;
	private String signature;
	private String pwd;
	private String vipid;
	private String vipchannel;
	private String vippwd;
	/**
	 * The getter returns the stored list itself; it is null until setList is called, so callers
	 * iterating it need a null check.
	 */
	private List<HxSubProduct> list;
	/**
	 * Null until setOrder is called, and shared by reference with whoever set it.
	 */
	private HxOrder order;

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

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

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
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

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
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

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getVipid() {
		return vipid;
	}

	public void setVipid(String vipid) {
		this.vipid = vipid;
	}

	public String getVipchannel() {
		return vipchannel;
	}

	public void setVipchannel(String vipchannel) {
		this.vipchannel = vipchannel;
	}

	public String getVippwd() {
		return vippwd;
	}

	public void setVippwd(String vippwd) {
		this.vippwd = vippwd;
	}

	public List<HxSubProduct> getList() {
		return list;
	}

	public void setList(List<HxSubProduct> list) {
		this.list = list;
	}

	public HxOrder getOrder() {
		return order;
	}

	public void setOrder(HxOrder order) {
		this.order = order;
	}
}
