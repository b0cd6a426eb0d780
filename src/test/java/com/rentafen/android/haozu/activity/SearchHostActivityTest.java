package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.SearchMapActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class SearchHostActivityTest extends SearchJobTestBase {

	/** The home page's "area" button: SearchHostActivity with activityType 0. */
	static SearchHostActivity openAreaSearch() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchHostActivity.class);
		intent.putExtra("activityType", 0);
		return show(SearchHostActivity.class, intent);
	}

	static ListView list(SearchHostActivity host) {
		return (ListView) host.getLocalActivityManager().getActivity(SearchListActivity.class.getName())
				.findViewById(R.id.list);
	}

	static String footer(ListView list) {
		return ((TextView) list.findViewById(R.id.property_loading)).getText().toString();
	}

	@Test
	public void areaSearchListsTheCityPageByPageAndOpensAListing() throws Exception {
		chooseCity("上海");
		SearchHostActivity host = openAreaSearch();
		final ListView list = list(host);
		waitFor("the first page", () -> rows(list).size() == 10);
		assertEquals("上海", ((TextView) host.findViewById(R.id.title_text)).getText().toString());
		assertEquals(host.getString(R.string.more_data), footer(list));

		list.setSelection(list.getCount() - 1);
		idle();
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		waitFor("the second page", () -> rows(list).size() == 12);
		assertEquals(host.getString(R.string.no_more_data), footer(list));

		Property first = SearchJobTestBase.<Property>rows(list).get(0);
		tapRow(list, list.getHeaderViewsCount());
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("160000", detail.getStringExtra("bp"));
		assertTrue(detail.getStringExtra("detailJson").contains(first.getTitle()));
	}

	@Test
	public void theRegionAndMoreFilterPanelsReloadTheList() throws Exception {
		chooseCity("上海");
		SearchHostActivity host = openAreaSearch();
		final ListView list = list(host);
		waitFor("the first page", () -> rows(list).size() == 10);

		ExpandTabView tabs = (ExpandTabView) host.findViewById(R.id.expandtab_view);
		View region = field(host, "viewRegion");
		openTab(host, 0, region);
		tapText((ListView) region.findViewById(R.id.listView), "浦东");
		tapText((ListView) region.findViewById(R.id.listView2), "陆家嘴");
		waitFor("the block's listings", () -> rows(list).size() == 2);
		for (Property p : SearchJobTestBase.<Property>rows(list)) {
			assertEquals("滨江花园", p.getCommunity().getName());
		}
		assertEquals("陆家嘴", tabs.getTitle(0));
		assertFalse(region.isShown());

		View more = field(host, "filterRl");
		openTab(host, 2, more);
		((RadioButton) more.findViewById(R.id.from_type2)).setChecked(true);
		more.findViewById(R.id.ok).performClick();
		waitFor("the personal listing", () -> rows(list).size() == 1);
		assertEquals("110002", SearchJobTestBase.<Property>rows(list).get(0).getId());
	}

	@Test
	public void theMapToggleShowsCommunityBubblesAndABubbleOpensThatCommunitysListings() throws Exception {
		chooseCity("上海");
		SearchHostActivity host = openAreaSearch();
		host.findViewById(R.id.searchhost_list_map_btn).performClick();
		idle();
		assertTrue(host.getCurrentActivity() instanceof SearchMapActivity);
		final ViewGroup mapView = (ViewGroup) host.getCurrentActivity().findViewById(R.id.map_view);
		waitFor("community bubbles", () -> !textsWithId(mapView, R.id.text).isEmpty());

		View bubble = null;
		for (int i = 0; bubble == null && i < mapView.getChildCount(); i++) {
			if (mapView.getChildAt(i).findViewById(R.id.text) != null) {
				bubble = mapView.getChildAt(i);
			}
		}
		String count = ((TextView) bubble.findViewById(R.id.text)).getText().toString();
		bubble.performClick();
		Intent listInMap = nextStarted();
		assertEquals(ListInMapActivity.class.getName(), listInMap.getComponent().getClassName());
		assertEquals(count, listInMap.getStringExtra("totalNumber"));
		assertEquals("170000", listInMap.getStringExtra("bp"));
		assertEquals(SearchMapActivity.class.getName(), listInMap.getStringExtra("fromActivity"));
		assertFalse(ModelManager.getSearchModel().getCommId().isEmpty());
	}

	@Test
	public void aFilterChosenOnTheMapReloadsTheListWhenItShowsAgain() throws Exception {
		chooseCity("上海");
		SearchHostActivity host = openAreaSearch();
		final ListView list = list(host);
		waitFor("the first page", () -> rows(list).size() == 10);
		View toggle = host.findViewById(R.id.searchhost_list_map_btn);
		toggle.performClick();
		idle();

		View region = field(host, "viewRegion");
		openTab(host, 0, region);
		tapText((ListView) region.findViewById(R.id.listView), "浦东");
		tapText((ListView) region.findViewById(R.id.listView2), "陆家嘴");
		assertEquals(10, rows(list).size());
		toggle.performClick();
		idle();
		assertTrue(host.getCurrentActivity() instanceof SearchListActivity);
		waitFor("the block's listings", () -> rows(list).size() == 2);
	}

	@Test
	public void aFilterThatMatchesNothingEmptiesTheListAndSaysSo() throws Exception {
		chooseCity("上海");
		SearchHostActivity host = openAreaSearch();
		final ListView list = list(host);
		waitFor("the first page", () -> rows(list).size() == 10);

		ExpandTabView tabs = (ExpandTabView) host.findViewById(R.id.expandtab_view);
		View region = field(host, "viewRegion");
		openTab(host, 0, region);
		tapText((ListView) region.findViewById(R.id.listView), "徐汇");
		tapText((ListView) region.findViewById(R.id.listView2), "田林");
		waitFor("the block's listings", () -> rows(list).size() == 2);
		View rent = field(host, "rentRl");
		openTab(host, 1, rent);
		tapText((ListView) rent.findViewById(R.id.listView), "3000-5000元");
		waitFor("the empty result", () -> rows(list).isEmpty());
		assertEquals("3000-5000元", tabs.getTitle(1));
		assertEquals("抱歉，没有符合条件的数据...", toast());
		assertEquals(host.getString(R.string.no_data), footer(list));
	}

	@Test
	public void aFailedLoadSaysSoAndLeavesTheListEmpty() throws Exception {
		chooseCity("上海");
		SearchHostActivity host = openAreaSearch();
		final ListView list = list(host);
		View region = field(host, "viewRegion");
		openTab(host, 0, region);
		tapText((ListView) region.findViewById(R.id.listView), "静安");
		tapText((ListView) region.findViewById(R.id.listView2), "静安寺");
		waitFor("the block's listings", () -> rows(list).size() == 1);
		host.finish();

		String origin = System.getProperty("api.host");
		System.setProperty("api.host", "http://127.0.0.1:9");
		try {
			final ListView failed = list(openAreaSearch());
			waitFor("the failure", () -> host.getString(R.string.no_connect).equals(footer(failed)));
			assertEquals(host.getString(R.string.net_cannot_use), toast());
			assertTrue(rows(failed).isEmpty());
		} finally {
			System.setProperty("api.host", origin);
		}

		goOffline();
		ListView offline = list(openAreaSearch());
		assertEquals("网络不给力", toast());
		assertTrue(rows(offline).isEmpty());
	}

	@Test
	public void theRegionTabOpensByItselfOnlyOnTheFirstVisit() throws Exception {
		chooseCity("上海");
		SearchHostActivity first = openAreaSearch();
		assertTrue(((View) field(first, "viewRegion")).isShown());
		first.finish();
		SearchHostActivity second = openAreaSearch();
		assertFalse(((View) field(second, "viewRegion")).isShown());
	}
}
