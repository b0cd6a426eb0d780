/*
 * Drives MapMapActivity through the map's levels as the server's data for 上海 lays them out. The
 * map opens at zoom 12 with area bubbles; a bubble tap zooms to 14 for blocks and to 16 for
 * communities, and a community bubble opens a sliding drawer listing its listings. Keyword search,
 * suggestion picks, the region tab, the drawer's rent filter and the location button each move the
 * map, and the tests compare the centre (a GeoPoint in microdegrees) and the zoom level it ends
 * at. open() must run first in every test, because it sets screen and map, which the helpers and
 * checks read.
 */
package com.rentafen.android.haozu.activity.map.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.HouseDetailActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The map search, opened as LookHouseActivity's map button does: no extras, city 上海. */
public class MapMapTest extends LocatedTestBase {

	private MapMapActivity screen;
	private MapView map;

	private void open() {
		// A plain Intent with no extras, as the class comment describes; setup() takes the
		// activity through create, start, resume and visible.
		screen = Robolectric.buildActivity(MapMapActivity.class, new Intent(app(), MapMapActivity.class)).setup().get();
		map = (MapView) screen.findViewById(R.id.map_view);
	}

	/**
	 * texts is the List.toString form of the bubble texts in order, each being a name, a newline
	 * and a count, for example "[静安\n2套, 徐汇\n4套]".
	 */
	private void waitForBubbles(final String texts) {
		try {
			waitFor("bubbles " + texts, () -> bubbles(map).toString().equals(texts));
		} catch (AssertionError e) {
			// Rethrown with the bubbles actually on the map, so a timeout says what was shown
			// instead of only what was awaited.
			throw new AssertionError(texts + " expected, shown: " + bubbles(map));
		}
	}

	private ListView drawerList() {
		return (ListView) screen.findViewById(R.id.list_content);
	}

	@Test
	public void areasThenBlocksThenCommunitiesAndACommunitysListingsOpenTheDetail() throws Exception {
		open();
		// Zoom levels seen in these tests are 12 for areas, 14 for blocks, 16 for communities and
		// 18 after a community search.
		assertEquals(12, map.getZoomLevel());
		waitForBubbles("[静安\n2套, 徐汇\n4套]");

		// Area and block bubbles take the tap on their inner R.id.text view, while a community
		// bubble, which shows only a count such as "1", is tapped directly.
		bubble(map, "静安\n2套").findViewById(R.id.text).performClick();
		assertEquals(14, map.getZoomLevel());
		waitForBubbles("[南京西路\n1套, 静安寺\n1套]");

		bubble(map, "静安寺\n1套").findViewById(R.id.text).performClick();
		assertEquals(16, map.getZoomLevel());
		waitForBubbles("[1]");
		bubble(map, "1").performClick(); // 静安枫景
		waitFor("the drawer's listings", () -> ids(drawerList()).toString().equals("[110011]"));
		assertTrue(((SlidingDrawer) screen.findViewById(R.id.sliding)).isOpened());
		assertEquals("静安枫景", text(screen, R.id.list_house_title));
		// The end-of-list text must follow the single listing in the drawer.
		assertTrue(shownTexts(drawerList()).contains(screen.getString(R.string.no_more_data)));

		ListView rows = drawerList();
		// Rows start after the header views, so position first is the first listing; getChildAt
		// uses the same index only while the list is scrolled to the top.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, rows.getItemIdAtPosition(first));
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("180000", detail.getStringExtra("bp"));
		String json = detail.getStringExtra("detailJson");
		assertTrue(json, json.startsWith("{\"property\":{") && json.contains("110011"));
		// The JSON sent to the detail page is also stored as history under the listing id, so the
		// two strings must match.
		assertEquals(json, ModelManager.getMyModel().getHouseHistoryDetailJson("110011"));
	}

	private void type(String keyword) {
		EditText search = (EditText) screen.findViewById(R.id.lookhouse_search);
		// Focus is given before the text changes, as when a user types into the field.
		search.requestFocus();
		search.setText(keyword);
	}

