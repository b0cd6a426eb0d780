/*
 * Plain bean for a block: a text id, a name, and lat, lng and zoom, all kept as strings.
 */
package com.rentafen.android.haozu.model.entity;

public class Block {
	private String id;
	private String name;
	/**
	 * Coordinates and zoom stay as text, so a caller must parse them and handle a malformed value
	 * itself.
	 */
	private String lat;
	private String lng;
	private String zoom;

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

	public String getZoom() {
		return zoom;
	}

	public void setZoom(String zoom) {
		this.zoom = zoom;
	}
}
