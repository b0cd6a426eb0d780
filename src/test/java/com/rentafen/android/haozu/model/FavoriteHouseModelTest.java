/*
 * Exercises the favourites model: toggling a listing with the star, loading favourites stored in
 * user_data.db, paging and capping them, and writing them back. Rows go straight into
 * favorite_list with time values rising by one per row, so the tests can predict the order the
 * model loads them in.
 */
package com.rentafen.android.haozu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.util.DbUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.Executor;

public class FavoriteHouseModelTest extends JobTestBase {

	private static String json(String id) {
		return "{\"id\":\"" + id + "\",\"type\":1,\"title\":\"房源" + id + "\"}";
	}

	@Test
	public void starTogglesTheListingInTheFavourites() {
		// AsyncTasks run on the calling thread, so the toggle's background work is done before the
		// main looper is idled.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ImageButton star = new ImageButton(activity);
		activity.setContentView(star);
		PopupWindow added = new PopupWindow(new TextView(activity), 100, 100);
		PopupWindow removed = new PopupWindow(new TextView(activity), 100, 100);
		FavoriteHouseModel model = new FavoriteHouseModel(activity);
		Property property = JSON.parseObject(json("p1"), Property.class);

		// The first call adds the listing and the second, with the same arguments, removes it. The
		// two popups are handed in for the added and removed notices.
		model.favoriteHouse(activity, property, json("p1"), star, added, removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(model.isFavoriteHouse("p1"));
		assertEquals(1, model.getCount());

		model.favoriteHouse(activity, property, json("p1"), star, added, removed);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(model.isFavoriteHouse("p1"));
		assertEquals(0, model.getCount());
	}

	private static void storeFavourites(int count) {
		for (int i = 0; i < count; i++) {
			ContentValues row = new ContentValues();
			row.put("propId", "p" + i);
			row.put("json", json("p" + i));
			// Times rise with i, so of 52 rows p51 carries the latest time and p0 the earliest.
			row.put("time", String.valueOf(1700000000000L + i));
			DbUtil.getWritableDatabase("user_data.db").insert("favorite_list", null, row);
		}
	}

	private static String ids(List<Property> list) {
		StringBuilder ids = new StringBuilder();
		for (Property p : list) {
			ids.append(p.getId()).append(',');
		}
		return ids.toString();
	}

	@Test
	public void favouritesShowNewestFirstAndAtMostFifty() {
		// Of 52 rows only 50 load, newest first. Page 1 starts at p51, and row 10 of page 5, the
		// 50th overall, is p2, so p1 and p0 are left out.
		storeFavourites(52);
		FavoriteHouseModel model = new FavoriteHouseModel(RentafenApp.getInstance());
		model.loadFavoriteData(false);

		assertEquals(50, model.getCount());
		assertEquals(50, model.getFavoriteCount());
		assertEquals("p51", model.getFavoriteList(1, 10).get(0).getId());
		assertEquals("p2", model.getFavoriteList(5, 10).get(9).getId());

		// Removing the first row of page 1 takes out p51 only; p50 stays a favourite.
		model.removeFavoriteHouse(model.getFavoriteList(1, 10).get(0));
		assertFalse(model.isFavoriteHouse("p51"));
		assertTrue(model.isFavoriteHouse("p50"));
	}

	@Test
	public void favouritesStoredAgainAfterASyncKeepTheirOrder() {
		storeFavourites(10);
		FavoriteHouseModel model = new FavoriteHouseModel(RentafenApp.getInstance());
		model.loadFavoriteData(false);
		String before = ids(model.getFavoriteList(1, 50));

		// After this round trip through the database, the ids joined with commas must come back in
		// the same order as before.
		model.deleteFavoriteHouse(null);
		model.saveDataToDB();
		model.loadFavoriteFromDB();
		assertEquals(before, ids(model.getFavoriteList(1, 50)));
	}
}
