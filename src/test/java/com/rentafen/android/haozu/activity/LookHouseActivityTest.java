/*
 * Exercises the home tab of the main page: the city's listings, paging by scroll, pull-down
 * refresh, and empty and failing loads. It also covers the search, area, map and city buttons, and
 * the nearby button, whose result depends on the device's fix. open starts the main page and keeps
 * its controller in main, so a test can pause and resume it to make the tab reload. The small
 * helpers read the tab's list, rows and footer. Tests that publish listings sign in first, adding
 * to the twelve listings the city starts with.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.MapMapActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class LookHouseActivityTest extends HomeTestBase {
	/**
	 * Set by open(). The city-pick test pauses and resumes this controller.
	 */
	private ActivityController<MainPageActivity> main;

	/** The home tab of the main page, as the splash opens it, with its first load done. */
	private LookHouseActivity open() {
		main = startMainPage();
		return homeTab(main);
	}

	private static ListView list(LookHouseActivity home) {
		return (ListView) home.findViewById(R.id.lookhouse_list);
	}

	private static int rows(LookHouseActivity home) {
		return rows(list(home)).size();
	}

	private static Property row(LookHouseActivity home, int i) {
		return row(list(home), i);
	}

	private static String footer(LookHouseActivity home) {
		return text(home, R.id.property_loading);
	}

	private static void waitForRows(final LookHouseActivity home, final int n) {
		// This waits for an exact count, so a list that overshoots n keeps the test waiting.
		waitFor(n + " rows", () -> rows(home) == n);
	}

	/** Four listings published on top of the city's twelve, then the home tab opened: 15 rows on its first page. */
	private LookHouseActivity openWithSixteenListings() throws Exception {
		// Twelve plus four gives sixteen, one more than the first page of 15, which leaves exactly
		// one row for the second page.
		signIn();
		for (int i = 1; i <= 4; i++) {
			publish("新上房源" + i);
		}
		return open();
	}

	/** The user's position, as the device's location service reports it. */
	private static void locateAt(double lat, double lng) {
		// The permission is granted before the fix is reported.
		shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		deviceFix(lat, lng);
	}

	@Test
	public void theCitysListingsShowAndATapOpensTheDetail() {
		LookHouseActivity home = open();
		// Twelve rows fit on one page, so the footer already says there is no more data.
		assertEquals(12, rows(home));
		assertEquals(home.getString(R.string.no_more_data), footer(home));
		assertEquals("上海", text(home, R.id.lookhouse_city));

		Property first = row(home, 0);
		tapRow(list(home), 0);
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The detail intent carries "bp" 110000 and a detailJson whose property id matches the
		// tapped row.
		assertEquals("110000", detail.getStringExtra("bp"));
		assertEquals(first.getId(), JSON.parseObject(detail.getStringExtra("detailJson")).getJSONObject("property").getString("id"));
	}

	@Test
	public void scrollingToTheEndLoadsTheNextPage() throws Exception {
		LookHouseActivity home = openWithSixteenListings();
		assertEquals(15, rows(home));
		assertEquals(home.getString(R.string.home_more_data), footer(home));

		// A long upward drag scrolls to the end of the list, which loads the next page.
		drag(list(home), -6000);
		waitForRows(home, 16);
		assertEquals(home.getString(R.string.no_more_data), footer(home));
	}

	@Test
	public void anUnreachableBackendShowsTheFailedLoad() {
		// The backend is made unreachable before open(), so the very first load fails.
		backendUnreachable();
		LookHouseActivity home = open();
		assertEquals(View.VISIBLE, home.findViewById(R.id.nodata).getVisibility());
		assertEquals("获取好房失败", toast());
	}

	@Test
	public void switchingCityAfterScrollingListsTheNewCitysFirstPage() throws Exception {
		LookHouseActivity home = openWithSixteenListings();
		drag(list(home), -6000);
		waitForRows(home, 16);

		// A fix outside the chosen city makes the nearby button ask about switching. Confirming
		// must load the new city's first page of 10 rows, replacing the 16 scrolled in before
		// rather than adding to them.
		locateAt(39.9042, 116.4074);
		tap(home, R.id.lookhouse_nearby);
		dialogSaying("当前选择的城市是上海，附近功能不可用，您可以选择").findViewById(R.id.dialog_button_ok).performClick();
		waitForRows(home, 10);
	}

	@Test
	public void pullingDownReloadsTheList() throws Exception {
		LookHouseActivity home = open();
		signIn();
		publish("刚刚发布的房源");

		// A downward drag pulls to refresh, and the newly published listing raises the count from
		// 12 to 13.
		drag(list(home), 900);
		waitForRows(home, 13);
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < 13; i++) {
			titles.add(row(home, i).getTitle());
		}
		assertTrue(titles.contains("刚刚发布的房源"));
	}

	@Test
	public void aCityWithoutListingsShowsTheNoDataImage() {
		// City "99" is set before open(), so the first load returns nothing.
		ModelManager.getSearchModel().setCityId("99");
		LookHouseActivity home = open();
		assertEquals(0, rows(home));
		assertEquals(View.VISIBLE, home.findViewById(R.id.nodata).getVisibility());
		assertEquals("暂无好房", toast());
	}

	@Test
	public void theSearchAreaAndMapButtonsOpenTheirScreens() {
		LookHouseActivity home = open();
		tap(home, R.id.lookhouse_search);
		assertEquals(AutoCompleteActivity.class.getName(), nextStarted().getComponent().getClassName());
		tap(home, R.id.lookhouse_area);
		Intent area = nextStarted();
		assertEquals(SearchHostActivity.class.getName(), area.getComponent().getClassName());
		// The area button opens the search host with activityType 0.
		assertEquals(0, area.getIntExtra("activityType", -1));
		tap(home, R.id.lookhouse_map);
		assertEquals(MapMapActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void aCityPickedInTheCityListRefreshesTheHomeListOnReturn() {
		LookHouseActivity home = open();
		tap(home, R.id.lookhouse_city);
		Intent pick = nextStarted();
		assertEquals(SelectCityActivity.class.getName(), pick.getComponent().getClassName());

		SelectCityActivity cities = Robolectric.buildActivity(SelectCityActivity.class, pick).setup().get();
		// Picking row 1 finishes the city list at once.
		tapRow((ListView) cities.findViewById(R.id.activity_select_city2_lv), 1);
		assertTrue(cities.isFinishing());
		// Pausing and resuming the main page is what makes the home tab pick up the new city and
		// reload.
		main.pause().resume();

		waitForRows(home, 10);
		assertEquals("北京", text(home, R.id.lookhouse_city));
		// Listing ids begin with their city id, as detailJson also relies on, so the first row
		// must belong to city "14".
		assertTrue(row(home, 0).getId().startsWith("14"));
	}

	@Test
	public void nearbyInTheChosenCityOpensTheNearbyScreen() {
		LookHouseActivity home = open();
		// A fix inside the chosen city opens the nearby screen directly, with no dialog.
		locateAt(31.2304, 121.4737);
		tap(home, R.id.lookhouse_nearby);

		Intent nearby = nextStarted();
		assertEquals(NearByHostActivity.class.getName(), nearby.getComponent().getClassName());
		assertEquals(0, nearby.getIntExtra("activityType", -1));
	}

	@Test
	public void nearbyInAnotherCityOffersToSwitchOrToSearchTheChosenCitysAreas() {
		LookHouseActivity home = open();
		locateAt(39.9042, 116.4074);
		tap(home, R.id.lookhouse_nearby);
		Dialog choice = dialogSaying("当前选择的城市是上海，附近功能不可用，您可以选择");
		// Cancel sends the user to area search instead. A second tap on nearby shows the same
		// dialog again.
		choice.findViewById(R.id.dialog_button_cancel).performClick();
		assertEquals(SearchHostActivity.class.getName(), nextStarted().getComponent().getClassName());

		tap(home, R.id.lookhouse_nearby);
		Dialog again = dialogSaying("当前选择的城市是上海，附近功能不可用，您可以选择");
		// The ok button names the city of the fix. Confirming opens the nearby screen, sets the
		// search model to city "14" and reloads the home list with that city's 10 rows.
		assertEquals("切换至北京", ((TextView) again.findViewById(R.id.dialog_button_ok)).getText().toString());
		again.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(NearByHostActivity.class.getName(), nextStarted().getComponent().getClassName());
		assertEquals("14", ModelManager.getSearchModel().getCityId());
		waitForRows(home, 10);
		assertEquals("北京", text(home, R.id.lookhouse_city));
	}

	@Test
	public void aFixWithoutPositionShowsTheHintToSearchByArea() {
		final LookHouseActivity home = open();
		// A fix at 0,0 gets only the hint to search by area, and no screen is started.
		locateAt(0, 0);
		tap(home, R.id.lookhouse_nearby);
		waitFor("the hint", () -> {
			TextView hint = (TextView) home.findViewById(R.id.popwindow_text);
			return hint != null && hint.isShown() && "无法定位附近位置，请选择区域找房".equals(hint.getText().toString());
		});
		assertNothingStarted();
	}
}
