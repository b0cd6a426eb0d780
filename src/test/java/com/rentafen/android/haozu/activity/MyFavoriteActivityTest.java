/*
 * Checks the favourites screen in both login states. Logged out, it lists what the device stores;
 * logged in, it loads the account's list from the server and mirrors it into the device store that
 * FavoriteHouseModel reads. Deletes go to both places, and an expired token falls back to the
 * device's own list.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;

public class MyFavoriteActivityTest extends UserScreensTestBase {

	/**
	 * Waits for the expected count, since the list fills only after the screen shows.
	 */
	private static ListView open(int rows) {
		MyFavoriteActivity screen = show(MyFavoriteActivity.class, null);
		final ListView list = (ListView) screen.findViewById(R.id.favorite_listview);
		waitFor(rows + " favourites", () -> rows(list).size() == rows);
		return list;
	}

	@Test
	public void loggedOutTheLocalFavouritesShowAndATapOpensTheDetail() throws Exception {
		// Both listings are stored as "1" (online); the one stored with 2L lists first.
		storeFavourite("110001", "1", 1L);
		storeFavourite("110002", "1", 2L);
		ListView list = open(2);
		assertEquals("110002", ((Property) row(list, 0)).getId());

		tapRow(list, 0);
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("220000", detail.getStringExtra("bp"));
		assertTrue(detail.getStringExtra("detailJson").startsWith("{\"property\":{\"id\":\"110002\""));
		// Opening a favourite also records it in the browse history, which happens after the
		// start, hence the wait.
		waitFor("the browse history", () -> ModelManager.getMyModel().isHouseHistoryExist("110002"));
	}

	@Test
	public void anOfflineListingSaysSoInsteadOfOpening() throws Exception {
		// "0" stores this listing as offline, so the tap shows the taken-down toast and opens
		// nothing.
		storeFavourite("110099", "0", 1L);
		ListView list = open(1);
		tapRow(list, 0);
		assertNothingStarted();
		assertEquals("房源已下架", toast());
		assertTrue(list.isEnabled());
	}

	@Test
	public void loggedInTheAccountsFavouritesLoadFromTheServer() throws Exception {
		signIn();
		// Adds two favourites on the server for the signed-in account. The later id, 140001, is
		// expected on top with its server title, and the earlier one must also reach the device
		// store.
		call("favorite.add", "id", "110001,140001", "type", "1,1");
		ListView list = open(2);
		assertEquals("140001", ((Property) row(list, 0)).getId());
		assertEquals("国贸建外SOHO一室 精装修", ((Property) row(list, 0)).getTitle());
		assertTrue(new FavoriteHouseModel(list.getContext()).isFavoriteHouse("110001"));
	}

	@Test
	public void anExpiredSignInShowsAndKeepsTheDevicesFavourites() throws Exception {
		storeFavourite("110001", "1", 1L);
		signIn();
		// With a bad token the server list cannot load, yet the one device favourite must still
		// list and stay stored.
		ModelManager.getUserStatesModel().setUserState(UserStatesModel.USER_STATE_TOKEN, "expired");
		ListView list = open(1);
		assertTrue(new FavoriteHouseModel(list.getContext()).isFavoriteHouse("110001"));
	}

	@Test
	public void longPressDeletesOneAndTheClearButtonAllOnServerAndDevice() throws Exception {
		signIn();
		call("favorite.add", "id", "110001,110002", "type", "1,2");
		ListView list = open(2);
		FavoriteHouseModel local = new FavoriteHouseModel(list.getContext());

		// Row 0 is 110002; removing it must leave 110001 on top, drop 110002 from the device and
		// bring the server total to 1.
		deleteFirstRow(list, local::getCount);
		assertEquals("110001", ((Property) row(list, 0)).getId());
		assertFalse(local.isFavoriteHouse("110002"));
		assertEquals(1, call("favorite.getList").getIntValue("total"));

		clearAll(list, R.id.favorite_btn_edit, R.id.favorite_main, local::getCount);
		assertEquals(0, call("favorite.getList").getIntValue("total"));
	}
}
