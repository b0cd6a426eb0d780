package com.rentafen.android.haozu.util;

/**
 * Label of a rent range in yuan; an upper bound of 0 means no upper bound.
 */
public class PriceTransformer {

	public static String Price(String lower, String upper) {
		int min = toInt(lower);
		int max = toInt(upper);
		if (min <= 0 && max <= 0) {
			return "不限";
		}
		if (max <= 0) {
			return min + "元以上";
		}
		if (min <= 0) {
			return max + "元以下";
		}
		return min + "-" + max + "元";
	}

	private static int toInt(String s) {
		try {
			return (int) Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
