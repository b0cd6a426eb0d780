/*
 * Drives the screen that opens when a freshly published listing is tapped in my listings, through
 * its promote, delete, revise and SMS-record buttons. Each test checks what the screen shows and
 * what prop.getList then reports for the listing. publishAndOpen stores the new listing's id in
 * propid, so later assertions and direct backend calls such as prop.pkgFreeOpen or prop.delete
 * reach the same listing. Some tests change the listing on the backend after the screen is open,
 * so the screen acts on stale state and must take the server's refusal.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.SmsRecordActivity;
import com.rentafen.android.haozu.activity.publishingHouse.PayForPopularizeAcitvity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class ToPublishActivityTest extends PublishTestBase {

	/**
	 * Only the listing opened through publishAndOpen is kept here; plain publish calls made before
	 * it are not stored.
	 */
	private String propid;

	/** Publishes a listing of that title and opens it from my listings, as the user taps it there. */
	private ActivityController<ToPublishActivity> publishAndOpen(String title) throws Exception {
		// The publish must finish first, because tapInManageList waits for a row with this title.
		// The controller is returned rather than the activity, so a test can later pause and
		// resume the screen through returnResult.
		propid = publish(title);
		return build(ToPublishActivity.class, tapInManageList(title));
	}

	/**
	 * Polls until the activity has called finish; isFinishing is already true then, before any
	 * destroy callback runs.
	 */
	private static void waitForFinish(final Activity activity) throws Exception {
		waitFor(activity.getClass().getSimpleName() + " to close", () -> activity.isFinishing());
	}

	@Test
	public void firstListingInACityIsPromotedForFree() throws Exception {
		// With no other listing published, the button offers free promotion. After the click the
		// screen closes, the toast reports the refresh and prop.getList gives show_status "2".
		ToPublishActivity screen = publishAndOpen("滨江花园朝南两房").get();
		Button promote = (Button) screen.findViewById(R.id.publishing_pay_btn);
		assertEquals("免费推广", promote.getText().toString());
		promote.performClick();
		waitForFinish(screen);
		assertEquals("刷新成功！", toast());
		assertEquals("2", myListing(propid).getString("show_status"));
	}

	@Test
	public void freePromotionTakenMeanwhileIsRefused() throws Exception {
		final ToPublishActivity screen = publishAndOpen("滨江花园朝南两房").get();
		// The free promotion is taken on the backend after the screen has loaded, so the button
		// still offers it and the server must refuse the click, leaving the screen open.
		call("prop.pkgFreeOpen", "propid", propid);
		screen.findViewById(R.id.publishing_pay_btn).performClick();
		waitFor("the refusal", () -> "刷新失败！".equals(toast()));
		assertFalse(screen.isFinishing());
	}

	@Test
	public void laterListingGoesToPaidPromotion() throws Exception {
		// A listing is published the same way first without keeping its id, so the one opened next
		// is the later one and its button reads paid promotion.
		publish("滨江花园朝南两房");
		ToPublishActivity screen = publishAndOpen("滨江花园一室户").get();
		Button promote = (Button) screen.findViewById(R.id.publishing_pay_btn);
		assertEquals("付费推广", promote.getText().toString());
		promote.performClick();
		// Paid promotion starts the payment screen instead of closing, and the extras carry this
		// listing's id, city and title.
		Intent pay = nextStarted();
		assertEquals(PayForPopularizeAcitvity.class.getName(), pay.getComponent().getClassName());
		assertEquals(propid, pay.getStringExtra("propid"));
		assertEquals("11", pay.getStringExtra("cityid"));
		assertEquals("滨江花园一室户", pay.getStringExtra("propTitle"));
	}

	@Test
	public void deleteAfterConfirmingRemovesTheListing() throws Exception {
		ToPublishActivity screen = publishAndOpen("滨江花园朝南两房").get();
		// Here delete is reached after the more button, while the next test clicks it directly.
		// The listing is removed only after the dialog is confirmed.
		screen.findViewById(R.id.publishing_more).performClick();
		screen.findViewById(R.id.camera_delete_button).performClick();
		assertEquals("是否删除此房源", dialogMessage());
		confirm();
		waitForFinish(screen);
		assertNull(myListing(propid));
	}

	@Test
	public void deletingAListingGoneMeanwhileShowsTheServersMessage() throws Exception {
		final ToPublishActivity screen = publishAndOpen("滨江花园朝南两房").get();
		// The listing is deleted on the backend behind the open screen, so the confirmed delete
		// fails.
		call("prop.delete", "propid", propid);
		screen.findViewById(R.id.camera_delete_button).performClick();
		confirm();
		// The dialog's presence and its text are polled together, because the dialog only appears
		// once the delete request has come back with the server's message.
		waitFor("the error dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& "房源不存在".equals(dialogMessage()));
		assertFalse(screen.isFinishing());
		assertEquals(View.GONE, screen.findViewById(R.id.progressbar).getVisibility());
	}

	@Test
	public void reviseSavesTheEditAndTheListingShowsIt() throws Exception {
		publish("滨江花园朝南两房");
		ActivityController<ToPublishActivity> screen = publishAndOpen("滨江花园一室户");
		screen.get().findViewById(R.id.revise_button).performClick();
		// The request Intent is kept so that the edit screen's result can be delivered against it
		// later.
		Intent request = nextStarted();
		assertEquals(EditHouseActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(ToPublishActivity.FIRST_PUBLISH, request.getIntExtra("publishType", -1));

		// The edit screen must show save on its more button and a rent field that takes typing.
		final EditHouseActivity edit = show(EditHouseActivity.class, request);
		assertEquals("保存", text(edit, R.id.publishing_more));
		EditText rent = (EditText) edit.findViewById(R.id.publishing_rent_num);
		assertTrue(rent.isFocusableInTouchMode());
		rent.setText("4200");
		edit.findViewById(R.id.publishing_more).performClick();
		// Once saved, the edit screen closes with RESULT_OK and the backend already holds the new
		// rent.
		waitForFinish(edit);
		assertEquals("编辑成功", toast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		assertEquals("4200", myListing(propid).getString("pricenum"));

		// The screen shows the new rent only after returnResult has paused it, handed it the
		// edit's result and resumed it.
		returnResult(screen, request, edit);
		assertEquals("4200", text(screen.get(), R.id.publishing_rent_num));
	}

	@Test
	public void smsRecordIsOfferedWhenTheNumberIsHidden() throws Exception {
		ToPublishActivity screen = publishAndOpen("滨江花园朝南两房").get();
		Button sms = (Button) screen.findViewById(R.id.camera_sms_button);
		// The SMS record button is visible for this listing and opens the record screen of the
		// same propid.
		assertEquals(android.view.View.VISIBLE, sms.getVisibility());
		sms.performClick();
		Intent record = nextStarted();
		assertEquals(SmsRecordActivity.class.getName(), record.getComponent().getClassName());
		assertEquals(propid, record.getStringExtra("propid"));
	}
}
