/*
 * Plain bean for one package entry: a text id, price, title and desc.
 */
package com.rentafen.android.haozu.model.entity;

public class Packages {
	private String id;
	/**
	 * price is kept as text, so any sum or comparison needs parsing, and a malformed value fails
	 * only at that point.
	 */
	private String price;
	private String title;
	private String desc;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}
}
