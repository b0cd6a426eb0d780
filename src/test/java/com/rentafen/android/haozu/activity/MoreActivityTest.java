package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.service.ProgressNotificationService;
import com.rentafen.anjukelib.api.rentafen.entity.Friend;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

/** The 更多 tab: feedback, about, update check, recommended and sister apps, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {
	private static StubServer server;
	private Application app;
	private MoreActivity more;

	@BeforeClass
	public static void startBackend() {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopBackend() {
		server.stop();
	}

	@Before
	public void openMoreTab() {
		System.setProperty("api.host", server.origin());
		ProgressNotificationService.isLoading = false;
		app = RuntimeEnvironment.getApplication();
		more = Robolectric.buildActivity(MoreActivity.class).setup().get();
	}

	@Test
	public void feedbackRowSendsTheTextAndContactAndCloses() throws Exception {
		more.findViewById(R.id.activity_more_tv_feedback).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		final FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
		((TextView) feedback.findViewById(R.id.feed_back_text)).setText("地图找房太慢");
		((TextView) feedback.findViewById(R.id.phone_text)).setText("13800000000");
		feedback.findViewById(R.id.sendbutton).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return feedback.isFinishing();
			}
		});
		assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
		String kept = String.valueOf(field(field(server, "api"), "feedback"));
		assertTrue(kept, kept.contains("地图找房太慢") && kept.contains("13800000000"));
	}

	@Test
	public void aboutRowShowsTheAppVersion() {
		more.findViewById(R.id.activity_more_tv_aboutus).performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
		String shown = ((TextView) about.findViewById(R.id.about_us_textview)).getText().toString();
		assertTrue(shown, shown.endsWith("3.0.0"));
	}

	@Test
	public void checkUpdateOffersTheNewerVersionAndStartsItsDownload() {
		Dialog dialog = checkUpdate();
		assertEquals("软件更新", text(dialog, R.id.title));
		assertEquals("发现新版本 3.0.1", text(dialog, R.id.message));
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(ProgressNotificationService.class.getName(), download.getComponent().getClassName());
		assertEquals(server.origin() + "/apk/haozu_3.0.1.apk", download.getStringExtra("url"));
		assertEquals("3.0.1", download.getStringExtra("version"));
		assertTrue(download.getStringExtra("changeLog").startsWith("1. "));
		assertEquals(2, download.getIntExtra("isEnforce", -1));
	}

	@Test
	public void checkUpdateOffersToInstallAnUpdateAlreadyDownloaded() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "haozu301.apk");
		assertTrue(apk.createNewFile());
		Dialog dialog = checkUpdate();
		assertEquals("新版本已下载完成，是否立即安装？", text(dialog, R.id.message));
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(Uri.fromFile(apk), shadowOf(app).getNextStartedActivity().getData());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void checkUpdateOnTheNewestVersionSaysSo() {
		RentafenApp.getInstance().setVersion("3.0.1");
		assertEquals("当前已是最新版本", text(checkUpdate(), R.id.message));
	}

	@Test
	public void refusingAnEnforcedUpdateClosesTheApp() {
		RentafenApp.getInstance().isEnForce = true;
		checkUpdate().findViewById(R.id.dialog_button_cancel).performClick();
		idle();
		assertTrue(more.isFinishing());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals("com.rentafen.android.haozu.closemain", sent.get(sent.size() - 1).getAction());
		assertNull(shadowOf(app).getNextStartedService());
	}

	@Test
	public void checkUpdateWithoutBackendOrNetworkSaysSo() {
		System.setProperty("api.host", "http://127.0.0.1:1");
		assertEquals("版本信息获取失败!", text(checkUpdate(), R.id.message));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		more.findViewById(R.id.activity_more_tv_checkupdate).performClick();
		idle();
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void recommendedAppRowOpensItsPage() {
		loadedRow("二手房").performClick();
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.origin() + "/apk/ershou.apk", open.getDataString());
	}

	@Test
	public void moreAppsListsTheOtherAppsAndOpensTheTappedOne() {
		loadedRow("更多应用").performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(MoreRecomAppActivity.class.getName(), intent.getComponent().getClassName());
		MoreRecomAppActivity recom = Robolectric.buildActivity(MoreRecomAppActivity.class, intent).setup().get();
		ListView list = (ListView) recom.findViewById(R.id.recom_more_list);
		assertEquals(2, list.getCount());
		assertEquals("新房", ((Friend) list.getItemAtPosition(0)).getName());
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(((Friend) list.getItemAtPosition(1)).getUrl(), open.getDataString());
		assertTrue(open.getDataString().startsWith(server.origin() + "/apk/"));
		recom.findViewById(R.id.more_app_back_btn).performClick();
		assertTrue(recom.isFinishing());
	}

	@Test
	public void absentSisterAppIsOfferedForDownload() {
		more.findViewById(R.id.activity_more_tv_recommend_ajk).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("热门应用", text(dialog, R.id.title));
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(ProgressNotificationService.class.getName(), download.getComponent().getClassName());
		assertEquals("http://apps.example/getapk.php?pm=b95", download.getStringExtra("url"));
		assertNull(download.getStringExtra("version"));
	}

	/** Taps 检查更新 and waits for the dialog that answers it. */
	private Dialog checkUpdate() {
		more.findViewById(R.id.activity_more_tv_checkupdate).performClick();
		assertEquals(View.VISIBLE, more.findViewById(R.id.detail_loading).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The row of the recommended apps with this text, once friend.getFriend has answered. */
	private View loadedRow(final String text) {
		final LinearLayout rows = (LinearLayout) more.findViewById(R.id.apks_layout);
		final View[] found = new View[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (int i = 0; i < rows.getChildCount(); i++) {
					View row = rows.getChildAt(i);
					if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
						found[0] = row;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 10000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out");
				}
				idle();
				Thread.sleep(10);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
