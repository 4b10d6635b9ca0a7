/*
 * Holds one member record as string properties. The getters and setters store and return each
 * value unchanged, and toString prints every field.
 */
package com.meltano.video.bean;

/**
 *  会员记录
 */
public class CapKbxkQryBean {
	private String id;
	private String userid;
	/**
	 * Kept as text, not a date, so no time format is enforced.
	 */
	private String inserttime;
	private String rspcode;
	private String removetag;
	private String custstatus;
	private String brandcode;
//	0:未开通；1：开通；2：共享副卡；
//	0： 无优惠； 1： 套餐内有优惠； 2套餐有外优惠   
	private String acttag;
	/**
	 * valival is set and read like the other fields, with no check against acttag or custstatus.
	 */
	private String valival;
	
	/**
	 * userlevel, cpid and spid are independent of the status fields above; setting one updates no
	 * other.
	 */
	private String userlevel;
	private String cpid;
	private String spid;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getUserid() {
		return userid;
	}
	public void setUserid(String userid) {
		this.userid = userid;
	}
	public String getInserttime() {
		return inserttime;
	}
	public void setInserttime(String inserttime) {
		this.inserttime = inserttime;
	}
	public String getRspcode() {
		return rspcode;
	}
	public void setRspcode(String rspcode) {
		this.rspcode = rspcode;
	}
	public String getRemovetag() {
		return removetag;
	}
	public void setRemovetag(String removetag) {
		this.removetag = removetag;
	}
	public String getCuststatus() {
		return custstatus;
	}
	public void setCuststatus(String custstatus) {
		this.custstatus = custstatus;
	}
	public String getBrandcode() {
		return brandcode;
	}
	public void setBrandcode(String brandcode) {
		this.brandcode = brandcode;
	}
	public String getActtag() {
		return acttag;
	}
	public void setActtag(String acttag) {
		this.acttag = acttag;
	}
	public String getValival() {
		return valival;
	}
	public void setValival(String valival) {
		this.valival = valival;
	}
	public String getUserlevel() {
		return userlevel;
	}
	public void setUserlevel(String userlevel) {
		this.userlevel = userlevel;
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
	/**
	 * Wraps every field in single quotes, nulls included, so an unset field prints as 'null' and
	 * cannot be told apart from the text null.
	 */
	@Override
	public String toString() {
		return "CapKbxkQryBean{" +
				"id='" + id + '\'' +
				", userid='" + userid + '\'' +
				", inserttime='" + inserttime + '\'' +
				", rspcode='" + rspcode + '\'' +
				", removetag='" + removetag + '\'' +
				", custstatus='" + custstatus + '\'' +
				", brandcode='" + brandcode + '\'' +
				", acttag='" + acttag + '\'' +
				", valival='" + valival + '\'' +
				", userlevel='" + userlevel + '\'' +
				", cpid='" + cpid + '\'' +
				", spid='" + spid + '\'' +
				'}';
	}
}
