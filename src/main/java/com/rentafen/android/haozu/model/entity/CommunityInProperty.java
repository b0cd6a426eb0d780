/*
 * Plain bean for the slim estate record inside a Property: a text id, a name, and Double lat and
 * lng that may be null. Its id is a String, while Community's is an Integer.
 */
package com.rentafen.android.haozu.model.entity;

public class CommunityInProperty {
	private String id;
	private String name;
	private Double lat;
	private Double lng;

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
}
