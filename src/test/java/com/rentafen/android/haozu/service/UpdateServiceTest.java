/*
 * Starts UpdateService through Robolectric with a "url" extra pointing at the test server's APK
 * path, then expects the next started intent to carry the file URI of haozu.apk in external
 * storage, which is the install step following the download.
 */
package com.rentafen.android.haozu.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.rentafen.android.haozu.JobTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;

public class UpdateServiceTest extends JobTestBase {

	@Test
	public void theUpdateAtTheGivenAddressIsDownloadedThenInstalled() {
		signedUpdate("haozu.apk");
		Intent intent = new Intent(app(), UpdateService.class).putExtra("url", server.origin() + "/apk/haozu_3.0.1.apk");
		Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);
		assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "haozu.apk")), nextStarted().getData());
	}
}
