package com.rentafen.android.haozu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.activity.SelectCityActivity;
import com.rentafen.android.haozu.activity.WelcomeActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The start: Robolectric hosts the app against the backend replacement. It builds the launcher
 * activity and follows each started Intent to the next screen until the main page's tabs and home
 * list show, printing each screen and its texts. The first start passes the city choice (tapping
 * the first city); the second start goes straight to the main page.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
	private static final long TIMEOUT_MS = 60000;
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

	@Test
	public void start() throws Exception {
		System.out.println("==== first start");
		startApp();
		System.out.println("==== second start");
		startApp();
	}

	/** Starts the launcher screen and follows the started screens to the loaded home list. */
	static List<Activity> startApp() throws Exception {
		List<Activity> screens = new ArrayList<Activity>();
		Activity screen = show(WelcomeActivity.class, null, screens);
		while (!(screen instanceof MainPageActivity)) {
			print(screen);
			if (screen instanceof SelectCityActivity) {
				ListView cities = (ListView) screen.findViewById(R.id.activity_select_city2_lv);
				System.out.println("  tap: " + cities.getItemAtPosition(0));
				cities.performItemClick(cities.getAdapter().getView(0, null, cities), 0, 0);
			}
			Intent intent = nextStartedIntent();
			screen = show(Class.forName(intent.getComponent().getClassName()), intent, screens);
		}
		ListView home = homeList((MainPageActivity) screen);
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (home.getCount() - home.getHeaderViewsCount() - home.getFooterViewsCount() == 0) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the home list shows no listings");
			}
			idle();
			Thread.sleep(20);
		}
		idle();
		print(screen);
		return screens;
	}

	/** The home tab's list of listings. */
	static ListView homeList(MainPageActivity main) {
		return (ListView) main.getLocalActivityManager().getActivity("0").findViewById(R.id.lookhouse_list);
	}

	/** The texts of the visible TextViews, in view-tree order. */
	static List<String> shownTexts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ImageView && view.getId() > 0) {
			texts.add("<image " + view.getResources().getResourceEntryName(view.getId()) + ">");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	private static Activity show(Class<?> cls, Intent intent, List<Activity> screens) {
		@SuppressWarnings("unchecked")
		Class<? extends Activity> activityClass = (Class<? extends Activity>) cls;
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		idle();
		screens.add(activity);
		return activity;
	}

	private static void print(Activity activity) {
		System.out.println("[" + activity.getClass().getSimpleName() + "]");
		for (String text : shownTexts(activity)) {
			System.out.println("  " + text);
		}
	}

	private static Intent nextStartedIntent() throws InterruptedException {
		long end = System.currentTimeMillis() + TIMEOUT_MS;
		while (System.currentTimeMillis() < end) {
			idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("no screen started the next one");
	}

	/** Runs what threads and tasks posted to the main looper, with a few frames of layout. */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}
}
