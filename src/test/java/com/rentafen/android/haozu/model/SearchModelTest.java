/*
 * Tests the main SearchModel on two points shared with the filter view models. A metro entry
 * without a station id searches the line, and one with a station id searches the station. A
 * community search sends the comm id and the price passed to searchByCommunity to the
 * RecordingServer.
 */
package com.rentafen.android.haozu.model;

import static org.junit.Assert.assertEquals;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.model.entity.CustomSearchData;

import org.junit.Test;

public class SearchModelTest extends JobTestBase {

	@Test
	public void metroLineEntrySearchesTheLineAndStationEntryTheStation() {
		SearchModel model = ModelManager.getSearchModel();
		// A line id of 1102 with no station id gives type 1, a line search.
		model.setCustomSearchData(new CustomSearchData("metro", "2号线", "31.22", "121.50", "11", "", "1102", ""));
		assertEquals(1, model.getSearchInListType());
		assertEquals("1102", model.getMetroId());

		// Adding station id 11005 turns the same line into a station search, type 2.
		model.setCustomSearchData(new CustomSearchData("metro", "陆家嘴", "31.24", "121.50", "11", "", "1102", "11005"));
		assertEquals(2, model.getSearchInListType());
		assertEquals("11005", model.getMetroStationId());
	}

	@Test
	public void communitySearchSendsThePricePicked() throws Exception {
		RecordingServer server = new RecordingServer();
		try {
			SearchModel model = ModelManager.getSearchModel();
			model.setCommId("501");
			// The range passed in, not one set on the model, is what the recorded query must
			// carry.
			model.searchByCommunity("1000", "2000");

			assertEquals("501", server.lastParams.get("comm_id"));
			assertEquals("1000", server.lastParams.get("min_price"));
			assertEquals("2000", server.lastParams.get("max_price"));
		} finally {
			// Stopping the server also clears api.host for the tests that follow.
			server.stop();
		}
	}
}
