/*
 * Tests the location service built on the Baidu map SDK. A listener records each callback as a
 * string, and each test starts a service either after a faked device fix or with no fix. A fix
 * must yield its coordinates, the city id and name from the server, a route plan and an address.
 * When the backend cannot be reached, the city falls back to the nearest city in the shipped list.
 * After the 20 s timeout, every missing callback gets a placeholder, and this holds even when the
 * SDK's reverse geocode fails.
 */
package com.rentafen.android.haozu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKTransitRoutePlan;
import com.rentafen.android.haozu.activity.map.baidu.LocatedTestBase;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class HaozuLocationServiceTest extends LocatedTestBase {

	/** Records each callback as "name:args". */
	static class Calls implements HaozuLocationService.LocationManagerListener {
		/**
		 * Kept in arrival order, so firstWith finds the earliest callback of each kind and
		 * toString shows the sequence.
		 */
		final List<String> calls = new ArrayList<String>();
		/**
		 * The last plan passed in, kept so that the test can check a route arrived.
		 */
		MKTransitRoutePlan plan;

		public void onLocationGeoPoint(double lat, double lng) {
			calls.add("point:" + lat + "," + lng);
		}

		public void onLocationPlan(MKTransitRoutePlan plan) {
			this.plan = plan;
			calls.add("plan:" + (plan == null ? "null" : "route"));
		}

		public void onLocationAddress(String city, String address) {
			calls.add("address:" + city + "," + address);
		}

		public void onGetPoiResult(MKPoiResult result) {
			calls.add("poi:" + result);
		}

		/**
		 * A condition for waitFor that holds once a callback whose record starts with the prefix
		 * has arrived.
		 */
		Callable<Boolean> has(String prefix) {
			return () -> firstWith(this, prefix) != null;
		}
	}

	private static Calls request(HaozuLocationService service, boolean isAddress) {
		Calls calls = new Calls();
		service.setOnLocationManagerListener(calls);
		service.requestLocationListener(isAddress);
		return calls;
	}

	private static Calls locate(double lat, double lng, boolean isAddress) {
		// The fix is faked before the service is made, so the new service can see it on its first
		// request.
		deviceFix(lat, lng);
		return request(new HaozuLocationService(app()), isAddress);
	}

	@Test
	public void aDeviceFixGivesItsCoordinatesTheServersCityARouteAndTheAddress() throws Exception {
		Calls calls = locate(LAT, LNG, true);
		waitFor("the fix", calls.has("point:"));
		waitFor("the address", calls.has("address:"));

		assertEquals("point:" + LAT + "," + LNG, firstWith(calls, "point:"));
		assertEquals(LAT, HaozuLocationService.libGetLat(), 0);
		assertEquals(LNG, HaozuLocationService.libGetLng(), 0);
		// City 11 and its name 上海 come from the server's answer for this fix.
		assertEquals("11", HaozuLocationService.libGetCityId());
		assertEquals("上海", HaozuLocationService.getCityName());
		assertNotNull(calls.plan);
		// The city part is empty, and the address is the coordinates written to six decimals.
		assertEquals("address:,31.240500,121.505000", firstWith(calls, "address:"));
	}

	@Test
	public void theCityComesFromTheServerElseFromTheNearestShippedCity() throws Exception {
		// 广州 lies in no served city: the server answers "0", and the real fix is still reported.
		Calls calls = locate(23.13, 113.26, false);
		waitFor("the fix", calls.has("point:"));
		assertEquals("point:23.13,113.26", firstWith(calls, "point:"));
		assertEquals("0", HaozuLocationService.libGetCityId());

		// With the server out of reach the nearest city of the shipped list is taken.
		HaozuLocationService.resetValue();
		backendUnreachable();
		calls = locate(39.91, 116.40, false);
		waitFor("the fix", calls.has("point:"));
		// 116.40 shows as 116.4 because the record concatenates the double.
		assertEquals("point:39.91,116.4", firstWith(calls, "point:"));
		assertEquals("14", HaozuLocationService.libGetCityId());
	}

	@Test
	public void after20sTheMissingCallbacksAreFilledAndAFailedReverseGeocodeStillGetsAnAddress() throws Exception {
		// The timeout runs on a java.util.Timer, not the looper's clock, so this waits the real 20 s.
		// No fix at all: every callback gets its placeholder.
		Calls none = request(new HaozuLocationService(app()), true);

		// A fix whose reverse geocode the map SDK reports as failed (no result).
		deviceFix(LAT, LNG);
		// A second service, asked for no address, whose SDK listener is then given a null result
		// as a failed reverse geocode.
		HaozuLocationService located = new HaozuLocationService(app());
		Calls failed = request(located, false);
		waitFor("the fix", failed.has("point:"));
		// The SDK listener is private, so it is reached by reflection to deliver the failure
		// directly.
		Field sdkListener = HaozuLocationService.class.getDeclaredField("mKSearchListener");
		sdkListener.setAccessible(true);
		((MKSearchListener) sdkListener.get(located)).onGetAddrResult((MKAddrInfo) null, 100);

		// Up to 30 s are allowed, because the timer fires only after 20 s of real time.
		waitFor("the timeout", 30, none.has("address:"));
		// With no fix, the placeholders arrive in this order: a zero point, a null poi, a null
		// plan and an empty address.
		assertEquals("[point:0.0,0.0, poi:null, plan:null, address:,]", none.calls.toString());
		waitFor("the failed address", 5, failed.has("address:"));
		// Even a failed geocode ends with an address callback, with both parts empty.
		assertEquals("address:,", firstWith(failed, "address:"));
		// The timeout must not report the point again once the fix has reported it.
		assertEquals(1, count(failed, "point:"));
	}

	private static String firstWith(Calls calls, String prefix) {
		for (String c : calls.calls) {
			if (c.startsWith(prefix)) {
				return c;
			}
		}
		return null;
	}

	private static int count(Calls calls, String prefix) {
		int n = 0;
		for (String c : calls.calls) {
			if (c.startsWith(prefix)) {
				n++;
			}
		}
		return n;
	}
}
