/*
 * Blocking Retrofit GET calls for rent recommendations, each sending the map as query parameters
 * and returning the raw body as a String.
 */
package com.rentafen.zufang.api.services;

import java.util.Map;

import retrofit.http.GET;
import retrofit.http.QueryMap;

public interface V5Services {

	@GET("/recommend/rent/view/like")
	public String getGuessLike(@QueryMap Map<String, String> maps);

	@GET("/recommend/rent/list/history")
	public String getRentListHistroy(@QueryMap Map<String, String> maps);

	/**
	 * 获取推荐接口
	 */
	@GET("/recommend/rent/view/look")
	public String getRentLookAgain(@QueryMap Map<String, String> maps);

}
