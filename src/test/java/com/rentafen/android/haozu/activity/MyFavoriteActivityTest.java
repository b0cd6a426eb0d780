package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

public class MyFavoriteActivityTest extends UserScreensTestBase {

	private static ListView open(final int rows) throws Exception {
		MyFavoriteActivity screen = Robolectric.buildActivity(MyFavoriteActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.favorite_listview);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == rows;
			}
		});
		return list;
	}

	@Test
	public void loggedOutTheLocalFavouritesShowAndATapOpensTheDetail() throws Exception {
		storeFavourite("110001", "1", 1L);
		storeFavourite("110002", "1", 2L);
		ListView list = open(2);
		assertEquals("110002", ((Property) row(list, 0)).getId());

		tapRow(list, 0);
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("220000", detail.getStringExtra("bp"));
		assertTrue(detail.getStringExtra("detailJson").startsWith("{\"property\":{\"id\":\"110002\""));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ModelManager.getMyModel().isHouseHistoryExist("110002");
			}
		});
	}

	@Test
	public void anOfflineListingSaysSoInsteadOfOpening() throws Exception {
		storeFavourite("110099", "0", 1L);
		ListView list = open(1);
		tapRow(list, 0);
		assertNull(nextStarted());
		assertEquals("房源已下架", ShadowToast.getTextOfLatestToast());
		assertTrue(list.isEnabled());
	}

	@Test
	public void loggedInTheAccountsFavouritesLoadFromTheServer() throws Exception {
		String token = logInAsTester();
		api("favorite.add", "token", token, "id", "110001,140001", "type", "1,1");
		ListView list = open(2);
		assertEquals("140001", ((Property) row(list, 0)).getId());
		assertEquals("国贸建外SOHO一室 精装修", ((Property) row(list, 0)).getTitle());
		assertTrue(new FavoriteHouseModel(list.getContext()).isFavoriteHouse("110001"));
	}

	@Test
	public void longPressDeletesOneAndTheClearButtonAllOnServerAndDevice() throws Exception {
		String token = logInAsTester();
		api("favorite.add", "token", token, "id", "110001,110002", "type", "1,2");
		ListView list = open(2);
		FavoriteHouseModel local = new FavoriteHouseModel(list.getContext());

		longPressRow(list, 0);
		confirm();
		assertEquals(1, rows(list));
		assertEquals("110001", ((Property) row(list, 0)).getId());
		assertFalse(local.isFavoriteHouse("110002"));
		assertEquals(1, api("favorite.getList", "token", token).getIntValue("total"));

		list.getRootView().findViewById(R.id.favorite_btn_edit).performClick();
		confirm();
		assertEquals(0, rows(list));
		assertEquals(0, local.getCount());
		assertEquals(0, api("favorite.getList", "token", token).getIntValue("total"));
		assertEquals(R.drawable.a_h_s1,
				shadowOf(list.getRootView().findViewById(R.id.favorite_main).getBackground()).getCreatedFromResId());
	}
}
