package com.rentafen.android.haozu.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeConversion {

	/** The local day of a time in ms (given as text) as yyyyMMdd, e.g. 20240305; 0 if unreadable. */
	public static int getDateInt(String millis) {
		try {
			return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(Long.parseLong(millis.trim()))));
		} catch (Exception e) {
			return 0;
		}
	}
}
