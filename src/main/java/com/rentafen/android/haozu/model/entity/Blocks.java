/*
 * Plain bean for one block entry: its block_name, a position as lat and lng text, and a nullable
 * count.
 */
package com.rentafen.android.haozu.model.entity;

public class Blocks {
	private String block_name;
	private String lat;
	private String lng;
	/**
	 * A null numbers throws NullPointerException if it is unboxed to int.
	 */
	private Integer numbers;

	public String getBlock_name() {
		return block_name;
	}

	public void setBlock_name(String block_name) {
		this.block_name = block_name;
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
