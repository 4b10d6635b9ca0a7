/*
 * Wraps a single vipstatus string, which stays null until a caller sets it.
 */
package com.meltano.video.bean;

public class YoukuHXBean {

	private String vipstatus;

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}
}
