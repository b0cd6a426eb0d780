/*
 * Checks the home tab's banner: its size and page dots, the close button and how long a close
 * lasts, and the download a banner tap starts. start destroys any main page left from earlier in
 * the same test before starting a new one. This lets a restart read the banner settings saved in
 * SharedPreferences.
 */
package com.rentafen.android.haozu.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.HomeTestBase;
import com.rentafen.android.haozu.activity.LookHouseActivity;
import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.anjukelib.PhoneInfo;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

public class HuoDongFragmentTest extends HomeTestBase {
	private ActivityController<MainPageActivity> main;

	/** The home tab of a new start of the main page, once the banner request has been answered. */
	private LookHouseActivity start() {
		if (main != null) {
			main.pause().stop().destroy();
		}
		main = startMainPage();
		return homeTab(main);
	}

	private static View banner(LookHouseActivity home) {
		return home.findViewById(R.id.banner_view);
	}

	private static void waitForBanner(final LookHouseActivity home) {
		waitFor("the banner", () -> banner(home).getVisibility() == View.VISIBLE);
	}

	@Test
	public void theBannerShowsTheBackendsOutsideLinksAtItsAspect() {
		LookHouseActivity home = start();
		waitForBanner(home);

		// Two dots for the backend's links, while the pager adapter reports a count of
		// Integer.MAX_VALUE pages.
		assertEquals(2, ((ViewGroup) home.findViewById(R.id.banner_point)).getChildCount());
		assertEquals(Integer.MAX_VALUE, ((ViewPager) home.findViewById(R.id.banner_vp)).getAdapter().getCount());
		DisplayMetrics screen = new DisplayMetrics();
		home.getWindowManager().getDefaultDisplay().getMetrics(screen);
		// Height is width times 180 / 720 with integer division: a 480 pixel wide screen gives 480
		// * 180 / 720 = 120 pixels.
		assertEquals(screen.widthPixels * 180 / 720, banner(home).getLayoutParams().height);
	}

	@Test
	public void theCloseButtonHidesTheBannerAndItStaysClosedOnTheNextStart() {
		LookHouseActivity home = start();
		waitForBanner(home);
		home.findViewById(R.id.banner_btn).performClick();
		assertEquals(View.GONE, banner(home).getVisibility());
		assertTrue(new SharedPreferencesUtil().getBoolean("IS_BANNER_CLOSE"));

		home = start();
		// The closed banner must stay hidden through two seconds of repeated idling, so a banner
		// response arriving late is also covered.
		long end = System.currentTimeMillis() + 2000;
		while (System.currentTimeMillis() < end) {
			idle();
			assertEquals(View.GONE, banner(home).getVisibility());
		}
	}

	@Test
	public void aClosedBannerReturnsAfterItsHiddenHoursOrWithAnotherAppVersion() {
		waitForBanner(start());
		SharedPreferencesUtil sp = new SharedPreferencesUtil();
		sp.saveBoolean("IS_BANNER_CLOSE", true);
		sp.saveString("SP_KEY_BANNER_CLOSE_VERSION", PhoneInfo.AppVer);
		// A close saved 25 hours ago under the current app version no longer hides the banner.
		// Below, a close saved just now under another version string does not hide it either.
		sp.saveLong("SP_KEY_BANNER_CLOSE_TIME", System.currentTimeMillis() - 25 * 3600 * 1000L);
		waitForBanner(start());

		sp.saveBoolean("IS_BANNER_CLOSE", true);
		sp.saveString("SP_KEY_BANNER_CLOSE_VERSION", "2.9.0");
		sp.saveLong("SP_KEY_BANNER_CLOSE_TIME", System.currentTimeMillis());
		waitForBanner(start());
	}

	@Test
	public void tappingABannerDownloadsItsPackageAndOffersToInstallIt() throws Exception {
		LookHouseActivity home = start();
		waitForBanner(home);
		ViewGroup pages = (ViewGroup) home.findViewById(R.id.banner_vp);
		for (int i = 0; i < pages.getChildCount(); i++) {
			// Only the page whose content description is "0" is clicked, since the pager holds
			// other children too.
			if ("0".equals(pages.getChildAt(i).getContentDescription())) {
				pages.getChildAt(i).performClick();
			}
		}
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// The file name joins a fixed prefix, PhoneInfo.versionCode and a trailing 0. The file's
		// body must be the text /apk/rentafen.apk, as the test backend returns it.
		assertEquals("rentafenHuoDong" + PhoneInfo.versionCode + "0.apk", apk.getName());
		assertEquals("/apk/rentafen.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
	}
}
