/*
 * Holds one activity's limit configuration as plain properties: activityid, activityname, limitip,
 * limitcount, activetype, rediskey and activeendtime. Nothing here applies the limit; the getters
 * and setters only store and return values.
 */
package com.meltano.video.bean;

/**
 * 活动ip、次数限制配置
 */
public class ActivityLimitConfig {
	private String activityid;
	private String activityname;
	private String limitip;
	/**
	 * Integer rather than int, so an unset limit reads null, and unboxing it to int then throws
	 * NullPointerException.
	 */
	private Integer limitcount;
	private String activetype;
	private String rediskey;
	/**
	 * Kept as text, with no parsing or format check.
	 */
	private String activeendtime;
	
	public String getActivityid() {
		return activityid;
	}
	public void setActivityid(String activityid) {
		this.activityid = activityid;
	}
	public String getActivityname() {
		return activityname;
	}
	public void setActivityname(String activityname) {
		this.activityname = activityname;
	}
	public String getLimitip() {
		return limitip;
	}
	public void setLimitip(String limitip) {
		this.limitip = limitip;
	}
	public Integer getLimitcount() {
		return limitcount;
	}
	public void setLimitcount(Integer limitcount) {
		this.limitcount = limitcount;
	}
	public String getActivetype() {
		return activetype;
	}
	public void setActivetype(String activetype) {
		this.activetype = activetype;
	}
	public String getRediskey() {
		return rediskey;
	}
	public void setRediskey(String rediskey) {
		this.rediskey = rediskey;
	}
	public String getActiveendtime() {
		return activeendtime;
	}
	public void setActiveendtime(String activeendtime) {
		this.activeendtime = activeendtime;
	}
	
	
	
	
}
