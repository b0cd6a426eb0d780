/*
 * Caches per-city search filter options, metro lines, regions and the city list in HashMaps keyed
 * by city id, loading each one from HaozuConditionOption the first time it is asked for. Search
 * filters get a "不限" entry put at the front of several option lists before they are cached. A
 * separate map holds publish conditions fetched over the network by getPublishFilterInfoFromNet.
 * The getCurrentCity* lookups read that map through currentCityid, so the id must be set first or
 * they only see an empty FilterInfo. The publish open-city list is also fetched over the network
 * and kept only when the fetch yields entries.
 */
package com.rentafen.android.haozu.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.entity.City;
import com.rentafen.android.haozu.model.entity.CityList;
import com.rentafen.android.haozu.model.entity.Deployment;
import com.rentafen.android.haozu.model.entity.FilterInfo;
import com.rentafen.android.haozu.model.entity.Fitment;
import com.rentafen.android.haozu.model.entity.From;
import com.rentafen.android.haozu.model.entity.HouseType;
import com.rentafen.android.haozu.model.entity.Metro;
import com.rentafen.android.haozu.model.entity.OpenCity;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.model.entity.Region;
import com.rentafen.android.haozu.model.entity.RentType;
import com.rentafen.android.haozu.model.entity.RoomNum;
import com.rentafen.android.haozu.model.entity.Toward;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 存数据——过滤条件的model
 *
 */
public class FilterModel {

	/**
	 * Search filters per city id, filled by getFilterInfo; each stored object already carries its
	 * "不限" entries.
	 */
	private HashMap<String, FilterInfo> cityFilterMap;
	private HashMap<String, List<Metro>> cityMetroMap;
	private HashMap<String, List<Region>> cityAreaMap;
	/**
	 * Loaded once by getCityListCondition; stays null after a failed load, so the next call tries
	 * again.
	 */
	private CityList cityListCondition = null;
	/**
	 * Last lookup result, written by both getCityById and getCityByName and returned directly by
	 * them.
	 */
	private City city = null;
	/**
	 * Cache of city id to City, filled only by getCityById; getCityByName scans the list every
	 * time.
	 */
	private HashMap<String, City> cityMap;
	private Context mcontext;
	public final static byte FILTER_NEARBY = 0;
	public final static byte FILTER_SEARCH = 1;
	
	//发布房源支持的所有城市
	private List<OpenCity> publishOpenCities;
	
	//当前选的城市的ID
	private String currentCityid;
	//存用户在发布中选择的城市条件。这个接口需配合 setCurrentCityid 和 getCurrentFilterInfo() 使用
	private HashMap<String, FilterInfo> cityFilterInfoMap = null;
	
	/**
	 * The context comes from the application instance and is what every HaozuConditionOption
	 * lookup here uses.
	 */
	public FilterModel() {
		cityFilterMap = new HashMap<String, FilterInfo>();
		cityMetroMap = new HashMap<String, List<Metro>>();
		cityAreaMap = new HashMap<String, List<Region>>();
		cityMap = new HashMap<String, City>();
		cityFilterInfoMap = new HashMap<String, FilterInfo>();
		
		if (mcontext == null) {
			mcontext = RentafenApp.getInstance();
		}
	}

	/**
	 * 获取过滤条件
	 * 
	 * @param cityid
	 * @return
	 */
	public FilterInfo getFilterInfo(String cityid) {
		// A cache hit returns the same object every time. On a miss the filter is loaded, an empty
		// FilterInfo stands in when nothing comes back, "不限" entries are added, and the result is
		// cached. The entries are therefore added once per loaded object, and repeated calls do
		// not stack them.
		FilterInfo tempFilter = cityFilterMap.get(cityid);
		if (tempFilter == null) {
			tempFilter = HaozuConditionOption.getInstance(mcontext).getFliterCondition(cityid);
			if(tempFilter==null){//没有取到过滤条件
				tempFilter = new FilterInfo();
			}
			addNoLimitToFilter(tempFilter);
			cityFilterMap.put(cityid, tempFilter);
		}
		return tempFilter;
	}

