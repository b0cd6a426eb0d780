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
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The map search, opened as LookHouseActivity's map button does: no extras, city 上海. */
public class MapMapTest extends LocatedTestBase {

	private MapMapActivity screen;
	private MapView map;

	private void open() {
		screen = Robolectric.buildActivity(MapMapActivity.class, new Intent(app(), MapMapActivity.class)).setup().get();
		map = (MapView) screen.findViewById(R.id.map_view);
	}

	/** The texts of the bubbles on the map, in the order they were added. */
	private List<String> bubbles() {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < map.getChildCount(); i++) {
			View text = map.getChildAt(i).findViewById(R.id.text);
			if (text instanceof TextView && map.getChildAt(i).getVisibility() == View.VISIBLE) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	private void waitForBubbles(final String texts) throws Exception {
		try {
			waitUntil("bubbles " + texts, new Callable<Boolean>() {
				public Boolean call() {
					return bubbles().toString().equals(texts);
				}
			});
		} catch (AssertionError e) {
			throw new AssertionError(texts + " expected, shown: " + bubbles());
		}
	}

	private View bubble(String text) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View t = map.getChildAt(i).findViewById(R.id.text);
			if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) {
				return map.getChildAt(i);
			}
		}
		throw new AssertionError("no bubble " + text + " in " + bubbles());
	}

	private ListView drawerList() {
		return (ListView) screen.findViewById(R.id.list_content);
	}

	private List<String> drawerIds() {
		ListView rows = drawerList();
		List<String> ids = new ArrayList<String>();
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
			ids.add(((Property) rows.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	@Test
	public void areasThenBlocksThenCommunitiesAndACommunitysListingsOpenTheDetail() throws Exception {
		open();
		assertEquals(12, map.getZoomLevel());
		waitForBubbles("[静安\n2套, 徐汇\n4套]");

		bubble("静安\n2套").findViewById(R.id.text).performClick();
		assertEquals(14, map.getZoomLevel());
		waitForBubbles("[南京西路\n1套, 静安寺\n1套]");

		bubble("静安寺\n1套").findViewById(R.id.text).performClick();
		assertEquals(16, map.getZoomLevel());
		waitForBubbles("[1]");
		bubble("1").performClick(); // 静安枫景
		waitUntil("the drawer's listings", new Callable<Boolean>() {
			public Boolean call() {
				return drawerIds().toString().equals("[110011]");
			}
		});
		assertTrue(((SlidingDrawer) screen.findViewById(R.id.sliding)).isOpened());
		assertEquals("静安枫景", ((TextView) screen.findViewById(R.id.list_house_title)).getText().toString());
		assertTrue(shownTexts(drawerList()).contains(screen.getString(R.string.no_more_data)));

		ListView rows = drawerList();
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(rows.getChildAt(first), first, rows.getItemIdAtPosition(first));
		Intent detail = shadowOf(app()).getNextStartedActivity();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("180000", detail.getStringExtra("bp"));
		String json = detail.getStringExtra("detailJson");
		assertTrue(json, json.startsWith("{\"property\":{") && json.contains("110011"));
		assertEquals(json, ModelManager.getMyModel().getHouseHistoryDetailJson("110011"));
	}

	private void type(String keyword) {
		EditText search = (EditText) screen.findViewById(R.id.lookhouse_search);
		search.requestFocus();
		search.setText(keyword);
	}

	private void pickSuggestion(final String text) throws Exception {
		final ListView suggestions = (ListView) screen.findViewById(R.id.auto_comm_list);
		waitUntil("the suggestion " + text, new Callable<Boolean>() {
			public Boolean call() {
				return position(suggestions, text) >= 0;
			}
		});
		assertEquals(View.VISIBLE, screen.findViewById(R.id.comm_autocomp_title).getVisibility());
		suggestions.performItemClick(null, position(suggestions, text), 0);
	}

	private static int position(ListView list, String text) {
		for (int i = 0; i < list.getCount(); i++) {
			if (text.equals(list.getItemAtPosition(i))) {
				return i;
			}
		}
		return -1;
	}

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
		type(" ");
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		idle();
		assertTrue(ShadowToast.showedToast("搜索词不能为空"));

		type("滨江");
		final ListView suggestions = (ListView) screen.findViewById(R.id.auto_comm_list);
		waitUntil("the suggestions", new Callable<Boolean>() {
			public Boolean call() {
				return position(suggestions, "滨江花园") == 0;
			}
		});
		search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals(new GeoPoint(31240500, 121505000).toString(), map.getMapCenter().toString());
		assertEquals(18, map.getZoomLevel());
		waitUntil("the listings of 滨江花园", new Callable<Boolean>() {
			public Boolean call() {
				return drawerIds().toString().equals("[110001, 110002]");
			}
		});
		assertEquals("滨江花园", ((TextView) screen.findViewById(R.id.list_house_title)).getText().toString());
	}

	@Test
	public void offlineTheMapSaysSoAndShowsNoBubbles() throws Exception {
		offline();
		open();
		waitUntil("the area load to end", new Callable<Boolean>() {
			public Boolean call() {
				return ShadowToast.showedToast("网络不给力");
			}
		});
		assertTrue(ShadowToast.showedToast(screen.getString(R.string.no_network)));
		assertEquals("[]", bubbles().toString());
	}

	@Test
	public void anAreaPickedAtTheBlockZoomShowsThatAreasBlocks() throws Exception {
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");
		type("浦东");
		pickSuggestion("浦东 不限");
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
		regions.getAdapter().getView(1, null, regions).performClick(); // 浦东
		blocks.getAdapter().getView(0, null, blocks).performClick(); // the whole area

		assertEquals(new GeoPoint(31221400, 121544700).toString(), map.getMapCenter().toString());
		assertEquals("浦东", tabs.getTitle(0));
		waitForBubbles("[世纪公园\n2套]");
	}

	@Test
	public void inTheChosenCityTheFixGetsTheMeMarkerAndTheLocationButtonRelocates() throws Exception {
		deviceFix(LAT, LNG);
		open();
		final View location = screen.findViewById(R.id.location);
		waitUntil("the location button", new Callable<Boolean>() {
			public Boolean call() {
				return location.getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(new GeoPoint(31240500, 121505000).toString(), meMarker().toString());

		deviceFix(31.224, 121.447);
		location.performClick();
		waitUntil("the map at the new fix", new Callable<Boolean>() {
			public Boolean call() {
				return map.getMapCenter().toString().equals(new GeoPoint(31224000, 121447000).toString());
			}
		});
		assertEquals(map.getMapCenter().toString(), meMarker().toString());
	}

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
		waitUntil("the failure", 30, new Callable<Boolean>() {
			public Boolean call() {
				return shownTexts(screen.getWindow().getDecorView()).contains("定位失败！");
			}
		});
		assertEquals(View.GONE, screen.findViewById(R.id.location).getVisibility());
	}

	@Test
	public void theBubblesFollowTheScreensCityWhenTheSearchCityWasReset() throws Exception {
		// A failed city lookup of the location service leaves the search city "0".
		ModelManager.getSearchModel().setCityId("0");
		open();
		waitForBubbles("[静安\n2套, 徐汇\n4套]");
	}
}
