package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.model.entity.ZuFangList;
import com.rentafen.zufang.api.utils.ApiClient;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The backend replacement per class, fresh models per test, and waits for what threads post. */
@RunWith(RobolectricTestRunner.class)
public abstract class DetailTestBase {
	protected static StubServer server;

	@BeforeClass
	public static void startBackend() {
		server = StubServer.start();
		System.setProperty("api.host", server.origin());
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Before
	public void restartModels() throws Exception {
		for (Field f : ModelManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	/** Idles the main looper until the condition holds, for at most 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	public static Intent nextStarted() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(RentafenApp.getInstance()).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The "detailJson" the home list hands on for a listing of the city's newest (as LookHouseActivity builds it). */
	public static String detailJson(String propId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("city_id", propId.substring(0, 2));
		params.put("offset", "0");
		params.put("limit", "15");
		String rsp = ApiClient.getRestRentafenApiV5().getRentListHistroy(params);
		ZuFangList list = JSON.parseObject(JSONObject.parseObject(rsp).getString("results"), ZuFangList.class);
		for (Property p : list.getProperties()) {
			if (p.getId().equals(propId)) {
				return "{\"property\":" + JSON.toJSONString(p) + "}";
			}
		}
		throw new AssertionError("no listing " + propId);
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				texts.addAll(texts(group.getChildAt(i)));
			}
		}
		return texts;
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
