/*
 * Plain bean gathering the choice lists for a search, one list for each kind of filter, with
 * entries such as Price, Fitment or Deployment. Every list is null until set, and each getter
 * returns the stored list itself, so a caller must check each one for null, and changes made
 * through a getter stay in this object.
 */
package com.rentafen.android.haozu.model.entity;

import java.util.List;

public class FilterInfo {
	/**
	 * Price entries carry lower and upper bounds as text instead of a name, so they cannot be read
	 * like the id and name lists.
	 */
	private List<Price> price;
	private List<RoomNum> roomnum;
	private List<Fitment> fitment;
	private List<From> from;
	private List<RentType> renttype;
	private List<HouseType> housetype;
	private List<Deployment> deployment;
	private List<Toward> toward;

	public List<Price> getPrice() {
		return price;
	}

	public void setPrice(List<Price> price) {
		this.price = price;
	}

	public List<RoomNum> getRoomnum() {
		return roomnum;
	}

	public void setRoomnum(List<RoomNum> roomnum) {
		this.roomnum = roomnum;
	}

	public List<Fitment> getFitment() {
		return fitment;
	}

	public void setFitment(List<Fitment> fitment) {
		this.fitment = fitment;
	}

	public List<From> getFrom() {
		return from;
	}

	public void setFrom(List<From> from) {
		this.from = from;
	}

	public List<RentType> getRenttype() {
		return renttype;
	}

	public void setRenttype(List<RentType> renttype) {
		this.renttype = renttype;
	}

	public List<HouseType> getHousetype() {
		return housetype;
	}

	public void setHousetype(List<HouseType> housetype) {
		this.housetype = housetype;
	}

	public List<Deployment> getDeployment() {
		return deployment;
	}

	public void setDeployment(List<Deployment> deployment) {
		this.deployment = deployment;
	}

	public List<Toward> getToward() {
		return toward;
	}

	public void setToward(List<Toward> toward) {
		this.toward = toward;
	}
}
