/*
 * Carries a user id, cpid, spid, an active id and three message strings, msg1 to msg3, with plain
 * accessors.
 */
package com.meltano.video.bean;

public class UserMsgBean {

	private String userid;
	private String cpid;
	private String spid;
	private String activeid;
	/**
	 * The three message slots are independent fields, not a list, so adding a fourth message means
	 * adding a new field and accessor pair.
	 */
	private String msg1;
	private String msg2;
	private String msg3;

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

	public String getActiveid() {
		return activeid;
	}

	public void setActiveid(String activeid) {
		this.activeid = activeid;
	}

	public String getMsg1() {
		return msg1;
	}

	public void setMsg1(String msg1) {
		this.msg1 = msg1;
	}

	public String getMsg2() {
		return msg2;
	}

	public void setMsg2(String msg2) {
		this.msg2 = msg2;
	}

	public String getMsg3() {
		return msg3;
	}

	public void setMsg3(String msg3) {
		this.msg3 = msg3;
	}
}
