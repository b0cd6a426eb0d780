/*
 * Tests the More tab against the backend replacement: feedback, about, the update check with its
 * several answers, and the recommended and sister apps. openMoreTab gives each test a fresh
 * MoreActivity. checkUpdate taps the update row, checks that the loading view appears and waits
 * for whichever dialog answers. loadedRow waits for the recommended-app rows and returns the one
 * with the given text. Downloads show up as started ProgressNotificationService intents, while
 * installs and app pages show up as ACTION_VIEW activities.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.service.ProgressNotificationService;
import com.rentafen.anjukelib.api.rentafen.entity.Friend;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** The 更多 tab: feedback, about, update check, recommended and sister apps, against the backend replacement. */
public class MoreActivityTest extends JobTestBase {
	private MoreActivity more;

	@Before
	public void openMoreTab() {
		// The screen is started with a null intent.
		more = show(MoreActivity.class, null);
	}

	@Test
	public void feedbackRowSendsTheTextAndContactAndCloses() throws Exception {
		more.findViewById(R.id.activity_more_tv_feedback).performClick();
		Intent intent = nextStarted();
		assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
		final FeedbackActivity feedback = show(FeedbackActivity.class, intent);
		((TextView) feedback.findViewById(R.id.feed_back_text)).setText("地图找房太慢");
		((TextView) feedback.findViewById(R.id.phone_text)).setText("13800000000");
		feedback.findViewById(R.id.sendbutton).performClick();
		waitFor("the feedback to close", () -> feedback.isFinishing());
		assertEquals("感谢您的反馈", toast());
		// The server keeps what it received. Its api object's feedback field is read by reflection
		// and must hold both the text and the phone number.
		String kept = field(field(server, "api"), "feedback").toString();
		assertTrue(kept, kept.contains("地图找房太慢") && kept.contains("13800000000"));
	}

	@Test
	public void aboutRowShowsTheAppVersion() {
		more.findViewById(R.id.activity_more_tv_aboutus).performClick();
		String shown = text(show(AboutUsActivity.class, nextStarted()), R.id.about_us_textview);
		// The about text ends with the app's version, 3.0.0 here, which is older than the 3.0.1
		// the server offers.
		assertTrue(shown, shown.endsWith("3.0.0"));
	}

	@Test
	public void checkUpdateOffersTheNewerVersionAndStartsItsDownload() {
		Dialog dialog = checkUpdate();
		assertEquals("软件更新", text(dialog.getWindow().getDecorView(), R.id.title));
		assertEquals("发现新版本 3.0.1", dialogMessage());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		Intent download = shadowOf(app()).getNextStartedService();
		assertEquals(ProgressNotificationService.class.getName(), download.getComponent().getClassName());
		// The download service gets the package URL on the backend's origin, together with the
		// version, the change log and isEnforce 2 from the server's answer.
		assertEquals(server.origin() + "/apk/haozu_3.0.1.apk", download.getStringExtra("url"));
		assertEquals("3.0.1", download.getStringExtra("version"));
		assertTrue(download.getStringExtra("changeLog").startsWith("1. "));
		assertEquals(2, download.getIntExtra("isEnforce", -1));
	}

