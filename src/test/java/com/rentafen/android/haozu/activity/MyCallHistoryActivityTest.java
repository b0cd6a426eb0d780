/*
 * Checks the called-listings screen against the broker history in the shared model, in the same
 * way as the browse-history test: seed through the model, open, wait for the rows, then tap or
 * long-press and read the model back. Unlike the browse screen, tapping a row whose record is gone
 * starts nothing and offers no dialog.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.MyModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.HistoryData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class MyCallHistoryActivityTest extends UserScreensTestBase {

	/**
	 * Saves in argument order, so the last id becomes row 0.
	 */
	private static ListView open(String... called) {
		for (String id : called) {
			ModelManager.getMyModel().saveBrokerHistory(id, detailJson(id));
		}
		MyCallHistoryActivity screen = show(MyCallHistoryActivity.class, null);
		final ListView list = (ListView) screen.findViewById(R.id.history_broker_list);
		final int rows = called.length;
		waitFor(rows + " rows", () -> rows(list).size() == rows);
		return list;
	}

	@Test
	public void newestFirstAndATapOpensTheCalledListing() throws Exception {
		ListView list = open("110001", "110002");
		assertEquals("110002", ((HistoryData) row(list, 0)).getProId());

		// Row 1 of two is the older 110001; its stored detail JSON must arrive unchanged in the
		// started intent.
		tapRow(list, 1);
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("240000", detail.getStringExtra("bp"));
		assertEquals(detailJson("110001"), detail.getStringExtra("detailJson"));
	}

	@Test
	public void longPressDeletesOneAndTheClearButtonAll() throws Exception {
		ListView list = open("110001", "110002");
		MyModel calls = ModelManager.getMyModel();

		// Deleting row 0 removes 110002, so 110001 must remain stored.
		deleteFirstRow(list, calls::getBrokerHistoryCount);
		assertTrue(calls.isBrokerHistoryExist("110001"));
		clearAll(list, R.id.broker_edit_button, R.id.history_main, calls::getBrokerHistoryCount);
	}

	@Test
	public void aRecordGoneFromStorageOpensNothingAndTheListStaysUsable() throws Exception {
		ListView list = open("110001", "110002");
		// Removes the record behind row 0 while the list still shows it.
		ModelManager.getMyModel().deleteBrokerHistoryList(new ArrayList<String>(Arrays.asList("110002")));

		tapRow(list, 0);
		assertNothingStarted();
		assertTrue(list.isEnabled());
	}
}
