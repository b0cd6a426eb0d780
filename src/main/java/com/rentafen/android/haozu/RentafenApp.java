/*
 * Sets up the app-wide objects once per process in onCreate: preferences, the version string, the
 * device and promotion values read from PhoneInfo, the two API clients, the action log and app
 * timing, and lifecycle callbacks that keep ActivityUtil's stack of activity class names in step
 * with created and destroyed screens. Screens share state through the public fields and the
 * refresh flags, which one screen sets and another reads; each flag stays as set until a setter
 * changes it. getInstance returns null until onCreate has run, so it must not be called from code
 * that runs before the application is created.
 */
package com.rentafen.android.haozu;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;

import com.rentafen.android.haozu.activity.MyHostActivity;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.anjukelib.AppTime;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.actionlog.ActiongLogUtil;
import com.rentafen.zufang.api.utils.ApiClient;

import java.util.ArrayList;

/**
 * The application: holds the app-wide singletons, the refresh flags that list and map screens pass
 * to each other, and the activities of the pay path. onCreate starts what no screen starts.
 */
public class RentafenApp extends Application {

	/** The key pair of the app's signed APIs (the same placeholders as the banner call). */
	private static final String API_KEY = "YOUR_API_KEY";
	private static final String API_SECRET = "YOUR_API_SECRET";

	/**
	 * Assigned at the top of onCreate and never cleared, so it is the one application object for
	 * the life of the process.
	 */
	private static RentafenApp instance;

	public SharedPreferencesUtil sharedPreferencesUtil;
	/**
	 * The installed versionName, or "" when it can't be read; setVersion can replace it
	 * afterwards.
	 */
	public String ver;
	public String device;
	public String promotion;
	public boolean isEnForce = false;

	private boolean searchListNeedRefresh, searchMapNeedRefresh;
	private boolean nearbyListNeedRefresh, nearbyMapNeedRefresh;
	private boolean myBrowseNeedRefresh, myCallHistoryNeedRefresh;
	private boolean isMapMode;
	/**
	 * Holds the screens themselves, not their names; each one leaves the list when it is
	 * destroyed, through the callback below, or when finishPayPathActivity clears it.
	 */
	private final ArrayList<Activity> payPathActivities = new ArrayList<Activity>();

	public static RentafenApp getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else, so any call to getInstance made while start-up runs already
		// gets this object.
		instance = this;
		sharedPreferencesUtil = new SharedPreferencesUtil();
		setDefaultVersion();

		// PhoneInfo has to be initialized before its DeviceID and AppPM fields are read on the
		// next two lines.
		PhoneInfo.initialize(this, "a-haozu");
		device = PhoneInfo.DeviceID;
		promotion = PhoneInfo.AppPM;

		ApiClient.initRestZufangV1();
		// the host is the default origin; the client reads api.host at each request
		ApiClient.initRestRentafenV5(API_KEY, API_SECRET, "https://api.housing.example", null, false);

		ActiongLogUtil.initialize(this);
		AppTime.init(this);
		AppTime.doTimeTicket = true;
		AppTime.registerScreenActionReceiver(this);

		// Starts the stack empty, so it lists only activities created after this point.
		ActivityUtil.getInstance().getActivityStack().clear();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle b) {
				// Stores the class name only, so the stack keeps no reference to the activity.
				ActivityUtil.getInstance().getActivityStack().add(a.getClass().getName());
			}

			public void onActivityDestroyed(Activity a) {
				ActivityUtil.getInstance().getActivityStack().remove(a.getClass().getName());
				// Drops a destroyed screen so the list never keeps it alive or tries to finish it
				// again.
				payPathActivities.remove(a);
			}

			public void onActivityStarted(Activity a) {
			}

			public void onActivityResumed(Activity a) {
			}

			public void onActivityPaused(Activity a) {
			}

			public void onActivityStopped(Activity a) {
			}

			public void onActivitySaveInstanceState(Activity a, Bundle b) {
			}
		});
	}

	public static int getScreenWidth(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	/** The version the debug switch sets in place of the installed one. */
	public void setVersion(String version) {
		ver = version;
	}

	public void setDefaultVersion() {
		PackageInfo info = getPackageInfo();
		// Falls back to "" when there is no package info or no versionName, so ver is never null
		// after onCreate.
		ver = info != null && info.versionName != null ? info.versionName : "";
	}

	/** When the installed package was last updated, in seconds. */
	public String getLastModifyTime() {
		PackageInfo info = getPackageInfo();
		// lastUpdateTime is in milliseconds; dividing by 1000 gives seconds, e.g. 5000 gives "5".
		// Without package info the answer is "0".
		return info == null ? "0" : String.valueOf(info.lastUpdateTime / 1000);
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public void addPayPathActivity(Activity activity) {
		payPathActivities.add(activity);
	}

	/** Finishes every pay-path screen still open, when the user comes back to the main page. */
	public void finishPayPathActivity() {
		// Loops over a copy and clears the live list first, so removals made by the destroy
		// callback never touch the list being looped over.
		ArrayList<Activity> open = new ArrayList<Activity>(payPathActivities);
		payPathActivities.clear();
		for (Activity a : open) {
			// Screens already closing are skipped rather than finished twice.
			if (!a.isFinishing()) {
				a.finish();
			}
		}
	}

	public void setMyHostNeedRefresh(boolean b) {
		// Unlike the flags below, this one lives in a static field of MyHostActivity, not in this
		// object.
		MyHostActivity.isNeedRefresh = b;
	}

	public boolean isSearchListNeedRefresh() {
		return searchListNeedRefresh;
	}

	public void setSearchListNeedRefresh(boolean b) {
		searchListNeedRefresh = b;
	}

	public boolean isSearchMapNeedRefresh() {
		return searchMapNeedRefresh;
	}

	public void setSearchMapNeedRefresh(boolean b) {
		searchMapNeedRefresh = b;
	}

	public boolean isNearbyListNeedRefresh() {
		return nearbyListNeedRefresh;
	}

	public void setNearbyListNeedRefresh(boolean b) {
		nearbyListNeedRefresh = b;
	}

	public boolean isNearbyMapNeedRefresh() {
		return nearbyMapNeedRefresh;
	}

	public void setNearbyMapNeedRefresh(boolean b) {
		nearbyMapNeedRefresh = b;
	}

	public boolean isMyBrowseNeedRefresh() {
		return myBrowseNeedRefresh;
	}

	public void setMyBrowseNeedRefresh(boolean b) {
		myBrowseNeedRefresh = b;
	}

	public boolean isMyCallHistoryNeedRefresh() {
		return myCallHistoryNeedRefresh;
	}

	public void setMyCallHistoryNeedRefresh(boolean b) {
		myCallHistoryNeedRefresh = b;
	}

	public void setIsMapMode(boolean b) {
		isMapMode = b;
	}
}
