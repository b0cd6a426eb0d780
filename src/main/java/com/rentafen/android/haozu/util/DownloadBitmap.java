package com.rentafen.android.haozu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads images and keeps them in a disk cache, one file per URL.
 */
public class DownloadBitmap {

	/** The cache file of a URL (it may not exist yet). */
	public static String urlToFilePath(String url, Context context) {
		File dir = new File(context.getCacheDir(), "images");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, Integer.toHexString(url.hashCode()) + "_" + url.length() + ".png").getPath();
	}

	/** Fetches and decodes the image; with useDiskCache a cached copy is read first. Null on failure. */
	public static Bitmap download(String url, boolean useDiskCache, Context context) {
		if (url == null || url.trim().length() == 0) {
			return null;
		}
		if (useDiskCache) {
			File file = new File(urlToFilePath(url, context));
			if (file.exists()) {
				Bitmap cached = BitmapFactory.decodeFile(file.getPath());
				if (cached != null) {
					return cached;
				}
			}
		}
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url.trim()).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			ToolUtil.log(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static void bitmapDiskCache(Bitmap bitmap, String url, Context context) {
		if (bitmap == null || url == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(urlToFilePath(url, context));
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			ToolUtil.log(e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
