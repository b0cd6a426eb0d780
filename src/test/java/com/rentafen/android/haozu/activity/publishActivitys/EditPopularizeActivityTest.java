/*
 * Publishes a listing, promotes it through the server call prop.pkgFreeOpen and opens
 * EditPopularizeActivity from the manage list, then checks the title, the visible SMS button, the
 * wording of the delete dialog, and that confirming finishes the screen and removes the listing.
 */
package com.rentafen.android.haozu.activity.publishActivitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;

import com.rentafen.android.haozu.R;

import org.junit.Test;

public class EditPopularizeActivityTest extends PublishTestBase {

	@Test
	public void promotedListingIsDeletedAfterConfirming() throws Exception {
		String propid = publish("滨江花园朝南两房");
		call("prop.pkgFreeOpen", "propid", propid);
		final EditPopularizeActivity screen = show(EditPopularizeActivity.class, tapInManageList("滨江花园朝南两房"));
		assertEquals("滨江花园朝南两房", text(screen, R.id.publishing_house_title_num));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.popularizeing_sms_button).getVisibility());

		screen.findViewById(R.id.publishing_more).performClick();
		screen.findViewById(R.id.popularizeing_delete_button).performClick();
		assertEquals("删除即意味着房源已成功出租,服务将终止。", dialogMessage());
		confirm();
		waitFor("the screen to close", () -> screen.isFinishing());
		assertNull(myListing(propid));
	}
}
