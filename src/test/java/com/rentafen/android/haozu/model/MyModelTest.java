/*
 * Tests the browse history and the call history that MyModel keeps in its database. The browse
 * history is capped at fifty rows. A listing saved again moves to the top and keeps its stored
 * detail JSON. Deleting the call history leaves the browse history alone. The detail helper builds
 * the minimal property JSON that the stored rows are read back from.
 */
package com.rentafen.android.haozu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.model.entity.HistoryData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;

public class MyModelTest extends JobTestBase {

	private static String detail(String id) {
		return "{\"property\":{\"id\":\"" + id + "\",\"type\":1,\"title\":\"房源" + id + "\"}}";
	}

	/** The browse history screen shows the rows newest first. */
	private static ArrayList<HistoryData> shownHistory() {
		// Rows come from the database oldest first, so reversing the list puts the newest at index
		// 0.
		ArrayList<HistoryData> list = ModelManager.getMyModel().getHouseHistoryRecordFromDB();
		Collections.reverse(list);
		return list;
	}

	@Test
	public void browseHistoryKeepsTheFiftyNewestAndMovesAReviewedListingToTheTop() {
		MyModel model = ModelManager.getMyModel();
		// Fifty-one saves, p0 to p50, are one more than the cap, so the oldest, p0, must be
		// dropped.
		for (int i = 0; i <= 50; i++) {
			model.saveHouseHistory("p" + i, detail("p" + i));
		}
		assertEquals(50, model.getHouseHistoryCount());
		assertFalse(model.isHouseHistoryExist("p0"));
		assertEquals("p50", shownHistory().get(0).getProId());

		// Saving p10 again moves it to the top without pushing the count past fifty, and its title
		// is read from the stored JSON.
		model.saveHouseHistory("p10", detail("p10"));
		ArrayList<HistoryData> shown = shownHistory();
		assertEquals(50, shown.size());
		assertEquals("p10", shown.get(0).getProId());
		assertEquals("房源p10", shown.get(0).getHistoryRecordData().getTitle());
		assertEquals(detail("p10"), model.getHouseHistoryDetailJson("p10"));
	}

	@Test
	public void callHistoryIsKeptApartFromBrowseHistory() {
		MyModel model = ModelManager.getMyModel();
		model.saveHouseHistory("p1", detail("p1"));
		model.saveBrokerHistory("p1", detail("p1"));
		model.saveBrokerHistory("p2", detail("p2"));

		// Deleting the whole call list must not touch p1's browse row, even though p1 is also in
		// the call history.
		model.deleteCallHistoryList(model.getBrokerHistoryRecordFromDB());
		assertEquals(0, model.getBrokerHistoryCount());
		assertEquals(1, model.getHouseHistoryCount());
	}
}
