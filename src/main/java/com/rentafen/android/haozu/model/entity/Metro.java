/*
 * Plain bean for one metro line: a text id and name, a position as lat and lng strings, and the
 * line's stations.
 */
package com.rentafen.android.haozu.model.entity;

import java.util.List;

public class Metro {
	private String id;
	private String name;
	private String lat;
	private String lng;
	/**
	 * metro_stations is null until set, and the getter returns the stored list, so a caller adding
	 * to it changes this line's stations.
	 */
	private List<MetroStation> metro_stations;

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

	public List<MetroStation> getMetro_stations() {
		return metro_stations;
	}

	public void setMetro_stations(List<MetroStation> metro_stations) {
		this.metro_stations = metro_stations;
	}
}
