/*
 * Tests the main page's tab host: its three tabs, the badge on the second tab, exiting after two
 * quick back presses, and the update dialog raised by a broadcast. open keeps the activity
 * controller so a test can pause and resume the page, making it re-read state. offerUpdate sends
 * the update broadcast with an isEnforce value and returns the dialog it raises. The tests treat 1
 * as forced and 2 as optional.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainPageActivityTest extends HomeTestBase {
	private ActivityController<MainPageActivity> controller;

	private MainPageActivity open() {
		controller = startMainPage();
		return controller.get();
	}

	private static TextView badge(MainPageActivity main) {
		// The badge is the news view inside the tab at index 1.
		return (TextView) main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.news);
	}

	private static void back(MainPageActivity main) {
		// The whole key press is sent, down then up, and idle() runs so the toast or finish is in
		// place before the test asserts.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	/** The update broadcast of a downloaded version: the dialog that offers it. */
	private static Dialog offerUpdate(int isEnforce) {
		app().sendBroadcast(new Intent("com.rentafen.android.broadcast.upload_haozu")
				.putExtra("isEnforce", isEnforce).putExtra("version", "3.1.0"));
		idle();
		// The dialog is found by its message, which includes the version sent in the broadcast.
		return dialogSaying("发现新版本3.1.0");
	}

	private static void cancel(Dialog update) {
		update.findViewById(R.id.dialog_button_cancel).performClick();
		idle();
		assertFalse(update.isShowing());
	}

	@Test
	public void threeTabsOpenTheirScreens() {
		MainPageActivity main = open();
		TabWidget tabs = main.getTabWidget();
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			labels.add(((TextView) tabs.getChildTabViewAt(i).findViewById(R.id.title)).getText().toString());
		}
		assertEquals(Arrays.asList("找房", "我的", "更多"), labels);
		assertTrue(main.getCurrentActivity() instanceof LookHouseActivity);

		tabs.getChildTabViewAt(1).performClick();
		idle();
		assertTrue(main.getCurrentActivity() instanceof MyHostActivity);
		tabs.getChildTabViewAt(2).performClick();
		idle();
		assertTrue(main.getCurrentActivity() instanceof MoreActivity);
		// currentPosition is a static field holding the index of the last chosen tab.
		assertEquals(2, MainPageActivity.currentPosition);
	}

	@Test
	public void theMyTabCountsTheSignedInUsersFreeListings() throws Exception {
		signIn();
		// One listing published by the signed-in user must show as a count of "1" on the badge.
		publish("近地铁一室户");
		final MainPageActivity main = open();

		waitFor("the badge count", () -> badge(main).getVisibility() == View.VISIBLE && "1".equals(badge(main).getText().toString()));
	}

	@Test
	public void withoutFreeListingsTheBadgeIsARedDotWhileFavouritesAreUnseen() {
		MainPageActivity main = open();
		assertEquals(View.GONE, badge(main).getVisibility());

		// The favourite count is picked up after pause().resume(). With no free listings, the
		// badge then shows with empty text.
		AppCommonUtil.setFavorCount(2);
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge(main).getVisibility());
		assertEquals("", badge(main).getText().toString());
	}

	@Test
	public void twoBackPressesExitAndSaveTheSearchModels() {
		final MainPageActivity main = open();
		back(main);
		assertEquals("再按一次退出程序", toast());
		assertFalse(main.isFinishing());

		// A second press within the window finishes the page and saves five search-condition
		// models under keys prefixed "SearchConditionModel.". waitFor keeps checking until none of
		// them is empty.
		back(main);
		assertTrue(main.isFinishing());
		final SharedPreferencesUtil sp = new SharedPreferencesUtil();
		waitFor("the saved models", () -> {
			for (String key : new String[] { "SearchModel", "AutoComplete", "Nearby", "area", "Map" }) {
				if (sp.getString("SearchConditionModel." + key).isEmpty()) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void backPressesMoreThanTwoAndAHalfSecondsApartDoNotExit() throws Exception {
		MainPageActivity main = open();
		back(main);
		// The 2600 ms gap puts the second press outside the exit window. The page stays open and
		// nothing is saved, as the empty Nearby entry shows.
		Thread.sleep(2600);
		back(main);
		assertFalse(main.isFinishing());
		assertEquals("", new SharedPreferencesUtil().getString("SearchConditionModel.Nearby"));
	}

	@Test
	public void aForcedUpdateClosesTheAppWhenItsDialogIsDismissed() {
		MainPageActivity main = open();
		// With isEnforce 1, dismissing the dialog finishes the page.
		cancel(offerUpdate(1));
		assertTrue(main.isFinishing());
	}

	@Test
	public void anOptionalUpdateMayBeRefusedOrInstallsTheDownloadedPackage() {
		MainPageActivity main = open();
		cancel(offerUpdate(2));
		assertFalse(main.isFinishing());

		// Once a signed package named haozu310.apk is available, confirming starts a view intent
		// on that file, and the page stays open.
		signedUpdate("haozu310.apk");
		offerUpdate(2).findViewById(R.id.dialog_button_ok).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/haozu310.apk"));
		assertFalse(main.isFinishing());
	}
}
