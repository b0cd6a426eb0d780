/*
 * Plain bean for one estate entry with a count: a text community_id and community_name, Double lat
 * and lng, and an Integer numbers.
 */
package com.rentafen.android.haozu.model.entity;

public class Communitys {
	private String community_id;
	private String community_name;
	/**
	 * Coordinates are Doubles here, unlike the string lat and lng of Areas and Blocks, so they
	 * need no parsing but must be checked for null.
	 */
	private Double lat;
	private Double lng;
	/**
	 * Nullable; unboxing a null throws NullPointerException.
	 */
	private Integer numbers;

	public String getCommunity_id() {
		return community_id;
	}

	public void setCommunity_id(String community_id) {
		this.community_id = community_id;
	}

	public String getCommunity_name() {
		return community_name;
	}

	public void setCommunity_name(String community_name) {
		this.community_name = community_name;
	}

	public Double getLat() {
		return lat;
	}

	public void setLat(Double lat) {
		this.lat = lat;
	}

	public Double getLng() {
		return lng;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public Integer getNumbers() {
		return numbers;
	}

	public void setNumbers(Integer numbers) {
		this.numbers = numbers;
	}
}
