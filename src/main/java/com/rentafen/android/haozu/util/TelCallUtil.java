package com.rentafen.android.haozu.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;

public class TelCallUtil {

	/**
	 * The longest duration in seconds of the call-log rows that match the selection and, when
	 * phoneNumber is given, that number; -1 when none matches or the log cannot be read.
	 */
	public static int getCallslongestDuration(Context context, String selection, String[] selectionArgs,
			String phoneNumber) {
		int longest = -1;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI,
					new String[] { CallLog.Calls.NUMBER, CallLog.Calls.DURATION }, selection, selectionArgs, null);
			while (cursor != null && cursor.moveToNext()) {
				String number = cursor.getString(0);
				if (phoneNumber != null && phoneNumber.length() > 0 && !samePhone(number, phoneNumber)) {
					continue;
				}
				longest = Math.max(longest, cursor.getInt(1));
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return longest;
	}

	private static boolean samePhone(String a, String b) {
		return a != null && a.replaceAll("[^0-9]", "").endsWith(b.replaceAll("[^0-9]", ""));
	}
}
