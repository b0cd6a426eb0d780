/*
 * Checks the SMS form's input checks and its need for a network. An empty message and a ten-digit
 * phone number are reported together in one dialog. With both corrected, an offline send shows the
 * weak-network toast and keeps the screen open.
 */
package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.rentafen.android.haozu.JobTestBase;
import com.rentafen.android.haozu.R;

import org.junit.Test;

public class SendSmsActivityTest extends JobTestBase {

	@Test
	public void checksContentAndPhoneBeforeSendingAndNeedsANetwork() {
		Intent intent = new Intent(app(), SendSmsActivity.class);
		intent.putExtra("houseDetail", HouseDetailActivityTest.detailJson("110002"));
		SendSmsActivity sms = show(SendSmsActivity.class, intent);

		((EditText) sms.findViewById(R.id.send_sms_edit_phone_number)).setText("1380013800");
		// Both faults are reported at once in one message, joined by a newline.
		sms.findViewById(R.id.send_sms_button).performClick();
		assertEquals("请输入短信内容\n您的手机号可能填写有误", dialogMessage());

		((EditText) sms.findViewById(R.id.send_sms_title_edit)).setText("周末能看房吗");
		((EditText) sms.findViewById(R.id.send_sms_edit_phone_number)).setText("13800138000");
		offline();
		// Valid content and an eleven-digit number pass the checks, so the send reaches the
		// network check.
		tap(sms, R.id.send_sms_button);
		assertEquals("网络不给力", toast());
		assertFalse(sms.isFinishing());
	}
}
