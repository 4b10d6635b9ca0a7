/*
 * Mutable record of one handled call: host address and port, the action, caller ip, request and
 * response text, the outcome resultcode/errorinfo, and times. Every field, hostport and times
 * included, is a String, so any numeric meaning is left to whoever fills and reads it; unset
 * fields are null.
 */
package com.meltano.video.log;

public class HandleLog {

	private String hostip;
	private String hostport;
	private String action;
	private String ip;
	private String req;
	private String resultcode;
	private String errorinfo;
	private String rsp;
	/**
	 * Text rather than a number, so sums or comparisons need parsing first.
	 */
	private String times;

	public String getHostip() {
		return hostip;
	}

	public void setHostip(String hostip) {
		this.hostip = hostip;
	}

	public String getHostport() {
		return hostport;
	}

	public void setHostport(String hostport) {
		this.hostport = hostport;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getReq() {
		return req;
	}

	public void setReq(String req) {
		this.req = req;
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

	public String getRsp() {
		return rsp;
	}

	public void setRsp(String rsp) {
		this.rsp = rsp;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}
}
