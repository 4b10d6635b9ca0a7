/*
 * A plain mutable bean with a status, two time strings and one Date; each setter stores its
 * argument unchanged, and nothing is validated or parsed.
 */
package com.meltano.video.bean;

import java.util.Date;

public class ActivityAiqy7Bean {

	private String status;
	private String ordertime;
	private String canceltime;
	/**
	 * Held as a Date rather than a string; the getter returns the same mutable object the setter
	 * received.
	 */
	private Date viptime;

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getOrdertime() {
		return ordertime;
	}

	public void setOrdertime(String ordertime) {
		this.ordertime = ordertime;
	}

	public String getCanceltime() {
		return canceltime;
	}

	public void setCanceltime(String canceltime) {
		this.canceltime = canceltime;
	}

	public Date getViptime() {
		return viptime;
	}

	public void setViptime(Date viptime) {
		this.viptime = viptime;
	}
}
