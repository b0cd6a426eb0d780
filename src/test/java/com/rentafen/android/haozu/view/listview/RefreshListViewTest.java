/*
 * Drives RefreshListView's pull-to-refresh with synthetic touch gestures and follows its state
 * between DONE and REFRESHING. A 30-pixel pull must neither refresh nor change the state. A
 * 600-pixel pull must call the listener once and enter REFRESHING. onRefreshComplete then returns
 * to DONE, and onRefreshing sets REFRESHING again without any pull.
 */
package com.rentafen.android.haozu.view.listview;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

	@Test
	public void aLongPullRefreshesAndCompletionEndsIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		RefreshListView list = new RefreshListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a" }));
		final int[] refreshes = { 0 };
		list.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes[0]++;
			}
		});
		// A new list starts in DONE.
		assertEquals(RefreshListView.DONE, list.getState());

		pull(list, 30);
		assertEquals(0, refreshes[0]);
		assertEquals(RefreshListView.DONE, list.getState());

		pull(list, 600);
		assertEquals(1, refreshes[0]);
		assertEquals(RefreshListView.REFRESHING, list.getState());

		list.onRefreshComplete();
		assertEquals(RefreshListView.DONE, list.getState());
		list.onRefreshing();
		assertEquals(RefreshListView.REFRESHING, list.getState());
	}

	/**
	 * Each pull is a down, a move and an up at x 10, all sharing down time t, with events 50 ms
	 * apart. The move and the up both end at y 10 + distance, so the list sees one straight
	 * downward drag of that length.
	 */
	private static void pull(RefreshListView list, float distance) {
		long t = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 10 + distance, 0));
	}
}
