package com.rentafen.android.haozu.activity.publishActivitys;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.model.entity.PublishData;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * A fresh backend and models for each test, signed in as tester through the app's own auth.signin
 * call, and the steps the user takes between the publish screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PublishTestBase {
	protected StubServer server;

	@Before
	public void signIn() throws Exception {
		server = StubServer.start();
		System.setProperty("api.host", server.origin());
		for (Field f : ModelManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", "tester");
		params.put("password", "123456");
		JSONObject reply = JSON.parseObject(HttpUtil.postMethodUseSign(HaozuApiUtil.getApiHostNew() + "auth.signin", params));
		UserStatesModel states = ModelManager.getUserStatesModel();
		states.setUserState(UserStatesModel.USER_STATE_TOKEN, reply.getString("token"));
		states.setUserState(UserStatesModel.USER_STATE_UID, reply.getString("uid"));
		states.localizeUserStates();
	}

	@After
	public void stopBackend() {
		server.stop();
	}

	/** Publishes a listing of tester's straight through the API, as an earlier session would have; returns its id. */
	protected String publish(String cityid, String commid, String title) throws Exception {
		JSONObject data = new JSONObject();
		data.put("cityid", cityid);
		data.put("commid", commid);
		data.put("pricenum", "3000");
		data.put("roomnum", "2");
		data.put("hallnum", "1");
		data.put("title", title);
		data.put("descrip", "南北通透，近地铁，拎包入住");
		data.put("mobilepub", 0);
		return call("prop.submit", "data", data.toJSONString()).getString("propid");
	}

	/** A signed call of the app's publish API as tester. */
	protected JSONObject call(String method, String... keyValues) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("token", ModelManager.getUserStatesModel().getUserState(UserStatesModel.USER_STATE_TOKEN));
		params.put("userid", ModelManager.getUserStatesModel().getUserState(UserStatesModel.USER_STATE_UID));
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return JSON.parseObject(HttpUtil.postMethodUseSign(HaozuApiUtil.getHaozuApiHostNew() + method, params));
	}

	/** My listing of that id as prop.getList gives it, or null. */
	protected JSONObject myListing(String propid) throws Exception {
		for (Object row : call("prop.getList", "limit", "100").getJSONArray("data")) {
			JSONObject property = ((JSONObject) row).getJSONObject("property");
			if (propid.equals(property.getString("propid"))) {
				return property;
			}
		}
		return null;
	}

	/** Opens my listings and taps the row of that title: the Intent of the screen it opens. */
	protected static Intent tapInManageList(final String title) throws Exception {
		MyPublishManageActivity manage = open(MyPublishManageActivity.class, new Intent()).get();
		final ListView list = (ListView) manage.findViewById(R.id.listview);
		waitFor("the row " + title, new Callable<Boolean>() {
			public Boolean call() {
				for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
					if (title.equals(((PublishData) list.getItemAtPosition(i)).getTitle())) {
						list.performItemClick(null, i, 0);
						return true;
					}
				}
				return false;
			}
		});
		return nextStarted();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, as background tasks post their results (10 s at most). */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long deadline = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
	}

	protected static Intent nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent;
	}

	protected static Intent waitForStarted(final Class<?> cls) throws Exception {
		final Intent[] found = new Intent[1];
		waitFor(cls.getSimpleName() + " to start", new Callable<Boolean>() {
			public Boolean call() {
				Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				if (intent != null && intent.getComponent() != null && intent.getComponent().getClassName().equals(cls.getName())) {
					found[0] = intent;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	protected static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller;
	}

	/** The caller goes to the background while the picker runs and gets the picker's result back. */
	protected static void returnResult(ActivityController<? extends Activity> caller, Intent request, Activity picker) {
		caller.pause().stop();
		shadowOf(caller.get()).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		caller.restart().resume();
		idle();
	}

	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** The message of the latest MyDialog shown. */
	protected static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
