/*
 * Mutable record of one order attempt: userid, cpid, spid, apptype, ordertype, channel, area,
 * province, an errorcode/errorinfo pair and times as strings, plus three int fields. The strings
 * start null while isexperience, orderstatus and status start at 0, so a record that never sets
 * them looks the same as one explicitly set to 0. It carries no behavior and checks no value
 * ranges.
 */
package com.meltano.video.log;

public class OrderLog {

	private String userid;
	private String cpid;
	private String spid;
	private String apptype;
	/**
	 * Named errorcode rather than resultcode as in VipLog, HandleLog and the output DTOs, so
	 * copying between these types must map the name explicitly.
	 */
	private String errorcode;
	private String errorinfo;
	private String ordertype;
	private String channel;
	private String area;
	private String province;
	private String times;
	private int isexperience;
	private int orderstatus;
	private int status;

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

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getErrorcode() {
		return errorcode;
	}

	public void setErrorcode(String errorcode) {
		this.errorcode = errorcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getOrdertype() {
		return ordertype;
	}

	public void setOrdertype(String ordertype) {
		this.ordertype = ordertype;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public int getIsexperience() {
		return isexperience;
	}

	public void setIsexperience(int isexperience) {
		this.isexperience = isexperience;
	}

	public int getOrderstatus() {
		return orderstatus;
	}

	public void setOrderstatus(int orderstatus) {
		this.orderstatus = orderstatus;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
