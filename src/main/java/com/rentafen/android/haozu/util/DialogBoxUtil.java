package com.rentafen.android.haozu.util;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import com.rentafen.android.haozu.RentafenApp;

/**
 * Short notices on the app context. Every call posts to the main looper, so workers may call it.
 * One notice shows at a time; a new one replaces the old.
 */
public class DialogBoxUtil {

	private static final Handler handler = new Handler(Looper.getMainLooper());
	private static Toast current;
	private static final Runnable hide = new Runnable() {
		public void run() {
			if (current != null) {
				current.cancel();
				current = null;
			}
		}
	};

	public static void showDialog(String msg) {
		show(msg, Toast.LENGTH_SHORT, false, 0);
	}

	/** Shows the message for millis ms (0: the short default). */
	public static void showDialogInTime(String msg, int millis) {
		show(msg, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, false, millis);
	}

	/** Shows the message at the right edge; Integer.MAX_VALUE keeps it until hideDialog. */
	public static void showToastDialogInRight(String msg, int millis) {
		show(msg, millis > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT, true, millis);
	}

	public static void hideDialog() {
		handler.removeCallbacks(hide);
		handler.post(hide);
	}

	private static void show(final String msg, final int length, final boolean right, final int millis) {
		handler.post(new Runnable() {
			public void run() {
				handler.removeCallbacks(hide);
				hide.run();
				current = Toast.makeText(RentafenApp.getInstance(), msg, length);
				if (right) {
					current.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL, 0, 0);
				}
				current.show();
				if (millis > 0 && millis != Integer.MAX_VALUE) {
					handler.postDelayed(hide, millis);
				}
			}
		});
	}
}
