/*
 * Serves a city's filter options (price, room count, source, fitment, rent type, house type) and
 * its areas, business blocks, metro lines and stations, parsed with fastjson from JSON strings
 * that FileOption reads per city id. One shared instance holds the application context. The lookup
 * methods all go through getFliterCondition or getCityAreaBlockCondition. Those two reuse the
 * in-memory CityInfoBean when the requested city matches, and otherwise read and parse the cache
 * again on each call. getCityInfoBean is the method that fills that bean. A missing context, a
 * blank id, or absent or unparsable cache data gives null.
 */
package com.rentafen.android.haozu.model;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.model.entity.Block;
import com.rentafen.android.haozu.model.entity.CityAreaBlock;
import com.rentafen.android.haozu.model.entity.CityInfoBean;
import com.rentafen.android.haozu.model.entity.CityList;
import com.rentafen.android.haozu.model.entity.FilterInfo;
import com.rentafen.android.haozu.model.entity.Fitment;
import com.rentafen.android.haozu.model.entity.From;
import com.rentafen.android.haozu.model.entity.HouseType;
import com.rentafen.android.haozu.model.entity.Metro;
import com.rentafen.android.haozu.model.entity.MetroStation;
import com.rentafen.android.haozu.model.entity.Price;
import com.rentafen.android.haozu.model.entity.Region;
import com.rentafen.android.haozu.model.entity.RentType;
import com.rentafen.android.haozu.model.entity.RoomNum;

import java.util.Iterator;
import java.util.List;

public class HaozuConditionOption {

	/**
	 * Holds the application context taken in getInstance; a null here makes the lookups return
	 * null before any cache read.
	 */
	public Context mContext;
	/**
	 * Lazily created single instance returned by getInstance to all callers.
	 */
	private static HaozuConditionOption instance;
	/**
	 * 对应城市的数据
	 */
	private CityInfoBean cityInfoBean;
	/**
	 * City id compared in getCityAreaBlockCondition: the bean's area data is reused only when the
	 * requested id equals this value, and getsCityId exposes it.
	 */
	private String sCityId;

	private HaozuConditionOption(Context context) {
		this.mContext = context;
	}
	
	/**
	 * Creates the instance on the first call that passes a non-null context, and returns null
	 * until then. After creation the context argument is ignored.
	 */
	public static HaozuConditionOption getInstance(Context context) {

		if (instance == null) {
			if (context != null) {
				instance = new HaozuConditionOption(context.getApplicationContext());
			}
		}
		return instance;
	}
	