	/**
	 * 获取线路列表
	 * 
	 * @param cityid
	 * @return
	 */
	public List<Metro> getMetroListInfo(String cityid) {
		// A null list from the loader is stored as null, so the map lookup misses again and the
		// next call retries the load.
		List<Metro> tempMetroList = cityMetroMap.get(cityid);
		if (tempMetroList == null) {
			tempMetroList = HaozuConditionOption.getInstance(mcontext).getMetroList(cityid);
			cityMetroMap.put(cityid, tempMetroList);
		}
		return tempMetroList;
	}

	/**
	 * 获取区域列表
	 * 
	 * @param cityid
	 * @return
	 */
	private List<Region> getAreaListInfo(String cityid) {
		// Same lazy pattern as getMetroListInfo; it is only reached through
		// getNewCityInformations, which warms this cache.
		List<Region> tempAreaList = cityAreaMap.get(cityid);
		if (tempAreaList == null) {
			tempAreaList = HaozuConditionOption.getInstance(mcontext).getCityRegionList(cityid);
			cityAreaMap.put(cityid, tempAreaList);
		}
		return tempAreaList;
	}

	/**
	 * 获取城市列表
	 * 
	 * @return
	 */
	public List<City> getCityListInfo() {

		List<City> tempList = null;
		CityList tempCityListCondition = getCityListCondition();
		if (tempCityListCondition != null) {
			tempList = tempCityListCondition.getCities();
		}
		return tempList;
	}

	/**
	 * 根据cityid查询城市信息
	 * 
	 * @param cityId
	 * @return
	 */
	public City getCityById(String cityId) {
		if (cityId == null) {
			return null;
		}
		// Checks the id cache first, then scans the full city list by id. Only hits are cached, so
		// an unknown id rescans the list on every call.
		city = cityMap.get(cityId);

		if (city == null) {
			List<City> allCity = getCityListInfo();
			if (allCity == null || allCity.size() == 0) {
				return city;
			} else {
				for (City c : allCity) {
					if (c.getId().equals(cityId)) {
						city = c;
						cityMap.put(cityId, city);
						break;
					}

				}

			}

		}
		return city;
	}
	
	/**
	 * 调用getCityById 取得当前城市名
	 * @param cityId
	 * @return
	 */
	public String getCityNameById(String cityId){
		// Returns "" rather than null when the id matches no city.
		City 	mCurrentCity = getCityById(cityId);
		String cityName = "";
		if(mCurrentCity!=null){
			cityName = mCurrentCity.getName();
		}
		return cityName;
	}

	/**
	 * 获取城市条件
	 * 
	 * @return
	 */
	private CityList getCityListCondition() {
		// Any exception from the loader is swallowed and leaves the field null, so callers such as
		// getCityListInfo get null instead of an error.
		if (cityListCondition == null) {
			try {
				cityListCondition = HaozuConditionOption.getInstance(mcontext).getCityListCondition();
			} catch (Exception e) {
				cityListCondition = null;
			}
		}

		return cityListCondition;
	}

