/*
 * Exercises the reuse of one MyDialog: it is shown, edited after show(), dismissed with cancel,
 * then shown again as an OK-only notice. The checks look up the dialog's own views by the ids
 * message, dialog_button_ok and dialog_button_cancel.
 */
package com.rentafen.android.haozu.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyDialogTest {

	/** The screens reuse one dialog and set its texts and buttons after show(). */
	@Test
	public void settersAfterShowUpdateTheReusedDialog() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final MyDialog dialog = new MyDialog(activity, "软件更新", "暂无更新！");
		final boolean[] okClicked = { false };

		dialog.show();
		dialog.setMessage("发现新版本2.0");
		dialog.setOkBtnOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				okClicked[0] = true;
			}
		});
		dialog.showDefaultCancelBtn();
		assertEquals("发现新版本2.0", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_button_cancel).getVisibility());
		// The OK click only has to reach the custom listener; dismissal is checked after the
		// cancel click.
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertTrue(okClicked[0]);
		dialog.findViewById(R.id.dialog_button_cancel).performClick();
		assertFalse(dialog.isShowing());

		// Shown again for a plain notice: OK alone, and it only dismisses.
		okClicked[0] = false;
		dialog.show();
		// showDefaultOkBtn replaces the earlier listener: the click below leaves okClicked false
		// and dismisses the dialog, and the cancel button is GONE.
		dialog.showDefaultOkBtn();
		assertEquals(View.GONE, dialog.findViewById(R.id.dialog_button_cancel).getVisibility());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertFalse(okClicked[0]);
		assertFalse(dialog.isShowing());
	}
}
