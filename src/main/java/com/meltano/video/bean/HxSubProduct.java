/*
 * Shares vipid, vipchannel and vippwd with HxProduct but replaces pwd and busitype with subcpid
 * and subspid; HxVipInfo holds a list of these.
 */
package com.meltano.video.bean;

public class HxSubProduct {

	private String vipid;
	private String vipchannel;
	private String vippwd;
	/**
	 * subcpid and subspid are independent of the cpid and spid on HxVipInfo; nothing here links
	 * them.
	 */
	private String subcpid;
	private String subspid;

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

	public String getSubcpid() {
		return subcpid;
	}

	public void setSubcpid(String subcpid) {
		this.subcpid = subcpid;
	}

	public String getSubspid() {
		return subspid;
	}

	public void setSubspid(String subspid) {
		this.subspid = subspid;
	}
}
