/*
 * Shows the outcome of a package purchase and closes the pay path. The status extra decides the
 * head message. With ok, the packages text is only logged. With error, the errorMsg JSON array
 * becomes a list of messages under a failure heading with an error icon. Every exit goes through
 * finish, which first calls the application's finishPayPathActivity, the counterpart of the
 * addPayPathActivity calls made by the package and payment-method screens. These exits are the
 * back button, the back key and the three tabs. Each tab also writes
 * MainPageActivity.currentPosition before closing.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.MainPageActivity;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ToolUtil;

/**
 * 
 * 是否购买成功页
 * 
 **/
public class PayMenuActivity extends BaseActivity {

	private RelativeLayout tabLook;
	private RelativeLayout tabMore;
	private RelativeLayout tabMy;
	private TextView backButton;
	private TextView headMessage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_menu);
		findViewsById();
		initValue();
		initListener();
	}

	private void findViewsById() {
		backButton = (TextView) findViewById(R.id.back_button);
		tabLook = (RelativeLayout) findViewById(R.id.tab_look);
		tabMore = (RelativeLayout) findViewById(R.id.tab_more);
		tabMy = (RelativeLayout) findViewById(R.id.tab_my);
		headMessage = (TextView) findViewById(R.id.head_message);
	}

	private void initValue() {
		Intent intent = getIntent();
		if (intent.hasExtra("status")) {

			String status = intent.getStringExtra("status");

			// With ok, the layout's head message is kept as is.
			if ("ok".equals(status)) {
				if (intent.hasExtra("packages")) {
					String packages = intent.getStringExtra("packages");
					if (packages != null && !packages.equals("")) {
						ToolUtil.log("PayMenuActivity status" + packages);
					}
				}
			} else if ("error".equals(status)) {
				if (intent.hasExtra("errorMsg")) {
					// A malformed errorMsg throws inside this block and is ignored, so the head
					// message stays as laid out.
					try {
						String errorMsg = intent.getStringExtra("errorMsg");
						String errorText = "";
						if (errorMsg != null && !errorMsg.equals("")) {
							JSONArray errorJsonArray = JSON
									.parseArray(errorMsg);
							// Several messages are numbered: for msgs a and b the text becomes 1.a
							// and 2.b on separate lines. A single message gets no number, and an
							// empty array takes this branch and leaves errorText empty.
							if (errorJsonArray.size() != 1) {
								for (int i = 0; i < errorJsonArray.size(); i++) {
									JSONObject jb = errorJsonArray
											.getJSONObject(i);
									errorText += (i + 1) + "."
											+ jb.getString("msg");
									// No newline is added after the last entry.
									if ((i + 1) != errorJsonArray.size()) {
										errorText += "\n";
									}
								}
							} else {
								JSONObject jb = errorJsonArray.getJSONObject(0);
								errorText += jb.getString("msg");
							}
							headMessage.setText("购买失败!\n" + errorText);
							Drawable d = getResources().getDrawable(
									R.drawable.pic_error);
							headMessage.setCompoundDrawablesWithIntrinsicBounds(
									d, null, null, null);
							ToolUtil.log("PayMenuActivity status" + errorMsg);
						}
					} catch (Exception e) {
					}

				}

			}

		}
	}

	private void initListener() {

		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ActionLogUtil.setActionEvent(ActionMap.UA_PROMOTE_SUCCESS_CLOSE);
				finish();
			}
		});

		tabLook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tab indexes written here are 0 for look, 2 for more and 1 for my, each set
				// before finish runs.
				MainPageActivity.currentPosition = 0;
				ActionLogUtil.setActionEvent(ActionMap.UA_PROMOTE_SUCCESS_TAB_HOME);
				finish();

			}
		});
		tabMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PROMOTE_SUCCESS_TAB_MORE);
				MainPageActivity.currentPosition = 2;
				finish();

			}
		});
		tabMy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_PROMOTE_SUCCESS_TAB_MY);
				MainPageActivity.currentPosition = 1;
				finish();

			}
		});

	}

	@Override
	public void onBackPressed() {
		finish();

	}

	/**
	 * All exits go through here, so the application's pay-path call runs before the superclass
	 * finishes this activity.
	 */
	@Override
	public void finish() {
		((RentafenApp) getApplication()).finishPayPathActivity();
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActionLogUtil.setActionEvent_ot(ActionMap.UA_PROMOTE_SUCCESS_ONVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();

		ActionLogUtil.setActionEvent_dt(ActionMap.UA_PROMOTE_SUCCESS_OFFVIEW);
	}

}