	/**
	 * 在服务器返回条件上加入"不限"
	 * 
	 * @param filter
	 */
	public void addNoLimitToFilter(FilterInfo filter) {
		// Puts one entry at index 0 of the price, room-number, fitment, source and rent-type
		// lists, creating any list that is absent. Each call prepends again, so it must run once
		// per FilterInfo; getFilterInfo does that by caching the result.
		List<Price> PriceList = null;
		// 加入"不限"
		if (filter != null) {
			PriceList = filter.getPrice();
		}
		if (PriceList == null) {
			PriceList = new ArrayList<Price>();
		}
		// The price entry uses "0" for lower, upper and id. That matches the ("0","0") range
		// getNewCityInformations writes into the search model when it resets it.
		Price p = new Price();
		p.setLower("0");
		p.setUpper("0");
		p.setId("0");
		PriceList.add(0, p);
		filter.setPrice(PriceList);
		List<RoomNum> RoomNumList = null;
		if (filter != null) {
			RoomNumList = filter.getRoomnum();
		}
		if (RoomNumList == null) {
			RoomNumList = new ArrayList<RoomNum>();
		}

		// Room-number entries are keyed by num rather than id; "0" is what getNewCityInformations
		// sets as the reset room number.
		RoomNum rn = new RoomNum();
		rn.setName("不限");
		rn.setNum("0");
		RoomNumList.add(0, rn);
		filter.setRoomnum(RoomNumList);
		List<Fitment> fitmentlist = null;
		if (filter != null) {
			fitmentlist = filter.getFitment();
		}
		if (fitmentlist == null) {
			fitmentlist = new ArrayList<Fitment>();
		}
		Fitment fitment = new Fitment();
		fitment.setId("0");
		fitment.setName("不限");
		fitmentlist.add(0, fitment);
		filter.setFitment(fitmentlist);
		// 来源
		List<From> fromlist = null;
		if (filter != null) {
			fromlist = filter.getFrom();
		}
		if (fromlist == null) {
			fromlist = new ArrayList<From>();
		}
		From from = new From();
		from.setId("0");
		from.setName("不限");
		fromlist.add(0, from);
		filter.setFrom(fromlist);

		// 出租方式
		List<RentType> rentlist = null;
		if (filter != null) {
			rentlist = filter.getRenttype();
		}
		if (rentlist == null) {
			rentlist = new ArrayList<RentType>();
		}
		RentType rent = new RentType();
		rent.setId("0");
		rent.setName("不限");
		rentlist.add(0, rent);
		filter.setRenttype(rentlist);
	}

	/**
	 * 获取新城市信息，并重置搜索条件
	 * 
	 * @param cityid
	 */
	public void getNewCityInformations(String cityid) {
		// Resets the search selections to the "0" ids of the entries that addNoLimitToFilter
		// prepends, then warms the filter, metro and region caches for the new city.
		ModelManager.getSearchModel().setPrice("0", "0");
		ModelManager.getSearchModel().setRoomnum("0");
		ModelManager.getSearchModel().setFrom("0");
		ModelManager.getSearchModel().setRenttype("0");
		ModelManager.getSearchModel().setFitment("0");
		ModelManager.getSearchModel().setFitmentStr("");
		getFilterInfo(cityid);
		getMetroListInfo(cityid);
		getAreaListInfo(cityid);
	}
	
	/**
	 * 根据城市名找到城市
	 * 
	 * @param cityName
	 * @return
	 */
	public City getCityByName(String cityName) {
		// Scans by name. The loop writes null after each non-matching city, so the field ends as
		// the match or as null after a full scan with no match.
		List<City> allCity = getCityListInfo();
		if (allCity == null || allCity.size() == 0) {
			return city;
		} else {
			for (City c : allCity) {
				if (c.getName().equals(cityName)) {
					city = c;
					break;
				}
				city = null;
			}

		}
		return city;
	}
	
	/**
	 * Returns "" when no city has that name.
	 */
	public String getCityIdByName(String cityname){
		String cityId = "";
		City temp = getCityByName(cityname);
		if(temp!=null){
			cityId = temp.getId();
		}
		return cityId;
	}	

	/**
	 * Returns what the last productive getPublishOpenCitiesByNet stored; null before any.
	 */
	public List<OpenCity> getPublishOpenCities() {
		return publishOpenCities;
	}
	
	
	/**
	 * Makes a signed GET for personalOpenCities and parses the "cities" array only when status is
	 * "ok". Network and parse errors are swallowed.
	 */
	public List<OpenCity> getPublishOpenCitiesByNet() {
		
		List<OpenCity> tempCityList = new ArrayList<OpenCity>();
		
		String url = HaozuApiUtil.getHaozuApiHostNew()+"city.personalOpenCities";
		
		HashMap<String, String> apiParams = new HashMap<String, String>();
		
		String result = ""; 
		
		try {
			result = HttpUtil.getMethodUseSign(url, apiParams);

			JSONObject resultJson = JSONObject.parseObject(result);
			
			String status = resultJson.getString("status");
			
			if("ok".equals(status)){
				
				JSONArray cityJsonArray = resultJson.getJSONArray("cities");
				
				for (int i = 0; i < cityJsonArray.size(); i++) {
					
					OpenCity city = JSON.parseObject(cityJsonArray.get(i).toString(), OpenCity.class);
					tempCityList.add(city);
				}
			}
			
			ToolUtil.log("result:"+result);
		} catch (Exception e) {
			
		}
		
		// An empty result keeps the previous list, so a failed fetch returns the older list, or
		// null if none was ever stored.
		if(tempCityList!=null&&tempCityList.size()>0){
			publishOpenCities = tempCityList;
		}
		
		return publishOpenCities;
	}
	
	
	//--------------------------------

