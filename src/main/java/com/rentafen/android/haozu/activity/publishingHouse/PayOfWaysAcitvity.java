/*
 * Shows the chosen listing and package, lets the user pick a way to pay, and starts PayActivity.
 * onCreate registers the activity in the application's pay-path list. It then reads the extras
 * sent by PayForPopularizeAcitvity into fields and text views. Both payment options lead to the
 * same next screen, which receives only propid, cityid and pkgid.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;

/**
 * 
 * 选择付款方式
 * 
 **/
public class PayOfWaysAcitvity extends BaseActivity {

	private String price;
	private String propid;
	private String cityid;
	private TextView house;
	private TextView setMeal;
	private String propTitle;
	private String desc;
	private String pkgid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pay_ways);
		

		((RentafenApp) getApplication()).addPayPathActivity(this);
		findViewsById();
		initValue();
		initListener();
	}

	private void findViewsById() {
		house = (TextView) findViewById(R.id.pay_ways_house);
		setMeal = (TextView) findViewById(R.id.pay_ways_set_meal);
	}

	/**
	 * Text is appended after whatever the layout already holds, so the order of appends sets the
	 * wording: with price 30 and desc X, setMeal gains 30元, a space and (X).
	 */
	private void initValue() {

		Intent intent = getIntent();
		if (intent.hasExtra("price")) {
			price = intent.getStringExtra("price");
			if (price != null && !price.equals("")) {
				setMeal.append(price);
				setMeal.append("元");
			}
		}
		if (intent.hasExtra("propid")) {
			propid = intent.getStringExtra("propid");
		}
		if (intent.hasExtra("cityid")) {
			cityid = intent.getStringExtra("cityid");
		}
		if (intent.hasExtra("pkgid")) {
			pkgid = intent.getStringExtra("pkgid");
		}
		if (intent.hasExtra("propTitle")) {
			propTitle = intent.getStringExtra("propTitle");
			if (propTitle != null && !propTitle.equals("")) {
				house.append(propTitle);
			}
		}
		if (intent.hasExtra("desc")) {
			desc = intent.getStringExtra("desc");
			if (desc != null && !desc.equals("")) {
				String des = "(" + desc + ")";
				SpannableString word = new SpannableString(des);
				// The whole bracketed description is drawn at an absolute 25 pixels in light grey.
				word.setSpan(new AbsoluteSizeSpan(25), 0, des.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				word.setSpan(new ForegroundColorSpan(Color.rgb(180, 180, 180)),
						0, des.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				setMeal.append(" ");
				setMeal.append(word);
			}
		}

	}

	private void initListener() {
		findViewById(R.id.pay_ways_back_button).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// Layouts 1 and 3 both call gotoNextActivity, and nothing records which option was chosen.
		findViewById(R.id.pay_ways_layout1).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoNextActivity();
					}
				});

		findViewById(R.id.pay_ways_layout3).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						gotoNextActivity();
					}
				});

	}

	private void gotoNextActivity() {
		Intent intent = new Intent(this, PayActivity.class);
		// A missing value reaches PayActivity as the text "null" because of the concatenation.
		intent.putExtra("propid", "" + propid);
		intent.putExtra("cityid", "" + cityid);
		intent.putExtra("pkgid", "" + pkgid);
		startActivity(intent);
	}

}
