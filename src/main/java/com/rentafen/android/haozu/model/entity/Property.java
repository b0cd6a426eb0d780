/*
 * Carries one listing as plain fields, with nested Landlord and MetroDistance beans and shared
 * CommunityInProperty, Area and Block beans for its place. getJson has two paths that differ:
 * stored reply text comes back exactly as it arrived, while the fallback reflects the fields as
 * they are now, including any later setter changes.
 */
package com.rentafen.android.haozu.model.entity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.annotation.JSONField;
import java.util.List;

/**
 * One rental listing as the search, favourite and history replies give it. json keeps the raw JSON
 * of the reply item; a listing parsed without it (a prop/search page) gives its own fields instead.
 */
public class Property {
	private String id;
	private Integer type;
	private String title;
	/**
	 * price, area_num, floor and totalfloor are kept as text, so numeric sorting or arithmetic
	 * needs parsing.
	 */
	private String price;
	/**
	 * Room, hall and toilet counts are nullable Integers: a missing count stays null rather than
	 * 0, and unboxing a null throws NullPointerException.
	 */
	private Integer roomnum;
	private Integer hallnum;
	private Integer toiletnum;
	private String area_num;
	private String floor;
	private String totalfloor;
	private String fitment;
	private String renttype;
	private String toward;
	private String photo;
	private List<String> photos;
	/**
	 * community, area and block are nested beans, and any of them may be null, so check before
	 * reading their names or coordinates.
	 */
	private CommunityInProperty community;
	private Area area;
	private Block block;
	private MetroDistance metro_distance;
	/**
	 * A primitive int, so it is 0 when unset, and the fastjson fallback always writes it, unlike
	 * the nullable fields.
	 */
	private int isauction;
	private String description;
	private String address;
	private Landlord landlord;

	/**
	 * Stays null unless setJson is called; getJson then builds fresh text on each call and does
	 * not store it.
	 */
	private String json;
	/** Set by the list adapters once the photo is shown; not part of the JSON. */
	private boolean imgIsLoaded;

	/** The landlord who publishes the listing. */
	public static class Landlord {
		private String name;
		/**
		 * Kept as text, so leading zeros or a plus sign survive.
		 */
		private String mobile;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getMobile() {
			return mobile;
		}

		public void setMobile(String mobile) {
			this.mobile = mobile;
		}
	}

	/** Distance to the nearest metro station ("name" 站 "distance" 米). */
	public static class MetroDistance {
		private String name;
		/**
		 * The distance is text, so a caller parses it before any comparison.
		 */
		private String distance;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDistance() {
			return distance;
		}

		public void setDistance(String distance) {
			this.distance = distance;
		}
	}

	/**
	 * Without serialize = false, the fallback toJSONString(this) would call getJson again while
	 * serializing, and with json null that recursion would never end; the flag also keeps stored
	 * text out of the output.
	 */
	@JSONField(serialize = false)
	public String getJson() {
		// For example, with only id "7" and title set and json null, this returns an object
		// holding id, title and isauction 0; null fields are left out under fastjson defaults, and
		// imgIsLoaded, having no getter, is not written.
		return json != null ? json : JSON.toJSONString(this);
	}

	public void setJson(String json) {
		this.json = json;
	}

	public void setImgIsLoaded(boolean imgIsLoaded) {
		this.imgIsLoaded = imgIsLoaded;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public Integer getRoomnum() {
		return roomnum;
	}

	public void setRoomnum(Integer roomnum) {
		this.roomnum = roomnum;
	}

	public Integer getHallnum() {
		return hallnum;
	}

	public void setHallnum(Integer hallnum) {
		this.hallnum = hallnum;
	}

	public Integer getToiletnum() {
		return toiletnum;
	}

	public void setToiletnum(Integer toiletnum) {
		this.toiletnum = toiletnum;
	}

	public String getArea_num() {
		return area_num;
	}

	public void setArea_num(String area_num) {
		this.area_num = area_num;
	}

	public String getFloor() {
		return floor;
	}

	public void setFloor(String floor) {
		this.floor = floor;
	}

	public String getTotalfloor() {
		return totalfloor;
	}

	public void setTotalfloor(String totalfloor) {
		this.totalfloor = totalfloor;
	}

	public String getFitment() {
		return fitment;
	}

	public void setFitment(String fitment) {
		this.fitment = fitment;
	}

	public String getRenttype() {
		return renttype;
	}

	public void setRenttype(String renttype) {
		this.renttype = renttype;
	}

	public String getToward() {
		return toward;
	}

	public void setToward(String toward) {
		this.toward = toward;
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

	public CommunityInProperty getCommunity() {
		return community;
	}

	public void setCommunity(CommunityInProperty community) {
		this.community = community;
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

	public MetroDistance getMetro_distance() {
		return metro_distance;
	}

	public void setMetro_distance(MetroDistance metro_distance) {
		this.metro_distance = metro_distance;
	}

	/**
	 * Returns 0 both for a listing marked 0 and for one that never had isauction set; the two
	 * cannot be told apart.
	 */
	public int getIsauction() {
		return isauction;
	}

	public void setIsauction(int isauction) {
		this.isauction = isauction;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Landlord getLandlord() {
		return landlord;
	}

	public void setLandlord(Landlord landlord) {
		this.landlord = landlord;
	}
}
