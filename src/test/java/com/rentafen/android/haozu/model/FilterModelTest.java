/*
 * Checks the search filter model against the shipped city and filter data. It covers lookups of a
 * city by id and by name, and the price, room, fitment, source and rent-type lists, each of which
 * begins with one no-limit row. It also checks that loading a new city's information resets the
 * search conditions, and that the geo helper assigns a point to a city. Every model is taken from
 * ModelManager, on top of the setup that JobTestBase provides.
 */
package com.rentafen.android.haozu.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.entity.FilterInfo;

import org.junit.Test;

public class FilterModelTest extends JobTestBase {

	@Test
	public void citiesAreFoundByIdAndByName() {
		FilterModel model = ModelManager.getSearchFilterModel();
		assertEquals(2, model.getCityListInfo().size());
		assertEquals("北京", model.getCityById("14").getName());
		assertEquals("上海", model.getCityNameById("11"));
		// An unknown id gives an empty name from getCityNameById, while getCityById gives null for
		// the same id.
		assertEquals("", model.getCityNameById("99"));
		assertNull(model.getCityById("99"));
		assertEquals("14", model.getCityIdByName("北京"));
		assertEquals("", model.getCityIdByName("广州"));
	}

	@Test
	public void eachFilterStartsWithOneNoLimitRow() {
		FilterModel model = ModelManager.getSearchFilterModel();
		// The load is called twice so that the second result can show the lists are not doubled: a
		// repeated load must still give seven price rows with a single no-limit row.
		model.getFilterInfo("11");
		FilterInfo filter = model.getFilterInfo("11");

		assertEquals(7, filter.getPrice().size());
		// Row 0 is the no-limit price, with both bounds "0"; the real ranges start at row 1, which
		// runs from 0 to 1000.
		assertEquals("0", filter.getPrice().get(0).getLower());
		assertEquals("0", filter.getPrice().get(0).getUpper());
		assertEquals("0", filter.getPrice().get(1).getLower());
		assertEquals("1000", filter.getPrice().get(1).getUpper());
		assertEquals("不限", filter.getRoomnum().get(0).getName());
		assertEquals("0", filter.getRoomnum().get(0).getNum());
		assertEquals("不限", filter.getFitment().get(0).getName());
		assertEquals("不限", filter.getFrom().get(0).getName());
		assertEquals("不限", filter.getRenttype().get(0).getName());
		// A city with no filter data still gets the single no-limit price row.
		assertEquals(1, model.getFilterInfo("99").getPrice().size());
	}

	@Test
	public void newCityResetsTheSearchFilters() {
		SearchModel search = ModelManager.getSearchModel();
		search.setPrice("1000", "2000");
		search.setRoomnum("3");
		search.setFitment("2");
		// Loading another city's information brings the price, room and fitment set above back to
		// "0".
		ModelManager.getSearchFilterModel().getNewCityInformations("14");

		assertEquals("0", search.getMin_price());
		assertEquals("0", search.getRoomnum());
		assertEquals("0", search.getFitment());
		assertEquals("不限", ModelManager.getSearchFilterModel().getFilterInfo("14").getRoomnum().get(0).getName());
	}

	@Test
	public void aPointBelongsToTheCityWithTheNearestCentre() {
		GeoPointHelper helper = GeoPointHelper.getInstance(RentafenApp.getInstance());
		helper.initGeoPointCoordinate(RentafenApp.getInstance());
		// The point 39.99, 116.47 must resolve to city 14 (北京) and 31.0, 121.2 to city 11 (上海),
		// each by the nearest city centre.
		assertEquals("14", helper.getCityIdByPoint(39.99, 116.47));
		assertEquals("11", helper.getCityIdByPoint(31.0, 121.2));
	}
}
