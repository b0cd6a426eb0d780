/*
 * Keeps the user's house-search conditions (city, prices, rooms, source, fitment, rent type,
 * location, metro, area, block, community, zoom) in one SearchConditionData, stores them as
 * fastjson text in shared preferences, and turns them into signed HTTP GET requests to the rental
 * API. The constructor loads the saved conditions and then fills in a default city and the current
 * location. Callers change conditions through the setters, pick a list or map mode through
 * searchInListType and searchMapType, and then call a search method. Each search parses the JSON
 * reply into Property or Community entities, records the reported total in sLastTotal, and sends
 * the shared page counter, which callers advance or reset between calls.
 */
package com.rentafen.android.haozu.model;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.activity.map.baidu.NearByMapActivity;
import com.rentafen.android.haozu.model.entity.Area;
import com.rentafen.android.haozu.model.entity.Block;
import com.rentafen.android.haozu.model.entity.City;
import com.rentafen.android.haozu.model.entity.Community;
import com.rentafen.android.haozu.model.entity.CustomSearchData;
import com.rentafen.android.haozu.model.entity.Metro;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.model.entity.Region;
import com.rentafen.android.haozu.model.entity.SearchConditionData;
import com.rentafen.android.haozu.model.entity.ZufangListRet;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.zufang.api.utils.ApiClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表地图搜索数据模块
 */
public class SearchModel {

	/**
	 * The constructor reads this preference key and the no-argument save2SharedPreferences writes
	 * it, so conditions survive a restart only when saved under this same key.
	 */
	private final String SearchConditionModel_key = "SearchConditionModel.SearchModel";

	/**
	 * Set from the application singleton in getSharedPreferences, which the constructor calls
	 * first; every save method needs it to be set.
	 */
	private SharedPreferencesUtil sharedPreferencesUtil;

	/**
	 * Holds every filter value. It is replaced as a whole when saved JSON loads, and reset to an
	 * empty instance if that JSON cannot be parsed.
	 */
	private SearchConditionData searchConditionData = new SearchConditionData();

	/**
	 * The last region passed to setArea, kept as given even when null; its coordinates, id, name
	 * and zoom are copied into searchConditionData at that moment.
	 */
	private Region area;

	private Block block;

	/**
	 * Total count from the most recent reply whose status was "ok"; failed or non-ok searches
	 * leave the earlier value in place.
	 */
	private int sLastTotal;

	/**
	 * One-based page number sent by every list search; callers step it with listPageNumIncrease
	 * and reset it with setListDefaultPageNum.
	 */
	private int mListPageNumInList = 1;

	private Metro metro;

	/**
	 * Display text of the chosen community, set by setCustomSearchData when a community id is
	 * present.
	 */
	private String currentCommunity;

	// 0 : 经纬度附近房源 1 : 地铁线路 2 : 地铁站点 3 : 区域板块 4 : 小区
	private byte searchInListType = 0;

	// 0 : 根据经纬度搜索 1 : 根据地铁搜索 2 : 根据行政区 3 : 小区搜索
	private byte searchMapType = 0;

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean isRefreshCityData;

	public SearchModel() {
		// Loading must come before init, so the defaults only fill gaps left by the saved
		// conditions instead of overwriting them.
		getSharedPreferences(SearchConditionModel_key);
		init();
	}

	private void init() {

		String city_id = searchConditionData.getCityid();
		// A null or empty city falls back to "11".
		if (city_id == null || city_id.length() == 0) {
			searchConditionData.setCityid("11");
		}

		String lat_str = searchConditionData.getLat();
		// A blank latitude means no saved location. The current position, city name and a distance
		// of "1" then come from HaozuLocationService; a saved latitude keeps all four values as
		// saved.
		if (lat_str == null || lat_str.trim().length() == 0) {

			searchConditionData.setLat("" + HaozuLocationService.libGetLat());
			searchConditionData.setLng("" + HaozuLocationService.libGetLng());
			searchConditionData.setAdress("" + HaozuLocationService.getCityName());
			searchConditionData.setDistance("1");
		}
	}

