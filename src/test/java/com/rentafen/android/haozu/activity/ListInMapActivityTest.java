/*
 * Checks the list a map bubble opens for one community. Its listings load from the backend, the
 * details button leads to the community page, and a row opens the listing and records it in the
 * viewing history. When offline, the screen lists nothing. openFromTheAreaMap starts the screen
 * the way the area map does and is shared by both tests.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.SearchMapActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;

public class ListInMapActivityTest extends SearchJobTestBase {

	/** What the area map's bubble for 滨江花园 (community 1101, two listings) starts. */
	static ListInMapActivity openFromTheAreaMap() {
		// The intent carries the community's name and count but not its id, so the id is set on
		// the shared search-condition filter model before the screen is built.
		ModelManager.getFilterViewModel(SearchHostActivity.SearchConditionModel_key).setCommId("1101");
		Intent intent = new Intent(app(), ListInMapActivity.class);
		intent.putExtra("mCommName", "滨江花园");
		intent.putExtra("totalNumber", "2");
		intent.putExtra("bp", "170000");
		intent.putExtra("fromActivity", SearchMapActivity.class.getName());
		return show(ListInMapActivity.class, intent);
	}

	@Test
	public void aBubbleListsItsCommunityOpensItsDetailsAndARowOpensTheListing() throws Exception {
		ListInMapActivity screen = openFromTheAreaMap();
		final ListView list = (ListView) screen.findViewById(R.id.list);
		waitFor("the community's listings", () -> rows(list).size() == 2);
		assertEquals("滨江花园", text(screen, R.id.activiti_list_in_map_title_tv));
		// Both rows fit on one page, so the footer already reads no_more_data.
		assertEquals(screen.getString(R.string.no_more_data), text(list, R.id.property_loading));

		screen.findViewById(R.id.activiti_list_in_map_details_ibtn).performClick();
		Intent details = nextStarted();
		assertEquals(XiaoQuDetailActivity.class.getName(), details.getComponent().getClassName());
		assertTrue(details.getStringExtra("detailJson").contains("滨江花园"));
		// The community page must be opened with FLAG_ACTIVITY_SINGLE_TOP set.
		assertTrue((details.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

		assertFirstRowOpensDetail(list, "170000");
		// Opening the first row must add that listing to the viewing history.
		assertTrue(ModelManager.getMyModel().isHouseHistoryExist(SearchJobTestBase.<Property>row(list, 0).getId()));
	}

	@Test
	public void offlineItSaysSoAndListsNothing() throws Exception {
		// Going offline before the screen opens makes its first load fail.
		offline();
		ListInMapActivity screen = openFromTheAreaMap();
		assertEquals(screen.getString(R.string.no_network), toast());
		assertTrue(rows((ListView) screen.findViewById(R.id.list)).isEmpty());
	}
}
