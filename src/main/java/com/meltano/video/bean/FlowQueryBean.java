/*
 * Holds channel, page, size, timestamp, sign, cpid, spid, user id and start and end dates as
 * Strings, plus two int row numbers, with a plain getter and setter for each. page and size are
 * text while startrownum and endrownum are ints, and nothing here derives the ints from the
 * strings, so whoever fills the bean sets both sides.
 */
package com.meltano.video.bean;

public class FlowQueryBean {

	private String channel;
	private String page;
	private String size;
	private String timestamp;
	/**
	 * Stored as received; no method here computes or compares it.
	 */
	private String sign;
	private String cpid;
	private String spid;
	private String userid;
	private String startdate;
	private String enddate;
	/**
	 * Both row numbers start at 0 and are not computed from page and size; for example, page "2"
	 * with size "10" leaves them at 0 until a caller sets them.
	 */
	private int startrownum;
	private int endrownum;

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public String getPage() {
		return page;
	}

	public void setPage(String page) {
		this.page = page;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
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

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getStartdate() {
		return startdate;
	}

	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}

	public String getEnddate() {
		return enddate;
	}

	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}

	public int getStartrownum() {
		return startrownum;
	}

	public void setStartrownum(int startrownum) {
		this.startrownum = startrownum;
	}

	public int getEndrownum() {
		return endrownum;
	}

	public void setEndrownum(int endrownum) {
		this.endrownum = endrownum;
	}
}
