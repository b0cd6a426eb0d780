/*
 * Builds ViewRent and ViewFilter against the FilterViewModel registered under one key. It checks
 * what a tap or an OK writes into that model and the label each panel reports, both to its
 * listener and from getShowText. The city id is set before the rent panel is built, because its
 * rows after the no-limit row are the city's price ranges. The more-filter panel keeps radio
 * choices pending until OK and brings back the confirmed ones on hide.
 */
package com.rentafen.android.haozu.view.filterview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;
import android.widget.RadioButton;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.model.entity.Price;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The search hosts' filter panels, created with the host's FilterViewModel key. */
public class FilterPanelsTest extends JobTestBase {

	/**
	 * The panels and the assertions reach the same model only through this string passed to
	 * ModelManager.getFilterViewModel.
	 */
	private static final String KEY = "SearchConditionModel.area";

	/**
	 * A fresh activity for each test method, since JUnit makes a new test instance each time.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void rentTapWritesThePriceRangeAndReportsItsLabel() {
		ModelManager.getFilterViewModel(KEY).setCityId("11");
		ViewRent rent = new ViewRent(activity, KEY);
		final String[] shown = { null };
		rent.setOnSelectListener(new ViewRent.OnSelectListener() {
			@Override
			public void getValue(Price price, String showText) {
				shown[0] = showText;
			}
		});
		ListView list = (ListView) rent.findViewById(R.id.listView);

		// Row 0 is the app's own "不限" row; row 2 is the city's 1000-2000 range.
		list.getAdapter().getView(2, null, list).performClick();

		// Looked up again by key, so the values checked are the ones the panel wrote under the
		// same key.
		FilterViewModel model = ModelManager.getFilterViewModel(KEY);
		assertEquals("1000", model.getMin_price());
		assertEquals("2000", model.getMax_price());
		// The label goes to the listener and also stays as the panel's show text, "1000-2000元" for
		// min 1000 and max 2000.
		assertEquals("1000-2000元", shown[0]);
		assertEquals("1000-2000元", rent.getShowText());
	}

	@Test
	public void moreFilterWritesOnOkAndHideDropsWhatWasNotConfirmed() {
		ViewFilter filter = new ViewFilter(activity, KEY);
		final String[] shown = { null };
		filter.setOnSelectListener(new ViewFilter.OnSelectListener() {
			@Override
			public void getValue(String value) {
				shown[0] = value;
			}
		});

		((RadioButton) filter.findViewById(R.id.from_type2)).setChecked(true);
		((RadioButton) filter.findViewById(R.id.rent_type1)).setChecked(true);
		((RadioButton) filter.findViewById(R.id.room_type2)).setChecked(true);
		// Only the OK click writes the three choices: from 2, renttype 1, roomnum 2. The label
		// lists them in the order room, rent type, from, joined by two spaces.
		filter.findViewById(R.id.ok).performClick();

		FilterViewModel model = ModelManager.getFilterViewModel(KEY);
		assertEquals("2", model.getFrom());
		assertEquals("1", model.getRenttype());
		assertEquals("2", model.getRoomnum());
		assertEquals("二室  整租  个人", shown[0]);

		// A choice left without OK is undone when the panel closes.
		((RadioButton) filter.findViewById(R.id.from_type1)).setChecked(true);
		// hide() turns from_type1 back to the confirmed from_type2 and leaves the label at the
		// last confirmed value.
		filter.hide();
		assertTrue(((RadioButton) filter.findViewById(R.id.from_type2)).isChecked());
		assertEquals("二室  整租  个人", filter.getShowText());
	}
}
