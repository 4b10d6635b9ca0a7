/*
 * Holds a vip id, vip channel, vip password, a separate pwd and a busitype, all as Strings with
 * plain accessors.
 */
package com.meltano.video.bean;

public class HxProduct {

	private String vipid;
	private String vipchannel;
	private String vippwd;
	/**
	 * pwd is distinct from vippwd; the two are stored and returned independently.
	 */
	private String pwd;
	private String busitype;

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

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getBusitype() {
		return busitype;
	}

	public void setBusitype(String busitype) {
		this.busitype = busitype;
	}
}
