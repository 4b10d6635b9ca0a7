/*
 * Associates a user id and a used-flow string with a list of FlowUsedDetail entries.
 */
package com.meltano.video.bean;

import java.util.List;

public class FlowUsedBean {

	private String userid;
	private String usedflow;
	/**
	 * The getter returns this same list reference, so changes made through it alter the bean; it
	 * stays null until set.
	 */
	private List<FlowUsedDetail> details;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsedflow() {
		return usedflow;
	}

	public void setUsedflow(String usedflow) {
		this.usedflow = usedflow;
	}

	public List<FlowUsedDetail> getDetails() {
		return details;
	}

	public void setDetails(List<FlowUsedDetail> details) {
		this.details = details;
	}
}
