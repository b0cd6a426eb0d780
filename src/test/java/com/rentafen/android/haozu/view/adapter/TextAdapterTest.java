/*
 * Checks how TextAdapter rewrites labels and handles taps, on row views it builds into a shared
 * FrameLayout parent. A label containing 不限 shows as just 不限 unless setNeedchangeNoLimit(false)
 * turns this off. A tap on a row view must update the selected position before the
 * OnItemClickListener runs, and the selection reads -1 once the backing list is emptied.
 */
package com.rentafen.android.haozu.view.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TextAdapterTest {

	/**
	 * JUnit makes a new instance for each test method, so these initializers give every test a
	 * fresh activity and parent.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
	private final FrameLayout parent = new FrameLayout(activity);

	@Test
	public void labelsWithNoLimitShowAsNoLimitUnlessSwitchedOff() {
		ArrayList<String> items = new ArrayList<String>(Arrays.asList("租金不限", "1000-2000元"));
		TextAdapter adapter = new TextAdapter(activity, items, R.color.white, R.drawable.choose_plate_item_selector);
		// "租金不限" becomes "不限", while "1000-2000元" passes through unchanged.
		assertEquals("不限", ((TextView) adapter.getView(0, null, parent)).getText().toString());
		assertEquals("1000-2000元", ((TextView) adapter.getView(1, null, parent)).getText().toString());

		adapter.setNeedchangeNoLimit(false);
		assertEquals("租金不限", ((TextView) adapter.getView(0, null, parent)).getText().toString());
	}

	/** A tap selects the row before the listener runs, as ViewRegion reads the selection in it. */
	@Test
	public void aTapSelectsTheRowBeforeTellingTheListener() {
		ArrayList<String> items = new ArrayList<String>(Arrays.asList("不限", "浦东", "徐汇"));
		final TextAdapter adapter = new TextAdapter(activity, items, R.color.white, R.drawable.choose_plate_item_selector);
		// The NoNotify setter presets row 0 without calling the listener, so seen stays at {-1,
		// -1} until the tap.
		adapter.setSelectedPositionNoNotify(0);
		final int[] seen = { -1, -1 };
		adapter.setOnItemClickListener(new TextAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				seen[0] = position;
				// Reading the selection inside the callback is what proves the order; read after
				// the callback, it would pass either way.
				seen[1] = adapter.getSelectedPosition();
			}
		});

		adapter.getView(2, null, parent).performClick();

		assertEquals(2, seen[0]);
		assertEquals(2, seen[1]);
		// Clearing the list that was passed to the constructor must leave no selection, which
		// reads as -1.
		items.clear();
		assertEquals(-1, adapter.getSelectedPosition());
	}
}
