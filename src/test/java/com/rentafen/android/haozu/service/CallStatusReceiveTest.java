/*
 * Tests the phone-state receiver that runs after the broker of a listing is called from the detail
 * screen. The receiver reads the call log and records an unsent app log (status 0, act 100020) for
 * a valid call. Before each test, a call is dialled from listing 110002. The test then fakes the
 * off-hook and idle states, while an in-memory call-log provider supplies the durations. The
 * receiver's static mIfSending flag, read by reflection, shows when it has finished looking. The
 * call_has_send_valid_log preference, once true, stops any further log.
 */
package com.rentafen.android.haozu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.activity.HouseDetailActivity;
import com.rentafen.android.haozu.activity.HouseDetailActivityTest;
import com.rentafen.android.haozu.util.DateUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.anjukelib.db.dao.AppLogDao;
import com.rentafen.anjukelib.entity.AppLog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallStatusReceiveTest extends JobTestBase {

	/** The phone's call log: rows the test adds, filtered by the query's own selection. */
	public static class CallLogProvider extends ContentProvider {
		/**
		 * An in-memory database created in onCreate, which lives as long as the provider.
		 */
		SQLiteDatabase db;

		public boolean onCreate() {
			// A null path gives an in-memory database, so each test's provider starts with an
			// empty calls table.
			db = SQLiteDatabase.create(null);
			db.execSQL("create table calls (number text, date integer, duration integer)");
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The receiver's own selection, arguments and order are applied by SQLite, so a row
			// comes back only if it matches what the receiver asked for.
			return db.query("calls", projection, selection, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues values) {
			db.insert("calls", null, values);
			return uri;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private CallLogProvider callLog;
	private String phone;

	@Before
	public void dialTheLandlord() throws Exception {
		// Registered under the call-log authority, so queries on CallLog.Calls.CONTENT_URI reach
		// this provider.
		callLog = Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
		HouseDetailActivity detail = HouseDetailActivityTest.open("110002");
		// The number shown on the screen is the one a logged call must match.
		phone = text(detail, R.id.for_pic_broker_tel1);
		detail.findViewById(R.id.calltel).performClick();
		// Confirms the prompt that the call button raises, then takes the started activity off the
		// queue so that it does not show up in later checks.
		confirm();
		nextStarted();
	}

	private void callLasted(String number, int seconds) {
		ContentValues row = new ContentValues();
		row.put(CallLog.Calls.NUMBER, number);
		// The row is dated now, and its duration in seconds is what the log's time field later
		// shows.
		row.put(CallLog.Calls.DATE, System.currentTimeMillis());
		row.put(CallLog.Calls.DURATION, seconds);
		callLog.insert(CallLog.Calls.CONTENT_URI, row);
	}

	/** The call goes off hook (the system's PHONE_STATE broadcast), then hangs up; waits until the receiver has looked. */
	private static void hangUp() throws Exception {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		// The off-hook broadcast must set mIfSending, and the assert below checks this before the
		// state goes back to idle.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
		idle();
		// The shadow's state goes to idle without a second broadcast, and the receiver is then
		// waited on.
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE);
		final Field sending = CallStatusReceive.class.getDeclaredField("mIfSending");
		sending.setAccessible(true);
		assertTrue((Boolean) sending.get(null));
		// Polls the static flag until it is false, so the log is read only after the receiver has
		// finished its look.
		waitFor("the receiver's look", () -> !(Boolean) sending.get(null));
	}

	private static List<JSONObject> validCallLogs() {
		List<JSONObject> found = new ArrayList<JSONObject>();
		// Only unsent (status 0) logs are scanned, and only those with act 100020 are kept.
		for (AppLog log : new AppLogDao(app()).getAppLogByStatus(0)) {
			JSONObject o = JSONObject.parseObject(log.getData());
			if (o.getIntValue("act") == 100020) {
				found.add(o);
			}
		}
		return found;
	}

	@Test
	public void hangingUpAfterTheDialLogsTheValidCall() throws Exception {
		callLasted(phone, 65);
		hangUp();
		// The log is waited for instead of being read as soon as hangUp returns.
		waitFor("the log", () -> validCallLogs().size() == 1);
		JSONObject log = validCallLogs().get(0);
		assertEquals("110002", log.getString("vpid"));
		// time is the call log's duration of 65 seconds, sent as a string.
		assertEquals("65", log.getString("time"));
		assertTrue(new SharedPreferencesUtil().getBoolean("call_has_send_valid_log", false));
	}

	@Test
	public void noLogForAnotherNumberNorOnceSent() throws Exception {
		// A call to another number, however long, writes no log and leaves the flag false.
		callLasted("13900000000", 65);
		hangUp();
		assertFalse(new SharedPreferencesUtil().getBoolean("call_has_send_valid_log", false));

		callLasted(phone, 30);
		// With the flag already true, even a call to the dialled number gives no log; the sleep
		// leaves time for a log that should not appear.
		new SharedPreferencesUtil().saveBoolean("call_has_send_valid_log", true);
		hangUp();
		Thread.sleep(300);
		assertEquals(validCallLogs().toString(), 0, validCallLogs().size());
	}

	@Test
	public void onMiuiTheDurationRunsFromTheDialToTheHangUp() throws Exception {
		// Installing these two packages makes the receiver treat the device as that vendor's,
		// which the ostype asserted below shows.
		for (String pkg : new String[] { "com.miui.home", "com.xiaomi.xmsf" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(app().getPackageManager()).installPackage(info);
		}
		// The dial time is stored 65 s in the past. On this device type the duration runs from
		// that time to the hang-up, because the call log has no row in this test. So 65 to 67 s
		// allows for the time that the hang-up takes.
		new SharedPreferencesUtil().saveString("call_broker_datetime", new SimpleDateFormat(DateUtil.DATE_TIME_FORMAT)
				.format(new Date(System.currentTimeMillis() - 65000)));
		hangUp();
		waitFor("the log", () -> validCallLogs().size() == 1);
		JSONObject log = validCallLogs().get(0);
		assertEquals("xiaomi", log.getString("ostype"));
		int seconds = log.getIntValue("time");
		assertTrue(String.valueOf(seconds), seconds >= 65 && seconds <= 67);
	}
}
