/*
 * Opens MyWheelDialog with a left and a right wheel and checks what the sure button reports
 * through onBack after items are set by text or by index. Setting an item by its text must select
 * it. The second show keeps the earlier selections, which are then changed by index, by a null
 * text and by the text "0".
 */
package com.rentafen.android.haozu.view.wheelview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.view.MyWheelDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The publish form's floor picker: left -3..99 without 0, right 1..99. */
@RunWith(RobolectricTestRunner.class)
public class WheelDialogTest {

	@Test
	public void okReturnsTheItemTextsThatWereSet() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The array holds the left bounds and then the right bounds, -3..99 and 1..99.
		MyWheelDialog dialog = new MyWheelDialog(activity, "层", "总楼层", new int[] { -3, 99, 1, 99 }, true);
		final String[] result = new String[2];
		dialog.setOkBtnLintener(new MyWheelDialog.onOkBtnLintener() {
			@Override
			public void onBack(String left, String right) {
				result[0] = left;
				result[1] = right;
			}
		});
		dialog.show();

		// Items are chosen by their text, "-1" on the left wheel and "12" on the right.
		dialog.setLeftCurrentItem("-1");
		dialog.setRightCurrentItem("12");
		dialog.findViewById(R.id.buttonsure).performClick();
		assertEquals("-1", result[0]);
		assertEquals("12", result[1]);

		// No floor 0: the item after -1 is 1. An unknown or missing value keeps the selection.
		dialog.show();
		dialog.setLeftCurrentItem(4);
		// The cast selects the String overload; with null the right wheel keeps 12, as the final
		// check shows.
		dialog.setRightCurrentItem((String) null);
		dialog.setLeftCurrentItem("0");
		dialog.findViewById(R.id.buttonsure).performClick();
		assertEquals("1", result[0]);
		assertEquals("12", result[1]);
	}
}
