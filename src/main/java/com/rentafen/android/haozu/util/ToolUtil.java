/*
 * Static helpers for debug logging, for building a timestamped JPEG path under DCIM/haozu on
 * external storage, and for shrinking an image file to 800 pixels on its longer side.
 * decodeCopyImageFile checks the source and prepares the destination, then hands off to
 * decodeImageFile. decodeImageFile decodes a subsampled bitmap, scales and crops it, and writes it
 * as JPEG. Any exception or OutOfMemoryError along that path becomes a false return.
 */
package com.rentafen.android.haozu.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.util.Log;

import com.rentafen.android.library.util.DevUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;

public class ToolUtil {
	/**
	 * Writes at error level under the tag "Haozu" only when DevUtil.isDebug() is true; a null
	 * argument logs the text "null".
	 */
	public static void log(Object o) {
		if (DevUtil.isDebug()) {
			if (o != null)
				Log.e("Haozu", o.toString());
			else
				Log.e("Haozu", "null");
		}
	}

	/**
	 * Returns null when external storage is not mounted. mkdir creates only the last folder level,
	 * and the path is returned whether or not that creation succeeded. Names have one-second
	 * resolution, so two calls in the same second give the same path.
	 */
	public static String getFilePath(Context ctx) {
		String filePath = null;
		if (Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED)) {
			String fileFolder = Environment.getExternalStorageDirectory()
					+ File.separator + "DCIM" + File.separator + "haozu";
			File f = new File(fileFolder);
			if (!f.exists()) {// 判断文件夹是否存在
				if (f.mkdir()) {
					ToolUtil.log("创建文件夹成功！");
				} else {
					ToolUtil.log("创建文件夹失败！");
				}
			}
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"yyyy_MM_dd_HH_mm_ss");
			String name = "haozu_"
					+ simpleDateFormat.format(System.currentTimeMillis())
					+ ".jpg";
			filePath = fileFolder + File.separator + name;
		}
		return filePath;
	}

	/**
	 * The stream buffer is 4096 bytes, and maxDiem is the target length of the longer edge; format
	 * and quality are read only by decodeImageFile.
	 */
	private static final int IO_BUFFER_SIZE = 4 * 1024;
	private final static int maxDiem = 800;
	private static Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;
	private static int mCompressQuality = 100;

	public static void decodeImageFile(File fromFile, File toFile)
			throws IOException, FileNotFoundException {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = 1;
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(fromFile.getPath(), opt);
		int bitmapSize = opt.outHeight * opt.outWidth * 4;
		ToolUtil.log("bitmapSize:" + bitmapSize);

		// The size estimate uses 4 bytes per pixel. A 4000x3000 image gives 48,000,000, so
		// inSampleSize is 9, which the decoder rounds down to 8, giving 500x375. Anything under
		// 10,000,000 bytes gives 0 or 1, and both decode at full size.
		opt.inSampleSize = bitmapSize / (5 * 1000000);

		ToolUtil.log("Image2:opt.inSampleSize:" + opt.inSampleSize);

		opt.inJustDecodeBounds = false;

		Bitmap tBitmap = BitmapFactory.decodeFile(fromFile.getPath(), opt);

		ToolUtil.log("bitmap size1   :"
				+ (tBitmap.getRowBytes() * tBitmap.getHeight()));

		int w, h;
		// Fits the longer side to 800 and keeps the aspect ratio: 500x375 becomes 800x600, and a
		// square becomes 800x800. extractThumbnail then scales and centre-crops to that size and
		// recycles the input.
		if (tBitmap.getHeight() > tBitmap.getWidth()) {
			h = maxDiem;
			w = tBitmap.getWidth() * maxDiem / tBitmap.getHeight();
		} else {
			w = maxDiem;
			h = tBitmap.getHeight() * maxDiem / tBitmap.getWidth();
		}

		int width = tBitmap.getWidth();

		tBitmap = ThumbnailUtils.extractThumbnail(tBitmap, w, h,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

		ToolUtil.log("bitmap size2   :"
				+ (tBitmap.getRowBytes() * tBitmap.getHeight()));

		OutputStream out = null;
		try {
			out = new BufferedOutputStream(
					new FileOutputStream(toFile.getPath()), IO_BUFFER_SIZE);
			// Writes JPEG at quality 100; the finally block closes the stream even if compress
			// throws.
			tBitmap.compress(mCompressFormat, mCompressQuality, out);
		} finally {

			if (null != out) {
				out.close();
			}
		}

	}

	/**
	 * Synchronized on the class, so concurrent calls run one at a time. It returns false without
	 * touching toFile when the source is missing, is not a regular file or cannot be read.
	 */
	public static synchronized boolean decodeCopyImageFile(File fromFile,
			File toFile, Boolean rewrite) {
		if (!fromFile.exists()) {
			ToolUtil.log("!fromFile.exists()");
			return false;
		}
		if (!fromFile.isFile()) {
			ToolUtil.log("!fromFile.isFile()");
			return false;
		}
		if (!fromFile.canRead()) {
			ToolUtil.log("!fromFile.canRead()");
			return false;
		}
		if (!toFile.getParentFile().exists()) {
			if (toFile.getParentFile().mkdirs()) {
				ToolUtil.log("mnt 文件夹创建成功");
			}
		}
		if (toFile.exists() && rewrite) {
			toFile.delete();
		}
		try {
			decodeImageFile(fromFile, toFile);

		} catch (Exception e) {
			return false;
		} catch (OutOfMemoryError e) {
			return false;
		}
		return true;
	}

}
