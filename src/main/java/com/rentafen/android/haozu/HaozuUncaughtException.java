package com.rentafen.android.haozu;

import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.anjukelib.model.AppLogModel;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Crash handler of release builds: stores the crash in the app log, which the log service uploads
 * with the other logs, and then hands the crash on to the system's handler.
 */
public class HaozuUncaughtException implements Thread.UncaughtExceptionHandler {

	private final Context context;
	private final Thread.UncaughtExceptionHandler defaultHandler;

	public HaozuUncaughtException(Context context) {
		this.context = context.getApplicationContext();
		this.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		Log.e("Haozu", trace.toString());
		try {
			JSONObject log = new JSONObject();
			log.put("type", "crash");
			log.put("thread", thread.getName());
			log.put("trace", trace.toString());
			AppLogModel.newAppLog(context, log.toJSONString());
		} catch (Throwable e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(10);
		}
	}
}
