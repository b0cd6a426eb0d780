package com.rentafen.android.haozu.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {

	/** The format in which the dial screen stores "call_broker_datetime". */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/** Parses a date-time in DATE_TIME_FORMAT; null for null or unreadable text. */
	public static Calendar string2Cal(String text) {
		if (text == null || text.length() == 0) {
			return null;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(DATE_TIME_FORMAT);
			format.setLenient(false);
			Calendar cal = Calendar.getInstance();
			cal.setTime(format.parse(text));
			return cal;
		} catch (Exception e) {
			return null;
		}
	}
}
