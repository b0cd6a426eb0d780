/*
 * Checks four app-wide behaviours straight through Robolectric, without the stub backend or the
 * static resets of the job tests: a minimal host built on the activity-group base whose list/map
 * button alternates the child it requests, the pay-path list finishing its registered screens
 * together, the activity stack tracking live screens by class name, and a notice raised from a
 * worker thread surfacing as a toast once the main looper runs.
 */
package com.rentafen.android.haozu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.rentafen.android.haozu.activity.BaseActivityGroup;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RentafenAppTest {

	/** A host with only the list/map button. */
	public static class Host extends BaseActivityGroup {
		/**
		 * Starts at -1, which no child id uses, so a test can tell whether setActivityView was
		 * ever called.
		 */
		int shown = -1;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The content is a single button with the list/map id, so the test's findViewById
			// finds it without the real host layout.
			FrameLayout root = new FrameLayout(this);
			Button button = new Button(this);
			button.setId(R.id.searchhost_list_map_btn);
			root.addView(button);
			setContentView(root);
		}

		@Override
		public void setActivityView(int activityId) {
			// Records the requested child instead of swapping views, so the test can read which
			// one was asked for.
			shown = activityId;
		}
	}

	@Test
	public void listMapButtonFlipsTheHostsChild() {
		Host host = Robolectric.buildActivity(Host.class).setup().get();
		host.findViewById(R.id.searchhost_list_map_btn).performClick();
		// The first click requests child 1 and the second child 0: each click switches to the
		// other of the two.
		assertEquals(1, host.shown);
		host.findViewById(R.id.searchhost_list_map_btn).performClick();
		assertEquals(0, host.shown);
	}

	@Test
	public void backOnTheMainPageClosesThePayPath() {
		Activity order = Robolectric.buildActivity(Activity.class).setup().get();
		Activity pay = Robolectric.buildActivity(Activity.class).setup().get();
		RentafenApp app = RentafenApp.getInstance();
		// Both screens must be registered before finishPayPathActivity, which is expected to
		// finish each of them.
		app.addPayPathActivity(order);
		app.addPayPathActivity(pay);
		app.finishPayPathActivity();
		assertTrue(order.isFinishing());
		assertTrue(pay.isFinishing());
	}

	@Test
	public void activityStackHoldsTheLiveScreens() {
		ActivityController<Activity> screen = Robolectric.buildActivity(Activity.class).setup();
		// The stack holds class names, so membership is checked by name; destroying the screen
		// must remove it.
		assertTrue(ActivityUtil.getInstance().getActivityStack().contains(Activity.class.getName()));
		screen.pause().stop().destroy();
		assertFalse(ActivityUtil.getInstance().getActivityStack().contains(Activity.class.getName()));
	}

	@Test
	public void noticeFromAWorkerShowsOnTheMainThread() throws Exception {
		Thread worker = new Thread(new Runnable() {
			public void run() {
				DialogBoxUtil.showDialogInTime("对不起，数据同步失败", 1500);
			}
		});
		worker.start();
		// Joining the worker means its notice is already queued on the main looper, and the toast
		// exists only once idle runs it.
		worker.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("对不起，数据同步失败", ShadowToast.getTextOfLatestToast());
	}
}
