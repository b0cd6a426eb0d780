/*
 * Shows the app name followed by the version held in RentafenApp, which is the installed
 * versionName unless setVersion replaced it; the back button only closes the screen.
 */
package com.rentafen.android.haozu.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.override.BaseActivity;

/**
 * 关于我们：应用名称与版本
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about_us);
        ((TextView) findViewById(R.id.about_us_textview)).setText(getString(R.string.app_name) + " "
                + RentafenApp.getInstance().ver);
        findViewById(R.id.about_us_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
