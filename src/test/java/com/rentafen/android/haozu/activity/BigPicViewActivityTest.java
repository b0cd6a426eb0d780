/*
 * Tests the full-size photo viewer as the publish form opens it. Photos are empty files in the
 * cache directory, passed as a path list with the selected index, the publish form's class name
 * and CLEAR_TOP. A delete goes through the prompt dialog, removes the shown file, renumbers the
 * "房源照片 n/m" title, and back returns RESULT_OK with the remaining paths under "dataList". Deleting
 * the last photo finishes the viewer, and without the publish form as origin the delete button is
 * hidden.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.PublishBaseActivity;

import org.junit.Test;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class BigPicViewActivityTest extends JobTestBase {

	private static File photo(String name) throws Exception {
		File f = new File(app().getCacheDir(), name);
		// createNewFile returns false for an existing file, so each name must be new.
		assertTrue(f.createNewFile());
		return f;
	}

	/** Opened as the publish form opens it on a taken photo. */
	private static BigPicViewActivity openFromPublish(ArrayList<String> photos, int index) {
		Intent intent = new Intent(app(), BigPicViewActivity.class);
		intent.putStringArrayListExtra("DetailPics", photos);
		intent.putExtra("selectIndex", index);
		intent.putExtra("fromActivity", PublishBaseActivity.class.getName());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return show(BigPicViewActivity.class, intent);
	}

	private static void delete(BigPicViewActivity big) {
		big.findViewById(R.id.delete_button).performClick();
		// The delete button only raises a prompt; confirm taps its OK, and only then is the file
		// removed.
		confirm();
	}

	@Test
	public void deleteRemovesTheShownPhotoAndReturnsTheList() throws Exception {
		File first = photo("a.jpg"), second = photo("b.jpg");
		BigPicViewActivity big = openFromPublish(
				new ArrayList<String>(Arrays.asList(first.getPath(), second.getPath())), 1);
		// Index 1 of two paths shows as "2/2": one-based position over count.
		assertEquals("房源照片 2/2", text(big, R.id.activity_bigpic_title));

		delete(big);
		assertFalse(second.exists());
		assertTrue(first.exists());
		// Removing b.jpg leaves one path, so the title renumbers to "1/1" and a.jpg stays on disk.
		assertEquals("房源照片 1/1", text(big, R.id.activity_bigpic_title));

		big.findViewById(R.id.activity_bigpic_back).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(big).getResultCode());
		assertEquals(Arrays.asList(first.getPath()),
				shadowOf(big).getResultIntent().getStringArrayListExtra("dataList"));
	}

	@Test
	public void deletingTheLastPhotoLeavesAndOnlyThePublishFormMayDelete() throws Exception {
		File only = photo("c.jpg");
		BigPicViewActivity big = openFromPublish(new ArrayList<String>(Arrays.asList(only.getPath())), 0);
		delete(big);
		assertTrue(big.isFinishing());
		// The result Intent is already set when the last photo goes, carrying an empty list, with
		// no back tap needed.
		assertTrue(shadowOf(big).getResultIntent().getStringArrayListExtra("dataList").isEmpty());

		Intent fromDetail = new Intent(app(), BigPicViewActivity.class);
		// A remote URL with no fromActivity extra, as a detail screen would open it, so deleting
		// must not be offered.
		fromDetail.putStringArrayListExtra("DetailPics", new ArrayList<String>(Arrays.asList("http://x/1.jpg")));
		BigPicViewActivity view = show(BigPicViewActivity.class, fromDetail);
		assertEquals(View.GONE, view.findViewById(R.id.delete_button).getVisibility());
	}
}
