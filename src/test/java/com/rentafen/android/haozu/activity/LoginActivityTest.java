/*
 * Covers the sign-in screen against the backend. A correct name and password store the user, start
 * the favourite-merge service and open the screen named by the "gotoActivity" extra. Each kind of
 * refusal is shown in the info bar and leaves the user signed out. submit fills both fields,
 * clicks login and calls idle(), so checks that need no server reply can follow at once.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.service.FavoriteMergeService;
import com.rentafen.android.haozu.util.AppCommonUtil;

import org.junit.Test;

public class LoginActivityTest extends JobTestBase {

	private LoginActivity open() {
		Intent intent = new Intent(app(), LoginActivity.class);
		// The screen to open after a successful sign-in is passed by its class name.
		intent.putExtra("gotoActivity", MyPublishManageActivity.class.getName());
		return show(LoginActivity.class, intent);
	}

	private static void submit(LoginActivity login, String name, String password) {
		((EditText) login.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) login.findViewById(R.id.passwordEditText)).setText(password);
		login.findViewById(R.id.loginButton).performClick();
		idle();
	}

	@Test
	public void signInKeepsTheUserMergesFavouritesAndOpensTheTarget() throws Exception {
		final LoginActivity login = open();
		submit(login, "tester", "123456");
		waitFor("the login to close", () -> login.isFinishing());

		UserStatesModel states = ModelManager.getUserStatesModel();
		assertTrue(AppCommonUtil.isLogin());
		assertEquals("1001", states.getUserState("USER_STATE_UID"));
		assertEquals("tester", states.getUserState("username"));
		// The merge service and the target screen are each read from their own started queue.
		assertEquals(FavoriteMergeService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(MyPublishManageActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void eachRefusalShowsItsReasonInTheInfoBar() throws Exception {
		final LoginActivity login = open();
		// Empty fields are refused without any server call, so the info bar is read straight after
		// submit. A wrong password needs the server's answer, hence the waitFor.
		submit(login, "", "123456");
		assertEquals("用户名不能为空", text(login, R.id.info_title));
		submit(login, "tester", "");
		assertEquals("密码不能为空", text(login, R.id.info_title));

		submit(login, "tester", "wrong1");
		waitFor("the refusal", () -> text(login, R.id.info_title).equals("用户名或密码错误"));

		// With the backend unreachable, even a correct password fails. The screen stays open and
		// the user remains signed out.
		backendUnreachable();
		submit(login, "tester", "123456");
		final String noConnect = login.getString(R.string.no_connect);
		waitFor("no connection", () -> text(login, R.id.info_title).equals(noConnect));
		assertFalse(login.isFinishing());
		assertFalse(AppCommonUtil.isLogin());
	}
}