	/**
	 * 获取当前城市所有装修列表
	 * 
	 * @return
	 */
	public List<Fitment> getCurrentCityFitmentList() {
		// getCurrentFilterInfo never returns null, but the fitment list may be null when the
		// publish conditions lack it.
		FilterInfo currentCityfilterInfo = getCurrentFilterInfo();
		List<Fitment> fitmentList = currentCityfilterInfo.getFitment();
		return fitmentList;
	}

	/**
	 * 获取当前城市所选装修Id
	 * 
	 * @return
	 */
	public String getCurrentCityFitmentId(String fitment) {
		// Maps a display name to its id; the first match wins. It returns "" when the list is null
		// or nothing matches. The house-type, toward and rent-type lookups below follow the same
		// pattern.
		List<Fitment> fitmentList = getCurrentCityFitmentList();
		if (fitmentList != null) {
			for (int i = 0; i < fitmentList.size(); i++) {
				if (fitmentList.get(i).getName().equals(fitment)) {
					return	fitmentList.get(i).getId();
				}
			}
		} else {
			return "";
		}
		return "";
	}
	
	/**
	 * 获取当前城市所选装修
	 * 
	 * @return
	 */
	public String getCurrentCityFitment(String fitmentId) {
		// Reverse of getCurrentCityFitmentId: id to name, "" when not found.
		List<Fitment> fitmentList = getCurrentCityFitmentList();
		if (fitmentList != null) {
			for (int i = 0; i < fitmentList.size(); i++) {
				if(fitmentList.get(i).getId().equals(fitmentId)){
					return	fitmentList.get(i).getName();
				}
			}
		} else {
			return "";
		}
		return "";
	}

	/**
	 * 获取当前城市所有房型列表
	 * 
	 * @return
	 */
	public List<HouseType> getCurrentCityHouseTypeList() {
		FilterInfo currentCityfilterInfo = getCurrentFilterInfo();
		List<HouseType> houseTypeList = currentCityfilterInfo.getHousetype();
		return houseTypeList;
	}

	/**
	 * 获取当前城市房型Id
	 * 
	 * @return
	 */
	public String getCurrentCityHouseTypeId(String houseType) {
		// Name to id, first match, "" on a null list or no match.
		List<HouseType> houseTypeList = getCurrentCityHouseTypeList();
		if (houseTypeList != null) {
			for (int i = 0; i < houseTypeList.size(); i++) {
				if (houseTypeList.get(i).getName().equals(houseType)) {
					return	houseTypeList.get(i).getId();
				}
			}
		} else {
			return "";
		}
		return "";
	}

	/**
	 * 获取当前城市房型
	 * 
	 * @return
	 */
	public String getCurrentCityHouseType(String houseTypeId) {
		// Id to name, "" on a null list or no match.
		List<HouseType> houseTypeList = getCurrentCityHouseTypeList();
		if (houseTypeList != null) {
			for (int i = 0; i < houseTypeList.size(); i++) {
				if (houseTypeList.get(i).getId().equals(houseTypeId)) {
					return	houseTypeList.get(i).getName();
				}
			}
		} else {
			return "";
		}
		return "";
	}
	
	/**
	 * 获取当前城市所有配置列表
	 * 
	 * @return
	 */
	public List<Deployment> getCurrentCityConfigureList() {
		FilterInfo currentCityfilterInfo = getCurrentFilterInfo();
		List<Deployment> deploymentList = currentCityfilterInfo.getDeployment();
		return deploymentList;
	}
	
