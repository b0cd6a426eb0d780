/*
 * Turns app crashes and exits into JSON log entries and queues them through AppLogModel for
 * AppLogService to upload. init must run first to set the shared context and app tag; onError
 * installs a crash handler that saves on the crashing thread, while onExit saves on a background
 * serial executor. buildLog adds the common fields to both kinds of entry.
 */
package com.rentafen.anjukelib.log;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.library.override.LibAsyncTask;
import com.rentafen.anjukelib.PhoneInfo;
import com.rentafen.anjukelib.model.AppLogModel;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 应用级日志：崩溃（onError 之后）和退出，存入 AppLogModel，由 AppLogService 上传
 */
public class RentafenLog {

    /**
     * Application context when there is one, so the static field holds no activity.
     */
    private static Context sContext;
    private static String sAppTag;
    private static boolean sCatching;

    public static void init(Context context, String appTag) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sAppTag = appTag;
    }

    /**
     * 记录之后发生的未捕获异常，再交给原来的处理器
     */
    public static synchronized void onError() {
        // sCatching makes repeated calls install the handler once; a second install would wrap
        // this handler in another and save each crash twice.
        if (sCatching) {
            return;
        }
        sCatching = true;
        // The earlier handler is kept and called after saving, so the usual crash behaviour still
        // follows.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                // Saved synchronously because the process may end right after; any failure is only
                // printed so the previous handler still runs.
                try {
                    StringWriter trace = new StringWriter();
                    ex.printStackTrace(new PrintWriter(trace));
                    JSONObject log = buildLog("error");
                    log.put("msg", trace.toString());
                    AppLogModel.newAppLog(sContext, log.toJSONString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (previous != null) {
                    previous.uncaughtException(thread, ex);
                }
            }
        });
    }

    public static void onExit() {
        // Skips when init wasn't called, since the context is needed to open the database.
        if (sContext == null) {
            return;
        }
        // The entry is built now, so the timestamp is the exit time, and saved later on the serial
        // executor, off the calling thread.
        new SaveTask().executeOnExecutor(LibAsyncTask.SERIAL_EXECUTOR, buildLog("exit").toJSONString());
    }

    private static JSONObject buildLog(String type) {
        JSONObject log = new JSONObject();
        log.put("type", type);
        log.put("app", sAppTag);
        log.put("ver", PhoneInfo.AppVer);
        log.put("os", PhoneInfo.OSVer);
        log.put("model", PhoneInfo.Model);
        // Device-local time with milliseconds; a new formatter each call because SimpleDateFormat
        // isn't thread-safe.
        log.put("timestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
        return log;
    }

    private static class SaveTask extends LibAsyncTask<String, Void, Void> {
        @Override
        protected Void doInBackground(String... logs) {
            AppLogModel.newAppLog(sContext, logs[0]);
            return null;
        }
    }
}
