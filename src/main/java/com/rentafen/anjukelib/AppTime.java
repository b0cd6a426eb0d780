/*
 * Accumulates the seconds the screen stays on while this app's process is in the foreground,
 * adding each session to a long stored in shared preferences under useAppTimeName. init must run
 * first, because it stores the context and ActivityManager that getAppStatus and the receiver
 * read. Once registered, the receiver starts a session on screen-on only when getAppStatus returns
 * APPSTAT_ACTIVATED, and on screen-off adds the elapsed time to the stored total. doTimeTicket and
 * useAppStartTime are static state shared between those two branches.
 */
package com.rentafen.anjukelib;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.rentafen.android.library.util.SharedPreferencesHelper;

import java.util.Iterator;
import java.util.List;

public class AppTime {

	public static Context context;

	public static ActivityManager am = null;


	public final static String useAppTimeName = "USER_USE_APP_TIME"; // app使用累积时间；

	public static final int APPSTAT_ACTIVATED = 100;

	public static final int APPSTAT_BACKGROUND = 130;

	public static final int APPSTAT_CLOSED = 400;

	public static void init(Context tcontext) {
		context = tcontext;
		// Sets the start time in seconds but leaves doTimeTicket false, so a screen-off before the
		// first qualifying screen-on records nothing.
		useAppStartTime = System.currentTimeMillis()/1000;
		if (am == null) {
			am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
		}
	}

	/**
	 * 获取当前应用状态
	 *
	 * @return 本应用进程的importance，找不到时为0
	 */
	public static int getAppStatus() {
		// Stays 0 when the process list is null or has no entry named after the package.
		int ret = 0;
		List<ActivityManager.RunningAppProcessInfo> list = am
				.getRunningAppProcesses();
		if (list != null) {
			for (Iterator<ActivityManager.RunningAppProcessInfo> iterator = list
					.iterator(); iterator.hasNext();) {
				ActivityManager.RunningAppProcessInfo temp = iterator.next();

				if (!temp.processName.equals(context.getPackageName())) {
					continue;
				} else {
					ret = temp.importance;
					break;
				}
			}
		}

		return ret;
	}


	public static boolean doTimeTicket = false;

	public static long useAppTime = 0L;

	public static long useAppStartTime = 0L;

	private static final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (doTimeTicket) {
					doTimeTicket = false;
					Log.d("useapp", "stop use app");
					long lastTime = SharedPreferencesHelper.getInstance(
							context).getLong(
									useAppTimeName, 0L);
					// Both times are whole seconds, so a session from 1000 to 1600 with 300
					// already stored writes 900.
					long useTime = System.currentTimeMillis() / 1000 - useAppStartTime;
					SharedPreferencesHelper.getInstance(context).putLong(
							useAppTimeName, useTime + lastTime);
				}
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				if (AppTime.getAppStatus() == AppTime.APPSTAT_ACTIVATED
						&& !doTimeTicket) {
					// The flag stops a second screen-on from resetting the start of a running
					// session.
					doTimeTicket = true;
					Log.d("useapp", "start use app");
					useAppStartTime = System.currentTimeMillis() / 1000;
				}
			}
		}
	};

	public static void registerScreenActionReceiver(Context context) {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		context.registerReceiver(receiver, filter);
	}

	public static void unregisterScreenActionReceiver(Context context) {
		context.unregisterReceiver(receiver);
	}

}
