/*
 * Carries the filter conditions of a rental search as strings: location (city, coordinates,
 * distance, area, block, metro, community), price range, room count, source, fitment and rent
 * type. The *Str getters turn the stored codes into Chinese labels for display and return "" when
 * no filter is chosen. Six of the codes start at "0", and getRoomnumStr and getPriceStr treat that
 * value as unset.
 */
package com.rentafen.android.haozu.model.entity;

import com.rentafen.android.haozu.util.PriceTransformer;
import com.rentafen.android.haozu.util.ToolUtil;

import java.util.HashMap;

public class SearchConditionData {
    private String cityid;
    private String lat;
    private String lng;
    private String distance;
    private String area_id;
    private String block_id;
    private String metro_id;
    private String metro_station_id;
    private String comm_id;
    /**
     * "0" is the unset value for these codes; getRoomnumStr returns "" for it, and getPriceStr
     * returns "" when both prices are "0".
     */
    private String min_price="0";
    private String max_price="0";
    private String roomnum="0";
    private String from="0";
    private String fitment="0";
    private String renttype="0";
    private String adress;
    private String zoom;
    private String type;
    
    
    private String fitmentStr="";
    
    
	/**
	 * type and fitmentStr are not included in this text.
	 */
	@Override
	public String toString() {
		return "SearchConditionData [cityid=" + cityid + ", lat=" + lat
				+ ", lng=" + lng + ", distance=" + distance + ", area_id="
				+ area_id + ", block_id=" + block_id + ", metro_id=" + metro_id
				+ ", metro_station_id=" + metro_station_id + ", comm_id="
				+ comm_id + ", min_price=" + min_price + ", max_price="
				+ max_price + ", roomnum=" + roomnum + ", from=" + from
				+ ", fitment=" + fitment + ", renttype=" + renttype
				+ ", adress=" + adress + ", zoom=" + zoom + "]";
	}
	/**
	 * 城市id，为null时返回空字符串
	 */
	public String getCityid() {
		ToolUtil.log("lat---------------------->"+lat);
		if(cityid==null){
			return "";
		}
		return cityid;
	}
	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLng() {
		return lng;
	}
	public void setLng(String lng) {
		this.lng = lng;
	}
	public String getDistance() {
		return distance;
	}
	public void setDistance(String distance) {
		this.distance = distance;
	}
	public String getArea_id() {
		return area_id;
	}
	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}
	public String getBlock_id() {
		return block_id;
	}
	public void setBlock_id(String block_id) {
		this.block_id = block_id;
	}
	public String getMetro_id() {
		return metro_id;
	}
	public void setMetro_id(String metro_id) {
		this.metro_id = metro_id;
	}
	public String getMetro_station_id() {
		return metro_station_id;
	}
	public void setMetro_station_id(String metro_station_id) {
		this.metro_station_id = metro_station_id;
	}
	public String getComm_id() {
		return comm_id;
	}
	public void setComm_id(String comm_id) {
		this.comm_id = comm_id;
	}
	public String getMin_price() {
		return min_price;
	}
	public void setMin_price(String min_price) {
		this.min_price = min_price;
	}
	public String getMax_price() {
		return max_price;
	}
	public void setMax_price(String max_price) {
		this.max_price = max_price;
	}
	public String getRoomnum() {
		return roomnum;
	}
	public void setRoomnum(String roomnum) {
		this.roomnum = roomnum;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	public String getFitment() {
		return fitment;
	}
	public void setFitment(String fitment) {
		this.fitment = fitment;
	}
	public String getRenttype() {
		return renttype;
	}
	public void setRenttype(String renttype) {
		this.renttype = renttype;
	}
	public String getAdress() {
		return adress;
	}
	public void setAdress(String adress) {
		this.adress = adress;
	}
	public String getZoom() {
		return zoom;
	}
	public void setZoom(String zoom) {
		this.zoom = zoom;
	}
	public String getFitmentStr() {
		// The label "不限" (no limit) is returned as "", the same result callers get when no fitment
		// is chosen.
		if(fitmentStr!= null && fitmentStr.equals("不限")){
			return "";
		}
		return fitmentStr;
	}
	public void setFitmentStr(String fitmentStr) {
		this.fitmentStr = fitmentStr;
	}
    
	public String getRoomnumStr() {

		// Codes "1" to "5" map to room labels, and "5" stands for five rooms or more. For example,
		// "3" gives "三室". A code outside the map makes map.get return null, not "".
		if(roomnum == null || roomnum.equals("0")){
			return "";
		}
		HashMap<String, String> map=new HashMap<String, String>();
		map.put("1", "一室");
		map.put("2", "二室");
		map.put("3", "三室");
		map.put("4", "四室");
		map.put("5", "五室及以上");

		return map.get(roomnum);
	}

	public String getPriceStr() {
        if (min_price == null && max_price == null) {
            return "";
        }
        // Two "0" values mean no price filter. Any other pair is passed unchanged to
        // PriceTransformer.Price; for example, min "0" with max "2000" is formatted there.
        if (min_price.equals("0") && max_price.equals("0")) {
            return "";
        }
        
        return PriceTransformer.Price(min_price, max_price);
	}
  
	public String getRentTypeStr() {
		// "1" maps to 整租 (whole unit) and "2" to 合租 (shared). Null or any other code gives "".
		String ret = "";
		if(renttype == null){
			 ret = "";
		}else {
			if (renttype.equals("1")) {
				ret = "整租";
			}
			if (renttype.equals("2")) {
				ret = "合租";
			}
		}
		return ret;
	}
	
	public String getFromStr() {
		// "1" maps to 经纪人 (agent) and "2" to 个人 (individual owner). Null or any other code gives
		// "".
		String ret = "";
		if(from == null){
			return "";
		}
		if (from.equals("1")) {
			ret = "经纪人";
		}
		if (from.equals("2")) {
			ret = "个人";
		}
		return ret;

	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
}
