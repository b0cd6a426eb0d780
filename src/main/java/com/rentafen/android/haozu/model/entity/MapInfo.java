/*
 * Plain bean for a city's map data; GeoPointHelper reads center item 0 as lng and item 1 as lat.
 */
package com.rentafen.android.haozu.model.entity;

import java.util.List;

public class MapInfo {
	private List<String> center;

	public List<String> getCenter() {
		return center;
	}

	public void setCenter(List<String> center) {
		this.center = center;
	}
}
