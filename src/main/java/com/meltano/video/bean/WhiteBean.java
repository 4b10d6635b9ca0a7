/*
 * Plain pair of string fields, type and vac, both null until set.
 */
package com.meltano.video.bean;

public class WhiteBean {

	private String type;
	private String vac;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getVac() {
		return vac;
	}

	public void setVac(String vac) {
		this.vac = vac;
	}
}
