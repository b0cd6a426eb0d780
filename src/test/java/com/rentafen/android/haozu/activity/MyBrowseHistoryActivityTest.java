package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.MyModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.HistoryData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class MyBrowseHistoryActivityTest extends UserScreensTestBase {

	private static ListView open(String... browsed) throws Exception {
		for (String id : browsed) {
			ModelManager.getMyModel().saveHouseHistory(id, detailJson(id));
		}
		MyBrowseHistoryActivity screen = Robolectric.buildActivity(MyBrowseHistoryActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.history_house_list);
		final int rows = browsed.length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == rows;
			}
		});
		return list;
	}

	private static String newestStored() {
		ArrayList<HistoryData> stored = ModelManager.getMyModel().getHouseHistoryRecordFromDB();
		return stored.get(stored.size() - 1).getProId();
	}

	@Test
	public void newestFirstAndATapOpensTheDetailAndMovesTheListingToTheTop() throws Exception {
		ListView list = open("110001", "110002", "110003");
		assertEquals("110003", ((HistoryData) row(list, 0)).getProId());

		tapRow(list, 2);
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("230000", detail.getStringExtra("bp"));
		assertEquals(MyBrowseHistoryActivity.class.getName(), detail.getStringExtra("fromActivity"));
		assertEquals(detailJson("110001"), detail.getStringExtra("detailJson"));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "110001".equals(newestStored());
			}
		});
	}

	@Test
	public void longPressDeletesOneAndTheClearButtonAll() throws Exception {
		ListView list = open("110001", "110002");
		MyModel history = ModelManager.getMyModel();

		longPressRow(list, 0);
		confirm();
		assertEquals(1, rows(list));
		assertEquals(1, history.getHouseHistoryCount());
		assertTrue(history.isHouseHistoryExist("110001"));

		list.getRootView().findViewById(R.id.clear_button).performClick();
		confirm();
		assertEquals(0, rows(list));
		assertEquals(0, history.getHouseHistoryCount());
		assertEquals(R.drawable.a_h_s1,
				shadowOf(list.getRootView().findViewById(R.id.house_history_main).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aRecordGoneFromStorageIsOfferedForDeletionAndTheListStaysUsable() throws Exception {
		final ListView list = open("110001", "110002");
		ModelManager.getMyModel().deleteHouseHistoryList(new ArrayList<String>(Arrays.asList("110002")));

		tapRow(list, 0);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.getContext().getString(R.string.is_delete_house_resources), shadowOf(offer).getMessage().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == 1;
			}
		});
		assertTrue(list.isEnabled());
	}
}
