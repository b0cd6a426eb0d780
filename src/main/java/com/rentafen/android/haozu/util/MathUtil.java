/*
 * Converts dp to pixels with the screen density, rounded to nearest: 10 dp at density 1.5 gives
 * 15.5, truncated to 15.
 */
package com.rentafen.android.haozu.util;

import android.util.DisplayMetrics;
import android.view.WindowManager;

public class MathUtil {

	public static int dipToPx(WindowManager wm, int dp) {
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		return (int) (dp * dm.density + 0.5f);
	}
}
