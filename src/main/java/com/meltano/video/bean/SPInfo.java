/*
 * Describes one product entry with nineteen fields covering its ids, name, price, product and code
 * values, ordering and cancellation settings, duration, mutex and related-product values, pay type
 * and local flag. It has no behaviour: setters store values and getters return them unchanged.
 */
package com.meltano.video.bean;

public class SPInfo {
	private String spid;
	private String cpid;
	private String spname;
	/**
	 * Price is kept as a String, so any arithmetic on it needs parsing by the caller, and
	 * non-numeric text is accepted here.
	 */
	private String price;
	private String vacproductid;
	private String spcode;
	/**
	 * Unlike most fields, type is a primitive int, so an unset instance reports 0 rather than
	 * null, and callers cannot tell an unset value from an explicit 0.
	 */
	private int type;
	private String spcodename;
	private String needunifiedauthsync;
	/**
	 * Also a primitive int, so it defaults to 0 when never set.
	 */
	private int feetype;
	/**
	 * This field and the other settings such as canorder, canaccumulation, haslocal and
	 * needunifiedauthsync are Strings, not booleans, so whatever text is stored is returned as is
	 * and any comparison against them is textual.
	 */
	private String cancancelorder;
	private String canorder;
	private String errorhandle;
	private String duration;
	private String canaccumulation;
	private String mutex;
	private String relationSp;
	private String paytype;
	private String haslocal;
	public int getFeetype() {
		return feetype;
	}

	public void setFeetype(int feetype) {
		this.feetype = feetype;
	}
	
	public String getCancancelorder() {
		return cancancelorder;
	}

	public void setCancancelorder(String cancancelorder) {
		this.cancancelorder = cancancelorder;
	}

	public String getCanorder() {
		return canorder;
	}

	public void setCanorder(String canorder) {
		this.canorder = canorder;
	}

	public String getErrorhandle() {
		return errorhandle;
	}

	public void setErrorhandle(String errorhandle) {
		this.errorhandle = errorhandle;
	}

	public String getDuration() {
		return duration;
	}

	public void setDuration(String duration) {
		this.duration = duration;
	}

	public String getCanaccumulation() {
		return canaccumulation;
	}

	public void setCanaccumulation(String canaccumulation) {
		this.canaccumulation = canaccumulation;
	}

	public String getMutex() {
		return mutex;
	}

	public void setMutex(String mutex) {
		this.mutex = mutex;
	}
	
	public String getRelationSp() {
		return relationSp;
	}

	public void setRelationSp(String relationSp) {
		this.relationSp = relationSp;
	}

	public String getPaytype() {
		return paytype;
	}

	public void setPaytype(String paytype) {
		this.paytype = paytype;
	}

	public String getHaslocal() {
		return haslocal;
	}

	public void setHaslocal(String haslocal) {
		this.haslocal = haslocal;
	}

	public String getSpcodename() {
		return spcodename;
	}

	public void setSpcodename(String spcodename) {
		this.spcodename = spcodename;
	}

	public String getSpid() {
		return spid;
	}

	public void setSpid(String spid) {
		this.spid = spid;
	}

	public String getCpid() {
		return cpid;
	}

	public void setCpid(String cpid) {
		this.cpid = cpid;
	}

	public String getSpname() {
		return spname;
	}

	public void setSpname(String spname) {
		this.spname = spname;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getVacproductid() {
		return vacproductid;
	}

	public void setVacproductid(String vacproductid) {
		this.vacproductid = vacproductid;
	}

	public String getSpcode() {
		return spcode;
	}

	public void setSpcode(String spcode) {
		this.spcode = spcode;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNeedunifiedauthsync() {
		return needunifiedauthsync;
	}

	public void setNeedunifiedauthsync(String needunifiedauthsync) {
		this.needunifiedauthsync = needunifiedauthsync;
	}

	
}
