/*
 * Plain bean for one history record: an id, a proId, a time kept as text, a detail_json string and
 * a Property.
 */
package com.rentafen.android.haozu.model.entity;

public class HistoryData {
	private String id;
	private String proId;
	/**
	 * detail_json and historyRecordData have separate setters, so nothing here keeps the text and
	 * the Property in step.
	 */
	private String detail_json;
	private String time;
	private Property historyRecordData;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getProId() {
		return proId;
	}

	public void setProId(String proId) {
		this.proId = proId;
	}

	public String getDetail_json() {
		return detail_json;
	}

	public void setDetail_json(String detail_json) {
		this.detail_json = detail_json;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public Property getHistoryRecordData() {
		return historyRecordData;
	}

	public void setHistoryRecordData(Property historyRecordData) {
		this.historyRecordData = historyRecordData;
	}
}
