/*
 * Checks sign-up as reached from the login screen. The register screen submits the new account,
 * signs it in, starts FavoriteMergeService, finishes itself and the login screen, and forwards to
 * the target the login screen was opened for. A local HTTP server records the request to show that
 * the password travels in the body. The last test covers the local empty-email check and the
 * server's refusal of a taken name.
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
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.service.FavoriteMergeService;
import com.rentafen.android.haozu.util.AppCommonUtil;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RegisterActivityTest extends JobTestBase {

	/** Opens the login screen as the my tab's publish row does, then its register row. */
	private RegisterActivity openFromLogin() {
		Intent intent = new Intent(app(), LoginActivity.class);
		intent.putExtra("gotoActivity", PublishHousesActivity.class.getName());
		LoginActivity login = show(LoginActivity.class, intent);
		// The register row starts the register screen; that started intent is shown, so the
		// register screen opens with the login screen as its opener.
		login.findViewById(R.id.register_layout).performClick();
		return show(RegisterActivity.class, shadowOf(login).getNextStartedActivity());
	}

	private static void submit(RegisterActivity register, String name, String password, String email) {
		((EditText) register.findViewById(R.id.userNameEditText)).setText(name);
		((EditText) register.findViewById(R.id.passwordEditText)).setText(password);
		((EditText) register.findViewById(R.id.email_edittext)).setText(email);
		register.findViewById(R.id.registerButton).performClick();
		// Runs the work the click queued on the main thread before any assertion.
		idle();
	}

	@Test
	public void signUpSignsInAndClosesLoginIntoItsTarget() throws Exception {
		final RegisterActivity register = openFromLogin();
		// Captured before the submit, since the login screen must be finishing once sign-up ends.
		final LoginActivity login = LoginActivity.instance;
		submit(register, "newuser", "abcdef", "new@example.com");
		waitFor("the sign-up to close", () -> register.isFinishing());

		assertTrue(AppCommonUtil.isLogin());
		assertEquals("newuser", ModelManager.getUserStatesModel().getUserState("username"));
		assertTrue(login.isFinishing());
		// The service starts first; the next activity must be PublishHousesActivity, the
		// gotoActivity given to the login screen.
		assertEquals(FavoriteMergeService.class.getName(),
				shadowOf(app()).getNextStartedService().getComponent().getClassName());
		assertEquals(PublishHousesActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void signUpSendsThePasswordInTheBodyNotTheAddress() throws Exception {
		final List<String> requests = new CopyOnWriteArrayList<String>();
		// Port 0 lets the system pick a free loopback port. Every request is recorded as method
		// and URI and answered with 404 and no body.
		HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		recorder.createContext("/", ex -> {
			requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
			ex.sendResponseHeaders(404, -1);
			ex.close();
		});
		recorder.start();
		try {
			RegisterActivity register = openFromLogin();
			// Set only after the screens are open, so the first request the recorder sees is the
			// sign-up.
			System.setProperty("api.host", "http://127.0.0.1:" + recorder.getAddress().getPort());
			submit(register, "newuser", "abcdef", "new@example.com");
			waitFor("the sign-up request", () -> !requests.isEmpty());
			// The request must be a POST whose URI does not contain the password abcdef.
			assertTrue(requests.get(0), requests.get(0).startsWith("POST ") && !requests.get(0).contains("abcdef"));
		} finally {
			recorder.stop(0);
		}
	}

	@Test
	public void aMissingEmailOrATakenNameIsRefused() throws Exception {
		final RegisterActivity register = openFromLogin();
		// The empty email is refused without any wait, so this check runs on the device.
		submit(register, "tester", "123456", "");
		assertEquals("邮箱不能为空", text(register, R.id.info_title));

		// The name tester is already taken on the test server, so the server refuses it and the
		// screen stays open, logged out.
		submit(register, "tester", "123456", "t@example.com");
		waitFor("the refusal", () -> text(register, R.id.info_title).contains("用户名已存在"));
		assertFalse(register.isFinishing());
		assertFalse(AppCommonUtil.isLogin());
	}
}
