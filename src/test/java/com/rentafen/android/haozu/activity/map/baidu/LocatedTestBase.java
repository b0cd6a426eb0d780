package com.rentafen.android.haozu.activity.map.baidu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.rentafen.android.haozu.JobTestBase;

import org.junit.Before;

/** The located screens: the app may use the location, and a fix at 滨江花园 to feed it. */
public abstract class LocatedTestBase extends JobTestBase {

	/** 滨江花园 (community 1101, listings 110001 and 110002) in 上海. */
	protected static final double LAT = 31.2405, LNG = 121.505;

	@Before
	public void grantLocation() {
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}
}
