/*
 * Plain bean pairing a cityid with a cityname, both text and null until set; unlike City, it
 * carries no map data.
 */
package com.rentafen.android.haozu.model.entity;

public class OpenCity {
	private String cityid;
	private String cityname;

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
