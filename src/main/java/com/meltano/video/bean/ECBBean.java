/*
 * Holds an int status that starts at 0 and a limit string, with the same field layout as
 * ECBJoinBean.
 */
package com.meltano.video.bean;

public class ECBBean {

	private int status;
	private String limit;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}
}
