/*
 * Holds one message's phone, content and time as strings; time is not parsed, so its format is
 * whatever the setter was given.
 */
package com.rentafen.android.haozu.model.entity;

public class SmsMessage {
	private String phone;
	private String content;
	private String time;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