	/* 初始化数据 */
	public void getSharedPreferences(String key_value) {

		sharedPreferencesUtil = RentafenApp.getInstance().sharedPreferencesUtil;

		// A null or empty stored value leaves the current searchConditionData untouched.
		String saveSearchConditionModel = sharedPreferencesUtil.getString(key_value);

		if (saveSearchConditionModel != null && saveSearchConditionModel.length() > 0) {

			try {
				searchConditionData = com.alibaba.fastjson.JSON.parseObject(saveSearchConditionModel,
						SearchConditionData.class);
			} catch (Exception e) {
				// Saved JSON that cannot be parsed is dropped instead of raising an error, so the
				// model starts from empty conditions that init then fills.
				searchConditionData = new SearchConditionData();
			}
		}
	}

	public void save2SharedPreferences() {

		// Writes the whole condition set under the fixed key that the constructor reads back.
		sharedPreferencesUtil.saveString(SearchConditionModel_key, com.alibaba.fastjson.JSON
				.toJSONString(searchConditionData));
	}

	// 保存保存搜索条件
	public void save2SharedPreferences(String key_value) {
		// Same serialization under a key the caller chooses; the constructor reads it back only if
		// getSharedPreferences is called with that key.
		sharedPreferencesUtil.saveString(key_value, com.alibaba.fastjson.JSON.toJSONString(searchConditionData));
	}

	// 保存保存搜索条件
	public void save2SharedPreferences(String key, String value) {
		// Stores the value as given, without serializing the conditions.
		sharedPreferencesUtil.saveString(key, value);
	}