	/**
	 * Waits until the suggestion exists, checks that the suggestion title is visible, and then
	 * clicks it by position with a null view.
	 */
	private void pickSuggestion(final String text) throws Exception {
		final ListView suggestions = (ListView) screen.findViewById(R.id.auto_comm_list);
		waitFor("the suggestion " + text, () -> position(suggestions, text) >= 0);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.comm_autocomp_title).getVisibility());
		suggestions.performItemClick(null, position(suggestions, text), 0);
	}

	/**
	 * Returns the first position whose adapter item equals text, and -1 when there is none; the
	 * items are strings such as "静安 静安寺".
	 */
	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The exact-class check skips subclasses such as the ImageView that meMarker looks for, so
	 * only a plain View placed at a map point counts as the pin; null when there is none.
	 */
	private View pin() {
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child.getClass() == View.class && child.getLayoutParams() instanceof MapView.LayoutParams) {
				return child;
			}
		}
		return null;
	}

	@Test
	public void aSearchPickMovesTheMapThereWithAPin() throws Exception {
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");

		type("静安寺");
		pickSuggestion("静安 静安寺");
		// The pick centres the map on the community's point at zoom 16, places the pin on that
		// centre and hides the suggestion list.
		assertEquals(new GeoPoint(31223500, 121445500).toString(), map.getMapCenter().toString());
		assertEquals(16, map.getZoomLevel());
		assertEquals(map.getMapCenter().toString(), ((MapView.LayoutParams) pin().getLayoutParams()).point.toString());
		waitForBubbles("[1]"); // 静安枫景
		assertEquals(View.GONE, screen.findViewById(R.id.auto_comm_list).getVisibility());
	}

	@Test
	public void enterNeedsAKeywordThenTakesTheFirstSuggestionAndACommunityOpensItsListings() throws Exception {
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");
		EditText search = (EditText) screen.findViewById(R.id.lookhouse_search);
		// A keyword of one space has to be refused like an empty one.
		type(" ");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertTrue(ShadowToast.showedToast("搜索词不能为空"));

		type("滨江");
		final ListView suggestions = (ListView) screen.findViewById(R.id.auto_comm_list);
		// Enter is pressed only once 滨江花园 is the first suggestion, because Enter takes the first
		// suggestion; the centre is then LAT and LNG times 1e6 (31.2405 becomes 31240500).
		waitFor("the suggestions", () -> position(suggestions, "滨江花园") == 0);
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(new GeoPoint(31240500, 121505000).toString(), map.getMapCenter().toString());
		assertEquals(18, map.getZoomLevel());
		waitFor("the listings of 滨江花园", () -> ids(drawerList()).toString().equals("[110001, 110002]"));
		assertEquals("滨江花园", text(screen, R.id.list_house_title));
	}

	@Test
	public void theDrawersRentPanelListsTheCommunitysPriceRangesAndAPickReloadsTheDrawer() throws Exception {
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");
		type("滨江");
		final ListView suggestions = (ListView) screen.findViewById(R.id.auto_comm_list);
		waitFor("the suggestions", () -> position(suggestions, "滨江花园") == 0);
		((EditText) screen.findViewById(R.id.lookhouse_search)).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor("the listings of 滨江花园", () -> ids(drawerList()).toString().equals("[110001, 110002]"));

		final ListView ranges = (ListView) screen.findViewById(R.id.filter_list);
		waitFor("the price ranges of 滨江花园", () -> shownRows(ranges).equals("[不限, 5000-8000元, 8000元以上]"));
		// The row one after the headers is 5000-8000元, which leaves only 110002 of the community's
		// two listings.
		ranges.getAdapter().getView(ranges.getHeaderViewsCount() + 1, null, ranges).performClick();
		waitFor("the listing in the range", () -> ids(drawerList()).toString().equals("[110002]"));
	}

	/**
	 * Builds each data row's view from the adapter, skipping headers and footers, and reads it as
	 * a TextView, so every data row view must be a TextView.
	 */
	private static String shownRows(ListView list) {
		List<String> texts = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			texts.add(((TextView) list.getAdapter().getView(i, null, list)).getText().toString());
		}
		return texts.toString();
	}

	@Test
	public void offlineTheMapSaysSoAndShowsNoBubbles() throws Exception {
		offline();
		open();
		// The 网络不给力 toast marks the end of the area load; after it the no-network toast must also
		// have been shown and no bubble placed.
		waitFor("the area load to end", () -> ShadowToast.showedToast("网络不给力"));
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.no_network)));
		assertEquals("[]", bubbles(map).toString());
	}

	@Test
	public void anAreaPickedAtTheBlockZoomShowsThatAreasBlocks() throws Exception {
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");
		type("浦东");
		pickSuggestion("浦东 不限");
		// An area picked from the search goes to the block zoom 14 and shows that area's blocks.
		assertEquals(14, map.getZoomLevel());
		waitForBubbles("[世纪公园\n2套]");

		// Already at zoom 14, the next area pick must still load its blocks.
		type("静安");
		pickSuggestion("静安 不限");
		waitForBubbles("[南京西路\n1套, 静安寺\n1套]");
	}

	@Test
	public void theRegionTabMovesTheMapToTheArea() throws Exception {
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");
		ExpandTabView tabs = (ExpandTabView) screen.findViewById(R.id.expandtab_view);
		tabs.getChildAt(0).performClick();
		PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
		ListView regions = (ListView) popup.getContentView().findViewById(R.id.listView);
		ListView blocks = (ListView) popup.getContentView().findViewById(R.id.listView2);
		// Positions follow the server's order: region 1 is 浦东 and block row 0 is the whole area;
		// the views come from getView and are clicked directly.
		regions.getAdapter().getView(1, null, regions).performClick(); // 浦东
		blocks.getAdapter().getView(0, null, blocks).performClick(); // the whole area

		assertEquals(new GeoPoint(31221400, 121544700).toString(), map.getMapCenter().toString());
		assertEquals("浦东", tabs.getTitle(0));
		waitForBubbles("[世纪公园\n2套]");
	}

	@Test
	public void inTheChosenCityTheFixGetsTheMeMarkerAndTheLocationButtonRelocates() throws Exception {
		// The fix is set before open(), so the screen's first location request gets it; the
		// location button becomes visible once the fix arrives.
		deviceFix(LAT, LNG);
		open();
		final View location = screen.findViewById(R.id.location);
		waitFor("the location button", () -> location.getVisibility() == View.VISIBLE);
		assertEquals(new GeoPoint(31240500, 121505000).toString(), meMarker().toString());

		// A new fix followed by a tap on the button must move the centre, and the me marker with
		// it, to 31.224, 121.447.
		deviceFix(31.224, 121.447);
		location.performClick();
		waitFor("the map at the new fix", () -> map.getMapCenter().toString().equals(new GeoPoint(31224000, 121447000).toString()));
		assertEquals(map.getMapCenter().toString(), meMarker().toString());
	}

	/**
	 * Returns the map point of the first ImageView child placed with MapView.LayoutParams, or null
	 * when there is none.
	 */
	private GeoPoint meMarker() {
		for (int i = 0; i < map.getChildCount(); i++) {
			View child = map.getChildAt(i);
			if (child instanceof android.widget.ImageView && child.getLayoutParams() instanceof MapView.LayoutParams) {
				return ((MapView.LayoutParams) child.getLayoutParams()).point;
			}
		}
		return null;
	}

	@Test
	public void withoutAFixTheMapSaysLocatingFailed() throws Exception {
		open();
		// Without deviceFix the locating times out, so this wait gets a longer limit; the location
		// button stays hidden.
		waitFor("the failure", 30, () -> shownTexts(screen.getWindow().getDecorView()).contains("定位失败！"));
		assertEquals(View.GONE, screen.findViewById(R.id.location).getVisibility());
	}

	@Test
	public void theBubblesFollowTheScreensCityWhenTheSearchCityWasReset() throws Exception {
		// A failed city lookup of the location service leaves the search city "0".
		ModelManager.getSearchModel().setCityId("0");
		// Bubbles for 上海 must still appear when the search city id has been reset to "0".
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");
	}
}
