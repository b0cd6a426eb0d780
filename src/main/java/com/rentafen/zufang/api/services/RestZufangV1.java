/*
 * Declares one Retrofit property-search endpoint, callable either blocking or asynchronously.
 */
package com.rentafen.zufang.api.services;

import java.util.Map;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface RestZufangV1 {
	@GET("/mobile/2.0/prop/search")
	public String propSearch(@QueryMap Map<String, String> map);

	/**
	 * Same request, but returns at once and hands the String body to the callback.
	 */
	@GET("/mobile/2.0/prop/search")
	public void propSearch(@QueryMap Map<String, String> map,
			Callback<String> callback);

}
