/*
 * Holds common request parameters as strings: serialid, timestamp, backurl, apptype and signature.
 * Each is stored and returned unchanged by its setter and getter.
 */
package com.meltano.video.bean;

public class ComonBean {
    private String serialid;
    private String timestamp;
    private String backurl;
    private String apptype;
    /**
     * signature is only held here; nothing computes it or checks it against the other fields.
     */
    private String signature;
	public String getSignature() {
		return signature;
	}
	public void setSignature(String signature) {
		this.signature = signature;
	}
	public String getSerialid() {
		return serialid;
	}
	public void setSerialid(String serialid) {
		this.serialid = serialid;
	}
	public String getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}
	public String getBackurl() {
		return backurl;
	}
	public void setBackurl(String backurl) {
		this.backurl = backurl;
	}
	public String getApptype() {
		return apptype;
	}
	public void setApptype(String apptype) {
		this.apptype = apptype;
	}
    
   
}
