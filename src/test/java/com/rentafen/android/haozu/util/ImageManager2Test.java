/*
 * Serves a 40x30 PNG from a local HttpServer and drives ImageManager2.from().showImage into a
 * MyImageView, counting calls of its load-done listener. An empty URL must report done
 * synchronously. A real URL is fetched and reported through the main looper, so the test sleeps
 * and idles that looper until the second callback arrives or about five seconds pass.
 */
package com.rentafen.android.haozu.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.view.MyImageView;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class ImageManager2Test {

	/** The big-photo page hides its spinner when the photo is shown, or at once when there is none. */
	@Test
	public void photoIsFetchedOffTheMainThreadAndShown() throws Exception {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system choose a free port, which is read back later through
		// getAddress().
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/p.png", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// The content length is sent up front, so the full body must be written before the
				// exchange is closed.
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		server.start();
		try {
			// A one-element array lets the anonymous listener raise a count the test can read,
			// since captured locals must be effectively final.
			final int[] done = { 0 };
			MyImageView view = new MyImageView(RentafenApp.getInstance());
			view.setOnLoadImageDoneListener(new MyImageView.LoadImageDone() {
				public void loadImageDone() {
					done[0]++;
				}
			});
			ImageManager2.from().showImage(view, "", android.R.drawable.star_on);
			// A count of 1 right after the call shows that the empty-URL case calls the listener
			// on the caller's thread without waiting.
			assertEquals(1, done[0]);

			ImageManager2.from().showImage(view, "http://127.0.0.1:" + server.getAddress().getPort() + "/p.png",
					android.R.drawable.star_on);
			// At most 100 rounds of 50 ms, about 5 seconds; each round runs whatever the loader
			// posted to the paused main looper.
			for (int i = 0; i < 100 && done[0] < 2; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(2, done[0]);
			assertTrue(view.getDrawable() instanceof BitmapDrawable);
			// Width 40 matches the served bitmap, so the drawable comes from the download and not
			// from the star_on placeholder.
			assertEquals(40, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		} finally {
			// Runs even when an assertion fails, so the port is freed.
			server.stop(0);
		}
	}
}
