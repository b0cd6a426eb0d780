/*
 * Plain bean for one city's place data: its id and name, a list of Region entries, and a list of
 * Metro lines, each carrying its own stations.
 */
package com.rentafen.android.haozu.model.entity;

import java.util.List;

public class CityAreaBlock {
	private String id;
	private String name;
	/**
	 * Both lists are null until set, and the getters return the stored list itself.
	 */
	private List<Region> areas;
	private List<Metro> metros;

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

	public List<Region> getAreas() {
		return areas;
	}

	public void setAreas(List<Region> areas) {
		this.areas = areas;
	}

	public List<Metro> getMetros() {
		return metros;
	}

	public void setMetros(List<Metro> metros) {
		this.metros = metros;
	}
}
