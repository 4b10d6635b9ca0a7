/*
 * Holds begin and end times, a status, cpid, spid, channel and give count, all as Strings with
 * plain getter and setter pairs. Nothing compares begintime to endtime or parses any field, so
 * ordering and format rules rest with the code that fills it.
 */
package com.meltano.video.bean;

public class ActivityConfigBean {

	private String begintime;
	private String endtime;
	private String status;
	private String cpid;
	private String spid;
	private String channel;
	/**
	 * A count kept as text; callers must parse it themselves, and a null or non-numeric value
	 * passes through unchecked.
	 */
	private String givecount;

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

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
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

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getGivecount() {
		return givecount;
	}

	public void setGivecount(String givecount) {
		this.givecount = givecount;
	}
}