	/**
	 * 获取当前城市配置
	 * 
	 * @return
	 */
	public List<String> getCurrentCityConfigureListId(List<String> deployment) {
		// The output follows the order of the city's configuration list, not the input order, and
		// names not in that list are dropped. Example: config [{1,"A"},{2,"B"}] with input
		// ["B","A","X"] gives ["1","2"]. A null input gives an empty list.
		List<String> ConfigureListId = new ArrayList<String>();
		if(deployment!=null){
			List<Deployment> ConfigureIdList = getCurrentCityConfigureList();
			if (ConfigureIdList != null) {
				for (int i = 0; i < ConfigureIdList.size(); i++) {
					if(deployment.indexOf(ConfigureIdList.get(i).getName())!=-1){
						ConfigureListId.add(ConfigureIdList.get(i).getId());
					}
				}
			} else {
				return ConfigureListId;
			}
		}
		
		return ConfigureListId;
		
	}
	/**
	 * 获取当前城市配置name
	 * 
	 * @return
	 */
	public List<String> getCurrentCityConfigureList(List<String> deploymentId) {
		// Inverse of getCurrentCityConfigureListId: ids to names, ordered by the configuration
		// list; unknown ids are dropped.
		List<String> ConfigureList = new ArrayList<String>();
		if(deploymentId!=null){
			List<Deployment> ConfigureIdList = getCurrentCityConfigureList();
			if (ConfigureIdList != null) {
				for (int i = 0; i < ConfigureIdList.size(); i++) {
					if(deploymentId.indexOf(ConfigureIdList.get(i).getId())!=-1){
						ConfigureList.add(ConfigureIdList.get(i).getName());
					}
				}
			} else {
				return ConfigureList;
			}
		}
		return ConfigureList;
	}
	/**
	 * 获取当前城市所有朝向列表
	 * 
	 * @return
	 */
	public List<Toward> getCurrentCityOrientationList() {
		FilterInfo currentCityfilterInfo = getCurrentFilterInfo();
		List<Toward> towardList = currentCityfilterInfo.getToward();
		return towardList;
	}
	
	/**
	 * 获取当前城市朝向Id
	 * 
	 * @return
	 */
	public String getCurrentCityTowardId(String toward) {
		// Name to id over the orientation list, "" when absent.
		List<Toward> towardList = getCurrentCityOrientationList();
		if (towardList != null) {
			for (int i = 0; i < towardList.size(); i++) {
				if (towardList.get(i).getName().equals(toward)) {
					return	towardList.get(i).getId();
				}
			}
		} else {
			return "";
		}
		return "";
	}
	
	/**
	 * 获取当前城市朝向
	 * 
	 * @return
	 */
	public String getCurrentCityToward(String towardId) {
		// Id to name over the orientation list, "" when absent.
		List<Toward> towardList = getCurrentCityOrientationList();
		if (towardList != null) {
			for (int i = 0; i < towardList.size(); i++) {
				if (towardList.get(i).getId().equals(towardId)) {
					return	towardList.get(i).getName();
				}
			}
		} else {
			return "";
		}
		return "";
	}
	

	/**
	 * 获取当前城市所有出租方式列表
	 * 
	 * @return
	 */
	public List<RentType> getCurrentCityRentTypeList() {
		FilterInfo currentCityfilterInfo = getCurrentFilterInfo();
		List<RentType> rentList = currentCityfilterInfo.getRenttype();
		return rentList;
	}
	
	/**
	 * 获取当前城市出租方式Id
	 * 
	 * @return
	 */
	public String getCurrentCityRentTypeId(String rentType) {
		// Name to id over rent types, "" when absent.
		List<RentType> rentTypeList = getCurrentCityRentTypeList();
		if (rentTypeList != null) {
			for (int i = 0; i < rentTypeList.size(); i++) {
				if (rentTypeList.get(i).getName().equals(rentType)) {
					return	rentTypeList.get(i).getId();
				}
			}
		} else {
			return "";
		}
		return "";
	}
	
	/**
	 * 获取当前城市出租方式
	 * 
	 * @return
	 */
	public String getCurrentCityRentType(String rentTypeId) {
		// Id to name over rent types, "" when absent.
		List<RentType> rentTypeList = getCurrentCityRentTypeList();
		if (rentTypeList != null) {
			for (int i = 0; i < rentTypeList.size(); i++) {
				if (rentTypeList.get(i).getId().equals(rentTypeId)) {
					return	rentTypeList.get(i).getName();
				}
			}
		} else {
			return "";
		}
		return "";
	}

