package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.MyModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.HistoryData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.Callable;

public class MyCallHistoryActivityTest extends UserScreensTestBase {

	private static ListView open(String... called) throws Exception {
		for (String id : called) {
			ModelManager.getMyModel().saveBrokerHistory(id, detailJson(id));
		}
		MyCallHistoryActivity screen = Robolectric.buildActivity(MyCallHistoryActivity.class).setup().get();
		final ListView list = (ListView) screen.findViewById(R.id.history_broker_list);
		final int rows = called.length;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return rows(list) == rows;
			}
		});
		return list;
	}

	@Test
	public void newestFirstAndATapOpensTheCalledListing() throws Exception {
		ListView list = open("110001", "110002");
		assertEquals("110002", ((HistoryData) row(list, 0)).getProId());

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

		longPressRow(list, 0);
		confirm();
		assertEquals(1, rows(list));
		assertEquals(1, calls.getBrokerHistoryCount());
		assertTrue(calls.isBrokerHistoryExist("110001"));

		list.getRootView().findViewById(R.id.broker_edit_button).performClick();
		confirm();
		assertEquals(0, rows(list));
		assertEquals(0, calls.getBrokerHistoryCount());
		assertEquals(R.drawable.a_h_s1,
				shadowOf(list.getRootView().findViewById(R.id.history_main).getBackground()).getCreatedFromResId());
	}

	@Test
	public void aRecordGoneFromStorageOpensNothingAndTheListStaysUsable() throws Exception {
		ListView list = open("110001", "110002");
		ModelManager.getMyModel().deleteBrokerHistoryList(new ArrayList<String>(Arrays.asList("110002")));

		tapRow(list, 0);
		assertNull(nextStarted());
		assertTrue(list.isEnabled());
	}
}
