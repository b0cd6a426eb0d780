package com.rentafen.android.haozu.model;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the city data files that ship with the app in assets/: the city list (city_list.json),
 * each city's search filters (filter_<cityId>.json) and each city's areas, blocks and metro lines
 * (area_<cityId>.json). Each reader returns the JSON text, or null when there is no such file.
 */
public class FileOption {

	public static String readSerializableCityListData(Context context) {
		return readAsset(context, "city_list.json");
	}

	public static String readSerializableCityFliterData(Context context, String cityId) {
		return readAsset(context, "filter_" + cityId + ".json");
	}

	public static String readSerializableCityAreaBlockData(Context context, String cityId) {
		return readAsset(context, "area_" + cityId + ".json");
	}

	private static String readAsset(Context context, String name) {
		InputStream in = null;
		try {
			in = context.getAssets().open(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
