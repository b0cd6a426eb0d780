/*
 * Publishes listings and opens EditHouseActivity as a user does, through a tap in the manage list
 * and then the revise button of ToPublishActivity (reviseFromListing). The first test contrasts a
 * free listing, whose rent field is not editable and whose community and privacy rows start
 * nothing, with a paid one, whose rows start the community search for city "11" and the privacy
 * screen with mobilepub 0. Which title is free and which is paid comes from the server's data. The
 * second test has the save refused for an expired token.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishingHouse.CommunitySearchActivity;
import com.rentafen.android.haozu.activity.publishingHouse.HousePrivacyAcitvity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.UserStatesModel;

import org.junit.Test;

public class EditHouseActivityTest extends PublishTestBase {

	private EditHouseActivity reviseFromListing(String title) throws Exception {
		ToPublishActivity listing = show(ToPublishActivity.class, tapInManageList(title));
		listing.findViewById(R.id.revise_button).performClick();
		// nextStarted() takes the intent the revise button started, which is then shown as the
		// edit screen.
		return show(EditHouseActivity.class, nextStarted());
	}

	@Test
	public void freeListingKeepsRentCommunityAndPrivacyWhilePaidOneMayChangeThem() throws Exception {
		publish("滨江花园朝南两房");
		publish("滨江花园一室户");

		EditHouseActivity free = reviseFromListing("滨江花园朝南两房");
		assertFalse(free.findViewById(R.id.publishing_rent_num).isFocusableInTouchMode());
		free.findViewById(R.id.village_choose).performClick();
		free.findViewById(R.id.publishing_privacy_layout).performClick();
		// Neither of the two taps above may have started a screen.
		assertNothingStarted();

		EditHouseActivity paid = reviseFromListing("滨江花园一室户");
		assertTrue(paid.findViewById(R.id.publishing_rent_num).isFocusableInTouchMode());
		paid.findViewById(R.id.village_choose).performClick();
		Intent search = nextStarted();
		assertEquals(CommunitySearchActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("11", search.getStringExtra("cityid"));
		paid.findViewById(R.id.publishing_privacy_layout).performClick();
		Intent privacy = nextStarted();
		assertEquals(HousePrivacyAcitvity.class.getName(), privacy.getComponent().getClassName());
		assertEquals(0, privacy.getIntExtra("mobilepub", -1));
	}

	@Test
	public void refusedSaveShowsTheServersMessageAndStays() throws Exception {
		publish("滨江花园朝南两房");
		final EditHouseActivity edit = reviseFromListing("滨江花园朝南两房");
		// The token is expired only after the edit screen is open, so only the save request is
		// refused and the screen must stay.
		ModelManager.getUserStatesModel().setUserState(UserStatesModel.USER_STATE_TOKEN, "expired");
		edit.findViewById(R.id.publishing_more).performClick();
		waitFor("the error dialog", () -> edit.myOkDialog != null && edit.myOkDialog.isShowing());
		assertEquals("登录已失效，请重新登录", dialogMessage());
		assertFalse(edit.isFinishing());
	}
}