	// 根据小区ID查询小区信息
	public String getCoummunityById(String community_id) {
		// Returns the raw response text, or null when the request throws; the reply is not parsed
		// here.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", community_id);
		String url = HaozuApiUtil.getApiHostNew() + "community.get";
		try {
			return HttpUtil.getMethodUseSign(url, params);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Searches communities by keyword in the saved city, asking only for the first page of ten
	 * matches.
	 */
	public List<Community> searchCoummunityByKw(String kw) {

		// Stays null when the request fails or the status is not "ok", so callers can tell a
		// failed search from an empty list of matches.
		List<Community> result_list = null;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityid", searchConditionData.getCityid());
		params.put("page_size", String.valueOf(10));
		params.put("page", String.valueOf(1));
		params.put("kw", kw);
		params.put("map_type", "b");

		String url = HaozuApiUtil.getApiHostNew() + "community.search";

		JSONArray jsons = null;
		try {
			String result = HttpUtil.getMethodUseSign(url, params);
			JSONObject json = new JSONObject(result);

			String status = json.getString("status");
			if (status.equals("ok"))
				jsons = json.getJSONArray("communities");
			else
				jsons = null;
		} catch (Exception e) {
		}

		if (jsons != null) {
			result_list = new ArrayList<Community>();
			for (int i = 0; i < jsons.length(); i++) {
				try {
					String item = jsons.getString(i);
					Community data = com.alibaba.fastjson.JSON.parseObject(item, Community.class);
					// Keeps each item's raw JSON next to its parsed fields; items that fail to
					// parse are skipped, so the list can be shorter than the array.
					data.setJson(item);
					result_list.add(data);
				} catch (Exception e) {
				}
			}
		}

		return result_list;
	}

	// 列表搜索
	public List<Property> searchInListBylnglat() {

		List<Property> result_list = null;

		HashMap<String, String> params = new HashMap<String, String>();

		// The city comes from the location service instead of the saved conditions, and every
		// filter is read through ModelManager.getSearchModel() instead of this instance's fields.
		String cityid = HaozuLocationService.libGetCityId();
		params.put("cityid", cityid);
		params.put("page_size", String.valueOf(10));
		params.put("page", String.valueOf(mListPageNumInList));

		{ // 添加筛选条件到参数列表
			String min_price = ModelManager.getSearchModel().getMin_price();
			if (isAddToParams(min_price))
				params.put("min_price", min_price);

			String max_price = ModelManager.getSearchModel().getMax_price();
			if (isAddToParams(max_price))
				params.put("max_price", max_price);

			String roomnum = ModelManager.getSearchModel().getRoomnum();
			if (isAddToParams(roomnum))
				params.put("roomnum", roomnum);

			String from = ModelManager.getSearchModel().getFrom();
			if (isAddToParams(from))
				params.put("from", from);

			String fitment = ModelManager.getSearchModel().getFitment();
			if (isAddToParams(fitment))
				params.put("fitment", fitment);

			String renttype = ModelManager.getSearchModel().getRenttype();
			if (isAddToParams(renttype))
				params.put("renttype", renttype);

			// A zero latitude on the nearby-map point means no point was picked, so the device
			// location is used. Otherwise E6 microdegrees are divided by one million, e.g.
			// 31230000 becomes 31.23.
			if (NearByMapActivity.tGeoPoint.getLatitudeE6() == 0) {
				String lat = String.valueOf(HaozuLocationService.libGetLat());
				if (isAddToParams(lat))
					params.put("lat", lat);

				String lng = String.valueOf(HaozuLocationService.libGetLng());
				if (isAddToParams(lng))
					params.put("lng", lng);
			} else {
				params.put("lat", "" + (NearByMapActivity.tGeoPoint.getLatitudeE6() / 1e6));
				params.put("lng", "" + (NearByMapActivity.tGeoPoint.getLongitudeE6() / 1e6));
			}

			String distance = ModelManager.getSearchModel().getDistance();
			if (isAddToParams(distance))
				params.put("distance", distance);

			// Every list search sends sort code "5"; the map search sends "3".
			params.put("sort", "5");
		}

		String url = HaozuApiUtil.getApiHostNew();
		url = url + "property.searchByLngLat";

		JSONArray jsons = null;
		try {
			String result = HttpUtil.getMethodUseSign(url, params);
			JSONObject json = new JSONObject(result);

			String status = json.getString("status");
			if (status.equals("ok")) {
				// optInt gives 0 when the reply has no total.
				sLastTotal = json.optInt("total");
				jsons = json.getJSONArray("properties");
			} else
				jsons = null;
		} catch (Exception e) {
		}

		if (jsons != null) {
			result_list = new ArrayList<Property>();
			for (int i = 0; i < jsons.length(); i++) {
				try {
					String item = jsons.getString(i);
					Property data = com.alibaba.fastjson.JSON.parseObject(item, Property.class);
					data.setJson(item);
					result_list.add(data);
				} catch (Exception e) {
				}
			}
		}

		return result_list;
	}

	// 列表搜索
	public List<Property> searchInList(String... mdistance) {

		List<Property> result_list = null;

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("cityid", searchConditionData.getCityid());
		params.put("page_size", String.valueOf(10));
		params.put("page", String.valueOf(mListPageNumInList));

		{ // 添加筛选条件到参数列表
			// Each filter goes through isAddToParams, so null, empty and "0" values are left out
			// of the request.
			if (isAddToParams(searchConditionData.getMin_price()))
				params.put("min_price", searchConditionData.getMin_price());

			if (isAddToParams(searchConditionData.getMax_price()))
				params.put("max_price", searchConditionData.getMax_price());

			if (isAddToParams(searchConditionData.getRoomnum()))
				params.put("roomnum", searchConditionData.getRoomnum());

			if (isAddToParams(searchConditionData.getFrom()))
				params.put("from", searchConditionData.getFrom());

			if (isAddToParams(searchConditionData.getFitment()))
				params.put("fitment", searchConditionData.getFitment());

			if (isAddToParams(searchConditionData.getRenttype()))
				params.put("renttype", searchConditionData.getRenttype());

			params.put("sort", "5");
			// An explicit distance argument takes priority over the saved one, and only the first
			// argument is used; e.g. searchInList("2") sends distance 2 whatever is saved.
			if (mdistance != null && mdistance.length > 0) {
				params.put("distance", mdistance[0]);
			} else if (isAddToParams(ModelManager.getSearchModel().getDistance())) {
				params.put("distance", ModelManager.getSearchModel().getDistance());
			}
		}

		String url = HaozuApiUtil.getApiHostNew();
		// The list mode picks the endpoint and the location keys: 0 nearby coordinates, 1 metro
		// line, 2 metro station, 3 area and block, 4 community.
		switch (searchInListType) {
		case 0:
			if (isAddToParams(searchConditionData.getLat()))
				params.put("lat", searchConditionData.getLat());

			if (isAddToParams(searchConditionData.getLng()))
				params.put("lng", searchConditionData.getLng());

			url = url + "property.searchByLngLat";
			break;
		case 1:
			// Line mode marks the request as a metro search and sends the line id; station mode
			// (case 2) sends the station id to the same endpoint without is_metro.
			params.put("is_metro", "1");

			// The presence check reads this instance's coordinates, while the value sent is read
			// through ModelManager.getSearchModel().
			if (isAddToParams(searchConditionData.getLat()))
				params.put("lat", ModelManager.getSearchModel().getLat());

			if (isAddToParams(searchConditionData.getLng()))
				params.put("lng", ModelManager.getSearchModel().getLng());

			if (isAddToParams(searchConditionData.getMetro_id()))
				params.put("metro_id", searchConditionData.getMetro_id());

			url = url + "property.searchByMetro";
			break;
		case 2:

			if (isAddToParams(searchConditionData.getLat()))
				params.put("lat", ModelManager.getSearchModel().getLat());

			if (isAddToParams(searchConditionData.getLng()))
				params.put("lng", ModelManager.getSearchModel().getLng());

			if (isAddToParams(searchConditionData.getMetro_station_id()))
				params.put("metro_station_id", searchConditionData.getMetro_station_id());

			url = url + "property.searchByMetro";

			break;

		case 3:
			if (isAddToParams(searchConditionData.getArea_id()))
				params.put("area_id", searchConditionData.getArea_id());

			if (isAddToParams(searchConditionData.getBlock_id()))
				params.put("block_id", searchConditionData.getBlock_id());

			// Area searches always send distance "3", replacing any distance set above.
			params.put("distance", "3");
			url = url + "property.searchByArea";
			break;
		case 4:
			// The community id comes from the saved conditions, set earlier through setCommId or
			// setCustomSearchData.
			if (isAddToParams(getCommId())) {
				params.put("comm_id", getCommId());
			}

			if (isAddToParams(searchConditionData.getLat()))
				params.put("lat", searchConditionData.getLat());

			if (isAddToParams(searchConditionData.getLng()))
				params.put("lng", searchConditionData.getLng());

			url = url + "property.searchByComm";
			break;
		// Any other mode value leaves the url as the bare API host.
		default:
			break;
		}

		JSONArray jsons = null;
		try {
			String result = HttpUtil.getMethodUseSign(url, params);
			JSONObject json = new JSONObject(result);

			String status = json.getString("status");
			if (status.equals("ok")) {
				sLastTotal = json.optInt("total");
				jsons = json.getJSONArray("properties");
			} else
				jsons = null;
		} catch (Exception e) {
		}

		// As in the other searches, null means the request or status failed, and an empty list
		// means there were no matches.
		if (jsons != null) {
			result_list = new ArrayList<Property>();
			for (int i = 0; i < jsons.length(); i++) {
				try {
					String item = jsons.getString(i);
					Property data = com.alibaba.fastjson.JSON.parseObject(item, Property.class);
					data.setJson(item);
					result_list.add(data);
				} catch (Exception e) {
				}
			}
		}

		return result_list;
	}

	/**
	 * Lists one community's rentals using the price range the caller passes; the saved prices are
	 * not used.
	 */
	public List<Property> searchByCommunity(String minprice, String maxprice) {
		List<Property> resultList = null;
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("cityid", getCityId());
		params.put("page_size", "10");
		params.put("page", "" + mListPageNumInList); // 当前页

		if (isAddToParams(getCommId()))
			params.put("comm_id", getCommId());

		// Prices, rent type and room count are put as given, without the isAddToParams filter, so
		// "0" or empty values are sent unchanged.
		params.put("min_price", minprice);
		params.put("max_price", maxprice);
		params.put("renttype", getRenttype());
		params.put("roomnum", getRoomnum()); // 户型

		String url = HaozuApiUtil.getApiHostNew();
		url += "property.searchByComm";

		String jsonString = null;
		try {
			jsonString = HttpUtil.getMethodUseSign(url, params);
			// A non-ok status returns null before any list is built; a request exception also
			// gives null.
			if (!RentafenJsonUtil.isStatusOk(jsonString))
				return null;
		} catch (Exception e) {
			return resultList;
		}

		// From here the result is never null: if the properties array is absent, the JSON error is
		// printed and the list comes back empty.
		resultList = new LinkedList<Property>();
		JSONObject json;
		try {
			json = new JSONObject(jsonString);
			String status = json.getString("status");
			if (status.equals("ok")) {
				sLastTotal = json.optInt("total");
			}

			JSONArray list = json.getJSONArray("properties");

			for (int i = 0; i < list.length(); i++) {
				try {
					Property data = new Property();
					String item = list.getString(i);
					data = com.alibaba.fastjson.JSON.parseObject(item, Property.class);
					data.setJson(item);
					resultList.add(data);
				} catch (Exception e) {
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return resultList;
	}

	/**
	 * The same community search through the REST client, taking prices from the saved conditions
	 * and passing each through isAddToParams.
	 */
	public List<Property> searchByCommunity() {

		List<Property> result_list = null;
		HashMap<String, String> params = new HashMap<String, String>();

		// This endpoint takes the city under the key "city_id", unlike the "cityid" key used by
		// the signed GET searches.
		params.put("city_id", getCityId());
		params.put("page_size", "10");
		params.put("page", "" + mListPageNumInList);

		if (isAddToParams(getCommId())) {
			params.put("comm_id", getCommId());
		}

		if (isAddToParams(getMin_price())) {
			params.put("min_price", getMin_price());
		}
		if (isAddToParams(getMax_price())) {
			params.put("max_price", getMax_price());
		}
		if (isAddToParams(getRoomnum())) {
			params.put("roomnum", getRoomnum());
		}
		if (isAddToParams(getRenttype())) {
			params.put("renttype", getRenttype());
		}

		String result = null;
		try {
			result = ApiClient.getRestZufangV1().propSearch(params);

		} catch (Exception e) {
			return result_list;
		}

		// Parses the whole reply into ZufangListRet; a null result or a non-ok status leaves the
		// return value null and sLastTotal unchanged.
		ZufangListRet ret = com.alibaba.fastjson.JSONObject.parseObject(result, ZufangListRet.class);
		if (ret != null && ret.isStatusOk()) {
			sLastTotal = ret.getTotal();
			result_list = ret.getList();
		}

		return result_list;
	}

	// 地图搜索
	public List<Community> searchInMap(String lat, String lng, int... mdistance) throws ClientProtocolException,
			IOException, JSONException {

		// Returns null when the request throws or the status is not ok. An ok reply without a
		// communities array throws JSONException to the caller, as the signature declares.
		List<Community> result_list = new ArrayList<Community>();

		String min_price = getMin_price();
		String max_price = getMax_price();

		String roomnum = getRoomnum();

		String from = getFrom();

		String fitment = getFitment();

		String renttype = getRenttype();

		HashMap<String, String> params = new HashMap<String, String>();

		String cityid = getCityId();
		params.put("cityid", cityid);

		if (isAddToParams(min_price))
			params.put("min_price", min_price);

		if (isAddToParams(max_price))
			params.put("max_price", max_price);

		if (isAddToParams(roomnum))
			params.put("roomnum", roomnum);

		if (isAddToParams(from))
			params.put("from", from);

		if (isAddToParams(fitment))
			params.put("fitment", fitment);

		if (isAddToParams(renttype))
			params.put("renttype", renttype);

		params.put("lat", lat);

		params.put("lng", lng);

		params.put("sort", "3");
		// Passing any distance argument sends "3" whatever its value, e.g. searchInMap(lat, lng,
		// 10) still sends distance 3. Without an argument, the saved distance is used if
		// isAddToParams accepts it.
		if (mdistance != null && mdistance.length >= 1) {
			params.put("distance", "3");
		} else {
			if (isAddToParams(ModelManager.getSearchModel().getDistance())) {
				params.put("distance", ModelManager.getSearchModel().getDistance());
			}
		}

		params.put("map_type", "b");

		String url = HaozuApiUtil.getApiHostNew();
		// The map mode picks the endpoint: 0 by coordinates, 1 by metro line and station, 2 by
		// area and block, 3 the plain community search.
		switch (searchMapType) {
		case 0:
			url = url + "community.searchMapByLngLat";
			break;
		case 1:

			params.put("is_metro", "true");

			if (isAddToParams(searchConditionData.getMetro_id()))
				params.put("metro_id", searchConditionData.getMetro_id());

			if (isAddToParams(searchConditionData.getMetro_station_id()))
				params.put("metro_station_id", searchConditionData.getMetro_station_id());

			url = url + "community.searchMapByMetro";

			break;
		case 2:

			if (isAddToParams(searchConditionData.getArea_id()))
				params.put("area_id", searchConditionData.getArea_id());

			if (isAddToParams(searchConditionData.getBlock_id()))
				params.put("block_id", searchConditionData.getBlock_id());

			url = url + "community.searchMapByArea";

			break;
		case 3:

			if (isAddToParams(searchConditionData.getArea_id()))
				params.put("area_id", searchConditionData.getArea_id());

			if (isAddToParams(searchConditionData.getBlock_id()))
				params.put("block_id", searchConditionData.getBlock_id());

			// Puts again the same city id that was added above; skipped when it is null.
			if (getCityId() != null)
				params.put("cityid", getCityId());

			url = url + "community.search";

			break;
		default:
			break;
		}

		String response = null;

		try {
			response = HttpUtil.getMethodUseSign(url, params);
			if (!RentafenJsonUtil.isStatusOk(response)) {
				return null;
			}
		} catch (Exception e) {
			return null;
		}

		JSONObject json = new JSONObject(response);
		JSONArray list = json.getJSONArray("communities");

		for (int i = 0; i < list.length(); i++) {
			try {
				String item = list.getString(i);
				// Each item goes through jsonParser instead of fastjson; an item that lacks a
				// required field throws there and is left out of the list.
				Community comm = jsonParser(item);
				result_list.add(comm);
			} catch (Exception e) {
			}
		}

		return result_list;
	}

	/**
	 * Builds a Community by hand from one reply item. The keys id, name, address, city, area,
	 * block, housetype, lng, lat, photo and props must all be present or JSONException is thrown;
	 * an empty area or block falls back to id 0 and a null name.
	 */
	private Community jsonParser(String result) throws JSONException {
		JSONObject jso = new JSONObject(result);
		int id = jso.getInt("id");
		String name = jso.getString("name");
		String address = jso.getString("address");
		JSONObject city = jso.getJSONObject("city");
		String city_id = city.getString("id");
		String city_name = city.getString("name");

		Area _area = new Area();
		String str_area = jso.getString("area");
		int area_id = 0;
		String area_name = null;
		// getString gives the nested object's text, so a non-empty string means there is an area
		// object to read; an empty string leaves id 0 and name null.
		if (str_area != null && !str_area.equals("")) {
			JSONObject json_area = jso.getJSONObject("area");
			area_id = json_area.getInt("id");
			area_name = json_area.getString("name");
		}
		_area.setId(area_id);
		_area.setName(area_name);

		Block _block = new Block();
		String str_block = jso.getString("block");
		int block_id = 0;
		String block_name = null;
		if (str_block != null && !str_block.equals("")) {
			// Unlike the area, a malformed block object is only printed, so the community is kept
			// with block id 0.
			try {
				JSONObject block = jso.getJSONObject("block");
				block_id = block.getInt("id");
				block_name = block.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The block id is stored as text, so an absent block becomes "0".
		_block.setId(block_id + "");
		_block.setName(block_name);

		String housetype = jso.getString("housetype");
		Double d_lng = jso.getDouble("lng");
		Double d_lat = jso.getDouble("lat");
		String photo = jso.getString("photo");

		int props = jso.getInt("props");

		City _city = new City();
		_city.setId(city_id);
		_city.setName(city_name);

		Community community = new Community();
		community.setId(id);
		community.setName(name);
		community.setAddress(address);
		community.setCity(_city);
		community.setArea(_area);
		community.setBlock(_block);
		community.setHousetype(housetype);
		community.setLat(d_lat);
		community.setLng(d_lng);
		community.setPhoto(photo);
		community.setProps(props);
		return community;
	}

	/**
	 * Treats "0" as an unset filter along with null and empty; e.g. the fitment "0" set by
	 * setCustomSearchData keeps fitment out of the request.
	 */
	private boolean isAddToParams(String strParam) {
		return (strParam != null && strParam.length() != 0 && !strParam.equals("0"));
	}

	/**
	 * Sets the coordinates used by the nearby and community list modes; the map search takes its
	 * coordinates as arguments instead.
	 */
	public void setNearSearch(String lat, String lng) {
		searchConditionData.setLat(lat);
		searchConditionData.setLng(lng);
	}

	public void setCityId(String city_id) {
		searchConditionData.setCityid(city_id);
	}

	public void setAreaId(String area_id) {
		searchConditionData.setArea_id(area_id);
	}

	public String getAreaId() {

		return searchConditionData.getArea_id();
	}

	public void setBlockId(String block_id) {
		searchConditionData.setBlock_id(block_id);
	}

	public String getBlockId() {
		return searchConditionData.getBlock_id();
	}

	public void setMetroId(String metro_id) {
		searchConditionData.setMetro_id(metro_id);
	}

	public String getMetroId() {
		return searchConditionData.getMetro_id();
	}

	public void setMetroStationId(String metro_station_id) {
		searchConditionData.setMetro_station_id(metro_station_id);
	}

	public String getMetroStationId() {
		return searchConditionData.getMetro_station_id();
	}

	/**
	 * Resolves the saved city id through the search filter model; returns null when the id is
	 * null, the city is unknown or its name is blank.
	 */
	public String getCityName() {
		String cityName = null;
		String cityId = searchConditionData.getCityid();
		if (cityId != null) {
			City city = ModelManager.getSearchFilterModel().getCityById(cityId);
			if (city != null && city.getName() != null && !city.getName().trim().equals("")) {
				cityName = city.getName();
			}
		}
		return cityName;
	}

	public String getCommId() {
		return searchConditionData.getComm_id();
	}

	public void setCommId(String comm_id) {
		searchConditionData.setComm_id(comm_id);
	}

	public void setPrice(String min_price, String max_price) {
		searchConditionData.setMin_price(min_price);
		searchConditionData.setMax_price(max_price);
	}

	public String getMin_price() {
		return searchConditionData.getMin_price();
	}

	public String getMax_price() {
		return searchConditionData.getMax_price();
	}

	public String getPriceStr() {
		return searchConditionData.getPriceStr();
	}

	public void setRoomnum(String roomnum) {
		searchConditionData.setRoomnum(roomnum);
	}

	public String getRoomnum() {
		return searchConditionData.getRoomnum();
	}

	public String getRoomnumStr() {
		return searchConditionData.getRoomnumStr();
	}

	public void setFrom(String from) {
		searchConditionData.setFrom(from);
	}

	/**
	 * A null source comes back as an empty string, which isAddToParams then leaves out.
	 */
	public String getFrom() {
		String from = searchConditionData.getFrom();
		if (from == null) {
			from = "";
		}
		return from;
	}

	public String getFromStr() {
		return searchConditionData.getFromStr();
	}

	public void setFitment(String fitment) {
		searchConditionData.setFitment(fitment);
	}

	public String getFitment() {
		return searchConditionData.getFitment();
	}

	public String getFitmentStr() {
		return searchConditionData.getFitmentStr();
	}

	public void setFitmentStr(String fitmentStr_) {
		searchConditionData.setFitmentStr(fitmentStr_);
	}

	public void setRenttype(String renttype) {
		searchConditionData.setRenttype(renttype);
	}

	public String getRenttype() {
		return searchConditionData.getRenttype();
	}

	public String getRentTypeStr() {
		return searchConditionData.getRentTypeStr();
	}

	public void setDistance(String distance) {
		searchConditionData.setDistance(distance);
	}

	public String getDistance() {
		return searchConditionData.getDistance();
	}

	public int getListPageNum() {
		return mListPageNumInList;
	}

	public int getLastTotal() {
		return sLastTotal;
	}

	public void listPageNumIncrease() {
		mListPageNumInList++;
	}

	/**
	 * Resets to page 1, the page every list search sends until listPageNumIncrease advances it.
	 */
	public void setListDefaultPageNum() {
		mListPageNumInList = 1;
	}

	public void setListPageNum(int pageNum) {
		mListPageNumInList = pageNum;
	}

	public String getCityId() {
		return searchConditionData.getCityid();
	}

	public String getAddress() {
		return searchConditionData.getAdress();
	}

	public void setAddress(String adress) {
		searchConditionData.setAdress(adress);
	}

	public String getZoom() {
		return searchConditionData.getZoom();
	}

	public void setZoom(String zoom) {

		// Null and "0" zoom values are ignored, so the previous zoom stays.
		if (zoom != null && !zoom.equals("0"))
			searchConditionData.setZoom(zoom);
	}

	public String getLat() {
		return searchConditionData.getLat();
	}

	public String getLng() {
		return searchConditionData.getLng();
	}

	public String getHouseFromType() {
		return searchConditionData.getType();
	}

	public void setHouseFromType(String type) {
		searchConditionData.setType(type);
	}

	public Region getArea() {
		return area;
	}

	/**
	 * @param area
	 *            the area to set
	 */
	public void setArea(Region area) {
		if (area != null) {

			// Coordinates are copied when at least one is non-null, so a region that has only a
			// latitude also writes a null longitude.
			if (!(area.getLat() == null && area.getLng() == null)) {
				searchConditionData.setLat(area.getLat());
				searchConditionData.setLng(area.getLng());
			}

			searchConditionData.setArea_id(area.getId());
			searchConditionData.setAdress(area.getName());

			// A null region zoom keeps the saved zoom, unlike setBlock, which passes its zoom on
			// even when null.
			if (area.getZoom() != null)
				searchConditionData.setZoom(area.getZoom());

			// 选区域就要重置商圈
			searchConditionData.setBlock_id("");
		}

		this.area = area;
	}

	public void setMetro(Metro metro) {
		this.metro = metro;
	}

	public Metro getMetro() {
		return metro;
	}

	public String getCurrentCommunity() {
		return currentCommunity;
	}

	public void setCurrentCommunity(String currentCommunity) {
		this.currentCommunity = currentCommunity;
	}

	public byte getSearchInListType() {
		return searchInListType;
	}

	public void setSearchInListType(byte searchInListType) {
		this.searchInListType = searchInListType;
	}

	public byte getSearchMapType() {
		return searchMapType;
	}

	public void setSearchMapType(byte searchMapType) {
		this.searchMapType = searchMapType;
	}

	public Block getBlock() {
		return block;
	}

	public void setBlock(Block block) {
		if (block != null) {

			if (!(block.getLat() == null && block.getLng() == null)) {
				searchConditionData.setLat(block.getLat());
				searchConditionData.setLng(block.getLng());
			}

			searchConditionData.setBlock_id(block.getId());
			searchConditionData.setAdress(block.getName());
			// The block's zoom is passed on even when it is null, whereas setArea skips a null
			// zoom.
			searchConditionData.setZoom(block.getZoom());
		}

		this.block = block;
	}

	public void setCustomSearchData(CustomSearchData csd) {

		if (csd != null) {

			// Both modes are reset to coordinate search first, so any type other than metro or
			// communities ends as a nearby search at the given coordinates.
			setSearchInListType((byte) 0);
			setSearchMapType((byte) 0);

			setNearSearch(csd.getLat(), csd.getLng());

			// csd.getCityId() and csd.getType() must not be null, because both are dereferenced.
			// Switching city resets the fitment filter to "0", which isAddToParams then drops.
			if (!csd.getCityId().equals(getCityId())) {

				setCityId(csd.getCityId());
				setFitment("0");
				setFitmentStr("");

			}

			City city = ModelManager.getSearchFilterModel().getCityById(getCityId());
			String city_name = "";
			if (city != null && city.getName() != null) {
				city_name = city.getName();
			}

			String type = csd.getType();

			if (type.equalsIgnoreCase("area")) {

				// An area selection stores the ids but leaves the list mode at 0, so the list
				// search still goes by coordinates.
				setAreaId(csd.getAreaId());
				setBlockId(csd.getBlockId());

			} else if (type.equalsIgnoreCase("metro")) {

				setSearchInListType((byte) 1);

				setMetroId(csd.getMetroId());

				// A non-empty station id moves the mode from line (1) to station (2).
				if (csd.getMetroStationId() != null && !csd.getMetroStationId().equals("")) {
					setSearchInListType((byte) 2);
					setMetroStationId(csd.getMetroStationId());
				}

			} else if (type.equalsIgnoreCase("communities")) {

				String comm_id = csd.getComm_id();

				// Community mode 4 is chosen only when the id is non-empty, but the id is stored
				// either way.
				if (comm_id != null && !comm_id.equals("")) {
					setCurrentCommunity(csd.getText());
					setSearchInListType((byte) 4);
				}

				setCommId(csd.getComm_id());
			}

			// The address becomes the city name, a space and the text form of the custom search
			// data; the name part is empty when the city is not found.
			setAddress(city_name + " " + csd.toString());

		}
	}

	public boolean isRefreshCityData() {
		return isRefreshCityData;
	}

	public void setRefreshCityData(boolean isRefreshCityData) {
		this.isRefreshCityData = isRefreshCityData;
	}
}
