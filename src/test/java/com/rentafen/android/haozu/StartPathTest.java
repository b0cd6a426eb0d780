/*
 * Drives a full cold start twice through AppStart against the stub backend. The first start must
 * pass welcome, city choice and main page in that order, with three tabs and a home list whose
 * shown texts include the chosen city's name and the first listing's title. The second start, run
 * in the same test after the city was chosen, must skip the city screen.
 */
package com.rentafen.android.haozu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.activity.SelectCityActivity;
import com.rentafen.android.haozu.activity.WelcomeActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartPathTest extends JobTestBase {

	@Test
	public void firstStartChoosesACityThenTheHomeListShowsItsListings() throws Exception {
		List<Activity> screens = AppStart.startApp();
		assertEquals(Arrays.<Class<?>>asList(WelcomeActivity.class, SelectCityActivity.class, MainPageActivity.class),
				classes(screens));
		MainPageActivity main = (MainPageActivity) screens.get(2);
		assertEquals(3, main.getTabWidget().getTabCount());

		ListView home = AppStart.homeList(main);
		// The first data row comes right after the header rows, so the header count is its
		// position.
		Property first = (Property) home.getItemAtPosition(home.getHeaderViewsCount());
		List<String> texts = AppStart.shownTexts(main);
		assertTrue(texts.contains(ModelManager.getSearchModel().getCityName()));
		assertTrue(texts.toString(), texts.contains(first.getTitle()));

		// The city chosen on the first start is kept, so this start goes from the welcome screen
		// directly to the main page.
		assertEquals(Arrays.<Class<?>>asList(WelcomeActivity.class, MainPageActivity.class), classes(AppStart.startApp()));
	}

	/**
	 * Reduces the started screens to their classes so the whole start path compares as one list.
	 */
	private static List<Class<?>> classes(List<Activity> screens) {
		List<Class<?>> classes = new ArrayList<Class<?>>();
		for (Activity screen : screens) {
			classes.add(screen.getClass());
		}
		return classes;
	}
}
