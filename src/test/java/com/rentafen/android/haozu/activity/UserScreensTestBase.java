package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.util.DbUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The login, my-tab, favourites, histories and messages screens against the backend replacement,
 * each test on a fresh start of the app (models, user state and databases) and of the backend.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UserScreensTestBase {
	private StubServer server;

	@Before
	public void freshStart() throws Exception {
		server = StubServer.start();
		System.setProperty("api.host", server.origin());
		for (Field f : ModelManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		LoginActivity.getInstance = null;
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	protected void restoreNetwork() {
		System.setProperty("api.host", server.origin());
	}

	/** Points the app at a loopback port where nothing listens. */
	protected static void cutNetwork() throws Exception {
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		System.setProperty("api.host", "http://127.0.0.1:" + socket.getLocalPort());
	}

	/** Idles the main looper until the condition holds (10 s at most). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle();
			Thread.sleep(10);
		}
		idle();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
	}

	/** A signed method call to the backend, as the app makes it; the parsed reply. */
	protected static JSONObject api(String method, String... kv) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < kv.length; i += 2) {
			params.put(kv[i], kv[i + 1]);
		}
		return JSONObject.parseObject(HttpUtil.postMethodUseSign(HaozuApiUtil.getApiHostNew() + method, params));
	}

	/** Signs tester in on the backend and keeps the user state as the login screen does. */
	protected static String logInAsTester() throws Exception {
		JSONObject reply = api("auth.signin", "username", "tester", "password", "123456");
		ModelManager.getUserStatesModel().setUserState("USER_STATE_TOKEN", reply.getString("token"));
		ModelManager.getUserStatesModel().setUserState("USER_STATE_UID", reply.getString("uid"));
		ModelManager.getUserStatesModel().setUserState("username", "tester");
		ModelManager.getUserStatesModel().localizeUserStates();
		return reply.getString("token");
	}

	/** Publishes a listing for the signed-in user on the backend; its id. */
	protected static String publish(String token) throws Exception {
		return api("prop.submit", "token", token, "data", "{\"cityid\":\"11\",\"commid\":1101,\"pricenum\":\"6000\","
				+ "\"roomnum\":\"2\",\"hallnum\":\"1\",\"housetype\":\"2\",\"title\":\"滨江两房\"}").getString("propid");
	}

	/** A favourite kept on the device, as the detail page's star stores it. */
	protected static void storeFavourite(String id, String online, long time) {
		ContentValues row = new ContentValues();
		row.put("propId", id);
		row.put("json", "{\"id\":\"" + id + "\",\"type\":2,\"title\":\"房源" + id + "\",\"price\":5000,\"online\":\"" + online + "\"}");
		row.put("time", String.valueOf(time));
		DbUtil.getWritableDatabase("user_data.db").insert("favorite_list", null, row);
	}

	protected static String detailJson(String id) {
		return "{\"property\":{\"id\":\"" + id + "\",\"type\":2,\"title\":\"房源" + id + "\",\"price\":5000}}";
	}

	protected static Intent nextStarted() {
		return shadowOf(RentafenApp.getInstance()).getNextStartedActivity();
	}

	/** The rows of a list without its header and footer views. */
	protected static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	protected static Object row(ListView list, int i) {
		return list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	protected static void tapRow(ListView list, int i) {
		list.performItemClick(list, list.getHeaderViewsCount() + i, 0);
		idle();
	}

	protected static void longPressRow(ListView list, int i) {
		list.getOnItemLongClickListener().onItemLongClick(list, list, list.getHeaderViewsCount() + i, 0);
		idle();
	}

	/** Taps OK on the prompt dialog that shows last. */
	protected static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		idle();
	}

	protected static String textOf(Activity activity, int id) {
		return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
	}
}
