package com.rentafen.android.haozu.model;

import android.content.Context;

import com.rentafen.android.haozu.model.entity.City;
import com.rentafen.android.haozu.model.entity.CityList;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the city of a coordinate offline: the city whose centre (from the city list's gmap_info)
 * lies nearest.
 */
public class GeoPointHelper {

	private static GeoPointHelper instance;

	private final Context context;

	private final List<String> cityIds = new ArrayList<String>();
	private final List<double[]> centres = new ArrayList<double[]>();

	private GeoPointHelper(Context context) {
		this.context = context;
	}

	public static synchronized GeoPointHelper getInstance(Context context) {
		if (instance == null) {
			instance = new GeoPointHelper(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Loads the city centres (lat, lng) from the city list.
	 */
	public synchronized void initGeoPointCoordinate(Context context) {
		cityIds.clear();
		centres.clear();
		CityList cityList = HaozuConditionOption.getInstance(context).getCityListCondition();
		if (cityList == null || cityList.getCities() == null) {
			return;
		}
		for (City city : cityList.getCities()) {
			if (city.getGmap_info() == null || city.getGmap_info().getCenter() == null
					|| city.getGmap_info().getCenter().size() < 2) {
				continue;
			}
			List<String> center = city.getGmap_info().getCenter();
			try {
				// The centre is given as [lng, lat].
				centres.add(new double[] { Double.parseDouble(center.get(1)), Double.parseDouble(center.get(0)) });
				cityIds.add(city.getId());
			} catch (NumberFormatException e) {
			}
		}
	}

	/**
	 * Returns the id of the city whose centre is nearest the point, or null when no centres are
	 * known. The centres are loaded on first use if initGeoPointCoordinate has not run.
	 */
	public synchronized String getCityIdByPoint(double lat, double lng) {
		if (centres.isEmpty()) {
			initGeoPointCoordinate(context);
		}
		String cityId = null;
		double best = Double.MAX_VALUE;
		double cosLat = Math.cos(Math.toRadians(lat));
		for (int i = 0; i < centres.size(); i++) {
			double dLat = centres.get(i)[0] - lat;
			double dLng = (centres.get(i)[1] - lng) * cosLat;
			double d = dLat * dLat + dLng * dLng;
			if (d < best) {
				best = d;
				cityId = cityIds.get(i);
			}
		}
		return cityId;
	}
}
