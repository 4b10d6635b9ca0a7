/*
 * Extends VipInfo with an address, phone and user name, so one object carries every VipInfo field,
 * including its cpid list and isSelectCpid check, plus these contact fields.
 */
package com.meltano.video.bean;

public class UserPrizeBean extends VipInfo {

	private String address;
	private String phone;
	private String username;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
