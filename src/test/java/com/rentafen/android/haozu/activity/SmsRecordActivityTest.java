/*
 * Checks the landlord's message list for one listing. Helpers sign in, publish a listing and send
 * it messages through the API, then open the screen with the propid and housetype extras. Messages
 * list newest first, ten a page. The footer row, the adapter's last item, shows the paging state
 * and loads more or retries when clicked.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.entity.SmsMessage;

import org.junit.Test;

public class SmsRecordActivityTest extends UserScreensTestBase {

	/** The landlord's listing with the given number of tenants' messages. */
	private static String listingWithMessages(int count) throws Exception {
		signIn();
		String propid = publish("滨江两房");
		for (int i = 1; i <= count; i++) {
			// Messages are numbered 消息1 up to 消息count, so the newest is 消息count.
			call("sms.sendMsgToLandlord", "propid", propid, "phone", "13900000000", "content", "消息" + i);
		}
		return propid;
	}

	/** Opens the screen as the promotion screens do. */
	private static SmsRecordActivity open(String propid) {
		Intent intent = new Intent(app(), SmsRecordActivity.class);
		intent.putExtra("propid", propid);
		intent.putExtra("housetype", "2");
		return show(SmsRecordActivity.class, intent);
	}

	private static void waitForFooter(SmsRecordActivity screen, int label) {
		waitFor("the footer " + screen.getString(label), () -> footer(screen).getVisibility() == View.VISIBLE
				&& text(footer(screen), R.id.property_loading).equals(screen.getString(label)));
	}

	private static ListView list(SmsRecordActivity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	private static View footer(SmsRecordActivity screen) {
		ListView list = list(screen);
		// The footer is the adapter's last position, rendered afresh so its current label and
		// visibility can be read.
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	@Test
	public void theLandlordReadsTheMessagesTenAPage() throws Exception {
		// Twelve messages give a first page of ten headed by 消息12. Clicking the footer loads the
		// other two, leaving 消息1 last at row 11.
		SmsRecordActivity screen = open(listingWithMessages(12));
		waitForFooter(screen, R.string.more_data);
		assertEquals(10, rows(list(screen)).size());
		assertEquals("消息12", ((SmsMessage) row(list(screen), 0)).getContent());

		footer(screen).performClick();
		waitForFooter(screen, R.string.no_more_data);
		assertEquals(12, rows(list(screen)).size());
		assertEquals("消息1", ((SmsMessage) row(list(screen), 11)).getContent());
	}

	@Test
	public void noMessagesShowTheEmptyViewAndALostConnectionARetry() throws Exception {
		final SmsRecordActivity empty = open(listingWithMessages(0));
		// A listing with no messages shows the none_layout view.
		waitFor("the empty view", () -> empty.findViewById(R.id.none_layout).getVisibility() == View.VISIBLE);

		String propid = listingWithMessages(1);
		// With the backend unreachable, the load fails and the footer offers a retry; after
		// api.host is restored, clicking the footer loads the one message.
		backendUnreachable();
		SmsRecordActivity screen = open(propid);
		waitForFooter(screen, R.string.no_connect);
		System.setProperty("api.host", server.origin());
		footer(screen).performClick();
		waitForFooter(screen, R.string.no_more_data);
		assertEquals("消息1", ((SmsMessage) row(list(screen), 0)).getContent());
	}
}
