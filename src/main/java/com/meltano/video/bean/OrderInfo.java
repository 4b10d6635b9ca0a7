/*
 * Gathers forty fields: product ids, user and channel data, order and cancel channels and times,
 * status and type codes, signature and token, and sync and mutex markers, each with a plain getter
 * and setter. The codes status, ordertype, canceltype, type, isexperience and errorhandle are
 * primitive ints that start at 0, while orderstatus is a boxed Integer that starts as null. Every
 * time value is a String that is stored and returned unparsed, and no method derives one field
 * from another.
 */
package com.meltano.video.bean;

public class OrderInfo {

	private String spid;
	private String cpid;
	private String userid;
	private String channel;
	/**
	 * As an int, an unset status reads as 0 and cannot be told apart from an explicit 0;
	 * orderstatus further down is an Integer that can be null instead.
	 */
	private int status;
	private String orderchannel;
	private String province;
	private String ordertime;
	private String cancelchannel;
	private String canceltime;
	/**
	 * A second order channel stored beside orderchannel; the two are set and read independently,
	 * with no fallback from one to the other.
	 */
	private String orderchannel2;
	/**
	 * ordertype and canceltype start at 0 like status; the meaning of particular values is not
	 * defined in this class.
	 */
	private int ordertype;
	private int canceltype;
	private String area;
	/**
	 * endtime, timestamp and times are all Strings; none is parsed here, so comparing them as
	 * times requires the caller to parse them in a shared format.
	 */
	private String endtime;
	private String timestamp;
	private String activetype;
	private String signature;
	private String times;
	/**
	 * type is a separate int from ordertype, and subtype and accesstype are separate Strings; each
	 * is stored independently.
	 */
	private int type;
	/**
	 * mutex and mutextype are separate Strings; setting one leaves the other as it was.
	 */
	private String mutex;
	private String token;
	private String vacid;
	private String invokeface;
	private String subchannel;
	private String id;
	/**
	 * isexperience and errorhandle are ints holding 0 until set, so code that reads them as flags
	 * sees an untouched bean as 0.
	 */
	private int isexperience;
	/**
	 * Boxed so it can be null: unlike status, a missing value stays distinguishable from 0, but
	 * unboxing it into an int while it is null throws NullPointerException.
	 */
	private Integer orderstatus;
	private int errorhandle;
	private String subtype;
	private String usertype;
	private String userval;
	private String access;
	private String accesstype;
	private String seqnumber;
	private String orderid;
	private String effecttime;
	private String mutextype;
	private String syncstatus;
	/**
	 * Accessor names follow this field name exactly, so property-based mapping must use
	 * authsycnorderid as written.
	 */
	private String authsycnorderid;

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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getOrderchannel() {
		return orderchannel;
	}

	public void setOrderchannel(String orderchannel) {
		this.orderchannel = orderchannel;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getCancelchannel() {
		return cancelchannel;
	}

	public void setCancelchannel(String cancelchannel) {
		this.cancelchannel = cancelchannel;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
	}

	public String getOrderchannel2() {
		return orderchannel2;
	}

	public void setOrderchannel2(String orderchannel2) {
		this.orderchannel2 = orderchannel2;
	}

	public int getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(int ordertype) {
		this.ordertype = ordertype;
	}

	public int getCanceltype() {
		return canceltype;
	}

	public void setCanceltype(int canceltype) {
		this.canceltype = canceltype;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getActivetype() {
		return activetype;
	}

	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getMutex() {
		return mutex;
	}

	public void setMutex(String mutex) {
		this.mutex = mutex;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getVacid() {
		return vacid;
	}

	public void setVacid(String vacid) {
		this.vacid = vacid;
	}

	public String getInvokeface() {
		return invokeface;
	}

	public void setInvokeface(String invokeface) {
		this.invokeface = invokeface;
	}

	public String getSubchannel() {
		return subchannel;
	}

	public void setSubchannel(String subchannel) {
		this.subchannel = subchannel;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsexperience() {
		return isexperience;
	}

	public void setIsexperience(int isexperience) {
		this.isexperience = isexperience;
	}

	public Integer getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(Integer orderstatus) {
		this.orderstatus = orderstatus;
	}

	public int getErrorhandle() {
		return errorhandle;
	}

	public void setErrorhandle(int errorhandle) {
		this.errorhandle = errorhandle;
	}

	public String getSubtype() {
		return subtype;
	}

	public void setSubtype(String subtype) {
		this.subtype = subtype;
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

	public String getAccess() {
		return access;
	}

	public void setAccess(String access) {
		this.access = access;
	}

	public String getAccesstype() {
		return accesstype;
	}

	public void setAccesstype(String accesstype) {
		this.accesstype = accesstype;
	}

	public String getSeqnumber() {
		return seqnumber;
	}

	public void setSeqnumber(String seqnumber) {
		this.seqnumber = seqnumber;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getEffecttime() {
		return effecttime;
	}

	public void setEffecttime(String effecttime) {
		this.effecttime = effecttime;
	}

	public String getMutextype() {
		return mutextype;
	}

	public void setMutextype(String mutextype) {
		this.mutextype = mutextype;
	}

	public String getSyncstatus() {
		return syncstatus;
	}

	public void setSyncstatus(String syncstatus) {
		this.syncstatus = syncstatus;
	}

	public String getAuthsycnorderid() {
		return authsycnorderid;
	}

	public void setAuthsycnorderid(String authsycnorderid) {
		this.authsycnorderid = authsycnorderid;
	}
}
