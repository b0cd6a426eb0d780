package com.rentafen.android.haozu.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.rentafen.android.haozu.RentafenApp;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads photos on a worker thread through the disk cache: a cached copy is shown at once, else the
 * photo is downloaded, cached and then shown.
 */
public class PicUtil {

	private static ExecutorService executor;
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/** Starts the worker; the load call starts it too when needed. */
	public static synchronized void initialize() {
		if (executor == null || executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public static void setImageUseSDCardInThread(final ImageView view, final String url) {
		if (view == null || url == null || url.trim().length() == 0) {
			return;
		}
		initialize();
		executor.execute(new Runnable() {
			public void run() {
				boolean onDisk = new File(DownloadBitmap.urlToFilePath(url, RentafenApp.getInstance())).exists();
				final Bitmap bm = DownloadBitmap.download(url, true, RentafenApp.getInstance());
				if (bm == null) {
					return;
				}
				if (!onDisk) {
					DownloadBitmap.bitmapDiskCache(bm, url, RentafenApp.getInstance());
				}
				handler.post(new Runnable() {
					public void run() {
						view.setImageBitmap(bm);
					}
				});
			}
		});
	}
}
