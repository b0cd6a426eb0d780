package com.rentafen.android.haozu.util;

import java.util.ArrayList;

public class StringUtil {

	/** Splits s at each occurrence of the literal separator (not a regular expression). */
	public static String[] string2Array(String s, String separator) {
		ArrayList<String> parts = new ArrayList<String>();
		int start = 0;
		int at;
		while (separator.length() > 0 && (at = s.indexOf(separator, start)) >= 0) {
			parts.add(s.substring(start, at));
			start = at + separator.length();
		}
		parts.add(s.substring(start));
		return parts.toArray(new String[parts.size()]);
	}
}
