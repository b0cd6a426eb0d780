package com.rentafen.android.haozu.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.rentafen.android.haozu.R;

import com.rentafen.android.haozu.RentafenStaticValue;
import com.rentafen.android.haozu.model.GeoPointHelper;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import stubserver.StubServer;

/**
 * The home screens' tests: per test a fresh backend replacement, and the app's singletons and
 * statics afresh, as on a new start of the app.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HomeTestBase {
	protected static StubServer server;

	@Before
	public void freshStart() throws Exception {
		server = StubServer.start();
		System.setProperty("api.host", server.origin());
		for (Class<?> c : new Class<?>[] { ModelManager.class, HaozuConditionOption.class, GeoPointHelper.class }) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
		RentafenStaticValue.resetStaticValue();
		MainPageActivity.currentPosition = 0;
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	public interface Check {
		boolean done();
	}

	/** Runs the main looper (and lets workers run) until the check holds, for up to 20 s. */
	public static void waitFor(String what, Check check) {
		long end = System.currentTimeMillis() + 20000;
		while (!check.done()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The showing dialog with this message, waiting for it. */
	public static Dialog dialogSaying(final String message) {
		final Dialog[] found = new Dialog[1];
		waitFor("a dialog saying " + message, new Check() {
			public boolean done() {
				for (Dialog d : ShadowDialog.getShownDialogs()) {
					TextView m = (TextView) d.findViewById(R.id.message);
					if (d.isShowing() && m != null && message.equals(m.getText().toString())) {
						found[0] = d;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	/** The next screen the app started, waiting for it. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor("a started screen", new Check() {
			public boolean done() {
				next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** A signed method call to the backend, its parameters as form fields; the reply's text. */
	public static String call(String method, String... keysAndValues) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + "/haozu/rest/3.0/" + method).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		in.close();
		return body.toString("UTF-8");
	}

	/** Signs the seed user in and keeps the token and uid in the user states, as the login screen does. */
	public static String signIn() throws Exception {
		String token = com.alibaba.fastjson.JSON.parseObject(call("auth.signin", "username", "tester", "password", "123456"))
				.getString("token");
		UserStatesModel states = ModelManager.getUserStatesModel();
		states.setUserState(UserStatesModel.USER_STATE_TOKEN, token);
		states.setUserState(UserStatesModel.USER_STATE_UID, "1001");
		states.localizeUserStates();
		return token;
	}

	/** The seed user publishes a listing in 上海's community 1101; its id. */
	public static String publish(String token, String title) throws Exception {
		String data = "{\"cityid\":\"11\",\"commid\":1101,\"pricenum\":3000,\"roomnum\":1,\"hallnum\":1,\"title\":\"" + title + "\"}";
		return com.alibaba.fastjson.JSON.parseObject(call("prop.submit", "token", token, "data", data)).getString("propid");
	}
}
