package com.rentafen.android.haozu.model.entity;

/**
 * One photo of a published listing: a local path or uploaded image (url), with the id and host the
 * image store gave it.
 */
public class ImageHost {
	private String host_id;
	private String update_time;
	private String dfs_image;
	private String url;

	public ImageHost() {
	}

	public ImageHost(String url) {
		this.url = url;
	}

	public ImageHost(String host_id, String update_time, String dfs_image, String url) {
		this.host_id = host_id;
		this.update_time = update_time;
		this.dfs_image = dfs_image;
		this.url = url;
	}

	public String getHost_id() {
		return host_id;
	}

	public void setHost_id(String host_id) {
		this.host_id = host_id;
	}

	public String getUpdate_time() {
		return update_time;
	}

	public void setUpdate_time(String update_time) {
		this.update_time = update_time;
	}

	public String getDfs_image() {
		return dfs_image;
	}

	public void setDfs_image(String dfs_image) {
		this.dfs_image = dfs_image;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
