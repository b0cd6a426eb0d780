/*
 * Holds a region's id, name, a latitude, longitude and zoom (all kept as strings), and its list of
 * blocks, each behind a plain getter and setter with no checks.
 */
package com.rentafen.android.haozu.model.entity;

import java.util.List;

public class Region {
	private String id;
	private String name;
	private String lat;
	private String lng;
	private String zoom;
	/**
	 * Null until setBlocks is called; getBlocks hands back this same list object.
	 */
	private List<Block> blocks;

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

	public List<Block> getBlocks() {
		return blocks;
	}

	public void setBlocks(List<Block> blocks) {
		this.blocks = blocks;
	}
}
