/*
 * Tests NearByHostActivity, which hosts NearByListActivity and NearByMapActivity as local
 * activities. open() builds the host, looks up the list child in its LocalActivityManager and
 * keeps its RefreshListView, so it must run before any other step; tests that want a location call
 * deviceFix first, because the list locates as it starts. Conditions are wrapped in Callables
 * (listShows, shows) so waitFor evaluates them again on each poll. The map child is reached only
 * through the host's toggle button.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.ListInMapActivity;
import com.rentafen.android.haozu.activity.NearByHostActivity;
import com.rentafen.android.haozu.activity.NearByListActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The nearby screen as LookHouseActivity opens it: list child first, map child on the toggle. */
public class NearByTest extends LocatedTestBase {

	private NearByHostActivity host;
	private NearByListActivity list;
	private RefreshListView rows;

	private void open() {
		// activityType 0 is the extra passed here to get the list child first.
		Intent intent = new Intent(app(), NearByHostActivity.class).putExtra("activityType", 0);
		host = Robolectric.buildActivity(NearByHostActivity.class, intent).setup().get();
		list = (NearByListActivity) host.getLocalActivityManager().getActivity(NearByListActivity.class.getName());
		rows = (RefreshListView) list.findViewById(R.id.activity_nearby_list_list);
	}

	/**
	 * ids(rows) is compared through its List.toString form, for example "[110001, 110002]".
	 */
	private Callable<Boolean> listShows(String ids) {
		return () -> ids(rows).toString().equals(ids);
	}

	private static Callable<Boolean> shows(View root, String text) {
		return () -> shownTexts(root).contains(text);
	}

	private String locationText() {
		return text(host, R.id.nearbyhost_location_text);
	}

	@Test
	public void locatesShowsTheAddressAndListsTheListingsNearTheFix() throws Exception {
		deviceFix(LAT, LNG);
		open();
		waitFor("the listings of 滨江花园", listShows("[110001, 110002]"));
		waitFor("the address", () -> locationText().startsWith("当前位置:"));
		// With this fix the location text shows the coordinates to six decimals after 当前位置:.
		assertEquals("当前位置:31.240500,121.505000", locationText());

		// Pull-to-refresh locates again and lists around the new fix (徐家汇).
		deviceFix(31.193, 121.438);
		// A 900 px drag pulls the list down to refresh, which locates again at the new fix.
		drag(rows, 900);
		// 110001 belongs to 滨江花园, so a non-empty list without it means the list now holds listings
		// around the new fix.
		waitFor("the listings of 徐家汇花园", () -> !ids(rows).isEmpty() && !ids(rows).contains("110001"));
		// The service's latitude must equal the new fix exactly, with a delta of 0.
		assertEquals(31.193, HaozuLocationService.libGetLat(), 0);
	}

	@Test
	public void theDistanceAndRentPanelsReloadTheList() throws Exception {
		// 0.66 km west of 滨江花园: inside the default 1 km, outside 500 m.
		deviceFix(LAT, 121.498);
		open();
		waitFor("the listings within 1 km", listShows("[110001, 110002]"));
		ExpandTabView tabs = (ExpandTabView) host.findViewById(R.id.expandtab_view);

		// Rent tab 1, row 5 is 5000-8000元; distance tab 0, row 0 is 500米, which leaves no listing
		// at 0.66 km.
		pick(tabs, 1, 5); // 5000-8000元
		waitFor("the listings in the rent range", listShows("[110002]"));
		assertEquals("5000-8000元", tabs.getTitle(1));

		pick(tabs, 0, 0); // 500米
		waitFor("no listing within 500 m", shows(rows, list.getString(R.string.no_data)));
		assertEquals("[]", ids(rows).toString());
		assertEquals("500米", tabs.getTitle(0));
	}

	/** Opens the tab's panel and taps the row of its list. */
	private void pick(ExpandTabView tabs, int tab, int row) {
		tabs.getChildAt(tab).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView panelList = (ListView) popup.getContentView().findViewById(R.id.listView);
		panelList.getAdapter().getView(row, null, panelList).performClick();
	}

	@Test
	public void theMapToggleShowsNearbyCommunitiesAndABubbleOpensItsListings() throws Exception {
		deviceFix(LAT, LNG);
		open();
		waitFor("the list", listShows("[110001, 110002]"));

		// The toggle swaps in the map child; its bubble "2" is the listing count of 滨江花园.
		host.findViewById(R.id.nearbyhost_list_map_btn).performClick();
		NearByMapActivity map = (NearByMapActivity) host.getLocalActivityManager().getActivity(NearByMapActivity.class.getName());
		final ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map_view);
		waitFor("the bubble of 滨江花园", () -> bubble(mapView, "2") != null);
		assertTrue(host.getCurrentActivity() instanceof NearByMapActivity);

		bubble(mapView, "2").performClick();
		Intent next = nextStarted();
		assertEquals(ListInMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("滨江花园", next.getStringExtra("mCommName"));
		assertEquals("2", next.getStringExtra("totalNumber"));
		assertEquals("150000", next.getStringExtra("bp"));
		assertEquals(NearByMapActivity.class.getName(), next.getStringExtra("fromActivity"));
		// The bubble tap also stores community id 1101 in the host's filter model.
		assertEquals("1101", ModelManager.getFilterViewModel(NearByHostActivity.SearchConditionModel_key).getCommId());
	}

	@Test
	public void withoutAFixTheListToastsTheFailureAfterTheTimeout() throws Exception {
		open();
		// No fix is given, so locating has to time out; after the toast the list shows the
		// no-connection text and the host shows 定位失败.
		waitFor("the failure", 30, shows(list.getWindow().getDecorView(), "定位失败！"));
		assertTrue(shownTexts(rows).contains(list.getString(R.string.no_connect)));
		assertEquals("定位失败", locationText());
	}

	@Test
	public void withoutANetworkTheListSaysSo() throws Exception {
		offline();
		deviceFix(LAT, LNG);
		open();
		// Offline, one idle() is enough for the no-network message; no rows are listed even though
		// a fix is available.
		idle();
		assertTrue(shownTexts(list.getWindow().getDecorView()).contains(list.getString(R.string.net_cannot_use)));
		assertTrue(shownTexts(rows).contains(list.getString(R.string.no_connect)));
		assertEquals("[]", ids(rows).toString());
	}
}
