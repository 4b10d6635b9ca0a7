/*
 * Mutable log of one VIP grant: user identity, activityType, orderid, begin and end times, the raw
 * output and returnput text, vipdays, remark, channel, type, and the outcome resultcode/errorinfo.
 * Its only behavior is fail, which turns an exception into an outcome only while resultcode still
 * equals "0". The log must therefore hold "0" before an exception for fail to record it, and a
 * failure code already written is never replaced by a later exception.
 */
package com.meltano.video.log;

import com.meltano.video.exception.BussinessException;

public class VipLog {

	private String userid;
	private String usertype;
	private String userval;
	private String activityType;
	private String orderid;
	private String begintime;
	private String endtime;
	private String output;
	private String returnput;
	private String resultcode;
	private String errorinfo;
	private String vipdays;
	private String remark;
	private String channel;
	private int type;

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

	public String getActivityType() {
		return activityType;
	}

	public void setActivityType(String activityType) {
		this.activityType = activityType;
	}

	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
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

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getReturnput() {
		return returnput;
	}

	public void setReturnput(String returnput) {
		this.returnput = returnput;
	}

	public String getResultcode() {
		return resultcode;
	}

	public void setResultcode(String resultcode) {
		this.resultcode = resultcode;
	}

	public String getErrorinfo() {
		return errorinfo;
	}

	public void setErrorinfo(String errorinfo) {
		this.errorinfo = errorinfo;
	}

	public String getVipdays() {
		return vipdays;
	}

	public void setVipdays(String vipdays) {
		this.vipdays = vipdays;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/** A grant that fails while the log still holds the starting "0" is logged with its own code, or 8000. */
	public void fail(Exception e) {
		// Worked case: resultcode "0" and a BussinessException("10004", msg) give resultcode
		// "10004" with msg; a RuntimeException gives "8000" and the fixed busy text. A null
		// resultcode fails this equals check, so a log that never had "0" set keeps null.
		if ("0".equals(resultcode)) {
			resultcode = e instanceof BussinessException ? ((BussinessException) e).getCode() : "8000";
			errorinfo = e instanceof BussinessException ? e.getMessage() : "系统忙，请稍后再试";
		}
	}
}
