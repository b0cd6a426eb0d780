/*
 * Holds a list of properties with two counts, total and number.
 */
package com.rentafen.android.haozu.model.entity;

import java.util.List;

public class ZuFangList {
	private int total;
	private int number;
	/**
	 * The counts are set apart from this list, so nothing here keeps number equal to its size.
	 */
	private List<Property> properties;

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	public List<Property> getProperties() {
		return properties;
	}

	public void setProperties(List<Property> properties) {
		this.properties = properties;
	}
}
