package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;

import org.junit.Before;

/** The search screens: each test first picks 上海 on the city screen the way the home page opens it. */
public abstract class SearchJobTestBase extends JobTestBase {

	@Before
	public void chooseShanghai() {
		chooseCity("上海");
	}

	/** Opens the city screen as the home page does (no extras) and taps the named city. */
	static void chooseCity(String name) {
		ListView cities = (ListView) show(SelectCityActivity.class, null).findViewById(R.id.activity_select_city2_lv);
		tapRow(cities, SearchJobTestBase.<String>rows(cities).indexOf(name));
	}

	/** Taps the row of a filter panel's list that shows the text. */
	static void tapText(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.getAdapter().getView(i, null, list).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens a host's filter tab, unless its panel shows already, as the user would. */
	static void openTab(Activity host, int index, View panel) {
		if (!panel.isShown()) {
			((ExpandTabView) host.findViewById(R.id.expandtab_view)).getChildAt(index).performClick();
			idle();
		}
		assertTrue(panel.isShown());
	}

	/** A tap on the first row opens its detail, as the list's caller counts it (bp). */
	static void assertFirstRowOpensDetail(ListView list, String bp) {
		Property first = row(list, 0);
		tapRow(list, 0);
		Intent detail = nextStarted();
		assertEquals(HouseDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(bp, detail.getStringExtra("bp"));
		assertTrue(detail.getStringExtra("detailJson").contains(first.getTitle()));
	}
}