	@Test
	public void checkUpdateOffersToInstallAnUpdateAlreadyDownloaded() throws Exception {
		File apk = new File(Environment.getExternalStorageDirectory(), "haozu301.apk");
		assertTrue(apk.createNewFile());
		// With haozu301.apk already in external storage and registered through signedUpdate, the
		// check offers to install instead of to download. Confirming opens that very file and
		// starts no service.
		signedUpdate("haozu301.apk");
		Dialog dialog = checkUpdate();
		assertEquals("新版本已下载完成，是否立即安装？", dialogMessage());
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		assertEquals(Uri.fromFile(apk), shadowOf(app()).getNextStartedActivity().getData());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void checkUpdateOnTheNewestVersionSaysSo() {
		// With the app's version set equal to the server's 3.0.1, the check reports that the app
		// is up to date.
		RentafenApp.getInstance().setVersion("3.0.1");
		checkUpdate();
		assertEquals("当前已是最新版本", dialogMessage());
	}

	@Test
	public void refusingAnEnforcedUpdateClosesTheApp() {
		// With isEnForce set, cancelling finishes the More screen, sends the closemain action as
		// the last broadcast and starts no download.
		RentafenApp.getInstance().isEnForce = true;
		checkUpdate().findViewById(R.id.dialog_button_cancel).performClick();
		idle();
		assertTrue(more.isFinishing());
		List<Intent> sent = shadowOf(app()).getBroadcastIntents();
		assertEquals("com.rentafen.android.haozu.closemain", sent.get(sent.size() - 1).getAction());
		assertNull(shadowOf(app()).getNextStartedService());
	}

	@Test
	public void checkUpdateWithoutBackendOrNetworkSaysSo() {
		// An unreachable backend still answers with a dialog. Offline, the row gives only a toast,
		// which is why the second tap uses tap() rather than checkUpdate().
		backendUnreachable();
		checkUpdate();
		assertEquals("版本信息获取失败!", dialogMessage());

		offline();
		tap(more, R.id.activity_more_tv_checkupdate);
		assertEquals("网络不给力", toast());
	}

	@Test
	public void recommendedAppRowOpensItsPage() {
		// The recommended-app row opens its page URL with ACTION_VIEW.
		loadedRow("二手房").performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(server.origin() + "/apk/ershou.apk", open.getDataString());
	}

	@Test
	public void moreAppsListsTheOtherAppsAndOpensTheTappedOne() {
		loadedRow("更多应用").performClick();
		Intent intent = nextStarted();
		assertEquals(MoreRecomAppActivity.class.getName(), intent.getComponent().getClassName());
		MoreRecomAppActivity recom = show(MoreRecomAppActivity.class, intent);
		ListView list = (ListView) recom.findViewById(R.id.recom_more_list);
		// The more-apps screen lists two apps, and the second row's URL is exactly what the view
		// intent opens.
		assertEquals(2, list.getCount());
		assertEquals("新房", ((Friend) list.getItemAtPosition(0)).getName());
		tapRow(list, 1);
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(((Friend) list.getItemAtPosition(1)).getUrl(), open.getDataString());
		assertTrue(open.getDataString().startsWith(server.origin() + "/apk/"));
		// The back button finishes the screen.
		recom.findViewById(R.id.more_app_back_btn).performClick();
		assertTrue(recom.isFinishing());
	}

	@Test
	public void absentSisterAppIsOfferedForDownload() {
		// The sister-app row shows a dialog. Confirming starts the download service with a URL and
		// no version extra.
		more.findViewById(R.id.activity_more_tv_recommend_ajk).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("热门应用", text(dialog.getWindow().getDecorView(), R.id.title));
		dialog.findViewById(R.id.dialog_button_ok).performClick();
		Intent download = shadowOf(app()).getNextStartedService();
		assertEquals(ProgressNotificationService.class.getName(), download.getComponent().getClassName());
		assertEquals("https://apps.example/getapk.php?pm=b95", download.getStringExtra("url"));
		assertNull(download.getStringExtra("version"));
	}

	/** Taps 检查更新 and waits for the dialog that answers it. */
	private Dialog checkUpdate() {
		more.findViewById(R.id.activity_more_tv_checkupdate).performClick();
		// The loading view must be visible right after the tap, before the answer arrives.
		assertEquals(View.VISIBLE, more.findViewById(R.id.detail_loading).getVisibility());
		waitFor("the answer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** The row of the recommended apps with this text, once friend.getFriend has answered. */
	private View loadedRow(final String text) {
		final LinearLayout rows = (LinearLayout) more.findViewById(R.id.apks_layout);
		// A one-element array lets the lambda hand the match out. The loop does not stop at a
		// match, so the last row with that text is the one returned.
		final View[] found = new View[1];
		waitFor("the row " + text, () -> {
			for (int i = 0; i < rows.getChildCount(); i++) {
				View row = rows.getChildAt(i);
				if (row instanceof TextView && text.equals(((TextView) row).getText().toString())) {
					found[0] = row;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