	/**
	 * 取缓存数据中的列表筛选条件through cityId
	 * 
	 * @return FilterInfo
	 */
	public FilterInfo getFliterCondition(String cityId) {
		FilterInfo fim = null;
		if (mContext == null || cityId == null) {
			return null;
		}
		// With no in-memory bean, the filter JSON for cityId is read from the cache and parsed. A
		// missing string or a parse failure leaves fim null.
		if(cityInfoBean == null){
			String fililterModelString = FileOption.readSerializableCityFliterData(mContext, cityId);
			if (fililterModelString != null) {
				try {
					fim = JSON.parseObject(fililterModelString, FilterInfo.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			String tempCityId = cityInfoBean.getCityId();
			// The bean's FilterInfo is reused only when the bean was built for this same city id.
			// Any other city reads its own cache entry, so switching cities does not return the
			// previous city's filters.
			if(tempCityId != null && tempCityId.equals(cityId)){
				fim = cityInfoBean.getFilterInfo();
			}else{
				String fililterModelString = FileOption.readSerializableCityFliterData(mContext, cityId);
				if (fililterModelString != null) {
					try {
						fim = JSON.parseObject(fililterModelString, FilterInfo.class);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	
		return fim;
	}

	/**
	 * 
	 * 取缓存数据中的所有区域和地铁(通过cityId)
	 * 
	 * @return CityAreaBlock
	 */
	public CityAreaBlock getCityAreaBlockCondition(String cityId) {		
		if (mContext == null || cityId == null) {
			return null;
		}
		CityAreaBlock cam = null;
		
		// The bean's areas are reused only when cityId equals sCityId. Otherwise, or when the bean
		// holds no area data, cam stays null and the cache is read below.
		if(cityInfoBean != null){
			if(cityId.equals(sCityId)){
				cam = cityInfoBean.getCityAreaBlock();
			}
		}
		
		// Reached both when no bean matched and when the matched bean's CityAreaBlock was null.
		if(cam == null){
			String cityAreaBlockModelString = FileOption.readSerializableCityAreaBlockData(mContext, cityId);
			if (cityAreaBlockModelString != null) {
				try {
					cam = JSON.parseObject(cityAreaBlockModelString, CityAreaBlock.class);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return cam;
	}

	/**
	 * 
	 * 取缓存数据中的所有城市数据
	 * 
	 * @return CityList
	 */
	public CityList getCityListCondition() {

		if (mContext == null) {
			return null;
		}
		CityList cm = null;
		// The city list is not kept in memory, so each call reads and parses the cache again.
		String cityListString = FileOption.readSerializableCityListData(mContext);
		if (cityListString != null) {
			try {
				cm = JSON.parseObject(cityListString,CityList.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return cm;
	}

	/**
	 * Rebuilds the in-memory bean for cityId from its area and filter cache entries, and returns
	 * it only when both parse. The field is replaced with a new bean before reading, so even a
	 * null return leaves cityInfoBean pointing at that new, possibly empty bean, which later
	 * lookups see.
	 */
	public CityInfoBean getCityInfoBean(String cityId) {
		if (mContext == null) {
			return null;
		}
		cityInfoBean = new CityInfoBean();
		CityAreaBlock cam = null;
		FilterInfo fim = null;
		String cityAreaBlockModelString = FileOption
				.readSerializableCityAreaBlockData(mContext, cityId);
		String fililterModelString = FileOption
				.readSerializableCityFliterData(mContext, cityId);
		if (cityAreaBlockModelString != null) {
			try {
				cam = JSON.parseObject(cityAreaBlockModelString, CityAreaBlock.class);
				// Filter parsing sits inside the area-string check: without an area string fim
				// stays null and the method returns null even if filter data exists.
				fim = JSON.parseObject(fililterModelString, FilterInfo.class);

				// The bean takes its city name and id from the parsed area data, not from the
				// cityId argument. getFliterCondition later compares requests against this id.
				cityInfoBean.setCityName(cam.getName());
				cityInfoBean.setCityId(cam.getId());
				cityInfoBean.setCityAreaBlock(cam);
				cityInfoBean.setFilterInfo(fim);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Both parts are required. If a parse threw partway, the bean may already hold some
		// values, but the caller still gets null.
		if (fim == null || cam == null) {
			return null;
		}
		return cityInfoBean;
	}
	
	/**
	 * 
	 * 通过城市ID获取相应区域
	 * 
	 * @param cityId 城市ID
	 * @param areaId 区域ID
	 * @return
	 */
	public Region getCityRegion(String cityId, String areaId){
		if(mContext == null)
		{
			return null;
		}
		
		// Null or empty ids return null before any area data is loaded.
		if (cityId == null || cityId.equals("") || areaId == null || areaId.equals("")) {
			return null;
		}
		
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);
		if(cabm != null){
			List<Region> list = cabm.getAreas();
			// Scans the city's areas in order and returns the first whose id equals areaId.
			for(Region r : list)
			{
				String id = r.getId();
				if(id.equals(areaId))
				{
					return r;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * 通过城市ID获取相应商圈
	 * 
	 * @param cityId 城市ID
	 * @param blockId 商圈ID
	 * @return
	 */
	public Block getCityBlock(String cityId, String blockId){
		if(mContext == null)
		{
			return null;
		}
		
		if (cityId == null || cityId.equals("") || blockId == null || blockId.equals("")) {
			return null;
		}
		
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);
		if(cabm != null){
			List<Region> rl = cabm.getAreas();
			// Searches every area's blocks in order and returns the first block whose id equals
			// blockId. A block id listed under two areas therefore resolves to the earlier area's
			// block.
			for(Region r : rl)
			{
				List<Block> bl = r.getBlocks();
				for(Block b : bl)
				{
					String id = b.getId();
					if(blockId.equals(id) && !id.equals(""))
					{
						return b;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * 通过城市ID获取所属的区域列表（没有选择全城Block）
	 * 
	 * @param cityId 城市ID
	 * @return
	 */
	public List<Region> getCityRegionList(String cityId) {
		if(mContext == null)
		{
			return null;
		}
		List<Region> ra = null;
		if (cityId == null || cityId.equals("")) {
			return ra;
		}

		// Loaded through getCityAreaBlockCondition, so the list may come from the in-memory bean
		// or from the cache file.
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);
		if (cabm != null) {
			ra = cabm.getAreas();
		}
		return ra;
	}
	
	/**
	 * 
	 * 通过城市ID、区域ID获取商圈列表（没有选择全城Block）
	 * 
	 * @param cityId 城市ID
	 * @param areaId 区域ID
	 * @return
	 */
	public List<Block> getCityBlockList(String cityId, String areaId) {
		if(mContext == null)
		{
			return null;
		}
		
		List<Block> ba = null;
		if (cityId == null || cityId.equals("") || areaId == null || areaId.equals("")) {
			return ba;
		}
		
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);
		if (cabm != null) {
			List<Region> ralist = cabm.getAreas();
			if (ralist != null) {
				// Returns the block list of the first area whose id matches; an unknown areaId
				// gives null rather than an empty list.
				for (Region r : ralist) {
					String id = r.getId();
					if (areaId.equals(id)) {
						ba = r.getBlocks();
						return ba;
					}
				}
			}
		}
		
		return ba;
	}
	
	/**
	 * 
	 * 通过城市ID获取城市对应的地铁信息
	 * 
	 * @param cityId
	 * @param metroId
	 * @return
	 */
	public Metro getMetro(String cityId, String metroId)
	{
		if(mContext == null)
		{
			return null;
		}
		
		if (cityId == null || cityId.equals("") || metroId == null || metroId.equals("")) {
			return null;
		}
		
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);
		
		if(cabm != null)
		{
			List<Metro> lm = cabm.getMetros();
			// Returns the first metro line whose id equals metroId; no match gives null.
			for(Metro m : lm)
			{
				String id = m.getId();
				if(id.equals(metroId))
				{				
					return m;
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * 通过城市ID获取城市对应的地铁站点信息
	 * 
	 * @param cityId
	 * @param staionId
	 * @return
	 */
	public MetroStation getMetroStation(String cityId, String staionId)
	{
		if(mContext == null)
		{
			return null;
		}
		
		if (cityId == null || cityId.equals("") || staionId == null || staionId.equals("")) {
			return null;
		}
		
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);
		
		if(cabm != null)
		{
			List<Metro> ml = cabm.getMetros();
			// Scans the stations of every line in order, so a station id found on several lines
			// resolves to its entry on the first line listed.
			for(Metro m : ml)
			{
				List<MetroStation> ms = m.getMetro_stations();
				for(MetroStation n : ms)
				{
					String id = n.getId();
					if(staionId.equals(id) && !id.equals(""))
					{							
						return n;
					}
				}
			}
		}
		
		return null;
	}
	
	/**
	 * 
	 * 取缓存数据中的地铁数据通过城市Id(没有全城不限)
	 * 
	 * @return List<Metro>
	 */
	public List<Metro> getMetroList(String cityId) {
		List<Metro> ma = null;
		if(mContext == null)
		{
			return ma;
		}
		
		if (cityId == null || cityId.equals("")) {
			return ma;
		}
		
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);
		if (cabm != null) {
			List<Metro> malist = cabm.getMetros();
			// A null metros list leaves ma null, so callers get null both for a city without metro
			// data and for a missing cache entry.
			if (malist != null) {
				ma = malist;
			}
		}
		return ma;
	}
	
	/**
	 * 
	 * 取缓存数据中的地铁站点（没有不限站点）
	 * 
	 * @param cityId
	 * @param linesId
	 * @return
	 */
	public List<MetroStation> getMetroStationList(String cityId, String linesId) {

		List<MetroStation> sa = null;
		if(mContext == null)
		{
			return sa;
		}
		
		if (cityId == null || cityId.equals("") || linesId == null || linesId.equals("")) {
			return sa;
		}
		
		CityAreaBlock cabm = getCityAreaBlockCondition(cityId);

		if (cabm != null) {
			List<Metro> malist = cabm.getMetros();

			if (malist != null) {
				// Takes the stations of the first line whose id equals linesId; if none matches,
				// the result stays null.
				for (Metro m : malist) {
					String id = m.getId();
					if (linesId.equals(id)) {
						sa = m.getMetro_stations();
						return sa;
					}
				}
			}
		}
		
		return sa;
	}
	
	/**
	 * 
	 * 获取指定城市价格列表
	 * 
	 * @param cityId
	 * @return
	 */
	public List<Price> getPriceList(String cityId)
	{
		List<Price> pa = null;
		if(mContext == null)
		{
			return pa;
		}
		
		if (cityId == null || cityId.equals("")) {
			return pa;
		}
		
		// Price options come from the filter data, read through getFliterCondition like the other
		// filter lists below.
		FilterInfo fim = getFliterCondition(cityId);
		if (fim != null) {
			pa = fim.getPrice();
		}
		
		return pa;
	}
	
	/**
	 * 
	 * 获取指定城市Price
	 * 
	 * @param cityId
	 * @param index
	 * @return
	 */
	public Price getPriceByPriceIndex(String cityId, int index)
	{
		Price price = null;
		if(mContext == null)
		{
			return price;
		}
		
		if (cityId == null || cityId.equals("")) {
			return price;
		}
		
		List<Price> plist = getPriceList(cityId);
		if(plist != null)
		{
			int length = plist.size();
			// The index is compared with the list size. With 5 prices, index 4 returns the fifth
			// price and index 5 or more returns null.
			if(index < length)
			{
				price = plist.get(index);
			}
		}
		
		return price;
	}
	
	/**
	 * 
	 * 获取指定城市户型查询条件列表
	 * 
	 * @param cityId
	 * @return
	 */
	public List<RoomNum> getRoomNumList(String cityId)
	{
		List<RoomNum> roomNumList = null;
		if(mContext == null)
		{
			return roomNumList;
		}
		
		if (cityId == null || cityId.equals("")) {
			return roomNumList;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			roomNumList = fim.getRoomnum();
		}
		
		return roomNumList;
	}
	
	/**
	 * 
	 * 根据户型ID获取户型（number:num）
	 * 
	 * @param cityId
	 * @param roomNumId
	 * @return
	 */
	public RoomNum getRoomNumByRoomNumId(String cityId, String roomNumId)
	{
		RoomNum room = null;
		
		if(mContext == null)
		{
			return room;
		}
		
		if(cityId == null || cityId.equals(""))
		{
			return room;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			List<RoomNum> modelList = fim.getRoomnum();
			for(RoomNum t: modelList)
			{
				// Room options are matched on their num value, not on an id. For example,
				// roomNumId "2" returns the option whose num is "2". A null roomNumId matches
				// nothing, so the result is null.
				String roomNumIdTemp = t.getNum();
				if(roomNumIdTemp.equals(roomNumId))
				{
					room = t;
					break;
				}
			}
		}
		
		return room;
	}
	
	/**
	 * 
	 * 获取指定城市房源来源查询条件列表
	 * 
	 * @param cityId
	 * @return
	 */
	public List<From> getFromList(String cityId)
	{
		List<From> fromList = null;
		if(mContext == null)
		{
			return fromList;
		}
		
		if (cityId == null || cityId.equals("")) {
			return fromList;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			fromList = fim.getFrom();
		}
		
		return fromList;
	}
	/**
	 * 
	 * 获取来源（（FROM:id））
	 * 
	 * @param cityId
	 * @param fromId
	 * @return
	 */
	public From getFromByFromId(String cityId, String fromId)
	{
		From from = null;
		
		if(mContext == null)
		{
			return from;
		}
		
		if(cityId == null || cityId.equals(""))
		{
			return from;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			List<From> modelList = fim.getFrom();
			for(From t: modelList)
			{
				// Returns the first source whose id equals fromId; a null fromId matches nothing.
				String fromIdTemp = t.getId();
				if(fromIdTemp.equals(fromId))
				{
					from = t;
					break;
				}
			}
		}
		
		return from;
	}
	
	/**
	 * 
	 * 获取指定城市装修查询条件列表
	 * 
	 * @param cityId
	 * @return
	 */
	public List<Fitment> getFitmentList(String cityId)
	{
		List<Fitment> fitmentList = null;
		if(mContext == null)
		{
			return fitmentList;
		}
		
		if (cityId == null || cityId.equals("")) {
			return fitmentList;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			fitmentList = fim.getFitment();
		}
		
		return fitmentList;
	}
	
	/**
	 * 
	 * 获取指定城市装修
	 * 
	 * @param cityId
	 * @param fitmentId
	 * @return
	 */
	public Fitment getFitmentByFitmentId(String cityId, String fitmentId)
	{
		Fitment fitment = null;
		if(mContext == null)
		{
			return fitment;
		}
		
		if (cityId == null || cityId.equals("")) {
			return fitment;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			List<Fitment> fitmentList = fim.getFitment();
			for(Fitment t: fitmentList)
			{
				// Same first-match scan as the other by-id lookups, here on fitment ids; no match
				// leaves fitment null.
				String fitmentIdTemp = t.getId();
				if(fitmentIdTemp.equals(fitmentId))
				{
					fitment = t;
					break;
				}
			}
		}
		
		return fitment;
	}
	
	/**
	 * 
	 * 获取指定城市租赁方式查询条件列表
	 * 
	 * @param cityId
	 * @return
	 */
	public List<RentType> getRentTypeList(String cityId)
	{
		List<RentType> rentTypeList = null;
		if(mContext == null)
		{
			return rentTypeList;
		}
		
		if (cityId == null || cityId.equals("")) {
			return rentTypeList;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			rentTypeList = fim.getRenttype();
		}
		
		return rentTypeList;
	}
	
	/**
	 * 
	 * 获取指定城市租赁方式
	 * 
	 * @param cityId
	 * @param rentTypeId
	 * @return
	 */
	public RentType getRentTypeByRentTypeId(String cityId, String rentTypeId)
	{
		RentType rentType = null;

		if(mContext == null)
		{
			return rentType;
		}
		
		if (cityId == null || cityId.equals("")) {
			return rentType;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			List<RentType> rentTypeList = fim.getRenttype();
			for(RentType t: rentTypeList)
			{
				// Matches rent types on id; the first equal id wins, and no match leaves rentType
				// null.
				String rentTypeIdTemp = t.getId();
				if(rentTypeIdTemp.equals(rentTypeId))
				{
					rentType = t;
					break;
				}
			}
		}
		
		return rentType;
	}
	
	/**
	 * 
	 * 获取指定城市房屋类型（housetype）查询条件列表
	 * 
	 * @param cityId
	 * @return
	 */
	public List<HouseType> getHouseTypeList(String cityId)
	{
		List<HouseType> houseTypeList = null;
		if(mContext == null)
		{
			return houseTypeList;
		}
		
		if (cityId == null || cityId.equals("")) {
			return houseTypeList;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			houseTypeList = fim.getHousetype();
		}
		
		return houseTypeList;
	}
	
	/**
	 * 
	 * 获取指定城市房屋类型
	 * 
	 * @param cityId
	 * @param houseTypeId
	 * @return
	 */
	public HouseType getHouseTypeByHouseTypeId(String cityId, String houseTypeId)
	{
		HouseType houseType = null;

		if(mContext == null)
		{
			return houseType;
		}
		
		if (cityId == null || cityId.equals("")) {
			return houseType;
		}
		
		FilterInfo fim = getFliterCondition(cityId);
		if(fim != null)
		{
			List<HouseType> houseTypeList = fim.getHousetype();
			for(HouseType t: houseTypeList)
			{
				// Matches house types on id; the first equal id wins, and no match leaves
				// houseType null.
				String houseTypeIdTemp = t.getId();
				if(houseTypeIdTemp.equals(houseTypeId))
				{
					houseType = t;
					break;
				}
			}
		}
		
		return houseType;
	}
	
	/**
	 * Returns the city id that decides whether getCityAreaBlockCondition reuses the in-memory area
	 * data.
	 */
	public String getsCityId() {
		return sCityId;
	}

}
