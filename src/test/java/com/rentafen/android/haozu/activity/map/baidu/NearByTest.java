package com.rentafen.android.haozu.activity.map.baidu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.ListInMapActivity;
import com.rentafen.android.haozu.activity.NearByHostActivity;
import com.rentafen.android.haozu.activity.NearByListActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The nearby screen as LookHouseActivity opens it: list child first, map child on the toggle. */
public class NearByTest extends LocatedTestBase {

	private NearByHostActivity host;
	private NearByListActivity list;
	private RefreshListView rows;

	private void open() {
		Intent intent = new Intent(app(), NearByHostActivity.class).putExtra("activityType", 0);
		host = Robolectric.buildActivity(NearByHostActivity.class, intent).setup().get();
		list = (NearByListActivity) host.getLocalActivityManager().getActivity(NearByListActivity.class.getName());
		rows = (RefreshListView) list.findViewById(R.id.activity_nearby_list_list);
	}

	private List<String> ids() {
		List<String> ids = new ArrayList<String>();
		for (int i = rows.getHeaderViewsCount(); i < rows.getCount() - rows.getFooterViewsCount(); i++) {
			ids.add(((Property) rows.getItemAtPosition(i)).getId());
		}
		return ids;
	}

	private Callable<Boolean> listShows(final String ids) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return ids().toString().equals(ids);
			}
		};
	}

	private Callable<Boolean> shows(final View root, final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return shownTexts(root).contains(text);
			}
		};
	}

	private String locationText() {
		return ((TextView) host.findViewById(R.id.nearbyhost_location_text)).getText().toString();
	}

	@Test
	public void locatesShowsTheAddressAndListsTheListingsNearTheFix() throws Exception {
		deviceFix(LAT, LNG);
		open();
		waitUntil("the listings of 滨江花园", listShows("[110001, 110002]"));
		waitUntil("the address", new Callable<Boolean>() {
			public Boolean call() {
				return locationText().startsWith("当前位置:");
			}
		});
		assertEquals("当前位置:31.240500,121.505000", locationText());

		// Pull-to-refresh locates again and lists around the new fix (徐家汇).
		deviceFix(31.193, 121.438);
		long t = SystemClock.uptimeMillis();
		rows.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		rows.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 610, 0));
		rows.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 610, 0));
		waitUntil("the listings of 徐家汇花园", new Callable<Boolean>() {
			public Boolean call() {
				List<String> ids = ids();
				return !ids.isEmpty() && !ids.contains("110001");
			}
		});
		assertEquals(31.193, HaozuLocationService.libGetLat(), 0);
	}

	@Test
	public void theDistanceAndRentPanelsReloadTheList() throws Exception {
		// 0.66 km west of 滨江花园: inside the default 1 km, outside 500 m.
		deviceFix(LAT, 121.498);
		open();
		waitUntil("the listings within 1 km", listShows("[110001, 110002]"));
		ExpandTabView tabs = (ExpandTabView) host.findViewById(R.id.expandtab_view);

		pick(tabs, 1, 5); // 5000-8000元
		waitUntil("the listings in the rent range", listShows("[110002]"));
		assertEquals("5000-8000元", tabs.getTitle(1));

		pick(tabs, 0, 0); // 500米
		waitUntil("no listing within 500 m", shows(rows, list.getString(R.string.no_data)));
		assertEquals("[]", ids().toString());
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
		waitUntil("the list", listShows("[110001, 110002]"));

		host.findViewById(R.id.nearbyhost_list_map_btn).performClick();
		NearByMapActivity map = (NearByMapActivity) host.getLocalActivityManager().getActivity(NearByMapActivity.class.getName());
		final ViewGroup mapView = (ViewGroup) map.findViewById(R.id.map_view);
		waitUntil("the bubble of 滨江花园", new Callable<Boolean>() {
			public Boolean call() {
				return bubble(mapView, "2") != null;
			}
		});
		assertTrue(host.getCurrentActivity() instanceof NearByMapActivity);

		bubble(mapView, "2").performClick();
		Intent next = shadowOf(app()).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(ListInMapActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("滨江花园", next.getStringExtra("mCommName"));
		assertEquals("2", next.getStringExtra("totalNumber"));
		assertEquals("150000", next.getStringExtra("bp"));
		assertEquals(NearByMapActivity.class.getName(), next.getStringExtra("fromActivity"));
		assertEquals("1101", ModelManager.getSearchModel().getCommId());
	}

	/** The map's community bubble showing this count. */
	private static View bubble(ViewGroup mapView, String count) {
		for (int i = 0; i < mapView.getChildCount(); i++) {
			View text = mapView.getChildAt(i).findViewById(R.id.text);
			if (text instanceof TextView && ((TextView) text).getText().toString().equals(count)) {
				return mapView.getChildAt(i);
			}
		}
		return null;
	}

	@Test
	public void withoutAFixTheListToastsTheFailureAfterTheTimeout() throws Exception {
		open();
		waitUntil("the failure", 30, shows(list.getWindow().getDecorView(), "定位失败！"));
		assertTrue(shownTexts(rows).contains(list.getString(R.string.no_connect)));
		assertEquals("定位失败", locationText());
	}

	@Test
	public void withoutANetworkTheListSaysSo() throws Exception {
		offline();
		deviceFix(LAT, LNG);
		open();
		idle();
		assertTrue(shownTexts(list.getWindow().getDecorView()).contains(list.getString(R.string.net_cannot_use)));
		assertTrue(shownTexts(rows).contains(list.getString(R.string.no_connect)));
		assertEquals("[]", ids().toString());
	}
}
