/*
 * Plain bean for one price choice: an id with lower and upper bounds.
 */
package com.rentafen.android.haozu.model.entity;

public class Price {
	private String id;
	/**
	 * Both bounds are strings, so a caller parses them before comparing.
	 */
	private String lower;
	private String upper;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLower() {
		return lower;
	}

	public void setLower(String lower) {
		this.lower = lower;
	}

	public String getUpper() {
		return upper;
	}

	public void setUpper(String upper) {
		this.upper = upper;
	}
}
