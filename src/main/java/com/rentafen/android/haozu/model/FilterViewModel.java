/*
 * Keeps one user's rental search filter (a SearchConditionData) and saves it as JSON in shared
 * preferences under the key given at construction. It turns that filter, plus the chosen list or
 * map search mode, into request parameter maps. It then calls the remote search endpoints and
 * parses the replies into Property or Community lists. The constructor loads the saved filter
 * before filling defaults. List searches read the shared page number, which callers must reset,
 * advance or set between calls, and each successful search records its total for getLastTotal.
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
import com.rentafen.android.haozu.model.entity.ZuFangList;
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

public class FilterViewModel {
	private SharedPreferencesUtil sharedPreferencesUtil;
	private SearchConditionData searchConditionData;
	/**
	 * Preferences key fixed by the constructor; the no-argument save method writes back under it.
	 */
	private String SearchConditionModel_key = "";
	
	/**
	 * Set with setArea, which also copies its id, name, coordinates and zoom into the filter.
	 */
	private Region area;
	/**
	 * Set with setBlock, which also copies its id, name, coordinates and zoom into the filter.
	 */
	private Block block;
	/**
	 * Only stored and returned; no search reads it.
	 */
	private Metro metro;
	private String currentCommunity;
	
	/**
	 * searchInList switches on this value, and setListPageNumForRows treats 4 as a 25-row page
	 * size.
	 */
	private byte searchInListType=0;// 0:我的位置 1:地铁线路 2:地铁站 3:区域 4:小区
	/**
	 * Chooses the endpoint path in searchInMap; any value other than 0 to 3 adds no path to the
	 * host.
	 */
	private byte searchMapType=0;// 0:我的位置 1:按地铁搜索 2:按区域搜索 3:按区域搜索小区
	
	public SearchConditionData getSearchConditionData() {
		return searchConditionData;
	}
	
	public void setSearchConditionData(SearchConditionData searchConditionData) {
		this.searchConditionData = searchConditionData;
	}

	/**
	 * One-based page number shared by every list search; searchRentListHistory turns it into an
	 * offset instead of sending it.
	 */
	private int mListPageNumInList = 1;
	/**
	 * Total from the last successful search; a failed or non-ok search leaves the previous value.
	 */
	private int sLastTotal;
	private boolean isRefreshCityData;
	
	/**
	 * The order matters: a fresh filter exists first, so an empty preference still leaves an
	 * object; the saved filter then replaces it; init only fills what is still missing.
	 */
	public FilterViewModel(String key) {
		SearchConditionModel_key = key;
		searchConditionData = new SearchConditionData();
		getSharedPreferences(SearchConditionModel_key);
		init();
	}
	
	/**
	 * Fills defaults: city id "11" when none is stored. When the latitude is blank, it writes the
	 * current location, city name and a distance of "1", overwriting any stored longitude and
	 * address.
	 */
	private void init(){
		String cityId = searchConditionData.getCityid();
		if(cityId == null || cityId.length() == 0){
			searchConditionData.setCityid("11");
		}
		String lat = searchConditionData.getLat();
		if(lat == null || lat.trim().length() == 0){
			searchConditionData.setLat(HaozuLocationService.libGetLat()+"");
			searchConditionData.setLng(HaozuLocationService.libGetLng()+"");
			searchConditionData.setAdress(HaozuLocationService.getCityName()+"");
			searchConditionData.setDistance("1");
		}
	}

	/**
	 * Drops every filter value and reapplies init's defaults; page number, totals and both search
	 * modes are kept.
	 */
	public void initConditionData(){
		searchConditionData = new SearchConditionData();
		init();
	}
	

	/**
	 * Also caches the preferences helper that every save method uses; the constructor calls this
	 * before any save can run. An absent or empty string keeps the current filter, while a string
	 * that fails to parse replaces it with an empty one.
	 */
	public void getSharedPreferences(String key) {
		sharedPreferencesUtil = RentafenApp.getInstance().sharedPreferencesUtil;
		String searchConditionModelStr = sharedPreferencesUtil.getString(key);
		if (searchConditionModelStr != null && searchConditionModelStr.length() > 0)
			try {
				searchConditionData=JSON.parseObject(searchConditionModelStr,SearchConditionData.class);
			} catch (Exception e) {
				searchConditionData = new SearchConditionData();
			}

	}
	public  void save2SharedPreferences() {
		sharedPreferencesUtil.saveString(SearchConditionModel_key,JSON.toJSONString(searchConditionData));
	}
	
	/**
	 * Writes the same filter under another key, leaving the one from the constructor untouched.
	 */
	public void save2SharedPreferences(String key){
	    sharedPreferencesUtil.saveString(key, JSON.toJSONString(searchConditionData));
	}
	
	/**
	 * Stores the given string as is, without touching the filter.
	 */
	public void save2SharedPreferences(String key,String data){
		sharedPreferencesUtil.saveString(key, data);
	}
	
	
	/**
	 * Returns the raw response body of a signed community.get request, unparsed, or null when the
	 * request throws.
	 */
	public String getCoummunityById(String commId) {
		String jsonString = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", commId);
		String searchUrl = HaozuApiUtil.getApiHostNew() + "community.get";
		try {
			
			jsonString = HttpUtil.getMethodUseSign(searchUrl, params);
		} catch (Exception e) {

		}
		

		return jsonString;

	}
	
	
	/**
	 * Keyword lookup of communities in the filter's city, first page only, ten at most. Returns
	 * null when the request throws, the body is not JSON, it has no status, or the status is not
	 * "ok". Entries that fail to parse are skipped, and each kept Community carries its raw JSON.
	 */
	public List<Community> searchCoummunityByKw(String keyWord) {
		JSONArray cummunityJsons = null;
		String jsonString = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityid", searchConditionData.getCityid());
		params.put("page_size", String.valueOf(10));
		params.put("page", "1");
		params.put("kw", keyWord);
		params.put("map_type", "b");
		try {
			jsonString = HttpUtil.getMethodUseSign( HaozuApiUtil.getApiHostNew() + "community.search", params);
			JSONObject jsonObject = new JSONObject(jsonString);
			if (jsonObject.getString("status").equals("ok")) {
				cummunityJsons = jsonObject.getJSONArray("communities");
			}

		} catch (Exception e) {

		}

		List<Community> communityList = null;

		// The list is null when no array came back and empty when the array was empty, so callers
		// can tell the two apart.
		if (cummunityJsons != null) {
			communityList = new ArrayList<Community>();
			for (int i = 0; i < cummunityJsons.length(); i++) {
				try {

					String  cummunityJson = cummunityJsons.getString(i);
					Community community=com.alibaba.fastjson.JSONObject.parseObject(cummunityJson, Community.class);
					community.setJson(cummunityJson);
					communityList.add(community);

				} catch (Exception e) {

				}

			}
		}

		return communityList;
	}

	/**
	 * Nearby list search: the city comes from the location service, not the filter. It sends only
	 * the filter's price, room, source, fitment, rent type and distance values that isAddToParams
	 * accepts.
	 */
	public List<Property> searchInListBylnglat() {
		List<Property> propertyList = null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", HaozuLocationService.libGetCityId());
		params.put("page_size", String.valueOf(10));
		params.put("page", String.valueOf(mListPageNumInList));
		if (isAddToParams(getMin_price())) {
			params.put("min_price", getMin_price());
		}

		if (isAddToParams(getMax_price())) {
			params.put("max_price", getMax_price());
		}

		if (isAddToParams(getRoomnum())) {
			params.put("roomnum", getRoomnum());
		}

		if (isAddToParams(getFrom())) {
			params.put("from", getFrom());
		}

		if (isAddToParams(getFitment())) {
			params.put("fitment", getFitment());
		}

		if (isAddToParams(getRenttype())) {
			params.put("renttype", getRenttype());
		}
		// 地图上未选点时使用当前定位
		if(NearByMapActivity.tGeoPoint.getLatitudeE6()==0){
			if (isAddToParams(String.valueOf(HaozuLocationService.libGetLat()))) {
				params.put("lat",String.valueOf(HaozuLocationService.libGetLat()));
			}
			if (isAddToParams(String.valueOf(HaozuLocationService.libGetLng()))) {
				params.put("lng",String.valueOf(HaozuLocationService.libGetLng()));
			}
		}
		else{
			// The map point holds microdegrees, so for example 39915000 / 1e6 gives "39.915".
			params.put("lat", ""+NearByMapActivity.tGeoPoint.getLatitudeE6()/1e6);
			params.put("lng",""+NearByMapActivity.tGeoPoint.getLongitudeE6()/1e6);
		}

		if (isAddToParams(getDistance())) {
			params.put("distance", getDistance());
		}

		params.put("sort", "5");

		String jsonRet = null;

		try {
			// Any exception from the client ends the search with null, leaving the page number and
			// total unchanged.
			jsonRet = ApiClient.getRestZufangV1().propSearch(params);
		} catch (Exception e) {
			return propertyList;
		}

		// Only an ok result updates the total and gives a list; otherwise null is returned.
		ZufangListRet result = com.alibaba.fastjson.JSONObject.parseObject(jsonRet, ZufangListRet.class);

		if (result != null && result.isStatusOk()) {

			sLastTotal = result.getTotal();

			propertyList = result.getList();

		}

		return propertyList;
	}
	
	
	/**
	 * List search by the current searchInListType. A distance passed by the caller replaces the
	 * stored one, but case 3 always forces "3". Calling with no arguments gives an empty array, so
	 * the stored distance is used.
	 */
	public List<Property> searchInList(String... distance) {
		List<Property> propertyList = null;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", searchConditionData.getCityid());
		params.put("page_size", String.valueOf(10));
		params.put("page", String.valueOf(mListPageNumInList));

		if (isAddToParams(searchConditionData.getMin_price())) {
			params.put("min_price", searchConditionData.getMin_price());
		}

		if (isAddToParams(searchConditionData.getMax_price())) {
			params.put("max_price", searchConditionData.getMax_price());
		}

		if (isAddToParams(searchConditionData.getRoomnum())) {
			params.put("roomnum", searchConditionData.getRoomnum());
		}

		if (isAddToParams(searchConditionData.getFrom())) {
			params.put("from", searchConditionData.getFrom());
		}

		if (isAddToParams(searchConditionData.getFitment())) {
			params.put("fitment", searchConditionData.getFitment());
		}

		if (isAddToParams(searchConditionData.getRenttype())) {
			params.put("renttype", searchConditionData.getRenttype());
		}

		params.put("sort", "5");

		if (distance != null && distance.length > 0) {
			params.put("distance", distance[0]);
		} else {
			if (isAddToParams(getDistance())) {
				params.put("distance", getDistance());
			}
		}

		// Only cases 0 to 4 add location parameters; any other value sends the filters alone.
		switch (searchInListType) {
		case 0:// 我的位置

			if (isAddToParams(searchConditionData.getLat())) {
				params.put("lat", searchConditionData.getLat());
			}

			if (isAddToParams(searchConditionData.getLng())) {
				params.put("lng", searchConditionData.getLng());
			}

			break;
		case 1: // 地铁线路

			// Cases 1 and 2 read the same latitude and longitude that they check, through getLat
			// and getLng.
			params.put("is_metro", "1");

			if (isAddToParams(searchConditionData.getLat())) {
				params.put("lat", getLat());
			}

			if (isAddToParams(searchConditionData.getLng())) {
				params.put("lng", getLng());
			}
			if (isAddToParams(searchConditionData.getMetro_id())) {
				params.put("metro_id", searchConditionData.getMetro_id());
			}
			break;
		case 2: // 地铁站
			if (isAddToParams(searchConditionData.getLat())) {
				params.put("lat", getLat());
			}

			if (isAddToParams(searchConditionData.getLng())) {
				params.put("lng", getLng());
			}

			if (isAddToParams(searchConditionData.getMetro_station_id())) {
				params.put("metro_station_id", searchConditionData.getMetro_station_id());
			}
			break;
		case 3:// 区域
			if (isAddToParams(searchConditionData.getArea_id())) {
				params.put("area_id", searchConditionData.getArea_id());
			}

			if (isAddToParams(searchConditionData.getBlock_id())) {
				params.put("block_id", searchConditionData.getBlock_id());
			}
			// Overrides whichever distance was put above.
			params.put("distance", "3");
			break;

		case 4:// 小区

			// Replaces values put above: 25 rows per page, both prices set to "0", and the rent
			// type and room count put unchecked, even when they are null or empty.
			params.put("city_id", getCityId());
			params.put("page_size", "25");
			params.put("page","" + mListPageNumInList);
			params.put("comm_id", getCommId());
			params.put("min_price", "0");
			params.put("max_price", "0");
			params.put("renttype", getRenttype());
			params.put("roomnum", getRoomnum());

			
			break;

		default:

			break;
		}

		String jsonRet;

		try {
			jsonRet = ApiClient.getRestZufangV1().propSearch(params);
		} catch (Exception e) {
			return propertyList;
		}

		ZufangListRet result = com.alibaba.fastjson.JSONObject.parseObject(jsonRet, ZufangListRet.class);

		if (result != null && result.isStatusOk()) {

			sLastTotal = result.getTotal();

			propertyList = result.getList();

		}

		return propertyList;
	}

	/**
	 * Community search with prices from the caller, sent as a signed GET to property.searchByComm
	 * under the key "cityid". Returns null when the request throws or the status is not ok.
	 * Otherwise it returns a new LinkedList.
	 */
	public List<Property> searchByCommunity(String min_price,String max_price) {
		String jsonRet = null;
		List<Property> propertyList = null;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cityid", getCityId());
		params.put("page_size", "10");
		params.put("page", "" + mListPageNumInList);

		if (isAddToParams(getCommId())) {
			params.put("comm_id", getCommId());
		}
		params.put("min_price", min_price);
		params.put("max_price", max_price);
		params.put("renttype", getRenttype());
		params.put("roomnum", getRoomnum());
		
		String searchUrl = HaozuApiUtil.getApiHostNew() + "property.searchByComm";
		try {
			jsonRet = HttpUtil.getMethodUseSign(searchUrl, params);

			if (!RentafenJsonUtil.isStatusOk(jsonRet)) {
				return null;
			}
		} catch (Exception e) {

			return propertyList;
		}

		propertyList = new LinkedList<Property>();

		try {
			JSONObject json = new JSONObject(jsonRet);
			if(json.getString("status").equals("ok")){
				// optInt gives 0 when "total" is absent.
				sLastTotal=json.optInt("total");
			}
			// A missing or non-array "properties" throws here; the catch below prints it and
			// returns the list built so far, which may be empty.
			JSONArray list = json.getJSONArray("properties");

			for (int i = 0; i < list.length(); i++) {

				// An item that fails to parse is skipped, so the list can be shorter than the page
				// size.
				try {
					Property data = new Property();
					String itemStr = list.getString(i);
					data =com.alibaba.fastjson.JSONObject.parseObject(itemStr, Property.class);
					data.setJson(itemStr);
					propertyList.add(data);
				} catch (Exception e) {

				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

		return propertyList;
	}
	/**
	 * Community search through propSearch using only the stored filters. It sends no sort,
	 * distance or location, and updates the total only on an ok result.
	 */
	public List<Property> searchByCommunity() {
		List<Property> propertyList = null;

		HashMap<String, String> params = new HashMap<String, String>();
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

		if (isAddToParams(getFrom())) {
			params.put("from", getFrom());
		}

		if (isAddToParams(getFitment())) {
			params.put("fitment", getFitment());
		}

		if (isAddToParams(getRenttype())) {
			params.put("renttype", getRenttype());
		}

		String jsonRet;

		try {
			jsonRet = ApiClient.getRestZufangV1().propSearch(params);
		} catch (Exception e) {
			return propertyList;
		}

		ZufangListRet result = com.alibaba.fastjson.JSONObject.parseObject(jsonRet, ZufangListRet.class);

		if (result != null && result.isStatusOk()) {

			sLastTotal = result.getTotal();

			propertyList = result.getList();

		}

		return propertyList;
	}

	/**
	 * Map search for communities around the given point, on the endpoint picked by searchMapType.
	 * Passing any distance argument sends "3", whatever its value; passing none sends the stored
	 * distance. Returns null when the request fails or the status is not ok. A reply that is ok
	 * but has no "communities" array throws JSONException to the caller.
	 */
	public List<Community> searchInMap(String lat, String lng, int... distance) throws ClientProtocolException, IOException, JSONException {

		List<Community> ret = new ArrayList<Community>();

		String priceFrom = getMin_price();
		String priceTo = getMax_price();
		String houseNum = getRoomnum();
		String houseFrom = getFrom();
		String houseFitment = getFitment();
		String houseRentMethod = getRenttype();

		HashMap<String, String> params = new HashMap<String, String>();
		String cityId = getCityId();
		params.put("cityid", cityId);

		if (isAddToParams(priceFrom)) {
			params.put("min_price", priceFrom);
		}

		if (isAddToParams(priceTo)) {
			params.put("max_price", priceTo);
		}

		if (isAddToParams(houseNum)) {
			params.put("roomnum", houseNum);
		}

		if (isAddToParams(houseFrom)) {
			params.put("from", houseFrom);
		}

		if (isAddToParams(houseFitment)) {
			params.put("fitment", houseFitment);
		}

		if (isAddToParams(houseRentMethod)) {
			params.put("renttype", houseRentMethod);
		}

		params.put("lat", lat);
		params.put("lng", lng);

		// Map searches send sort "3", where list searches send "5".
		params.put("sort", "3");

		if (distance != null && distance.length > 0) {
			params.put("distance", "3");
		} else {
			if (isAddToParams(getDistance())) {
				params.put("distance", getDistance());
			}
		}

		params.put("map_type", "b");

		String url = HaozuApiUtil.getApiHostNew();
		switch (searchMapType) {

		case 0:// 我的位置
			url += "community.searchMapByLngLat";
			break;

		case 1:// 地铁
			params.put("is_metro", "true");
			if (isAddToParams(searchConditionData.getMetro_id())) {
				params.put("metro_id", searchConditionData.getMetro_id());
			}
			if (isAddToParams(searchConditionData.getMetro_station_id())) {
				params.put("metro_station_id", searchConditionData.getMetro_station_id());
			}
			url += "community.searchMapByMetro";
			break;

		case 2:// 区域
			if (isAddToParams(searchConditionData.getArea_id())) {
				params.put("area_id", searchConditionData.getArea_id());
			}

			if (isAddToParams(searchConditionData.getBlock_id())) {
				params.put("block_id", searchConditionData.getBlock_id());
			}

			url += "community.searchMapByArea";
			break;

		case 3:// 按区域搜索小区
			if (isAddToParams(searchConditionData.getArea_id())) {
				params.put("area_id", searchConditionData.getArea_id());
			}

			if (isAddToParams(searchConditionData.getBlock_id())) {
				params.put("block_id", searchConditionData.getBlock_id());
			}
			// Puts the same city id again; it was added above.
			if(getCityId()!=null){
				params.put("cityid", getCityId());
			}
			url += "community.search";
			break;

		}

		String response = null;
		boolean statusOk;
		try {
			response = HttpUtil.getMethodUseSign(url, params);
			statusOk = RentafenJsonUtil.isStatusOk(response);
		} catch (Exception e) {
			return null;
		}

		if (!statusOk) {
			ret = null;

		} else {
			// Entries that jsonParser rejects are skipped, so the list holds only fully parsed
			// communities.
			JSONObject json = new JSONObject(response);

			JSONArray communitiesArray = json.getJSONArray("communities");

			for (int i = 0; i < communitiesArray.length(); i++) {
				try {
					String commStr = communitiesArray.getString(i);
					Community community = jsonParser(commStr);
					ret.add(community);
				} catch (Exception e) {
				}

			}

		}

		return ret;
	}

	/**
	 * Builds a Community by hand from one JSON object. Missing id, name, address, city, area,
	 * block, housetype, lng, lat, photo or props throws, and searchInMap then skips the entry.
	 */
	private Community jsonParser(String commStr) throws JSONException {

		JSONObject jso = new JSONObject(commStr);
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

		// An empty area string means no area: the id stays 0 and the name null.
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

		// Block read failures are printed and ignored, so the block falls back to id 0 and a null
		// name.
		if (str_block != null && !str_block.equals("")) {
			try {
				JSONObject block = jso.getJSONObject("block");
				block_id = block.getInt("id");
				block_name = block.getString("name");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The id is stored as text, so a missing block becomes "0".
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
	 * null, "" and "0" all count as unset, so a filter value of "0", such as min_price "0", is
	 * never sent.
	 */
	private boolean isAddToParams(String strParam) {

		if (strParam == null || strParam.length() == 0 || strParam.equals("0")) {
			return false;
		} else {
			return true;
		}

	}

	/**
	 * Changes only the coordinates; address, distance and zoom stay as they were.
	 */
	public void setNearSearch(String lat, String lng) {

		searchConditionData.setLat(lat);
		searchConditionData.setLng(lng);
	}

	/**
	 * Switching to a different city discards every other filter value and keeps only the new city
	 * and a distance of "1". The same city leaves the filter as is. Coordinates are not refilled,
	 * because init is not called.
	 */
	public void setCityId(String cityId) {
		if (!searchConditionData.getCityid().equals(cityId)) {
			searchConditionData=new SearchConditionData();
			searchConditionData.setCityid(cityId);
			searchConditionData.setDistance("1");
		}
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
	 * Looks the city up in the search filter model; gives null when the id is null, the city is
	 * unknown, or its name is blank.
	 */
	public String getCityName() {

		String s = null;
		if (searchConditionData.getCityid() != null) {

			City city = ModelManager.getSearchFilterModel().getCityById(searchConditionData.getCityid());

			if (city != null) {
				if (city.getName() != null && !city.getName().trim().equals("")) {
					s = city.getName();
				}
			}
		}
		return s;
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
	 * Never returns null; an unset source becomes "", which isAddToParams drops just as it drops
	 * null.
	 */
	public String getFrom() {
		String ret = searchConditionData.getFrom();
		if (ret == null)
			ret = "";
		return ret;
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
		searchConditionData.setFitmentStr(fitmentStr_);;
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

	/**
	 * Callers advance this before fetching the next page of any list search.
	 */
	public void listPageNumIncrease() {
		mListPageNumInList++;
	}

	public void setListDefaultPageNum() {
		mListPageNumInList = 1;
	}

	public void setListPageNum(int pageNum) {
		mListPageNumInList = pageNum;
	}

	/**
	 * Sets the page that the given number of rows ends on (at least 1), so a list whose reload
	 * failed goes on after the rows it still shows. A community search pages by 25, every other
	 * list search by 10.
	 */
	public void setListPageNumForRows(int rows) {
		int pageSize = searchInListType == 4 ? 25 : 10;
		mListPageNumInList = Math.max(1, (rows + pageSize - 1) / pageSize);
	}

	public String getCityId() {
		return searchConditionData.getCityid();
	}

	public String getAddress() {
		return searchConditionData.getAdress();
	}

	public void setAddress(String address) {
		searchConditionData.setAdress(address);
	}

	public String getZoom() {
		return searchConditionData.getZoom();
	}

	/**
	 * null and "0" are ignored, so the previous zoom survives.
	 */
	public void setZoom(String zoom) {
		if (zoom == null || zoom.equals("0"))
			return;
		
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

	public void setHouseFromType(String houseFromType) {
		
		searchConditionData.setType(houseFromType);
	}

	public Region getArea() {
		return area;
	}

	/**
	 * Copies the coordinates when either one is non-null, so a single null one is copied as null.
	 * The id and name become the filter's area id and address, and zoom is copied only when
	 * present. The block id is cleared so an earlier block no longer narrows the new area. A null
	 * area only clears the field.
	 */
	public void setArea(Region area) {
		
		if (area != null) {
			if(area.getLat()!=null||area.getLng()!=null){
				searchConditionData.setLat(area.getLat());
				searchConditionData.setLng(area.getLng());
			}
			searchConditionData.setArea_id(area.getId());
			searchConditionData.setAdress(area.getName());
			
			if (area.getZoom() != null)
				searchConditionData.setZoom(area.getZoom());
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

	/**
	 * Unlike setArea, zoom is copied even when null, and the area id is left as it was.
	 */
	public void setBlock(Block block) {
		if (block != null) {
			if(block.getLat()!=null||block.getLng()!=null){
				searchConditionData.setLat(block.getLat());
				searchConditionData.setLng(block.getLng());
			}
			searchConditionData.setBlock_id(block.getId());
			searchConditionData.setAdress(block.getName());
			searchConditionData.setZoom(block.getZoom());
		}

		this.block = block;
	}

	/**
	 * Applies a saved or picked search. Both modes reset to 0; a different city resets the whole
	 * filter and sets fitment to "0" with an empty label. The coordinates are then applied, and
	 * the type decides the rest. Area ids are set, but the modes stay 0, so list searches still go
	 * by location.
	 */
	public void setCustomSearchData(CustomSearchData data) {

		if (data != null) {
			setSearchInListType((byte) 0);
			setSearchMapType((byte) 0);

			if (!data.getCityId().equals(getCityId())) {
				setCityId(data.getCityId());
				setFitment("0");
				setFitmentStr("");
			}
			setNearSearch(data.getLat(), data.getLng());

			City city = ModelManager.getSearchFilterModel().getCityById(getCityId());
			String cityName = "";
			if (city != null && city.getName() != null) {
				cityName = city.getName();
			}

			String houseFromType = data.getType();
			if (houseFromType.equalsIgnoreCase("area")) {// 区域搜索
				setAreaId(data.getAreaId());
				setBlockId(data.getBlockId());
			} else if (houseFromType.equalsIgnoreCase("metro")) {// 地铁搜索

				// A metro line gives mode 1; a non-empty station id upgrades it to mode 2.
				setSearchInListType((byte) 1);
				setMetroId(data.getMetroId());

				if (data.getMetroStationId() != null && !data.getMetroStationId().equals("")) {
					setSearchInListType((byte) 2);
					setMetroStationId(data.getMetroStationId());
				}

			} else if (houseFromType.equalsIgnoreCase("communities")) {

				String comm_id = data.getComm_id();
				if (comm_id != null && !comm_id.equals("")) {
					setCurrentCommunity(data.getText());
					// Mode 4 is set only with a non-empty community id, but the id is stored in
					// either case.
					setSearchInListType((byte) 4);
				}

				setCommId(data.getComm_id());
			}
			// The city name is empty when the lookup fails, so the address then starts with a
			// space.
			setAddress(cityName + " " + data.toString());
		}

	}

	public boolean isRefreshCityData() {

		return isRefreshCityData;
	}

	public void setRefreshCityData(boolean isRefreshCityData) {

		this.isRefreshCityData = isRefreshCityData;
	}
	
	/**
	 * Rent history list. The city comes from the search model, not this filter, and paging uses
	 * offset and limit: page 3 gives offset (3 - 1) * 10 = 20.
	 */
	public List<Property> searchRentListHistory(){
		List<Property> plist=null;
		
		HashMap<String, String> map = new HashMap<String, String>();
		
		map.put("city_id", ModelManager.getSearchModel().getCityId());
		map.put("offset", ((mListPageNumInList-1)*10)+"");
		map.put("limit", "10");
		String result;
		String status;
		try {
			result=ApiClient.getRestRentafenApiV5().getRentListHistroy(map);
			status=com.alibaba.fastjson.JSONObject.parseObject(result).getString("status");
		} catch (RuntimeException e) {
			// A failed request gives null, which the lists report as a failed load.
			return plist;
		}
		if ("ok".equals(status)) {
			// ZuFangList is parsed from the "results" object. That object is parsed again below to
			// read "ad".
			ZuFangList r=com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.parseObject(result).getString("results"), ZuFangList.class);
			try{
				com.alibaba.fastjson.JSONObject ret=com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.parseObject(result).getString("results"));
				// When "ad" is a non-empty array whose first element has "total", that value
				// becomes the list's number. Malformed ad JSON is only printed, and the list is
				// still returned.
				if (ret.getString("ad")!=null&&com.alibaba.fastjson.JSONObject.parseArray(ret.getString("ad")).size()!=0) {
					com.alibaba.fastjson.JSONObject firstAd=com.alibaba.fastjson.JSONObject.parseObject(com.alibaba.fastjson.JSONObject.parseArray(ret.getString("ad")).get(0).toString());
					if( firstAd!=null&&firstAd.containsKey("total")){
						int number = firstAd.getInteger("total");
						r.setNumber(number);
					}
					
				}
				
			}catch(com.alibaba.fastjson.JSONException e){
				e.printStackTrace();
			}

			// Without a "results" object, r is null and null is returned, with the total
			// unchanged.
			if (r != null) {
				sLastTotal=r.getTotal();
				plist=r.getProperties();
			}
		}
		return plist;
	}

	
}
