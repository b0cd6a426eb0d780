/*
 * Publishes a listing through PublishTestBase and opens its EditDeleteActivity from the manage
 * list. The first test starts DeleteHouseCauseActivity from the check button with the listing's
 * propid, waits until its web view loads the local reason page, and then confirms the delete,
 * which must finish the screen and remove the listing. The second test opens the cause screen for
 * a listing with no record and expects only the server's message in a dialog.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.rentafen.android.haozu.R;

import org.junit.Test;

public class EditDeleteActivityTest extends PublishTestBase {

	@Test
	public void flaggedListingShowsWhyAndIsDeletedAfterConfirming() throws Exception {
		String propid = publish("业主直租免中介费好房");
		final EditDeleteActivity screen = show(EditDeleteActivity.class, tapInManageList("业主直租免中介费好房"));

		screen.findViewById(R.id.publishing_more).performClick();
		screen.findViewById(R.id.delete_check_button).performClick();
		Intent why = nextStarted();
		assertEquals(DeleteHouseCauseActivity.class.getName(), why.getComponent().getClassName());
		assertEquals(propid, why.getStringExtra("propid"));
		final WebView page = (WebView) show(DeleteHouseCauseActivity.class, why).findViewById(R.id.web_view);
		// Polled until any URL has been loaded and only then compared, because the page is loaded
		// after the screen has started.
		waitFor("the reason page", () -> shadowOf(page).getLastLoadedUrl() != null);
		assertEquals("file:///android_asset/del_reason_01.html", shadowOf(page).getLastLoadedUrl());

		screen.findViewById(R.id.delete_button).performClick();
		assertEquals("是否删除此房源", dialogMessage());
		confirm();
		waitFor("the screen to close", () -> screen.isFinishing());
		assertNull(myListing(propid));
	}

	@Test
	public void reasonOfAListingThatIsNotFlaggedShowsTheServersMessage() throws Exception {
		String propid = publish("滨江花园朝南两房");
		final DeleteHouseCauseActivity cause = show(DeleteHouseCauseActivity.class, new Intent().putExtra("propid", propid));
		// The dialog is awaited through the screen's myOkDialog field; no URL may have been
		// loaded.
		waitFor("the error dialog", () -> cause.myOkDialog != null && cause.myOkDialog.isShowing());
		assertEquals("该房源没有违规记录", dialogMessage());
		assertNull(shadowOf((WebView) cause.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
