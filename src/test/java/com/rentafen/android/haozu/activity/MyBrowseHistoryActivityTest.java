/*
 * Checks the browsed-listings screen against the history that the shared model stores. Each test
 * seeds the history through that model, opens the screen and waits for the rows, then drives taps
 * and long presses and reads the model back. Rows show newest first, while the stored record list
 * ends with the newest, so newestStored reads the last element to learn which listing a tap moved
 * up.
 */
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
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class MyBrowseHistoryActivityTest extends UserScreensTestBase {

	/**
	 * Saves each id in argument order, so the last id is the newest and becomes row 0; the wait
	 * keeps assertions from running before the list has filled.
	 */
	private static ListView open(String... browsed) {
		for (String id : browsed) {
			ModelManager.getMyModel().saveHouseHistory(id, detailJson(id));
		}
		MyBrowseHistoryActivity screen = show(MyBrowseHistoryActivity.class, null);
		final ListView list = (ListView) screen.findViewById(R.id.history_house_list);
		final int rows = browsed.length;
		waitFor(rows + " rows", () -> rows(list).size() == rows);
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

		// Row 2 of three is the oldest, 110001. The tap opens its detail with the stored JSON, and
		// the listing must then become the newest record.
		tapRow(list, 2);
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("230000", detail.getStringExtra("bp"));
		assertEquals(MyBrowseHistoryActivity.class.getName(), detail.getStringExtra("fromActivity"));
		assertEquals(detailJson("110001"), detail.getStringExtra("detailJson"));
		waitFor("the listing moved up", () -> "110001".equals(newestStored()));
	}

	@Test
	public void longPressDeletesOneAndTheClearButtonAll() throws Exception {
		ListView list = open("110001", "110002");
		MyModel history = ModelManager.getMyModel();

		// Row 0 is 110002, the later of the two, so the older 110001 must survive the single
		// delete.
		deleteFirstRow(list, history::getHouseHistoryCount);
		assertTrue(history.isHouseHistoryExist("110001"));
		clearAll(list, R.id.clear_button, R.id.house_history_main, history::getHouseHistoryCount);
	}

	@Test
	public void aRecordGoneFromStorageIsOfferedForDeletionAndTheListStaysUsable() throws Exception {
		final ListView list = open("110001", "110002");
		// Removes 110002 from storage while the list still shows it as row 0, so the tap below
		// meets a row with no stored record.
		ModelManager.getMyModel().deleteHouseHistoryList(new ArrayList<String>(Arrays.asList("110002")));

		tapRow(list, 0);
		AlertDialog offer = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(list.getContext().getString(R.string.is_delete_house_resources), shadowOf(offer).getMessage().toString());
		// Confirming the offered deletion must take the stale row out, leaving one row and an
		// enabled list.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the row deleted", () -> rows(list).size() == 1);
		assertTrue(list.isEnabled());
	}
}
