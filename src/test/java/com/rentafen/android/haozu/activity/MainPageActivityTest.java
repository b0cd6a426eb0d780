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
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MainPageActivityTest extends HomeTestBase {
	private ActivityController<MainPageActivity> controller;

	/** The main page as the splash opens it. */
	private MainPageActivity open() {
		Intent intent = new Intent(RentafenApp.getInstance(), MainPageActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		controller = Robolectric.buildActivity(MainPageActivity.class, intent).setup();
		idle();
		return controller.get();
	}

	private static TextView badge(MainPageActivity main) {
		return (TextView) main.getTabWidget().getChildTabViewAt(1).findViewById(R.id.news);
	}

	private static void back(MainPageActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	private static void broadcastUpdate(int isEnforce) {
		RentafenApp.getInstance().sendBroadcast(new Intent("com.rentafen.android.broadcast.upload_haozu")
				.putExtra("isEnforce", isEnforce).putExtra("version", "3.1.0"));
		idle();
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
		assertEquals(2, MainPageActivity.currentPosition);
	}

	@Test
	public void theMyTabCountsTheSignedInUsersFreeListings() throws Exception {
		publish(signIn(), "近地铁一室户");
		final MainPageActivity main = open();

		waitFor("the badge count", new Check() {
			public boolean done() {
				return badge(main).getVisibility() == View.VISIBLE && "1".equals(badge(main).getText().toString());
			}
		});
	}

	@Test
	public void withoutFreeListingsTheBadgeIsARedDotWhileFavouritesAreUnseen() {
		MainPageActivity main = open();
		assertEquals(View.GONE, badge(main).getVisibility());

		AppCommonUtil.setFavorCount(2);
		controller.pause().resume();
		assertEquals(View.VISIBLE, badge(main).getVisibility());
		assertEquals("", badge(main).getText().toString());
	}

	@Test
	public void twoBackPressesExitAndSaveTheSearchModels() {
		final MainPageActivity main = open();
		back(main);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		back(main);
		assertTrue(main.isFinishing());
		final SharedPreferencesUtil sp = new SharedPreferencesUtil();
		waitFor("the saved models", new Check() {
			public boolean done() {
				for (String key : new String[] { "SearchModel", "AutoComplete", "Nearby", "area", "Map" }) {
					if (sp.getString("SearchConditionModel." + key).isEmpty()) {
						return false;
					}
				}
				return true;
			}
		});
	}

	@Test
	public void backPressesMoreThanTwoAndAHalfSecondsApartDoNotExit() throws Exception {
		MainPageActivity main = open();
		back(main);
		Thread.sleep(2600);
		back(main);
		assertFalse(main.isFinishing());
		assertEquals("", new SharedPreferencesUtil().getString("SearchConditionModel.Nearby"));
	}

	@Test
	public void aForcedUpdateClosesTheAppWhenItsDialogIsDismissed() {
		MainPageActivity main = open();
		broadcastUpdate(1);
		Dialog update = dialogSaying("发现新版本3.1.0");

		update.findViewById(R.id.dialog_button_cancel).performClick();
		idle();
		assertFalse(update.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void anOptionalUpdateMayBeRefusedOrInstallsTheDownloadedPackage() {
		MainPageActivity main = open();
		broadcastUpdate(2);
		Dialog update = dialogSaying("发现新版本3.1.0");
		update.findViewById(R.id.dialog_button_cancel).performClick();
		idle();
		assertFalse(update.isShowing());
		assertFalse(main.isFinishing());

		broadcastUpdate(2);
		dialogSaying("发现新版本3.1.0").findViewById(R.id.dialog_button_ok).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertTrue(install.getData().toString(), install.getData().getPath().endsWith("/haozu310.apk"));
		assertFalse(main.isFinishing());
	}
}
