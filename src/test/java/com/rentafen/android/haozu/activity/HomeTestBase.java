package com.rentafen.android.haozu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The home screens: the main page as the splash opens it, its home tab, and the dialogs they show. */
public abstract class HomeTestBase extends JobTestBase {

	/** The main page as the splash opens it. */
	public static ActivityController<MainPageActivity> startMainPage() {
		Intent intent = new Intent(app(), MainPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		return build(MainPageActivity.class, intent);
	}

	/** The main page's home tab, once its first load is done. */
	public static LookHouseActivity homeTab(ActivityController<MainPageActivity> main) {
		final LookHouseActivity home = (LookHouseActivity) main.get().getLocalActivityManager().getActivity("0");
		waitFor("the first load", () -> home.findViewById(R.id.progressbar).getVisibility() == View.GONE);
		return home;
	}

	/** The showing dialog with this message, waiting for it. */
	public static Dialog dialogSaying(final String message) {
		final Dialog[] found = new Dialog[1];
		waitFor("a dialog saying " + message, () -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				TextView m = (TextView) d.findViewById(R.id.message);
				if (d.isShowing() && m != null && message.equals(m.getText().toString())) {
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
