package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.entity.SmsMessage;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

public class SmsRecordActivityTest extends UserScreensTestBase {

	/** The landlord's listing with the given number of tenants' messages. */
	private static String listingWithMessages(int count) throws Exception {
		String propid = publish(logInAsTester());
		for (int i = 1; i <= count; i++) {
			api("sms.sendMsgToLandlord", "propid", propid, "phone", "13900000000", "content", "消息" + i);
		}
		return propid;
	}

	/** Opens the screen as the promotion screens do. */
	private static SmsRecordActivity open(String propid) {
		Intent intent = new Intent(RentafenApp.getInstance(), SmsRecordActivity.class);
		intent.putExtra("propid", propid);
		intent.putExtra("housetype", "2");
		return Robolectric.buildActivity(SmsRecordActivity.class, intent).setup().get();
	}

	private static void waitForFooter(final SmsRecordActivity screen, final int text) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				View footer = footer(screen);
				TextView label = (TextView) footer.findViewById(R.id.property_loading);
				return footer.getVisibility() == View.VISIBLE && label.getText().toString().equals(screen.getString(text));
			}
		});
	}

	private static ListView list(SmsRecordActivity screen) {
		return (ListView) screen.findViewById(R.id.listview);
	}

	private static View footer(SmsRecordActivity screen) {
		ListView list = list(screen);
		return list.getAdapter().getView(list.getCount() - 1, null, list);
	}

	@Test
	public void theLandlordReadsTheMessagesTenAPage() throws Exception {
		SmsRecordActivity screen = open(listingWithMessages(12));
		waitForFooter(screen, R.string.more_data);
		assertEquals(10, rows(list(screen)));
		assertEquals("消息12", ((SmsMessage) row(list(screen), 0)).getContent());

		footer(screen).performClick();
		waitForFooter(screen, R.string.no_more_data);
		assertEquals(12, rows(list(screen)));
		assertEquals("消息1", ((SmsMessage) row(list(screen), 11)).getContent());
	}

	@Test
	public void noMessagesShowTheEmptyViewAndALostConnectionARetry() throws Exception {
		final SmsRecordActivity empty = open(listingWithMessages(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return empty.findViewById(R.id.none_layout).getVisibility() == View.VISIBLE;
			}
		});

		String propid = listingWithMessages(1);
		cutNetwork();
		SmsRecordActivity screen = open(propid);
		waitForFooter(screen, R.string.no_connect);
		restoreNetwork();
		footer(screen).performClick();
		waitForFooter(screen, R.string.no_more_data);
		assertEquals("消息1", ((SmsMessage) row(list(screen), 0)).getContent());
	}
}
