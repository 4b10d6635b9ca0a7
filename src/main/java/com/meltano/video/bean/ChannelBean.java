/*
 * Pairs a channel id with a password as two Strings, with no validation, hashing or masking of
 * either.
 */
package com.meltano.video.bean;

public class ChannelBean {

	private String id;
	private String password;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
