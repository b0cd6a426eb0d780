package com.rentafen.android.haozu.activity.map.baidu;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.rentafen.android.haozu.activity.NearByListActivity;
import com.rentafen.android.haozu.model.GeoPointHelper;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.service.HaozuLocationService;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * Shared setup of the located screens: the backend replacement, fresh models and location state
 * for each test (they are process statics), a device fix fed through the location manager, and a
 * wait that idles the main looper until the background work has posted its result.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class LocatedTestBase {

	/** 滨江花园 (community 1101, listings 110001 and 110002) in 上海. */
	protected static final double LAT = 31.2405, LNG = 121.505;

	protected static StubServer server;

	@BeforeClass
	public static void startBackend() {
		server = StubServer.start();
		System.setProperty("api.host", server.origin());
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Before
	public void freshState() throws Exception {
		System.setProperty("api.host", server.origin());
		for (Class<?> cls : new Class<?>[] { ModelManager.class, HaozuConditionOption.class, GeoPointHelper.class }) {
			for (Field f : cls.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		forgetLocation();
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	/** The fix and the map screens' saved views are process statics: none is left to later tests. */
	@After
	public void forgetLocation() {
		HaozuLocationService.resetValue();
		HaozuLocationService.libSetLatLng(0, 0, false);
		NearByMapActivity.tGeoPoint = new GeoPoint(0, 0);
		NearByListActivity.showDistance = true;
		MapMapActivity.resetStaticValue();
	}

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** The device's GPS knows this fix; the next location request receives it. */
	protected static void deviceFix(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	protected static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Runs what was posted to the main looper, with a few frames of layout. */
	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Idles the main looper until the condition holds, for at most the given seconds. */
	protected static void waitUntil(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
		waitUntil(what, 10, condition);
	}

	/** The texts of the shown text views under root. */
	protected static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<String>();
		collect(root, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
