package com.rentafen.android.haozu.override;

import com.baidu.mapapi.MapActivity;

/**
 * Base of the map screens. It adds no content; MapManager.create binds the app's map manager to
 * it. A screen that draws no route keeps the default answer.
 */
public abstract class MapActivityBaidu extends MapActivity {

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
