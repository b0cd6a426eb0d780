package com.rentafen.android.haozu.util;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts screens with String extras, and keeps the class names of the live activities in the order
 * they were created (RentafenApp adds and removes them).
 */
public class ActivityUtil {

	private static ActivityUtil instance;
	private final List<String> activityStack = new ArrayList<String>();

	public static synchronized ActivityUtil getInstance() {
		if (instance == null) {
			instance = new ActivityUtil();
		}
		return instance;
	}

	public List<String> getActivityStack() {
		return activityStack;
	}

	public void startActivity(Activity from, Class<?> to, int flags) {
		startActivity(from, to, null, null, flags);
	}

	public void startActivity(Activity from, Class<?> to, String[] keys, String[] values) {
		startActivity(from, to, keys, values, 0);
	}

	public void startActivity(Activity from, Class<?> to, String[] keys, String[] values, int flags) {
		Intent intent = new Intent(from, to);
		if (keys != null && values != null) {
			for (int i = 0; i < keys.length && i < values.length; i++) {
				intent.putExtra(keys[i], values[i]);
			}
		}
		if (flags != 0) {
			intent.addFlags(flags);
		}
		from.startActivity(intent);
	}
}
