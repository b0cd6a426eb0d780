package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.GeoPointHelper;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.view.filterview.ExpandTabView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The search screens against the backend replacement: each test starts the models afresh, as a new
 * start of the app would, and picks its city on the city screen the way the home page opens it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SearchJobTestBase {
	private static StubServer server;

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
		for (Class<?> cls : new Class<?>[] { ModelManager.class, HaozuConditionOption.class, GeoPointHelper.class }) {
			for (Field f : cls.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
						&& !f.getType().isPrimitive()) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}

	/** Opens the city screen as the home page does (no extras) and taps the named city. */
	static void chooseCity(String name) throws Exception {
		Activity select = show(SelectCityActivity.class, null);
		ListView cities = (ListView) select.findViewById(R.id.activity_select_city2_lv);
		for (int i = 0; i < cities.getCount(); i++) {
			if (name.equals(cities.getItemAtPosition(i))) {
				cities.performItemClick(cities.getAdapter().getView(i, null, cities), i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no city " + name);
	}

	static <T extends Activity> T show(Class<T> cls, Intent intent) {
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** Idles the main looper until the condition holds (background tasks post their results). */
	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			idle();
			Thread.sleep(20);
		}
		idle();
	}

	static Intent nextStarted() {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertNotNull("no screen was started", intent);
		return intent;
	}

	/** The data rows of a list, without header and footer rows. */
	static <T> List<T> rows(ListView list) {
		List<T> rows = new ArrayList<T>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			@SuppressWarnings("unchecked")
			T row = (T) list.getItemAtPosition(i);
			rows.add(row);
		}
		return rows;
	}

	/** Taps the row at the adapter position (headers included) as the user would. */
	static void tapRow(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	/** Taps the row of a filter panel's list that shows the text. */
	static void tapText(ListView list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
				list.getAdapter().getView(i, null, list).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** Opens a host's filter tab, unless its panel shows already, as the user would. */
	static void openTab(Activity host, int index, View panel) {
		if (!panel.isShown()) {
			((ExpandTabView) host.findViewById(R.id.expandtab_view)).getChildAt(index).performClick();
			idle();
		}
		assertTrue(panel.isShown());
	}

	/** A private field of a screen, such as the filter panel it built. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}

	static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void goOffline() {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/** The texts shown in a view tree whose views carry the given id. */
	static List<String> textsWithId(View root, int id) {
		List<String> texts = new ArrayList<String>();
		collect(root, id, texts);
		return texts;
	}

	private static void collect(View view, int id, List<String> texts) {
		if (view.getId() == id && view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, texts);
			}
		}
	}
}
