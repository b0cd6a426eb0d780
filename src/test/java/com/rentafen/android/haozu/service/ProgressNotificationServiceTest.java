/*
 * Tests the APK download service against local servers. An update download ends with the main page
 * offering the install, and with a notification whose tap opens the welcome screen. A download of
 * another app goes straight to the installer. A failed download clears isLoading so that a retry
 * can run. A download above 21 MB still reaches 100%. The download helper starts the service with
 * its extras, and the percentage shown is read by applying the notification's content view.
 */
package com.rentafen.android.haozu.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.FrameLayout;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.activity.WelcomeActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/** The APK download of the update check and of the recommended apps, from the backend replacement. */
public class ProgressNotificationServiceTest extends JobTestBase {

	@Test
	public void updateIsDownloadedThenTheMainPageOffersToInstallIt() throws Exception {
		Robolectric.buildActivity(MainPageActivity.class).setup();
		// With a version given, the file is saved as haozu followed by the version without dots,
		// here haozu301.apk.
		download(server.origin() + "/apk/haozu_3.0.1.apk", "3.0.1", 2);
		waitFor("the install offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "发现新版本3.0.1".equals(dialogMessage()));
		File apk = new File(Environment.getExternalStorageDirectory(), "haozu301.apk");
		// The saved file holds the request path, which the test server sends back as the body, so
		// its content shows which URL was fetched.
		assertEquals("/apk/haozu_3.0.1.apk", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
		assertEquals("100%", shownPercent());
		assertFalse(ProgressNotificationService.isLoading);

		// Drains the queue of started activities, so the next one read is the one the notification
		// starts.
		while (shadowOf(app()).getNextStartedActivity() != null) {
		}
		// Sending the notification's content intent must open WelcomeActivity.
		notification().contentIntent.send();
		assertEquals(WelcomeActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

		// A signed update check that names the downloaded file leads, after the prompt is
		// confirmed, to the installer on that file.
		signedUpdate("haozu301.apk");
		confirm();
		Intent install = nextStarted();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void otherAppIsDownloadedThenInstalled() {
		download(server.origin() + "/apk/ershou.apk", null, -1);
		// Without a version, the file is saved as haozu.apk whatever the URL's file name.
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "haozu.apk")), installerStarted().getData());
	}

	@Test
	public void failedDownloadLetsTheRetryRun() {
		// Port 1 on loopback is expected to refuse the connection, which makes this download fail.
		download("http://127.0.0.1:1/apk/haozu.apk", null, -1);
		waitFor("the failure", () -> !ProgressNotificationService.isLoading);
		download(server.origin() + "/apk/ershou.apk", null, -1);
		// The second download reaches the installer only because the failed one set isLoading back
		// to false.
		assertEquals(Intent.ACTION_VIEW, installerStarted().getAction());
	}

	@Test
	public void progressReachesAHundredPercentPastTwentyOneMegabytes() throws Exception {
		// 22 MB in all, over the 21 MB the test name speaks of, sent as 352 buffers of 64 KB.
		final int size = 22 * 1024 * 1024;
		HttpServer big = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		big.createContext("/", ex -> {
			// A fixed length of exactly size bytes is declared, and the 352 full buffers fill it
			// exactly.
			ex.sendResponseHeaders(200, size);
			OutputStream out = ex.getResponseBody();
			byte[] buf = new byte[65536];
			for (int n = 0; n < size; n += buf.length) {
				out.write(buf);
			}
			ex.close();
		});
		big.start();
		try {
			download("http://127.0.0.1:" + big.getAddress().getPort() + "/apk/big.apk", null, -1);
			installerStarted();
			assertEquals("100%", shownPercent());
		} finally {
			big.stop(0);
		}
	}

	/** Starts the service with the extras MoreActivity gives it. */
	private static void download(String url, String version, int isEnforce) {
		Intent intent = new Intent(app(), ProgressNotificationService.class).putExtra("url", url);
		if (version != null) {
			// Version extras are added only for an update; without them the service handles a
			// plain app download.
			intent.putExtra("version", version).putExtra("changeLog", "1. 修复已知问题").putExtra("isEnforce", isEnforce);
		}
		Robolectric.buildService(ProgressNotificationService.class, intent).create().startCommand(0, 1);
	}

	private static Intent installerStarted() {
		Intent started = nextStarted();
		assertEquals("application/vnd.android.package-archive", started.getType());
		return started;
	}

	private static Notification notification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(761894);
	}

	private static String shownPercent() {
		// The RemoteViews are applied to a real view tree, so the text in notificationPercent can
		// be read.
		return text(notification().contentView.apply(app(), new FrameLayout(app())), R.id.notificationPercent);
	}
}
