/*
 * Tests the per-screen filter view models that ModelManager hands out by key. Conditions survive
 * setting the same city again and fall back to defaults for a new city. Saved conditions return
 * after restartModels only under the key they were saved with. History entries set the city, the
 * coordinates and the search type. A community search on the map sends its price range to the
 * RecordingServer that stands in for the backend.
 */
package com.rentafen.android.haozu.model;

import static org.junit.Assert.assertEquals;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.model.entity.CustomSearchData;

import org.junit.Test;

public class FilterViewModelTest extends JobTestBase {

	/**
	 * Key of the area screen's model; the Map and AutoComplete keys used below give separate
	 * models with their own conditions.
	 */
	private static final String AREA = "SearchConditionModel.area";

	@Test
	public void conditionsStayForTheSameCityAndAreClearedForAnother() {
		FilterViewModel model = ModelManager.getFilterViewModel(AREA);
		model.setCityId("11");
		model.setPrice("1000", "2000");
		model.setRoomnum("2");

		// Setting the city the model already has must leave the price and room conditions as they
		// are.
		model.setCityId("11");
		assertEquals("1000", model.getMin_price());
		assertEquals("2", model.getRoomnum());

		model.setCityId("14");
		assertEquals("14", model.getCityId());
		assertEquals("0", model.getMin_price());
		assertEquals("0", model.getRoomnum());
		// Unlike price and rooms, the distance returns to "1", not "0", after a change of city.
		assertEquals("1", model.getDistance());
	}

	@Test
	public void savedConditionsComeBackAfterARestartUnderTheirOwnKey() throws Exception {
		FilterViewModel model = ModelManager.getFilterViewModel(AREA);
		model.setCityId("14");
		model.setPrice("3000", "5000");
		// Only this key's model is written, so the Map model read after the restart still shows
		// its default price of "0".
		model.save2SharedPreferences();

		restartModels();
		FilterViewModel restored = ModelManager.getFilterViewModel(AREA);
		assertEquals("14", restored.getCityId());
		assertEquals("3000", restored.getMin_price());
		assertEquals("5000", restored.getMax_price());
		assertEquals("0", ModelManager.getFilterViewModel("SearchConditionModel.Map").getMin_price());
	}

	@Test
	public void historyEntryOfAnotherCityKeepsItsCoordinates() {
		FilterViewModel model = ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete");
		model.setCityId("11");
		// The entry's city id 14 replaces the 11 set just before, its lat/lng come through
		// unchanged, and a "communities" entry gives search type 4 with its comm id.
		model.setCustomSearchData(new CustomSearchData("communities", "望京", "39.99", "116.47", "14", "501", "", ""));

		assertEquals("14", model.getCityId());
		assertEquals("39.99", model.getLat());
		assertEquals("116.47", model.getLng());
		assertEquals(4, model.getSearchInListType());
		assertEquals("501", model.getCommId());
	}

	@Test
	public void metroLineEntrySearchesTheLineAndStationEntryTheStation() {
		FilterViewModel model = ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete");
		// A metro entry with a line id and an empty station id is a line search, type 1.
		model.setCustomSearchData(new CustomSearchData("metro", "1号线", "31.21", "121.45", "11", "", "1101", ""));
		assertEquals(1, model.getSearchInListType());
		assertEquals("1101", model.getMetroId());

		// The same line id with station id 11001 makes it a station search, type 2.
		model.setCustomSearchData(new CustomSearchData("metro", "人民广场", "31.23", "121.47", "11", "", "1101", "11001"));
		assertEquals(2, model.getSearchInListType());
		assertEquals("11001", model.getMetroStationId());
	}

	@Test
	public void communitySearchOnTheMapSendsThePricePicked() throws Exception {
		// Started before the search because its constructor sets the api.host property that the
		// request is expected to go to.
		RecordingServer server = new RecordingServer();
		try {
			FilterViewModel model = ModelManager.getFilterViewModel("SearchConditionModel.Map");
			model.setCommId("501");
			// The range passed in here, not one set on the model, is what the recorded query must
			// carry.
			model.searchByCommunity("2000", "3000");

			assertEquals("501", server.lastParams.get("comm_id"));
			assertEquals("2000", server.lastParams.get("min_price"));
			assertEquals("3000", server.lastParams.get("max_price"));
		} finally {
			// Stopping also clears api.host, so later tests do not keep the address of a closed
			// server.
			server.stop();
		}
	}
}
