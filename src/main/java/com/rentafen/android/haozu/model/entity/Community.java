/*
 * Holds a housing estate's fields as plain getter and setter pairs, with nested City, Area and
 * Block beans for its place. Its lat and lng are Doubles, unlike the string coordinates of Block,
 * and its json copy is kept out of fastjson output.
 */
package com.rentafen.android.haozu.model.entity;

import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

/**
 * A housing estate, from community.search/searchMap* (map pins) and community.get (detail).
 * json keeps the raw JSON of a searched entry.
 */
public class Community {
	/**
	 * The id is an Integer rather than an int, so a missing id stays null instead of reading as 0.
	 */
	private Integer id;
	private String name;
	private String address;
	/**
	 * City, Area and Block are the same beans used by the city list and Property, so an Area here
	 * has an int id while a Block's id is text.
	 */
	private City city;
	private Area area;
	private Block block;
	private String housetype;
	/**
	 * Nullable Doubles: a map pin needs both, and unboxing a null one throws NullPointerException.
	 */
	private Double lat;
	private Double lng;
	private String photo;
	private List<String> photos;
	private Integer props;
	private String completion;
	private String parking;
	private String intro;
	private String facilities;
	private String sideother;
	private String commtraffic;
	/**
	 * Unlike Property.getJson, getJson here has no fallback and returns null when setJson was
	 * never called.
	 */
	private String json;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public Area getArea() {
		return area;
	}

	public void setArea(Area area) {
		this.area = area;
	}

	public Block getBlock() {
		return block;
	}

	public void setBlock(Block block) {
		this.block = block;
	}

	public String getHousetype() {
		return housetype;
	}

	public void setHousetype(String housetype) {
		this.housetype = housetype;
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

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public List<String> getPhotos() {
		return photos;
	}

	public void setPhotos(List<String> photos) {
		this.photos = photos;
	}

	public Integer getProps() {
		return props;
	}

	public void setProps(Integer props) {
		this.props = props;
	}

	public String getCompletion() {
		return completion;
	}

	public void setCompletion(String completion) {
		this.completion = completion;
	}

	public String getParking() {
		return parking;
	}

	public void setParking(String parking) {
		this.parking = parking;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getFacilities() {
		return facilities;
	}

	public void setFacilities(String facilities) {
		this.facilities = facilities;
	}

	public String getSideother() {
		return sideother;
	}

	public void setSideother(String sideother) {
		this.sideother = sideother;
	}

	public String getCommtraffic() {
		return commtraffic;
	}

	public void setCommtraffic(String commtraffic) {
		this.commtraffic = commtraffic;
	}

	/**
	 * serialize = false keeps the raw text out of fastjson output, so serializing a Community does
	 * not embed its own JSON as a string field.
	 */
	@JSONField(serialize = false)
	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}
}
