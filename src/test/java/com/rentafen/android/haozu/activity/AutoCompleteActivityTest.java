/*
 * Tests keyword search: text typed into AutoCompleteActivity fetches suggestions from the stub
 * backend, and a picked suggestion or the OK button starts AutoCompleteHostActivity with a
 * keyword, whose list or map then shows the matching listings. The helpers chain: openSearch
 * builds the screen, type waits until the title reads the suggestions title, pick taps a row and
 * builds the host from the started Intent, and assertListsOnly waits for rows in the host's
 * embedded list screen. Each search is recorded in the search history model, which the empty box
 * shows for the current city only.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

public class AutoCompleteActivityTest extends SearchJobTestBase {

	/** The home page's search box: AutoCompleteActivity with no extras. */
	static AutoCompleteActivity openSearch() {
		return show(AutoCompleteActivity.class, new Intent(app(), AutoCompleteActivity.class));
	}

	static ListView shown(AutoCompleteActivity search) {
		return (ListView) search.findViewById(R.id.comm_autocomp_lv_list);
	}

	static String title(AutoCompleteActivity search) {
		return text(search, R.id.comm_autocomp_title);
	}

	/** Types the keyword and waits for the backend's suggestions. */
	static AutoCompleteActivity type(String keyword) {
		final AutoCompleteActivity search = openSearch();
		((EditText) search.findViewById(R.id.comm_autocomp_et_keyword)).setText(keyword);
		// Waiting on the title text rather than on the rows means type returns only once the title
		// has switched to the suggestions.
		waitFor("suggestions for " + keyword, () -> "可能的地点".equals(title(search)));
		return search;
	}

	/** Taps the suggestion and opens the result host with the Intent the tap started. */
	static AutoCompleteHostActivity pick(AutoCompleteActivity search, String suggestion) {
		ListView list = shown(search);
		// If the suggestion is absent, indexOf gives -1 and tapRow lands on the position just
		// before the first data row.
		tapRow(list, SearchJobTestBase.<String>rows(list).indexOf(suggestion));
		Intent intent = nextStarted();
		assertEquals(AutoCompleteHostActivity.class.getName(), intent.getComponent().getClassName());
		// Building the host from the started Intent gives it exactly the extras and flags the tap
		// set.
		return show(AutoCompleteHostActivity.class, intent);
	}

	static ListView list(AutoCompleteHostActivity host) {
		// The list belongs to a child screen the host runs under its local activity manager, found
		// by the list screen's class name.
		return (ListView) host.getLocalActivityManager().getActivity(AutoCompleteListActivity.class.getName())
				.findViewById(R.id.list);
	}

	/** The host lists the community's listings alone, under the keyword it shows. */
	static void assertListsOnly(String community, int count, AutoCompleteHostActivity host, String keyword) {
		// Waits for the first rows, then requires the exact count and the community of every row;
		// the keyword shown in the host may differ from the community, as when OK on "滨江" lists
		// 滨江花园.
		waitFor("the community's listings", () -> !rows(list(host)).isEmpty());
		assertEquals(count, rows(list(host)).size());
		for (Property p : SearchJobTestBase.<Property>rows(list(host))) {
			assertEquals(community, p.getCommunity().getName());
		}
		assertEquals(keyword, text(host, R.id.auto_search));
	}

	@Test
	public void typingShowsSuggestionsAndAPickListsItsListings() throws Exception {
		AutoCompleteActivity search = type("静安");
		// containsAll leaves room for the backend to return further suggestions.
		assertTrue(rows(shown(search)).containsAll(Arrays.asList("静安枫景", "静安 静安寺", "静安寺 2号线")));

		ListView list = shown(search);
		tapRow(list, SearchJobTestBase.<String>rows(list).indexOf("静安枫景"));
		Intent intent = nextStarted();
		assertEquals("静安枫景", intent.getStringExtra("keyword"));
		assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
		// The pick finishes the search screen and records only the picked suggestion in history.
		assertTrue(search.isFinishing());
		assertEquals(Arrays.asList("静安枫景"), ModelManager.getSearchHistoryRecordModel().getHistory());

		assertListsOnly("静安枫景", 1, show(AutoCompleteHostActivity.class, intent), "静安枫景");
	}

	@Test
	public void theEmptyBoxShowsThisCitysHistoryAndATapSearchesItAgain() throws Exception {
		pick(type("滨江"), "滨江花园");
		AutoCompleteActivity search = openSearch();
		// After one search the reopened empty box switches its title to history and lists that
		// search.
		assertEquals("历史查询", title(search));
		assertEquals(Arrays.asList("滨江花园"), rows(shown(search)));
		tapRow(shown(search), 0);
		assertEquals("滨江花园", nextStarted().getStringExtra("keyword"));

		chooseCity("北京");
		// After chooseCity("北京") the empty box lists nothing, so the history kept under 上海 does
		// not carry over.
		assertTrue(rows(shown(openSearch())).isEmpty());
	}

	@Test
	public void offlineTypingSaysSoAndKeepsTheHistoryShown() throws Exception {
		pick(type("滨江"), "滨江花园");
		offline();
		AutoCompleteActivity search = openSearch();
		((EditText) search.findViewById(R.id.comm_autocomp_et_keyword)).setText("静安");
		idle();
		// Offline typing raises the network toast, and the list keeps showing the history rows
		// instead of being cleared.
		assertEquals("网络不给力", toast());
		assertEquals(Arrays.asList("滨江花园"), rows(shown(search)));
	}

	@Test
	public void theHostsHistoryTabAppliesAPastSearchAgain() throws Exception {
		pick(type("静安"), "静安枫景");
		final AutoCompleteHostActivity host = pick(type("滨江"), "滨江花园");
		// 滨江花园 has two listings and 静安枫景 one, so the row count tells which search the list shows.
		waitFor("the community's listings", () -> rows(list(host)).size() == 2);

		// The history tab's view is a private field of the host, read reflectively and opened as
		// tab 0.
		View history = field(host, "viewHistoryKeyword");
		openTab(host, 0, history);
		tapText((ListView) history.findViewById(R.id.listView), "静安枫景");
		waitFor("the past search's listings", () -> rows(list(host)).size() == 1);
		assertListsOnly("静安枫景", 1, host, "静安枫景");
	}

	@Test
	public void theMapCentresOnThePickedPlace() throws Exception {
		AutoCompleteHostActivity host = pick(type("陆家嘴"), "浦东 陆家嘴");
		tap(host, R.id.autohost_list_map_btn);
		final MapView map = (MapView) host.getCurrentActivity().findViewById(R.id.map_view);
		// Centres are in E6 units: 31239700 is 31.2397 degrees times one million, and the delta of
		// 1 allows rounding; the same place reads "31.2397" and "121.4998" in the keyword model
		// test below.
		assertEquals(31239700, map.getMapCenter().getLatitudeE6(), 1);
		assertEquals(121499800, map.getMapCenter().getLongitudeE6(), 1);
		waitFor("the community bubbles around it", () -> !bubbles(map).isEmpty());
	}

	@Test
	public void theMapPopsThePickedCommunityAtItsBubble() throws Exception {
		AutoCompleteHostActivity host = pick(type("徐家汇"), "徐家汇花园");
		tap(host, R.id.autohost_list_map_btn);
		final MapView map = (MapView) host.getCurrentActivity().findViewById(R.id.map_view);
		waitFor("the pop", () -> map.findViewById(R.id.comm_name).isShown());
		// Exactly two bubbles must be visible, each reading "2", while the pop names 徐家汇花园 and the
		// centre is 31193000, 121438000 in E6, that is 31.193, 121.438.
		assertEquals("[2, 2]", bubbles(map).toString()); // 田林新苑 too
		assertEquals("徐家汇花园", text(map, R.id.comm_name));
		assertEquals(new GeoPoint(31193000, 121438000).toString(), map.getMapCenter().toString());
	}

	@Test
	public void thePickKeepsItsPlaceWhenTheKeywordModelHeldAnotherCity() throws Exception {
		// The city screen's located-city row moves only the area and map models to a new city.
		FilterViewModel keyword = ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete");
		// City 14 is set before the pick; the pick must replace it with 11, the 上海 id publish
		// uses, and with the place's coordinates and the "area" source.
		keyword.setCityId("14");
		pick(type("陆家嘴"), "浦东 陆家嘴");
		assertEquals("11", keyword.getCityId());
		assertEquals("31.2397", keyword.getLat());
		assertEquals("121.4998", keyword.getLng());
		assertEquals("area", keyword.getHouseFromType());
	}

	@Test
	public void okSearchesTheFirstSuggestionUnderTheTypedKeyword() throws Exception {
		AutoCompleteActivity search = type("滨江");
		// OK without picking uses the typed "滨江" for both history and the host's keyword, while
		// the list still holds 滨江花园's two listings.
		search.findViewById(R.id.comm_autocomp_btn_ok).performClick();
		Intent intent = nextStarted();
		assertEquals("滨江", intent.getStringExtra("keyword"));
		assertEquals(Arrays.asList("滨江"), ModelManager.getSearchHistoryRecordModel().getHistory());
		assertListsOnly("滨江花园", 2, show(AutoCompleteHostActivity.class, intent), "滨江");
	}

	@Test
	public void aKeywordWithSuggestionsAfterOneWithoutShowsTheirTitle() {
		AutoCompleteActivity search = openSearch();
		EditText keyword = (EditText) search.findViewById(R.id.comm_autocomp_et_keyword);
		keyword.setText("火星");
		// With no suggestions the title goes GONE; a keyword with suggestions afterwards must make
		// it visible again.
		waitFor("no suggestions", () -> search.findViewById(R.id.comm_autocomp_title).getVisibility() == View.GONE);
		keyword.setText("静安");
		waitFor("the suggestions", () -> rows(shown(search)).contains("静安枫景"));
		assertEquals(View.VISIBLE, search.findViewById(R.id.comm_autocomp_title).getVisibility());
	}

	@Test
	public void okWithoutSuggestionsAsksForAKeywordOrSearchesTheMapAndFindsNothing() throws Exception {
		AutoCompleteActivity search = openSearch();
		tap(search, R.id.comm_autocomp_btn_ok);
		// An empty box makes OK show a prompt instead of searching; it is dismissed so the later
		// dialogMessage reads the next dialog.
		assertEquals("请输入关键词!", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		((EditText) search.findViewById(R.id.comm_autocomp_et_keyword)).setText("火星");
		waitFor("no suggestions", () -> search.findViewById(R.id.comm_autocomp_title).getVisibility() == View.GONE);
		search.findViewById(R.id.comm_autocomp_btn_ok).performClick();
		// The loading layout going GONE marks the map search's reply; the "no listings" dialog
		// must then still be showing and no screen may have started.
		waitFor("the map search's answer", () -> search.findViewById(R.id.gg_loading_layout).getVisibility() == View.GONE);
		assertEquals("此处无房源，请重新输入！", dialogMessage());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNothingStarted();
	}
}
