/*
 * Holds a vipstatus string, vipendtime and vipgettime as Dates, and vipusertype and vipuserval
 * strings; HxVipInfo nests one instance as its order field.
 */
package com.meltano.video.bean;

import java.util.Date;

public class HxOrder {

	private String vipstatus;
	/**
	 * Both Date fields are returned as the same mutable objects that were set, so a caller that
	 * changes one changes the stored value.
	 */
	private Date vipendtime;
	private Date vipgettime;
	private String vipusertype;
	private String vipuserval;

	public String getVipstatus() {
		return vipstatus;
	}

	public void setVipstatus(String vipstatus) {
		this.vipstatus = vipstatus;
	}

	public Date getVipendtime() {
		return vipendtime;
	}

	public void setVipendtime(Date vipendtime) {
		this.vipendtime = vipendtime;
	}

	public Date getVipgettime() {
		return vipgettime;
	}

	public void setVipgettime(Date vipgettime) {
		this.vipgettime = vipgettime;
	}

	public String getVipusertype() {
		return vipusertype;
	}

	public void setVipusertype(String vipusertype) {
		this.vipusertype = vipusertype;
	}

	public String getVipuserval() {
		return vipuserval;
	}

	public void setVipuserval(String vipuserval) {
		this.vipuserval = vipuserval;
	}
}
