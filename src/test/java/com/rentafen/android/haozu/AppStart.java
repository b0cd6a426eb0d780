package com.rentafen.android.haozu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.activity.SelectCityActivity;
import com.rentafen.android.haozu.activity.WelcomeActivity;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: Robolectric hosts the app against the backend replacement. It builds the launcher
 * activity and follows each started Intent to the next screen until the main page's tabs and home
 * list show, printing each screen and its texts. The first start passes the city choice (tapping
 * the first city); the second start goes straight to the main page.
 * Run: mvn -B test -Dtest=AppStart
 */
public class AppStart extends JobTestBase {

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
		Activity screen = show(WelcomeActivity.class, null);
		screens.add(screen);
		while (!(screen instanceof MainPageActivity)) {
			print(screen);
			if (screen instanceof SelectCityActivity) {
				ListView cities = (ListView) screen.findViewById(R.id.activity_select_city2_lv);
				System.out.println("  tap: " + cities.getItemAtPosition(0));
				tapRow(cities, 0);
			}
			Intent intent = nextStarted();
			screen = show(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
			screens.add(screen);
		}
		ListView home = homeList((MainPageActivity) screen);
		waitFor("the home list's listings", 60, () -> !rows(home).isEmpty());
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

	private static void print(Activity activity) {
		System.out.println("[" + activity.getClass().getSimpleName() + "]");
		for (String text : shownTexts(activity)) {
			System.out.println("  " + text);
		}
	}
}
