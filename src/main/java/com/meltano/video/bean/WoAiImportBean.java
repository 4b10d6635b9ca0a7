/*
 * Holds a user id, logiscomp and courierid as Strings and can render them as JSON-style text.
 */
package com.meltano.video.bean;

public class WoAiImportBean {
	private String userid;
	private String logiscomp;
	private String courierid;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getLogiscomp() {
		return logiscomp;
	}

	public void setLogiscomp(String logiscomp) {
		this.logiscomp = logiscomp;
	}

	public String getCourierid() {
		return courierid;
	}

	public void setCourierid(String courierid) {
		this.courierid = courierid;
	}

	@Override
	public String toString() {
		// Builds the text by concatenation and wraps each value in quotes, so a null field prints
		// as "null" inside quotes, e.g. {"userid":"u1", "logiscomp":"null", ...}.
		return "{" +
				"\"userid\":\"" + userid + "\"" +
				", \"logiscomp\":" + "\"" + logiscomp + "\"" +
				", \"courierid\":" + "\"" + courierid + "\"" +
				'}';
	}
}
