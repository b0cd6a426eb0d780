/*
 * Tests the merge of favourites saved on the device into the account after sign-in. The favourites
 * screen is open on two local entries. The merge service then runs once. The server's list must
 * hold 110002 before 110001, and the open list must reload with the server's data.
 */
package com.rentafen.android.haozu.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.MyFavoriteActivity;
import com.rentafen.android.haozu.activity.UserScreensTestBase;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FavoriteMergeServiceTest extends UserScreensTestBase {

	@Test
	public void afterLoginTheDevicesFavouritesJoinTheAccountAndTheOpenListReloads() throws Exception {
		storeFavourite("110001", "1", 1L);
		storeFavourite("110002", "1", 2L);
		MyFavoriteActivity screen = show(MyFavoriteActivity.class, null);
		final ListView list = (ListView) screen.findViewById(R.id.favorite_listview);
		waitFor("the device's favourites", () -> rows(list).size() == 2);

		signIn();
		// Marks the favourites as changed, then runs the service's onHandleIntent once, on the
		// test thread.
		ModelManager.getUserStatesModel().setUserState("isFavoriteChange", true);
		Robolectric.buildIntentService(FavoriteMergeService.class,
				new Intent(app(), FavoriteMergeService.class)).create().handleIntent();
		JSONArray onServer = call("favorite.getList").getJSONArray("properties");
		// The server lists 110002 ahead of 110001.
		assertEquals("110002", onServer.getJSONObject(0).getString("id"));
		assertEquals("110001", onServer.getJSONObject(1).getString("id"));

		// The title comes from the server's data, which shows the screen reloaded after the merge
		// instead of keeping its own rows.
		waitFor("the reloaded list", () -> rows(list).size() == 2 && "滨江花园一室 房东直租".equals(((Property) row(list, 0)).getTitle()));
	}
}