	/**
	 * 设置当前城市ID，供getCurrentFilterInfo()使用
	 * 
	 * @param cityid
	 */
	public void setCurrentCityid(String cityid) {
		// Every getCurrentCity* lookup reads through this id, so it decides which city's publish
		// conditions they see.
		this.currentCityid = cityid;
	}
	
	/**
	 * 取当前城市的发布条件，没有则返回空条件
	 * 
	 * @return
	 */
	public FilterInfo getCurrentFilterInfo() {
		// Never returns null. With no id, or no stored entry, it returns a fresh empty FilterInfo
		// that is not put in the map, so changes made to it are not kept.
		FilterInfo currentFilterInfo;
		if(this.currentCityid==null){
			currentFilterInfo = new FilterInfo();
			return currentFilterInfo;
		}
		currentFilterInfo = cityFilterInfoMap.get(this.currentCityid);
		if(currentFilterInfo==null){
			currentFilterInfo = new FilterInfo();
		}
		return currentFilterInfo;
	}
	
	/**
	 * 设置当前城市ID并取其发布条件，没有则返回空条件
	 * 
	 * @param cityid
	 */
	public FilterInfo getCurrentFilterInfo(String cityid) {
		// Same as getCurrentFilterInfo() but first replaces currentCityid, which changes what
		// later getCurrentCity* calls see.
		this.currentCityid = cityid;
		FilterInfo currentFilterInfo;
		if(this.currentCityid==null){
			currentFilterInfo = new FilterInfo();
			return currentFilterInfo;
		}
		currentFilterInfo = cityFilterInfoMap.get(this.currentCityid);
		if(currentFilterInfo==null){
			currentFilterInfo = new FilterInfo();
		}
		return currentFilterInfo;
	}
	
	
	/**
	 *从本地map取出FilterInfo
	 * @param cityid
	 */
	public FilterInfo getFilterInfoFromMap(String cityid) {
		// Unlike getCurrentFilterInfo this returns null on a miss, and it still moves
		// currentCityid to the given id.
		FilterInfo filterInfo = null;
		this.currentCityid = cityid;
		if(this.currentCityid!=null){
			filterInfo = cityFilterInfoMap.get(this.currentCityid);
		}
		
		return filterInfo;
	}
	
	/**
	 * 从本地map取出指定城市的发布条件
	 * @param cityid
	 * @return
	 */
	public FilterInfo getFilterInfoByCityid(String cityid) {
		// Plain lookup that leaves currentCityid untouched; null when nothing was fetched for the
		// city.
		return cityFilterInfoMap.get(cityid);
	}

	/**
	 * 从网络获取发布房源的条件，存入cityFilterInfoMap，不使用本类内的cityFilterMap
	 * @param cityid
	 */
	public void getPublishFilterInfoFromNet(String cityid) {
		// Makes a signed GET for prop.getConfig with cityid and os and parses the whole body into
		// FilterInfo; on failure the stack trace is printed and the result stays null. These
		// conditions do not pass through addNoLimitToFilter, so they carry no "不限" entries.
		FilterInfo currentPublishFilterInfo = null;
		String url = HaozuApiUtil.getHaozuApiHostNew()+"prop.getConfig";
		
		HashMap<String, String> apiParams = new HashMap<String, String>();
		
		apiParams.put("cityid", cityid);
		apiParams.put("os", "android");

		String result = ""; 

		try {
			result = HttpUtil.getMethodUseSign(url, apiParams);
			currentPublishFilterInfo = JSON.parseObject(result, FilterInfo.class);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The open-city list is fetched as well when none is held yet, so one call can make two
		// requests.
		if (publishOpenCities == null || publishOpenCities.size() == 0) {
			getPublishOpenCitiesByNet();
		}
		// Only the first successful fetch for a city is stored; an existing entry is never
		// replaced, so later fetches do not refresh it.
		if(cityFilterInfoMap.get(cityid) == null&&currentPublishFilterInfo!=null){
			cityFilterInfoMap.put(cityid, currentPublishFilterInfo);
		}
		
		// The current id is set even when the fetch failed, so getCurrentFilterInfo then returns
		// an empty FilterInfo.
		setCurrentCityid(cityid);
	}
	

}
