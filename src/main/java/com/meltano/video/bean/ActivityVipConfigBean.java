/*
 * Keeps two parallel sets of settings, a vip id, password and pool plus a continue variant of
 * each, as six String fields with plain accessors.
 */
package com.meltano.video.bean;

public class ActivityVipConfigBean {

	private String vipid;
	private String vippwd;
	/**
	 * The continue fields mirror vipid, vippwd and vippool one for one, but nothing here links a
	 * pair, so setting one leaves its counterpart unchanged.
	 */
	private String vipidcontinue;
	private String vippwdcontinue;
	private String vippoolcontinue;
	private String vippool;

	public String getVipid() {
		return vipid;
	}

	public void setVipid(String vipid) {
		this.vipid = vipid;
	}

	public String getVippwd() {
		return vippwd;
	}

	public void setVippwd(String vippwd) {
		this.vippwd = vippwd;
	}

	public String getVipidcontinue() {
		return vipidcontinue;
	}

	public void setVipidcontinue(String vipidcontinue) {
		this.vipidcontinue = vipidcontinue;
	}

	public String getVippwdcontinue() {
		return vippwdcontinue;
	}

	public void setVippwdcontinue(String vippwdcontinue) {
		this.vippwdcontinue = vippwdcontinue;
	}

	public String getVippoolcontinue() {
		return vippoolcontinue;
	}

	public void setVippoolcontinue(String vippoolcontinue) {
		this.vippoolcontinue = vippoolcontinue;
	}

	public String getVippool() {
		return vippool;
	}

	public void setVippool(String vippool) {
		this.vippool = vippool;
	}
}
