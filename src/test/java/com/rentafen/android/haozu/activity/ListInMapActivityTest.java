package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.SearchMapActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ListInMapActivityTest extends SearchJobTestBase {

	/** What the area map's bubble for 滨江花园 (community 1101, two listings) starts. */
	static ListInMapActivity openFromTheAreaMap() {
		ModelManager.getSearchModel().setCommId("1101");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ListInMapActivity.class);
		intent.putExtra("mCommName", "滨江花园");
		intent.putExtra("totalNumber", "2");
		intent.putExtra("bp", "170000");
		intent.putExtra("fromActivity", SearchMapActivity.class.getName());
		return show(ListInMapActivity.class, intent);
	}

	@Test
	public void aBubbleListsItsCommunityOpensItsDetailsAndARowOpensTheListing() throws Exception {
		chooseCity("上海");
		ListInMapActivity screen = openFromTheAreaMap();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitFor("the community's listings", () -> rows(list).size() == 2);
		assertEquals("滨江花园", ((TextView) screen.findViewById(R.id.activiti_list_in_map_title_tv)).getText().toString());
		assertEquals(screen.getString(R.string.no_more_data),
				((TextView) list.findViewById(R.id.property_loading)).getText().toString());

		screen.findViewById(R.id.activiti_list_in_map_details_ibtn).performClick();
		waitFor("the community details", () -> shadowOf(RuntimeEnvironment.getApplication())
				.peekNextStartedActivity() != null);
		Intent details = nextStarted();
		assertEquals(XiaoQuDetailActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getStringExtra("detailJson").contains("滨江花园"));
		assertTrue((details.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

		Property first = SearchJobTestBase.<Property>rows(list).get(0);
		tapRow(list, list.getHeaderViewsCount());
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("170000", detail.getStringExtra("bp"));
		assertTrue(detail.getStringExtra("detailJson").contains(first.getTitle()));
		assertTrue(ModelManager.getMyModel().isHouseHistoryExist(first.getId()));
	}

	@Test
	public void offlineItSaysSoAndListsNothing() throws Exception {
		chooseCity("上海");
		goOffline();
		ListInMapActivity screen = openFromTheAreaMap();
		assertEquals(screen.getString(R.string.no_network), toast());
		assertTrue(rows((ListView) screen.findViewById(R.id.list)).isEmpty());
	}
}
