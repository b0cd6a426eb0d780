package com.rentafen.android.haozu;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.baidu.mapapi.GeoPoint;
import com.rentafen.android.haozu.activity.BigPicViewActivity;
import com.rentafen.android.haozu.activity.LoginActivity;
import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.activity.MyHostActivity;
import com.rentafen.android.haozu.activity.WelcomeActivity;
import com.rentafen.android.haozu.activity.map.baidu.NearByMapActivity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.GeoPointHelper;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.service.ProgressNotificationService;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.anjukelib.db.AppLogDBHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The tests of the app's jobs: per test a fresh backend replacement that api.host points at and the
 * app's singletons and statics as on a new start, and the steps a test takes: wait for what threads
 * post, the next started screen, taps, rows and texts, and signing in as tester through auth.signin.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class JobTestBase {
	protected static StubServer server;

	@Before
	public void freshStart() throws Exception {
		server = StubServer.start();
		System.setProperty("api.host", server.origin());
		restartModels();
		clearStatics(AppLogDBHelper.class);
		RentafenStaticValue.resetStaticValue();
		HaozuLocationService.libSetLatLng(0, 0, false);
		NearByMapActivity.tGeoPoint = new GeoPoint(0, 0);
		MainPageActivity.currentPosition = 0;
		MainPageActivity.active = false;
		WelcomeActivity.isFirst = true;
		MyHostActivity.isNeedRefresh = false;
		MyPublishManageActivity.needRefresh = false;
		BigPicViewActivity.lastIndex = -1;
		LoginActivity.instance = null;
		ProgressNotificationService.isLoading = false;
	}

	/** Runs the layout passes the test left pending, so none is left over to run when the next test sets up. */
	@After
	public void stopBackend() {
		idle();
		server.stop();
		System.clearProperty("api.host");
	}

	/** The models are process singletons: a new start of the app builds them again from what is stored. */
	public static void restartModels() throws Exception {
		for (Class<?> cls : new Class<?>[] { ModelManager.class, HaozuConditionOption.class, GeoPointHelper.class }) {
			clearStatics(cls);
		}
	}

	private static void clearStatics(Class<?> cls) throws Exception {
		for (Field f : cls.getDeclaredFields()) {
			if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && !f.getType().isPrimitive()) {
				f.setAccessible(true);
				f.set(null, null);
			}
		}
	}

	public static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs what was posted to the main looper, with a few frames of layout. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Idles the main looper until the condition holds, as background work posts its results. */
	public static void waitFor(String what, Callable<Boolean> condition) {
		waitFor(what, 20, condition);
	}

	public static void waitFor(String what, int seconds, Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + seconds * 1000L;
		try {
			while (true) {
				idle();
				if (condition.call()) {
					return;
				}
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting for " + what);
				}
				Thread.sleep(20);
			}
		} catch (AssertionError | RuntimeException e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** The Intent of the next screen the app started, waiting for it. */
	public static Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor("a started screen", () -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
		return next[0];
	}

	public static void assertNothingStarted() {
		assertNull(shadowOf(app()).getNextStartedActivity());
	}

	/** Builds the screen as the system starts it for the Intent, and runs what it posted. */
	public static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		idle();
		return controller;
	}

	public static <T extends Activity> T show(Class<T> cls, Intent intent) {
		return build(cls, intent).get();
	}

	public static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** The data rows of a list, without header and footer rows. */
	@SuppressWarnings("unchecked")
	public static <T> List<T> rows(ListView list) {
		List<T> rows = new ArrayList<T>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.add((T) list.getItemAtPosition(i));
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	public static <T> T row(ListView list, int i) {
		return (T) list.getItemAtPosition(list.getHeaderViewsCount() + i);
	}

	/** The ids of the listings a list shows. */
	public static List<String> ids(ListView list) {
		List<String> ids = new ArrayList<String>();
		for (Object row : rows(list)) {
			ids.add(((Property) row).getId());
		}
		return ids;
	}

	/** Taps the data row (headers not counted) as the user would. */
	public static void tapRow(ListView list, int i) {
		int position = list.getHeaderViewsCount() + i;
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
		idle();
	}

	/** A finger drag over the list by dy pixels, in small steps. */
	public static void drag(ListView list, int dy) {
		long t = SystemClock.uptimeMillis();
		int y = 200, step = dy > 0 ? 50 : -50;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		for (int moved = 0; Math.abs(moved) < Math.abs(dy); moved += step) {
			t += 100;
			y += step;
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, y, 0));
		idle();
	}

	/** Taps OK on the prompt dialog that shows last. */
	public static void confirm() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		idle();
	}

	/** The message of the latest MyDialog shown. */
	public static String dialogMessage() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertNotNull("no dialog", dialog);
		return text(dialog.getWindow().getDecorView(), R.id.message);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	public static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The texts of the shown text views under root. */
	public static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<String>();
		if (root.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (root instanceof TextView) {
			texts.add(((TextView) root).getText().toString());
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				texts.addAll(shownTexts(((ViewGroup) root).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The texts of the map's shown bubbles, in the order they were added. */
	public static List<String> bubbles(ViewGroup map) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < map.getChildCount(); i++) {
			View text = map.getChildAt(i).findViewById(R.id.text);
			if (text instanceof TextView && map.getChildAt(i).getVisibility() == View.VISIBLE) {
				texts.add(((TextView) text).getText().toString());
			}
		}
		return texts;
	}

	/** The map's bubble that shows this text, or null. */
	public static View bubble(ViewGroup map, String text) {
		for (int i = 0; i < map.getChildCount(); i++) {
			View t = map.getChildAt(i).findViewById(R.id.text);
			if (t instanceof TextView && ((TextView) t).getText().toString().equals(text)) {
				return map.getChildAt(i);
			}
		}
		return null;
	}

	/** A private field of a screen or server, such as the filter panel a screen built. */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	/** The device has no network connection. */
	public static void offline() {
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** Points the app at a loopback port where nothing listens. */
	public static void backendUnreachable() {
		try (ServerSocket socket = new ServerSocket(0)) {
			System.setProperty("api.host", "http://127.0.0.1:" + socket.getLocalPort());
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The package file at that name on the card is this app, signed with the key the app runs with. */
	public static void signedUpdate(String name) {
		Signature key = new Signature("30820123");
		shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName()).signatures = new Signature[] {key};
		PackageInfo archive = new PackageInfo();
		archive.packageName = app().getPackageName();
		archive.signatures = new Signature[] {key};
		shadowOf(app().getPackageManager()).setPackageArchiveInfo(new File(Environment.getExternalStorageDirectory(), name).getPath(), archive);
	}

	/** The device's GPS knows this fix; the next location request receives it. */
	public static void deviceFix(double lat, double lng) {
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** A signed method call to the backend, as the signed-in user if there is one; the parsed reply. */
	public static JSONObject call(String method, String... keysAndValues) throws Exception {
		HashMap<String, String> params = new HashMap<String, String>();
		UserStatesModel states = ModelManager.getUserStatesModel();
		String token = states.getUserState(UserStatesModel.USER_STATE_TOKEN);
		if (token != null && !token.isEmpty()) {
			params.put("token", token);
			params.put("userid", states.getUserState(UserStatesModel.USER_STATE_UID));
		}
		for (int i = 0; i < keysAndValues.length; i += 2) {
			params.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		return JSONObject.parseObject(HttpUtil.postMethodUseSign(HaozuApiUtil.getApiHostNew() + method, params));
	}

	/** Signs tester in through auth.signin and keeps the user state as the login screen does; the token. */
	public static String signIn() throws Exception {
		JSONObject reply = call("auth.signin", "username", "tester", "password", "123456");
		UserStatesModel states = ModelManager.getUserStatesModel();
		states.setUserState(UserStatesModel.USER_STATE_TOKEN, reply.getString("token"));
		states.setUserState(UserStatesModel.USER_STATE_UID, reply.getString("uid"));
		states.setUserState(UserStatesModel.USER_STATE_USERNAME, "tester");
		states.localizeUserStates();
		return reply.getString("token");
	}

	/** The signed-in user publishes a listing in 滨江花园 (上海), as an earlier session would have; its id. */
	public static String publish(String title) throws Exception {
		return publish("11", "1101", title);
	}

	public static String publish(String cityid, String commid, String title) throws Exception {
		JSONObject data = new JSONObject().fluentPut("cityid", cityid).fluentPut("commid", commid).fluentPut("pricenum", "3000")
				.fluentPut("roomnum", "2").fluentPut("hallnum", "1").fluentPut("title", title)
				.fluentPut("descrip", "南北通透，近地铁，拎包入住").fluentPut("mobilepub", 0);
		return call("prop.submit", "data", data.toJSONString()).getString("propid");
	}
}
