package com.rentafen.android.haozu.util;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.entity.Block;
import com.rentafen.android.haozu.model.entity.City;
import com.rentafen.android.haozu.model.entity.CityAreaBlock;
import com.rentafen.android.haozu.model.entity.CityList;
import com.rentafen.android.haozu.model.entity.Region;

import java.util.HashMap;

/**
 * Reverse geocoding. No map web service is reachable, so the address is worked out from the
 * cities' own data: the nearest block (or area) to the point, as "<city>市<area><block>".
 */
public class MapViewUtilsBaidu {

	/** Farther than this (in degrees) from every block, a point has no known address. */
	private static final double MAX_DISTANCE = 0.5;

	/** Key formatted_address; null when the point is unreadable or far from every city. */
	public static HashMap<String, String> getAdressFormBaiduApi(String lat, String lng) {
		double la, ln;
		try {
			la = Double.parseDouble(lat);
			ln = Double.parseDouble(lng);
		} catch (Exception e) {
			return null;
		}
		HaozuConditionOption option = HaozuConditionOption.getInstance(RentafenApp.getInstance());
		CityList cityList = option.getCityListCondition();
		if (cityList == null || cityList.getCities() == null) {
			return null;
		}
		double best = MAX_DISTANCE * MAX_DISTANCE;
		HashMap<String, String> result = null;
		for (City city : cityList.getCities()) {
			CityAreaBlock data = option.getCityAreaBlockCondition(city.getId());
			if (data == null || data.getAreas() == null) {
				continue;
			}
			for (Region area : data.getAreas()) {
				double d = distance2(la, ln, area.getLat(), area.getLng());
				if (d < best) {
					best = d;
					result = address(city.getName(), area.getName(), "");
				}
				if (area.getBlocks() == null) {
					continue;
				}
				for (Block block : area.getBlocks()) {
					d = distance2(la, ln, block.getLat(), block.getLng());
					if (d < best) {
						best = d;
						result = address(city.getName(), area.getName(), block.getName());
					}
				}
			}
		}
		return result;
	}

	private static HashMap<String, String> address(String city, String area, String block) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("formatted_address", city + "市" + area + block);
		return map;
	}

	private static double distance2(double lat, double lng, String toLat, String toLng) {
		try {
			double dLat = lat - Double.parseDouble(toLat);
			double dLng = (lng - Double.parseDouble(toLng)) * Math.cos(Math.toRadians(lat));
			return dLat * dLat + dLng * dLng;
		} catch (Exception e) {
			return Double.MAX_VALUE;
		}
	}
}
