/*
 * One shared loader, reached through from(), that shows a placeholder and then serves a bitmap
 * from an LRU memory cache or downloads it on a three-thread pool. Each request records in wanted
 * the key its view now expects. The worker caches the bitmap and posts to the main thread, which
 * shows it only if the view still expects that key, then calls done. stop cancels the tracked
 * futures and forgets every wanted entry.
 */
package com.rentafen.android.haozu.util;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.view.MyImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Asynchronous image loader: a view shows its placeholder, the image is fetched off the main
 * thread, decoded, kept in a memory cache and posted to the view, unless the view has been given
 * another URL meanwhile.
 */
public class ImageManager2 {

	private static ImageManager2 instance;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	/**
	 * Entries are sized by bitmap bytes, so older ones are evicted once the total passes 4 MB.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The URL each view is waiting for. */
	private final Map<ImageView, String> wanted = new WeakHashMap<ImageView, String>();
	/**
	 * Futures of submitted downloads are kept here so stop can cancel them. Finished ones are
	 * pruned at each new submit.
	 */
	private final ArrayList<Future<?>> pending = new ArrayList<Future<?>>();

	public static synchronized ImageManager2 from() {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	public void displayImage(ImageView view, String url, int placeholderResId) {
		load(view, url, placeholderResId, 0, 0);
	}

	public void displayImage(ImageView view, String url, int placeholderResId, int width, int height) {
		load(view, url, placeholderResId, width, height);
	}

	/** As displayImage; the view's LoadImageDone fires when the image is shown or has failed. */
	public void showImage(MyImageView view, String url, int placeholderResId) {
		load(view, url, placeholderResId, 0, 0);
	}

	/** Drops the loads not yet done. */
	public synchronized void stop() {
		for (Future<?> f : pending) {
			f.cancel(true);
		}
		pending.clear();
		synchronized (wanted) {
			wanted.clear();
		}
	}

	private void load(final ImageView view, final String url, int placeholderResId, final int width, final int height) {
		if (view == null) {
			return;
		}
		view.setImageResource(placeholderResId);
		// The key joins the trimmed url with the requested size, e.g. a.jpg@200x150, so the same
		// image asked for at two sizes is cached twice.
		final String key = url == null ? "" : url.trim() + "@" + width + "x" + height;
		synchronized (wanted) {
			wanted.put(view, key);
		}
		if (url == null || url.trim().length() == 0) {
			done(view);
			return;
		}
		Bitmap cached = cache.get(key);
		if (cached != null) {
			view.setImageBitmap(cached);
			done(view);
			return;
		}
		synchronized (this) {
			for (Iterator<Future<?>> it = pending.iterator(); it.hasNext();) {
				if (it.next().isDone()) {
					it.remove();
				}
			}
			pending.add(executor.submit(new Runnable() {
				public void run() {
					Bitmap bm = DownloadBitmap.download(url, false, RentafenApp.getInstance());
					// This only downscales and keeps the aspect ratio. An 800x600 bitmap for
					// 200x200 gets scale min(0.25, 0.333) = 0.25 and becomes 200x150.
					if (bm != null && width > 0 && height > 0 && (bm.getWidth() > width || bm.getHeight() > height)) {
						float scale = Math.min((float) width / bm.getWidth(), (float) height / bm.getHeight());
						bm = Bitmap.createScaledBitmap(bm, Math.max(1, (int) (bm.getWidth() * scale)),
								Math.max(1, (int) (bm.getHeight() * scale)), true);
					}
					if (bm != null) {
						cache.put(key, bm);
					}
					final Bitmap result = bm;
					handler.post(new Runnable() {
						public void run() {
							synchronized (wanted) {
								// A view recycled for another url meanwhile expects a different
								// key, so this result is not shown in it, though it stays cached.
								if (!key.equals(wanted.get(view))) {
									return;
								}
								wanted.remove(view);
							}
							if (result != null) {
								view.setImageBitmap(result);
							}
							done(view);
						}
					});
				}
			}));
		}
	}

	private void done(ImageView view) {
		if (view instanceof MyImageView) {
			((MyImageView) view).onLoadImageDone();
		}
	}
}
