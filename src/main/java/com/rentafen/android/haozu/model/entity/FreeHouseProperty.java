/*
 * Plain bean holding only a text id, which is null until set.
 */
package com.rentafen.android.haozu.model.entity;

public class FreeHouseProperty {
	private String id;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
