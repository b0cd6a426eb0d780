package com.rentafen.android.haozu.util;

import android.content.Context;

import java.io.File;

public class StorageUtils {

	/** The folder of the welcome-ad images, made if missing; on external storage when it is there. */
	public static File getSplashAdCacheDirectory(Context context) {
		File base = context.getExternalCacheDir();
		if (base == null) {
			base = context.getCacheDir();
		}
		File dir = new File(base, "splash_ad");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
