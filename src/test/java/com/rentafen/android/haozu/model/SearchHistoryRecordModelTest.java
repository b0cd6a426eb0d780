/*
 * Tests the keyword history of the search screen. Entries are kept separately for each city chosen
 * on the SearchModel. They are ordered newest first, a repeat is not added again, and the list is
 * capped at fifty. The history survives restartModels once the city has been saved. The save
 * helper reads the list and then saves the picked entry into it.
 */
package com.rentafen.android.haozu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.model.entity.CustomSearchData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

public class SearchHistoryRecordModelTest extends JobTestBase {

	private static CustomSearchData entry(String text, String cityId) {
		return new CustomSearchData("communities", text, "31.2", "121.4", cityId, "1", "", "");
	}

	/** As the search screen does: read the list, then save the picked entry into it. */
	private static void save(String text, String cityId) {
		SearchHistoryRecordModel model = ModelManager.getSearchHistoryRecordModel();
		model.saveHistroy(model.getHistoryList(), entry(text, cityId));
	}

	@Test
	public void newestEntryComesFirstAndARepeatIsNotAddedAgain() {
		ModelManager.getSearchModel().setCityId("11");
		save("A", "11");
		save("B", "11");
		// Saving A again moves it ahead of B instead of adding a second A.
		save("A", "11");

		// The list is read again before the names are taken from the model, as is also done after
		// the switch of city below.
		ModelManager.getSearchHistoryRecordModel().getHistoryList();
		assertEquals(Arrays.asList("B", "A"), ModelManager.getSearchHistoryRecordModel().getHistory());
	}

	@Test
	public void historyKeepsTheFiftyNewestEntries() {
		ModelManager.getSearchModel().setCityId("11");
		// There are 51 entries, kw0 to kw50. The oldest, kw0, falls out, which leaves kw50 first
		// and kw1 at index 49.
		for (int i = 0; i < 51; i++) {
			save("kw" + i, "11");
		}
		ArrayList<String> names = ModelManager.getSearchHistoryRecordModel().getHistory();
		assertEquals(50, ModelManager.getSearchHistoryRecordModel().getHistoryList().size());
		assertEquals("kw50", names.get(0));
		assertEquals("kw1", names.get(49));
	}

	@Test
	public void eachCityHasItsOwnHistory() {
		ModelManager.getSearchModel().setCityId("11");
		save("陆家嘴", "11");
		ModelManager.getSearchModel().setCityId("14");
		// City 14 starts with an empty history even though city 11 already has one.
		assertTrue(ModelManager.getSearchHistoryRecordModel().getHistoryList().isEmpty());
		save("望京", "14");

		ModelManager.getSearchModel().setCityId("11");
		ModelManager.getSearchHistoryRecordModel().getHistoryList();
		assertEquals(Arrays.asList("陆家嘴"), ModelManager.getSearchHistoryRecordModel().getHistory());
	}

	@Test
	public void historyOfTheCityShowsAfterARestart() throws Exception {
		ModelManager.getSearchModel().setCityId("14");
		// The city is saved first, so the restarted SearchModel comes back on city 14, whose
		// history is then read.
		ModelManager.getSearchModel().save2SharedPreferences();
		save("望京", "14");

		restartModels();
		assertEquals(Arrays.asList("望京"), ModelManager.getSearchHistoryRecordModel().getHistory());
	}
}
