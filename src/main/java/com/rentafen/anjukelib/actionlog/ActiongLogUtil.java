/*
 * Builds action-log records as JSON objects that carry device, network and app fields plus the
 * caller's action data, and hands them to one background thread that writes each record through
 * AppLogModel in the order it was added. initialize must run with an Application context before
 * any setActionEvent call, because it starts the LogSaver thread and stores the context used both
 * for gathering fields and for writing. Calling initialize again retires the previous saver, which
 * writes what is still queued and then exits.
 */
package com.rentafen.anjukelib.actionlog;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.library.override.LibAsyncTask;
import com.rentafen.android.library.util.MD5Util;
import com.rentafen.android.library.util.NetworkUtil;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.model.AppLogModel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class ActiongLogUtil {

	private static final String RecordVersion = "1.0";

	private static Context _context;
	private static ActiongLogUtil _instance;
	private static LogSaver logSaver;

	/**
	 * The saver thread checks this only when its queue is empty, so stopping never drops records
	 * already queued.
	 */
	private static boolean mStop = false;

	public static boolean ismStop() {
		return mStop;
	}

	public static void setmStop(boolean mStop) {
		ActiongLogUtil.mStop = mStop;
		// The saver is copied to a local first, so the object locked is the same one notified even
		// if initialize replaces logSaver meanwhile. The wake-up makes a waiting saver recheck
		// mStop and return.
		LogSaver saver = logSaver;
		if (saver != null) {
			synchronized (saver) {
				saver.notifyAll();
			}
		}
	}

	public static void initialize(Context appContext) {

		if (!(appContext instanceof Application))
			throw new RuntimeException("初始化时候请使用Application的Context");

		// Clears an earlier stop so the new saver does not exit on its first empty queue.
		mStop = false;
		_context = appContext;

		LogSaver oldSaver = logSaver;
		// The LogSaver constructor starts the thread at once.
		logSaver = new LogSaver();
		if (oldSaver != null) {
			synchronized (oldSaver) {
				// The flag is set under the old saver's lock before notifying it, so it wakes,
				// writes its remaining records and then returns.
				oldSaver.mRetired = true;
				oldSaver.notifyAll();
			}
		}
	}

	public static ActiongLogUtil getInstance() {
		if (_instance == null) {
			_instance = new ActiongLogUtil();
		}
		return _instance;
	}

	/**
	 * 通用接口，根据需要拼接 一些action携带的额外信息
	 * 
	 * @param act
	 *            当前action属性
	 * @param lat
	 *            当前位置的纬度
	 * @param lng
	 *            当前位置的经度
	 * @param gcid
	 *            上一个action属性，即当前Activity或view所在的父Activity，view即为一个activity时，gcid与ccid可以相同
	 * @param ccid
	 *            当前Activity或view的属性
	 * @param uuid
	 *            用户UUID
	 */
	public void setActionEvent(int act, long lat, long lng, String gcid, String ccid, String uuid) {

		JSONObject actionJsonObject = addActionUniversalInfo(act, lat, lng, gcid, ccid, uuid);

		// logSaver is null until initialize has run, so calling this first throws a
		// NullPointerException.
		logSaver.addLog(actionJsonObject);

	}

	/**
	 * 通用接口，根据需要拼接 一些action携带的额外信息
	 * 
	 * @param act
	 *            当前action属性
	 * @param lat
	 *            当前位置的纬度
	 * @param lng
	 *            当前位置的经度
	 * @param gcid
	 *            上一个action属性，即当前Activity或view所在的父Activity，view即为一个activity时，gcid与ccid可以相同
	 * @param ccid
	 *            当前Activity或view的属性
	 * @param uuid
	 *            用户UUID
	 * @param otherFileds
	 *            其他一些字段
	 */
	public void setActionEvent(int act, long lat, long lng, String gcid, String ccid, String uuid,
			HashMap<String, Object> otherFileds) {

		JSONObject actionJsonObject = addActionUniversalInfo(act, lat, lng, gcid, ccid, uuid);

		// The extra fields are added after the standard ones, so a key such as "act" in the map
		// replaces the standard value.
		if (otherFileds != null && (!otherFileds.isEmpty())) {
			actionJsonObject.putAll(otherFileds);
		}

		logSaver.addLog(actionJsonObject);

	}

	private static JSONObject addActionUniversalInfo(int act, long lat, long lng, String gcid, String ccid, String uuid) {

		JSONObject actionJsonObject = new JSONObject();

		// If any step throws, the remaining fields are skipped and the partly filled object is
		// still returned and logged.
		try {
			actionJsonObject.put("dvid", PhoneInfo.DeviceID);
			actionJsonObject.put("net", NetworkUtil.getNetIsWifiOr3G(_context));
			actionJsonObject.put("guid", PhoneInfo.uuid);

			actionJsonObject.put("ver", RecordVersion);
			actionJsonObject.put("act", act);
			actionJsonObject.put("ip", NetworkUtil.getLocalIpAddress());

			String mac = MD5Util.Md5(PhoneInfo.getLocalMacAddress(_context));
			actionJsonObject.put("mac", mac);

			// For example, lat 31 and lng 121 give "31,121".
			actionJsonObject.put("geo", lat + "," + lng);

			actionJsonObject.put("uid", uuid);

			actionJsonObject.put("ccid", ccid);
			actionJsonObject.put("gcid", gcid);

			actionJsonObject.put("p", PhoneInfo.AppPlatform);
			actionJsonObject.put("os", PhoneInfo.OSVer);
			actionJsonObject.put("v", PhoneInfo.AppVer);
			actionJsonObject.put("app", PhoneInfo.AppName);
			actionJsonObject.put("ch", PhoneInfo.AppPM);

			@SuppressWarnings("all")
			DateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			java.util.Date dataValue = new java.util.Date(System.currentTimeMillis());

			actionJsonObject.put("ct", format.format(dataValue));

		} catch (Exception e) {
			e.printStackTrace();
		}

		return actionJsonObject;
	}

	private class LogTask extends LibAsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... log) {
			AppLogModel.newAppLog(_context, log[0]);
			return null;
		}
	}

	private static class LogSaver extends Thread {
		ArrayList<JSONObject> mQueue = new ArrayList<JSONObject>();
		private boolean mRetired = false;

		public LogSaver() {
			super();
			start();
		}

		@Override
		public void run() {
			while (true) {
				JSONObject jsonObject;
				synchronized (this) {
					// When the queue is empty the thread either exits (stopped or retired) or
					// waits. The continue statement rechecks the queue after a wake-up or an
					// interrupt.
					if (mQueue.isEmpty()) {
						if (mStop || mRetired) {
							return;
						}
						try {
							this.wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						continue;
					} else {
						// The record is only read here, and the lock is released before the write.
						// It is removed from the queue after the write, so addLog can append while
						// a write is running.
						jsonObject = mQueue.get(0);
					}
				}
				Log.v("ActiongLog", "添加log日志：" + jsonObject.toString());
				AppLogModel.newAppLog(_context, jsonObject.toString());
				synchronized (this) {
					mQueue.remove(0);
				}
			}
		}

		public void addLog(JSONObject jsonObject) {
			synchronized (this) {
				mQueue.add(jsonObject);
				// Wakes the saver if it is waiting on an empty queue.
				this.notifyAll();
			}
		}
	}

}
