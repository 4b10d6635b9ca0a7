/*
 * Stores a user id, rank, active time, content, count and prize as Strings, exposed through simple
 * accessors with no logic of their own.
 */
package com.meltano.video.bean;

public class ActivityMgtvShareBean {

	private String userid;
	/**
	 * Rank and count are text, so sorting by them compares strings unless the caller parses them
	 * first; for example "10" sorts before "9".
	 */
	private String rank;
	private String activetime;
	private String content;
	private String count;
	private String prize;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getActivetime() {
		return activetime;
	}

	public void setActivetime(String activetime) {
		this.activetime = activetime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getPrize() {
		return prize;
	}

	public void setPrize(String prize) {
		this.prize = prize;
	}
}
