/*
 * Plain bean for one entry of CityList: id, name, and a MapInfo whose centre GeoPointHelper reads
 * to find the nearest city.
 */
package com.rentafen.android.haozu.model.entity;

public class City {
	private String id;
	private String name;
	private MapInfo gmap_info;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public MapInfo getGmap_info() {
		return gmap_info;
	}

	public void setGmap_info(MapInfo gmap_info) {
		this.gmap_info = gmap_info;
	}
}
