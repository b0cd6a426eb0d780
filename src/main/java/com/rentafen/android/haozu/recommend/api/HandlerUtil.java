/*
 * Runs runnables on the main thread from any thread; the main-looper handler is made on the first
 * call, under a lock, so only one exists.
 */
package com.rentafen.android.haozu.recommend.api;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务交给主线程
 */
public class HandlerUtil {

    private static Handler sHandler;

    public static synchronized void post(Runnable runnable) {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        sHandler.post(runnable);
    }
}
