/*
 * Plain bean bundling what is held for one city: its id and name, its FilterInfo and its
 * CityAreaBlock.
 */
package com.rentafen.android.haozu.model.entity;

public class CityInfoBean {
	private String cityId;
	private String cityName;
	/**
	 * Nothing here fills either part, so each may be null until its setter runs, and callers check
	 * before reading filters or places.
	 */
	private FilterInfo filterInfo;
	private CityAreaBlock cityAreaBlock;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public FilterInfo getFilterInfo() {
		return filterInfo;
	}

	public void setFilterInfo(FilterInfo filterInfo) {
		this.filterInfo = filterInfo;
	}

	public CityAreaBlock getCityAreaBlock() {
		return cityAreaBlock;
	}

	public void setCityAreaBlock(CityAreaBlock cityAreaBlock) {
		this.cityAreaBlock = cityAreaBlock;
	}
}
