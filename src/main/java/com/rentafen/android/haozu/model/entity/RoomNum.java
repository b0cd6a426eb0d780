/*
 * Holds a num and a name, both as strings, so num is compared as text.
 */
package com.rentafen.android.haozu.model.entity;

public class RoomNum {
	private String num;
	private String name;

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
