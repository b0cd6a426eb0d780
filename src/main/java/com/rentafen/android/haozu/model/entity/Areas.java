/*
 * Plain bean for one area entry: its area_name, a position kept as lat and lng text, and a count.
 */
package com.rentafen.android.haozu.model.entity;

public class Areas {
	private String area_name;
	private String lat;
	private String lng;
	/**
	 * numbers is an Integer, so it can be null, and unboxing a null to int throws
	 * NullPointerException.
	 */
	private Integer numbers;

	public String getArea_name() {
		return area_name;
	}

	public void setArea_name(String area_name) {
		this.area_name = area_name;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public Integer getNumbers() {
		return numbers;
	}

	public void setNumbers(Integer numbers) {
		this.numbers = numbers;
	}
}
