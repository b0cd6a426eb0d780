package com.rentafen.android.haozu.util;

import android.app.Activity;
import android.content.Context;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MapActivity;
import com.rentafen.android.haozu.RentafenApp;

/**
 * Owns the app's one map manager: the map screens bind it in onCreate and start and stop it with
 * their own resume and pause; the location service uses it without a map.
 */
public class MapManager {

	private static final String MAP_KEY = "YOUR_MAP_KEY";
	private static BMapManager mapManager;
	private static Context owner;

	public static synchronized void createNoInitMap() {
		Context app = RentafenApp.getInstance();
		if (mapManager == null || owner != app) {
			owner = app;
			mapManager = new BMapManager(app);
			mapManager.init(MAP_KEY, null);
		}
	}

	public static BMapManager getBMapManager() {
		createNoInitMap();
		return mapManager;
	}

	public static void create(Activity activity) {
		createNoInitMap();
		if (activity instanceof MapActivity) {
			((MapActivity) activity).initMapActivity(mapManager);
		}
		mapManager.start();
	}

	public static void resume() {
		getBMapManager().start();
	}

	public static void pause() {
		if (mapManager != null) {
			mapManager.stop();
		}
	}
}
