/*
 * Checks the my tab: its counters for favourites, browsed listings and called listings, and the
 * login row, which reads 登录 or 退出. Logged out, the publish rows send the user to the login screen
 * with the target named in the gotoActivity extra. The last test runs a whole login through the
 * login screen the tab starts, then a confirmed logout, and checks the tab after each.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.util.AppCommonUtil;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class MyHostActivityTest extends UserScreensTestBase {

	@Test
	public void countsShowTheFavouritesTheBrowsedAndTheCalledListings() throws Exception {
		// Two favourites, three browsed listings and one called listing give the counts 2, 3 and
		// 1; the publish count stays hidden while logged out.
		storeFavourite("110001", "1", 1L);
		storeFavourite("110002", "1", 2L);
		ModelManager.getMyModel().saveHouseHistory("110001", detailJson("110001"));
		ModelManager.getMyModel().saveHouseHistory("110002", detailJson("110002"));
		ModelManager.getMyModel().saveHouseHistory("110003", detailJson("110003"));
		ModelManager.getMyModel().saveBrokerHistory("110002", detailJson("110002"));

		final MyHostActivity my = show(MyHostActivity.class, null);
		// The counts fill in after the screen shows, so the first one is waited for and the rest
		// are read directly.
		waitFor("the counts", () -> text(my, R.id.my_favor_num).equals("2"));
		assertEquals("3", text(my, R.id.my_history_num));
		assertEquals("1", text(my, R.id.my_call_num));
		assertEquals(View.INVISIBLE, my.findViewById(R.id.my_publish_num).getVisibility());
	}

	@Test
	public void loggedOutThePublishRowsAskForTheLoginFirst() {
		MyHostActivity my = show(MyHostActivity.class, null);
		assertEquals("登录", text(my, R.id.my_login));

		// Both publish rows open the login screen, each naming where to go after login; the login
		// row itself passes no extras.
		my.findViewById(R.id.individual_publish_container).performClick();
		Intent publish = nextStarted();
		assertEquals(LoginActivity.class.getName(), publish.getComponent().getClassName());
		assertEquals(PublishHousesActivity.class.getName(), publish.getStringExtra("gotoActivity"));

		my.findViewById(R.id.my_publish_container).performClick();
		assertEquals(MyPublishManageActivity.class.getName(), nextStarted().getStringExtra("gotoActivity"));

		my.findViewById(R.id.my_login).performClick();
		Intent login = nextStarted();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertNull(login.getExtras());
	}

	@Test
	public void loggingInShowsTheFreeListingsAndLoggingOutAfterTheConfirmClearsThem() throws Exception {
		signIn();
		// The one published listing is the count the tab must show after the login.
		publish("滨江两房");
		AppCommonUtil.logout();
		// The tab is kept through its controller so it can be paused and resumed after the login
		// screen finishes.
		ActivityController<MyHostActivity> controller = build(MyHostActivity.class, null);
		final MyHostActivity my = controller.get();

		my.findViewById(R.id.my_login).performClick();
		// Shows the login screen with the very intent the tab started.
		final LoginActivity login = show(LoginActivity.class, nextStarted());
		((EditText) login.findViewById(R.id.userNameEditText)).setText("tester");
		((EditText) login.findViewById(R.id.passwordEditText)).setText("123456");
		login.findViewById(R.id.loginButton).performClick();
		waitFor("the login", () -> login.isFinishing() && my.findViewById(R.id.my_publish_num).getVisibility() == View.VISIBLE);
		// A pause and resume takes the tab through its return to the front; the login row and
		// publish count are checked after that.
		controller.pause().resume();
		assertEquals("退出", text(my, R.id.my_login));
		assertEquals("1", text(my, R.id.my_publish_num));

		my.findViewById(R.id.my_login).performClick();
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(my.getString(R.string.zhuxiao), shadowOf(confirm).getMessage().toString());
		// Confirming the 注销 dialog logs out; idle runs the queued work before the tab is checked
		// for the logged-out state.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(AppCommonUtil.isLogin());
		assertEquals("登录", text(my, R.id.my_login));
		assertEquals(View.INVISIBLE, my.findViewById(R.id.my_publish_num).getVisibility());
	}
}
