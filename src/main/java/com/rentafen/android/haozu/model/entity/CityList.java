/*
 * Plain bean wrapping the list of City entries; the list is null until set.
 */
package com.rentafen.android.haozu.model.entity;

import java.util.List;

public class CityList {
	private List<City> cities;

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}
}
