package com.rentafen.android.haozu.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SendSmsActivityTest extends DetailTestBase {

	@Test
	public void checksContentAndPhoneBeforeSendingAndNeedsANetwork() {
		Intent intent = new Intent(RentafenApp.getInstance(), SendSmsActivity.class);
		intent.putExtra("houseDetail", detailJson("110002"));
		SendSmsActivity sms = Robolectric.buildActivity(SendSmsActivity.class, intent).setup().get();

		((EditText) sms.findViewById(R.id.send_sms_edit_phone_number)).setText("1380013800");
		sms.findViewById(R.id.send_sms_button).performClick();
		assertEquals("请输入短信内容\n您的手机号可能填写有误", text(ShadowDialog.getLatestDialog(), R.id.message));

		((EditText) sms.findViewById(R.id.send_sms_title_edit)).setText("周末能看房吗");
		((EditText) sms.findViewById(R.id.send_sms_edit_phone_number)).setText("13800138000");
		ConnectivityManager cm = (ConnectivityManager) sms.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		sms.findViewById(R.id.send_sms_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络不给力", ShadowToast.getTextOfLatestToast());
		assertFalse(sms.isFinishing());
	}
}
