/*
 * Shows a rental listing, passed in as JSON under the "houseDetail" extra, and lets the user write
 * a message and a phone number for its landlord, then posts both to the sms.sendMsgToLandlord API.
 * onCreate runs findViewsById, initValue and initListener in that order, because the later two
 * steps use the view fields the first one assigns. The send button runs getErrorMessage first, and
 * only an empty result leads to submmitSmsInfo. That method posts on an AsyncTask and reads the
 * JSON reply back on the UI thread. Taps, sends and the screen showing or hiding are logged
 * through ActionLogUtil event codes.
 */
package com.rentafen.android.haozu.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.animation.ButtomUpAndDownAnimation;

import java.util.HashMap;

public class SendSmsActivity extends BaseActivity {
    private EditText send_sms_titleEdit;
    private TextView text_num;
    private TextView titleBar;
    private Button sendSms_btn;
    private EditText phone_number;

    public ButtomUpAndDownAnimation buttomUpAndDownAnimation;
    /**
     * Built on the first call to showOkDialog and reused after that, so validation and server
     * errors share one dialog instance.
     */
    public MyDialog myOkDialog;

    /**
     * Parsed from the "property" member of the extra. When it is null, initValue fills no summary
     * views and the send request carries no propid.
     */
    private Property mProperty;
    private String mInfoJson;
    private JSONObject infoJsonObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_send_sms);
        ActionLogUtil.setActionEvent(ActionMap.UA_WRITE_MESSAGE_SMS);
        findViewsById();
        initValue();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_WRITE_MESSAGE_ONVIEW);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionLogUtil.setActionEvent_dt(ActionMap.UA_WRITE_MESSAGE_OFFVIEW);
    }

    private void findViewsById() {
        send_sms_titleEdit = (EditText) findViewById(R.id.send_sms_title_edit);
        text_num = (TextView) findViewById(R.id.send_sms_title_text_num);
        titleBar = (TextView) findViewById(R.id.send_sms_title_bar);
        sendSms_btn = (Button) findViewById(R.id.send_sms_button);
        phone_number = (EditText) findViewById(R.id.send_sms_edit_phone_number);

        // Phone input type brings up a numeric phone keypad for this field.
        phone_number.setInputType(InputType.TYPE_CLASS_PHONE);
    }

    private void initValue() {
        mInfoJson = getIntent().getStringExtra("houseDetail");
        // finish() does not return from this method, so a missing extra falls through to the
        // mProperty check below. mProperty is still null there, so no view is filled.
        if (mInfoJson == null) {
            DialogBoxUtil.showDialog("数据加载异常，请稍后再试...");
            finish();
        } else {
            try {
                infoJsonObject = JSONObject.parseObject(mInfoJson);
                String mPropertyJson = infoJsonObject.getString("property");
                mProperty = JSON.parseObject(mPropertyJson, Property.class);
            } catch (Exception e) {
                DialogBoxUtil.showDialog("数据加载异常，请稍后再试...");
                finish();
                return;
            }
        }

        if (mProperty != null) {
            // Wraps the landlord's name in a fixed prefix and suffix for the title bar.
            titleBar.setText("给" + mProperty.getLandlord().getName() + "留言");

            ((TextView) findViewById(R.id.title)).setText(mProperty.getTitle());
            ((TextView) findViewById(R.id.commAndAddress)).setText(mProperty.getCommunity().getName());

            TextView tvDistance = (TextView) findViewById(R.id.list_view_item_distance);
            // The area name wins over the block name. When both are null, the view keeps whatever
            // visibility the layout gives it.
            if (mProperty.getArea() != null) {
                tvDistance.setVisibility(View.VISIBLE);
                tvDistance.setText("" + mProperty.getArea().getName());
            } else if (mProperty.getBlock() != null) {
                tvDistance.setVisibility(View.VISIBLE);
                tvDistance.setText("" + mProperty.getBlock().getName());
            }

            ((TextView) findViewById(R.id.room_type))
                    .setText(mProperty.getRoomnum() + "室" + mProperty.getHallnum() + "厅");
            ((TextView) findViewById(R.id.price_unit)).setText(mProperty.getPrice() + "元/月");

            ImageManager2.from().displayImage((ImageView) findViewById(R.id.img), mProperty.getPhoto(),
                    R.drawable.a9_r4_c2_s1);
        }
    }

    private void initListener() {

        send_sms_titleEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Logs UA_WRITE_MESSAGE_SMS only for a press on the unfocused field, so repeated
                // taps while typing are not logged again.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (!send_sms_titleEdit.isFocused()) {
                        ActionLogUtil.setActionEvent(ActionMap.UA_WRITE_MESSAGE_SMS);
                    }
                }
                // Returning false lets the EditText still handle the touch normally, placing the
                // cursor and opening the keyboard.
                return false;
            }
        });

        phone_number.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Unlike the message field, the phone field logs on every press, focused or
                    // not.
                    ActionLogUtil.setActionEvent(ActionMap.UA_WRITE_MESSAGE_PHONE);
                }
                return false;
            }
        });

        findViewById(R.id.send_sms_back_button).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionLogUtil.setActionEvent(ActionMap.UA_WRITE_MESSAGE_RETURN);
                // Goes through the overridden onBackPressed, so the keyboard is hidden before the
                // screen closes.
                onBackPressed();
            }
        });
        send_sms_titleEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The count comes from the total length of the text.
                // With five characters, the label reads 25.
                // Nothing here stops input past 30.
                text_num.setText("还可输入" + (30 - s.length()) + "字");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendSms_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ActionLogUtil.setActionEvent(ActionMap.UA_WRITE_MESSAGE_SEND);

                String message = getErrorMessage();
                // An empty string means every check in getErrorMessage passed.
                if (!message.equals("")) {
                    showOkDialog(message);
                } else {
                    submmitSmsInfo();
                }

            }
        });
    }

    @Override
    public void onBackPressed() {

        // Hides the keyboard before finishing, so it does not stay open over the previous screen.
        hideSoftInput();
        finish();
    }

    public void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    public void showOkDialog(String message) {
        // The first call passes the message to the constructor. Later calls reuse the dialog,
        // showing it and then replacing its message.
        if (myOkDialog == null) {
            myOkDialog = new MyDialog(SendSmsActivity.this, "提示", message);
            myOkDialog.show();
        } else {
            myOkDialog.show();
            myOkDialog.setMessage(message);
        }
        myOkDialog.setOkBtnText("确定");
        myOkDialog.showDefaultOkBtn();
    }

    /**
     * Collects one line per failed check, all checked against trimmed text. For example, empty
     * content plus the phone "1380000" gives two lines. The phone check only counts characters, so
     * " 13800000000 " trims to 11 and passes.
     */
    public String getErrorMessage() {
        String message = "";
        if (send_sms_titleEdit.getText().toString().trim().length() == 0) {
            message = message + "请输入短信内容\n";
        }
        if (phone_number.getText().toString().trim().length() == 0) {
            message = message + "请输入手机号\n";
        } else if (phone_number.getText().toString().trim().length() != 11) {
            message = message + "您的手机号可能填写有误\n";
        }

        // Drops the trailing newline added by the last failed check, so the dialog has no blank
        // last line.
        if (message.endsWith("\n")) {
            message = message.substring(0, message.length() - 1);
        }

        return message;
    }

    private void submmitSmsInfo() {
        // When offline, only a dialog is shown; no request is made and no progress dialog appears.
        if (!AppCommonUtil.isNetworkAvailable(SendSmsActivity.this)) {
            DialogBoxUtil.showDialog("网络不给力");
        } else {
            // Indeterminate progress dialog, dismissed in onPostExecute whatever the outcome.
            final ProgressDialog p_dialog = ProgressDialog.show(this, "请等待", "正在加载...", true);
            new AsyncTask<Void, Void, String>() {

                @Override
                protected String doInBackground(Void... params) {

                    String url = HaozuApiUtil.getHaozuApiHostNew() + "sms.sendMsgToLandlord";

                    HashMap<String, String> apiParams = new HashMap<String, String>();
                    // Sends the raw field text, including any spaces that validation trimmed off.
                    apiParams.put("content", send_sms_titleEdit.getText().toString());
                    apiParams.put("phone", phone_number.getText().toString());

                    if (mProperty != null) {
                        apiParams.put("propid", mProperty.getId());
                        Log.e("haozu", mProperty.getId());
                    }

                    String result = null;
                    // A failed post leaves result null, which onPostExecute reports as a failed
                    // request.
                    try {
                        result = HttpUtil.postMethodUseSign(url, apiParams);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return result;
                }

                @Override
                protected void onPostExecute(String result) {

                    if (p_dialog != null && p_dialog.isShowing()) {
                        p_dialog.dismiss();
                    }

                    if (result == null) {
                        Toast.makeText(SendSmsActivity.this, "请求失败", 500).show();
                    } else {
                        try {

                            JSONObject resultJson = JSONObject.parseObject(result);

                            String status = resultJson.getString("status");
                            if (status != null) {
                                // On success, sets the static needRefresh flag on
                                // MyPublishManageActivity and closes this screen.
                                if (status.equals("ok")) {
                                    Toast.makeText(SendSmsActivity.this, "短信发送成功", 500).show();
                                    MyPublishManageActivity.needRefresh = true;
                                    finish();
                                } else if (status.equals("error")) {
                                    String errorStr = resultJson.getString("errorMessage");

                                    JSONArray errorMessage = JSON.parseArray(errorStr);

                                    // An empty error array shows no dialog.
                                    if (errorMessage.size() > 0) {
                                        String msg = "";
                                        for (int i = 0; i < errorMessage.size(); i++) {
                                            if (i == (errorMessage.size() - 1)) {
                                                msg = msg + errorMessage.getJSONObject(i).getString("msg");
                                            } else {
                                                msg = msg + errorMessage.getJSONObject(i).getString("msg") + "\n";
                                            }
                                        }

                                        showOkDialog(msg);

                                    }
                                }
                            }

                        } catch (Exception e) {
                            // Any exception while reading the reply, including a body that is not
                            // JSON, shows a parse-failure dialog.
                            showOkDialog("解析失败");
                        }
                    }
                }
            }.execute();
        }
    }
}
