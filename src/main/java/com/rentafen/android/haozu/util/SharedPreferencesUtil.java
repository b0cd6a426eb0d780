/*
 * Typed get and save wrappers over one private preferences file of the app. Lists and maps are
 * written as fastjson text and read back into fresh collections.
 */
package com.rentafen.android.haozu.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.RentafenApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's one preferences file. Lists and maps are kept as JSON text; a missing string reads as "".
 */
public class SharedPreferencesUtil {

	private static final String FILE_NAME = "haozu_preferences";
	private SharedPreferences sp;

	public SharedPreferencesUtil() {
		// The application context is used, so an instance holds no screen, and each instance opens
		// the same file.
		sp = RentafenApp.getInstance().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key) {
		return sp.getString(key, "");
	}

	public void saveString(String key, String value) {
		// commit writes synchronously before returning; its success result is ignored here and in
		// every save method.
		sp.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key) {
		return sp.getBoolean(key, false);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sp.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return sp.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public long getLong(String key) {
		return sp.getLong(key, 0L);
	}

	public void saveLong(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public float getFloat(String key) {
		return sp.getFloat(key, 0f);
	}

	public void saveFloat(String key, float value) {
		sp.edit().putFloat(key, value).commit();
	}

	public ArrayList<String> getArrayList(String key) {
		ArrayList<String> list = new ArrayList<String>();
		// The null default separates a missing key from stored text. A missing key, empty text or
		// unparseable JSON all yield an empty list, never null.
		String json = sp.getString(key, null);
		if (json != null && json.length() > 0) {
			try {
				List<String> saved = JSON.parseArray(json, String.class);
				if (saved != null) {
					list.addAll(saved);
				}
			} catch (Exception e) {
			}
		}
		return list;
	}

	public void saveArrayList(String key, ArrayList<String> list) {
		// An empty list is saved as [] and reads back as an empty list.
		saveString(key, JSON.toJSONString(list));
	}

	public HashMap<String, String> getHashMapByKey(String key) {
		HashMap<String, String> map = new HashMap<String, String>();
		String json = sp.getString(key, null);
		if (json != null && json.length() > 0) {
			try {
				Map<String, Object> saved = JSON.parseObject(json);
				for (Map.Entry<String, Object> e : saved.entrySet()) {
					// Values are turned into text, so a stored {"n":3} reads back as n mapped to
					// "3".
					map.put(e.getKey(), e.getValue() == null ? null : e.getValue().toString());
				}
			} catch (Exception e) {
			}
		}
		return map;
	}

	public void saveHashMap(String key, HashMap<String, String> map) {
		saveString(key, JSON.toJSONString(map));
	}
}
