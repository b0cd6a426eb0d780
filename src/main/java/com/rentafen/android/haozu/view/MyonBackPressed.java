/*
 * A RelativeLayout that takes the back key before the input method sees it and calls onBackPressed
 * on the Activity registered through the static setter. As a result, back reaches that Activity
 * even while the soft keyboard is open.
 */
package com.rentafen.android.haozu.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

public class MyonBackPressed extends RelativeLayout {
	/**
	 * Shared by every instance until another call replaces it; null turns the interception off.
	 */
	static private Activity myActivity;

	public MyonBackPressed(Context context) {
		super(context);
	}

	public MyonBackPressed(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyonBackPressed(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static void setCancelEditActivity(Activity activity) {

		myActivity = activity;

	}

	@Override
	public boolean dispatchKeyEventPreIme(KeyEvent event) {
		if (myActivity != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			KeyEvent.DispatcherState state = getKeyDispatcherState();
			if (state != null) {
				// The first down press is tracked and consumed; only a matching release that was
				// not cancelled triggers onBackPressed.
				if (event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0) {
					state.startTracking(event, this);
					return true;
				} else if (event.getAction() == KeyEvent.ACTION_UP
						&& !event.isCanceled() && state.isTracking(event)) {
					myActivity.onBackPressed();
					return true;
				}
			}
		}
		return super.dispatchKeyEventPreIme(event);
	}
}
