/*
 * Sends the feedback text with the phone and email to feedback.add in a signed POST made in the
 * background. Empty text and a missing network stop the send before any request. A null reply
 * shows the no-connection dialog, a reply with an ok status thanks the user and closes the screen,
 * and any other reply shows the server's error message.
 */
package com.rentafen.android.haozu.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;

import java.util.HashMap;

/**
 * 意见反馈：把反馈内容和联系方式发给后台（feedback.add）
 */
public class FeedbackActivity extends BaseActivity {
    private EditText contentEdit;
    private EditText phoneEdit;
    private EditText emailEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_feed_back);
        contentEdit = (EditText) findViewById(R.id.feed_back_text);
        phoneEdit = (EditText) findViewById(R.id.phone_text);
        emailEdit = (EditText) findViewById(R.id.email_text);

        // This button only closes the screen.
        findViewById(R.id.feed_back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.sendbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        // Trimmed first, so text made only of spaces counts as empty.
        String content = contentEdit.getText().toString().trim();
        if (content.length() == 0) {
            Toast.makeText(this, "请输入反馈内容", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!AppCommonUtil.isNetworkAvailable(this)) {
            DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
            return;
        }
        // Built on the UI thread before the task starts; the background thread only reads it.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("content", content);
        // Phone and email are optional and go out as empty strings when left blank.
        params.put("phone", phoneEdit.getText().toString().trim());
        params.put("email", emailEdit.getText().toString().trim());
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... arg) {
                try {
                    return HttpUtil.postMethodUseSign(HaozuApiUtil.getApiHostNew() + "feedback.add", params);
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                if (result == null) {
                    DialogBoxUtil.showDialog(getString(R.string.no_connect));
                } else if (RentafenJsonUtil.isStatusOk(result)) {
                    Toast.makeText(FeedbackActivity.this, "感谢您的反馈", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    DialogBoxUtil.showDialog(RentafenJsonUtil.getErrorMessage(result));
                }
            }
        }.execute();
    }
}
