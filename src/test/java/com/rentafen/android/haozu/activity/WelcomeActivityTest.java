/*
 * Checks how the splash screen picks, stores and caches its ad. A test may first seed the ad store
 * through SplashAdOperation and go offline, then start() runs WelcomeActivity and polls until the
 * next screen is started, returning the first bitmap that replaced the splash view's initial
 * drawable. Afterwards the test reads the stored ad items and checks which image files are in the
 * splash cache directory. The server side, reached through server.origin(), answers with ad id "7"
 * and a 480x800 image, which the tests compare against.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.operation.SplashAdOperation;
import com.rentafen.android.haozu.util.StorageUtils;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAd;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItem;
import com.rentafen.anjukelib.apinew.rentafen.entity.SplashAdItemData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WelcomeActivityTest extends JobTestBase {

	/** The first ad image the splash showed over its background before it opened the next screen, or null. */
	private Bitmap start() {
		// Only create() runs here, so the drawable read below is the one the layout sets before
		// start, resume and visible run.
		ActivityController<WelcomeActivity> welcome = Robolectric.buildActivity(WelcomeActivity.class).create();
		final ImageView splash = (ImageView) welcome.get().findViewById(R.id.splash);
		// Compared by identity below, so any drawable set later counts as the ad, even one of the
		// same image.
		final Object background = splash.getDrawable();
		welcome.start().resume().visible();
		// One-element arrays, because the polling lambda may only capture effectively final locals
		// but has to record results across polls.
		final Bitmap[] shown = new Bitmap[1];
		final boolean[] next = new boolean[1];
		waitFor("the next screen", () -> {
			// Only the first change is captured, so a later drawable cannot replace the ad image
			// that was seen first.
			if (shown[0] == null && splash.getDrawable() != background) {
				shown[0] = ((BitmapDrawable) splash.getDrawable()).getBitmap();
			}
			// getNextStartedActivity removes the intent it returns, so the OR keeps the flag true
			// after the first poll that saw a start.
			next[0] = next[0] || shadowOf(app()).getNextStartedActivity() != null;
			return next[0];
		});
		return shown[0];
	}

	/** An ad stored by an earlier start: one item over [begin, end] (seconds), one image for 1 s. */
	private static void storeAd(String id, long begin, long end, String image) throws Exception {
		// The image URL points at the server's welcome path with the given file name, and the
		// duration is the string "1", meaning one second.
		SplashAdItemData data = new SplashAdItemData();
		data.setWelcomeId(id);
		data.setImage(server.origin() + "/img/welcome/" + image);
		data.setDuration("1");
		SplashAdItem item = new SplashAdItem();
		item.setWelcomeId(id);
		item.setBegin("" + begin);
		item.setEnd("" + end);
		item.setData(Arrays.asList(data));
		SplashAd ad = new SplashAd();
		ad.setId(id);
		ad.setItems(new ArrayList<SplashAdItem>(Arrays.asList(item)));
		new SplashAdOperation().insertSplashAd(ad);
	}

	private static List<SplashAdItem> stored() throws Exception {
		return new SplashAdOperation().findAllSplashAdItem();
	}

	private static File cached(String name) {
		return new File(StorageUtils.getSplashAdCacheDirectory(app()), name);
	}

	/**
	 * Seconds rather than milliseconds, the same unit as the begin and end values stored by
	 * storeAd.
	 */
	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	@Test
	public void theBannerAnswersWelcomeAdIsStoredAndShownInItsWindow() throws Exception {
		// No ad is stored beforehand, so the shown image can only come from the server's answer.
		Bitmap shown = start();

		List<SplashAdItem> items = stored();
		assertEquals("7", items.get(0).getWelcomeId());
		// The cached file name is built as welcome_<id>_<image name>.
		assertTrue(cached("welcome_7_480x800.png").exists());
		assertEquals(480, shown.getWidth());
		assertEquals(800, shown.getHeight());
	}

	@Test
	public void aStoredAdWithTheSameIdIsKeptAndOutsideItsWindowNotShown() throws Exception {
		// The window began two days ago and ended one day ago, so the ad has the server's id but
		// is expired.
		storeAd("7", now() - 2 * 86400, now() - 86400, "7_320x480.png");

		assertNull(start());
		// A delta of 5 seconds allows for the clock moving on between the two calls to now().
		assertEquals(now() - 86400, Long.parseLong(stored().get(0).getEnd()), 5);
		assertTrue(cached("welcome_7_320x480.png").exists());
	}

	@Test
	public void aStoredAdWithAnotherIdIsReplacedWithItsImage() throws Exception {
		// This window began 60 s ago and ends in a day, so the stored ad is current, yet the
		// server's ad "7" replaces it and its cached image is removed.
		storeAd("6", now() - 60, now() + 86400, "6_320x480.png");

		assertEquals(480, start().getWidth());
		assertEquals(1, stored().size());
		assertEquals("7", stored().get(0).getWelcomeId());
		assertFalse(cached("welcome_6_320x480.png").exists());
	}

	@Test
	public void leavingAndComingBackDuringTheSplashOpensTheNextScreenOnce() throws Exception {
		offline();
		// Pausing and resuming before the splash ends must not start the next screen a second
		// time; being offline keeps the server's ad out of the run.
		Robolectric.buildActivity(WelcomeActivity.class).create().start().resume().pause().resume();
		// nextStarted() takes the one start, so after 3 s and idle() any further start would still
		// be queued and seen here.
		nextStarted();
		Thread.sleep(3000);
		idle();
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	@Test
	public void withoutNetworkTheStoredAdStillShows() throws Exception {
		storeAd("6", now() - 60, now() + 86400, "6_320x480.png");
		offline();

		// Width 320 comes from the stored image 6_320x480.png, because no server answer can
		// replace it offline.
		assertEquals(320, start().getWidth());
		assertEquals("6", stored().get(0).getWelcomeId());
	}
}
