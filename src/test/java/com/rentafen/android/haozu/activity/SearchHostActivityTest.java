/*
 * Checks the search host and its two child screens, the list and the map, which the map button
 * switches between. After the base picks 上海, area search loads ten listings a page, filter tabs
 * narrow the shared search condition, and the map's community bubbles follow the same filters. The
 * list helper reaches the list screen through the host's LocalActivityManager, pickBlock drives
 * the region panel and scrollToEnd triggers paging. Failure cases cut the network or the backend
 * and check the footer label and the toast.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.SearchMapActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;

import org.junit.Test;

public class SearchHostActivityTest extends SearchJobTestBase {

	/** The home page's "area" button: SearchHostActivity with activityType 0. */
	static SearchHostActivity openAreaSearch() {
		return show(SearchHostActivity.class, new Intent(app(), SearchHostActivity.class).putExtra("activityType", 0));
	}

	/** The area search opened and its first page of ten listed. */
	static SearchHostActivity openFirstPage() {
		SearchHostActivity host = openAreaSearch();
		waitFor("the first page", () -> rows(list(host)).size() == 10);
		return host;
	}

	/**
	 * The list lives in a child activity registered under the list screen's class name, not among
	 * the host's own views.
	 */
	static ListView list(SearchHostActivity host) {
		return (ListView) host.getLocalActivityManager().getActivity(SearchListActivity.class.getName())
				.findViewById(R.id.list);
	}

	static String footer(ListView list) {
		// The footer's loading label shows the paging state: more data, no more data, no data or
		// no connection.
		return text(list, R.id.property_loading);
	}

	/** Scrolls the list to its last row and lets it come to rest there. */
	static void scrollToEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		idle();
		// Moving the selection reports no scroll state, so the idle state that paging reacts to is
		// passed to the listener directly.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Picks the area and its block on the region tab; the region panel. */
	static View pickBlock(SearchHostActivity host, String area, String block) throws Exception {
		// Tab 0 is the region tab. Tapping an area row fills the second list with its blocks, and
		// tapping a block applies the filter.
		View region = field(host, "viewRegion");
		openTab(host, 0, region);
		tapText((ListView) region.findViewById(R.id.listView), area);
		tapText((ListView) region.findViewById(R.id.listView2), block);
		return region;
	}

	@Test
	public void areaSearchListsTheCityPageByPageAndOpensAListing() throws Exception {
		SearchHostActivity host = openFirstPage();
		final ListView list = list(host);
		assertEquals("上海", text(host, R.id.title_text));
		// Ten rows with the more-data footer means the city has further pages.
		assertEquals(host.getString(R.string.more_data), footer(list));

		scrollToEnd(list);
		// The second page adds two rows, 12 in all, and the footer switches to no more data.
		waitFor("the second page", () -> rows(list).size() == 12);
		assertEquals(host.getString(R.string.no_more_data), footer(list));

		assertFirstRowOpensDetail(list, "160000");
	}

	@Test
	public void aNextPageMissedOfflineLoadsOnTheNextScroll() throws Exception {
		SearchHostActivity host = openFirstPage();
		final ListView list = list(host);
		ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Saves the active network so it can be restored after offline().
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		offline();
		scrollToEnd(list);
		waitFor("the offline notice", () -> "网络不给力".equals(toast()));

		// After the saved network is restored, the next scroll must still load the second page, so
		// the failed offline attempt does not block paging.
		shadowOf(connectivity).setActiveNetworkInfo(network);
		scrollToEnd(list);
		waitFor("the second page", () -> rows(list).size() == 12);
	}

	@Test
	public void theRegionAndMoreFilterPanelsReloadTheList() throws Exception {
		SearchHostActivity host = openFirstPage();
		final ListView list = list(host);
		View region = pickBlock(host, "浦东", "陆家嘴");
		// 陆家嘴 has two listings, both in 滨江花园. The tab then shows the block name, and the panel
		// closes.
		waitFor("the block's listings", () -> rows(list).size() == 2);
		for (Property p : SearchJobTestBase.<Property>rows(list)) {
			assertEquals("滨江花园", p.getCommunity().getName());
		}
		assertEquals("陆家嘴", ((ExpandTabView) host.findViewById(R.id.expandtab_view)).getTitle(0));
		assertFalse(region.isShown());

		View more = field(host, "filterRl");
		// Tab 2 is the more panel; checking from_type2 and pressing OK leaves one listing, 110002.
		openTab(host, 2, more);
		((RadioButton) more.findViewById(R.id.from_type2)).setChecked(true);
		more.findViewById(R.id.ok).performClick();
		waitFor("the personal listing", () -> rows(list).size() == 1);
		assertEquals("110002", SearchJobTestBase.<Property>row(list, 0).getId());
	}

	@Test
	public void theMapToggleShowsCommunityBubblesAndABubbleOpensThatCommunitysListings() throws Exception {
		SearchHostActivity host = openAreaSearch();
		tap(host, R.id.searchhost_list_map_btn);
		assertTrue(host.getCurrentActivity() instanceof SearchMapActivity);
		final ViewGroup mapView = (ViewGroup) host.getCurrentActivity().findViewById(R.id.map_view);
		waitFor("community bubbles", () -> !bubbles(mapView).isEmpty());
		// The first bubble's text is its count, which the list-in-map screen must receive as
		// totalNumber.
		String count = bubbles(mapView).get(0);
		bubble(mapView, count).performClick();
		Intent listInMap = nextStarted();
		assertEquals(ListInMapActivity.class.getName(), listInMap.getComponent().getClassName());
		assertEquals(count, listInMap.getStringExtra("totalNumber"));
		assertEquals("170000", listInMap.getStringExtra("bp"));
		assertEquals(SearchMapActivity.class.getName(), listInMap.getStringExtra("fromActivity"));
		// The bubble tap also stores a community id in the shared search condition.
		assertFalse(ModelManager.getFilterViewModel(SearchHostActivity.SearchConditionModel_key).getCommId().isEmpty());
	}

	@Test
	public void theMapTabFollowsTheBlockAndRentAndABubbleListsWhatItCounts() throws Exception {
		SearchHostActivity host = openAreaSearch();
		tap(host, R.id.searchhost_list_map_btn);
		final MapView mapView = (MapView) host.getCurrentActivity().findViewById(R.id.map_view);
		waitFor("the bubbles around the city centre", () -> !bubbles(mapView).isEmpty());
		pickBlock(host, "徐汇", "徐家汇");
		// 徐家汇 gives two bubbles of two listings each. The 5000-8000元 rent filter then leaves one
		// bubble with one listing and moves the map centre to the asserted point.
		waitFor("the bubbles of 徐家汇花园 and 田林新苑", () -> bubbles(mapView).toString().equals("[2, 2]"));
		View rent = field(host, "rentRl");
		openTab(host, 1, rent);
		tapText((ListView) rent.findViewById(R.id.listView), "5000-8000元");
		waitFor("the one bubble of 徐家汇花园", () -> bubbles(mapView).toString().equals("[1]"));
		assertEquals(new GeoPoint(31195500, 121436500).toString(), mapView.getMapCenter().toString());

		// The bubble's screen must list exactly the one listing it counted, 110007.
		bubble(mapView, "1").performClick();
		final ListView rows = (ListView) show(ListInMapActivity.class, nextStarted()).findViewById(R.id.list);
		waitFor("the listing it counts", () -> ids(rows).toString().equals("[110007]"));
	}

	@Test
	public void aFilterChosenOnTheMapReloadsTheListWhenItShowsAgain() throws Exception {
		SearchHostActivity host = openFirstPage();
		final ListView list = list(host);
		tap(host, R.id.searchhost_list_map_btn);

		pickBlock(host, "浦东", "陆家嘴");
		// While the map shows, the block filter leaves the hidden list at ten rows; switching back
		// reloads it to the block's two.
		assertEquals(10, rows(list).size());
		tap(host, R.id.searchhost_list_map_btn);
		assertTrue(host.getCurrentActivity() instanceof SearchListActivity);
		waitFor("the block's listings", () -> rows(list).size() == 2);
	}

	@Test
	public void aFilterThatMatchesNothingEmptiesTheListAndSaysSo() throws Exception {
		SearchHostActivity host = openFirstPage();
		final ListView list = list(host);
		pickBlock(host, "徐汇", "田林");
		// 田林 has two listings, neither in the 3000-5000元 range, so the rent filter empties the
		// list.
		waitFor("the block's listings", () -> rows(list).size() == 2);
		View rent = field(host, "rentRl");
		openTab(host, 1, rent);
		tapText((ListView) rent.findViewById(R.id.listView), "3000-5000元");
		waitFor("the empty result", () -> rows(list).isEmpty());
		assertEquals("3000-5000元", ((ExpandTabView) host.findViewById(R.id.expandtab_view)).getTitle(1));
		// The empty result shows the sorry toast and the no-data footer, while the rent tab keeps
		// the chosen range as its title.
		assertEquals("抱歉，没有符合条件的数据...", toast());
		assertEquals(host.getString(R.string.no_data), footer(list));
	}

	@Test
	public void aFailedLoadSaysSoAndLeavesTheListEmpty() throws Exception {
		SearchHostActivity host = openAreaSearch();
		// One listing in 静安寺 shows the backend answers before it is cut off.
		pickBlock(host, "静安", "静安寺");
		waitFor("the block's listings", () -> rows(list(host)).size() == 1);
		host.finish();

		// With the backend unreachable, a new search shows the no-connection footer and the
		// net_cannot_use toast and lists nothing.
		backendUnreachable();
		final ListView failed = list(openAreaSearch());
		waitFor("the failure", () -> host.getString(R.string.no_connect).equals(footer(failed)));
		assertEquals(host.getString(R.string.net_cannot_use), toast());
		assertTrue(rows(failed).isEmpty());

		// Points the app back at the test server, so only the offline state fails the next search;
		// it shows the weak-network toast and an empty list.
		System.setProperty("api.host", server.origin());
		offline();
		ListView offline = list(openAreaSearch());
		assertEquals("网络不给力", toast());
		assertTrue(rows(offline).isEmpty());
	}

	@Test
	public void theRegionTabOpensByItselfOnlyOnTheFirstVisit() throws Exception {
		// The region panel opens by itself on the first search only; a second search leaves it
		// closed.
		SearchHostActivity first = openAreaSearch();
		assertTrue(((View) field(first, "viewRegion")).isShown());
		first.finish();
		SearchHostActivity second = openAreaSearch();
		assertFalse(((View) field(second, "viewRegion")).isShown());
	}
}
