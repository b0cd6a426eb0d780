/*
 * Runs the login screen: the user types a name and password, and the login button checks them
 * locally before a background task posts them to the sign-in API. The info bar at the bottom shows
 * either a progress message or an error from validation, from the server, or for a failed request.
 * A successful reply stores the returned token and uid through ModelManager, refreshes favourites,
 * starts FavoriteMergeService and closes the screen. The overridden finish then opens the screen
 * named by the optional gotoActivity extra, but only when the user is logged in.
 */
package com.rentafen.android.haozu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.FavoriteMergeService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.ToolUtil;

import java.util.HashMap;

public class LoginActivity extends BaseActivity {
    private EditText _userNameEditText;
    private EditText _passwordEditText;
    private Button _loginButton;

    private LinearLayout _infoBar;
    private RelativeLayout _rlMain;
    
    /**
     * 假如是从其他activity中跳过来不是直接启动的这个Activity，就检测到跳转的Activity，登录成功后进跳转到对应的Activity像反跳往对应的Activity，否则就抛到finish
     */
    private String gotoActivity;
    
    private RelativeLayout btn_register = null;

    /**
     * Points at the live screen. It is set in onCreate and cleared in onDestroy only if it still
     * refers to this object, so a second login screen created before the first is destroyed keeps
     * its reference.
     */
    public static LoginActivity instance;

    private TextView backButton;

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        
        // getExtras returns null when the launching intent carried no extras, so gotoActivity then
        // stays null and finish does no redirect.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null)
        {
            gotoActivity=bundle.getString("gotoActivity");
        }
        
        // Logs the user-name event once on opening; the touch listener logs the same event later
        // only when focus moves back to that field.
        ActionLogUtil.setActionEvent(ActionMap.UA_LOGIN_USERNAME);
        initValue();
        instance = this;
        buttonsLisrtener();
        initTiShi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActionLogUtil.setActionEvent_ot(ActionMap.UA_LOGIN_ONVIEW);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActionLogUtil.setActionEvent_dt(ActionMap.UA_LOGIN_OFFVIEW);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * tishi结构填充
     */
    private void initTiShi() {
        _rlMain = (RelativeLayout) findViewById(R.id.activity_login_main);
        // Inflated without a parent, so it has no layout params until showInfoBar gives it full
        // width and bottom alignment inside _rlMain.
        _infoBar = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.info_bar, null);
        _rlMain.addView(_infoBar);
    }

    private void initValue() {

        _userNameEditText = (EditText) findViewById(R.id.userNameEditText);
        _passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        _loginButton = (Button) findViewById(R.id.loginButton);
        backButton = (TextView) findViewById(R.id.my_cancel);
        
        btn_register = (RelativeLayout) findViewById(R.id.register_layout);
        // Gives the initial focus to the user-name container rather than to either EditText.
        findViewById(R.id.user_name_layout).requestFocus();

    }

    public void buttonsLisrtener() {
        ButtonsClickListener listener = new ButtonsClickListener();
        _loginButton.setOnClickListener(listener);
        
        backButton.setOnClickListener(listener);
        btn_register.setOnClickListener(listener);
        
        
        // Logs on ACTION_DOWN only while the field is not yet focused, so taps on a field that
        // already has focus are not logged again. Returning false leaves the touch to the EditText
        // for focus and cursor handling.
        _userNameEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (!_userNameEditText.isFocused()) {
                        ActionLogUtil.setActionEvent(ActionMap.UA_LOGIN_USERNAME);

                    }
                default:
                    break;
                }
                return false;
            }
        });

        _passwordEditText.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if (!_passwordEditText.isFocused()) {
                        ActionLogUtil.setActionEvent(ActionMap.UA_LOGIN_PASSWORD);
                    }
                default:
                    break;
                }
                return false;
            }
        });

    }

    @Override
    public void onBackPressed() {
        // Logs the back action, then calls the overridden finish. Leaving by back or by the cancel
        // button therefore still redirects to gotoActivity when the user is logged in.
        ActionLogUtil.setActionEvent(ActionMap.UA_LOGIN_RETURN);
        finish();
    }


    private class ButtonsClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
            case R.id.my_cancel:
                onBackPressed();
                break;

            case R.id.loginButton:
                LogUtil.setEvent(LoginActivity.this, "click_login", "login");
                ActionLogUtil.setActionEvent(ActionMap.UA_LOGIN_LOGIN);
                
                // The progress message is shown before validating; a failed check replaces it with
                // the error and hides the progress bar. The keyboard below is hidden on both
                // paths.
                String login_ing = getResources().getString(R.string.login_ing);
                showInfoBar(login_ing, true);
                
                String validate = validate();
                if (validate.equals("ok")) {
                    LoginTast loginTast = new LoginTast();
                    
                    String userName = _userNameEditText.getText().toString();
                    String password = _passwordEditText.getText().toString();
                    // The array order, user name then password, is what doInBackground reads as
                    // params[0] and params[1].
                    loginTast.execute(new String[] { userName, password}); // 开始执行异步线程
                    
                }else {
                    showInfoBar(validate, false);
                }
                
                
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(_passwordEditText.getWindowToken(), 0);

                break;
            case R.id.register_layout:
                ActionLogUtil.setActionEvent(ActionMap.UA_LOGIN_FREE_REGIST);
                intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivityForResult(intent, 10);
                
                break;
            default:
                break;
            }

        }
    }
    
    
    /**
     *finish() 的时候，判断一下是从那个Actitvity跳转过来，启动对应Activity
     */
    @Override
    public void finish() {
        // Only two target class names are recognised; any other value, or a logged-out state, just
        // closes the screen. Example: if gotoActivity holds PublishHousesActivity's class name
        // after a successful login, PublishHousesActivity is started and then this screen
        // finishes.
        if (gotoActivity!=null&&AppCommonUtil.isLogin()) {
            if (gotoActivity.equals(MyPublishManageActivity.class.getName())) {
                Intent intent = new Intent(LoginActivity.this, MyPublishManageActivity.class);
                startActivity(intent);
            }
            else if (gotoActivity.equals(PublishHousesActivity.class.getName())) {
                Intent intent = new Intent(LoginActivity.this, PublishHousesActivity.class);
                startActivity(intent);
            }
        }
        super.finish();
    }

    
    /**
     * Returns "ok" or the message to show, and the click handler compares the result against "ok".
     * Concatenating with "" yields a String from the Editable, so an empty field gives length 0.
     * The name is checked first, so two empty fields report only the missing name.
     */
    private String validate() {
        String ret = "ok";

        String userName = "" + _userNameEditText.getText();
        String password = "" + _passwordEditText.getText();

        if (userName == null || userName.length() == 0) {
            ret = "用户名不能为空";
        } else if (password == null || password.length() == 0) {
            ret = "密码不能为空";
        }

        return ret;
    }

    /**
     * 显示提示条
     * @param info
     * @param isShowProcessBar: 是否进度条
     */
    private void showInfoBar(String info, boolean isShowProcessBar) {
        
        // Sizes the bar to full width at the bottom of _rlMain with an 80-pixel text row and makes
        // it visible. The progress bar is shown only for the in-progress message.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        TextView tvInfo = (TextView) _infoBar.findViewById(R.id.info_title);
        tvInfo.setText(info);
        tvInfo.setGravity(Gravity.CENTER);
        tvInfo.setHeight(80);
        _infoBar.setLayoutParams(params);
        _infoBar.setVisibility(View.VISIBLE);

        ProgressBar progressBar = (ProgressBar) _infoBar.findViewById(R.id.info_bar_progressBar);
        if (isShowProcessBar) {
            progressBar.setVisibility(View.VISIBLE);
        }else {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * 自定义异步线程
     */
    private class LoginTast extends AsyncTask<String, Void, String> {

        /**
         * Returns the raw response body, or null when the request throws; onPostExecute treats
         * null as no connection.
         */
        @Override
        protected String doInBackground(String... params) {
            String username = params[0];
            String password = params[1];

            HashMap<String, String> paramsMap = new HashMap<String, String>();

            paramsMap.put("username", username);
            paramsMap.put("password", password);

            String url = HaozuApiUtil.getApiHostNew() + "auth.signin";

            ToolUtil.log("login url:" + url);
            String ret = null;
            try {
                ret = HttpUtil.postMethodUseSign(url, paramsMap);
            } catch (Exception e) {

            }
            return ret;
        }

        @Override
        protected void onPostExecute(String result) {

            // Skips all UI work and state saving when the screen is already finishing, for example
            // after the user pressed back during the request.
            if (LoginActivity.this == null || LoginActivity.this.isFinishing()) {
                return;
            }

            if (result != null) {
                String showInfo;
                // On a success status, the token and uid are parsed from the reply. A parse
                // failure is ignored, and the remaining user states are still saved. The user name
                // is read from the field again here, not taken from the values that were sent.
                if (RentafenJsonUtil.isStatusOk(result)) {
                    // 设置我的界面刷新
                    RentafenApp.getInstance().setMyHostNeedRefresh(true);
                    
                    String username = _userNameEditText.getText().toString();
                    String password = _passwordEditText.getText().toString();

                    try {
                        JSONObject resultJson = JSONObject.parseObject(result);

                        String token = resultJson.getString("token");
                        String uid = resultJson.getString("uid");

                        // 登录成功后保存token以及用户ID
                        ModelManager.getUserStatesModel().setUserState("USER_STATE_TOKEN", token);
                        ModelManager.getUserStatesModel().setUserState("USER_STATE_UID", uid);
                    } catch (Exception e) {

                    }

                    // 保存用户名
                    ModelManager.getUserStatesModel().setUserState("username", username);

                    // 保存密码
                    ModelManager.getUserStatesModel().setUserState("password", password);
                    // Persists the user states set above; isFavoriteChange is set after this call.
                    ModelManager.getUserStatesModel().localizeUserStates();
                    // 重新同步登录用户的收藏房源数据
                ModelManager.getFreeHousePropertyListModel().updateFreeHousePropertyListTask();

                    // 标记收藏夹数据发生变化
                    ModelManager.getUserStatesModel().setUserState("isFavoriteChange", true);

                    // 在登陆后，启动Service, 合并数据
                    Intent intent = new Intent(LoginActivity.this, FavoriteMergeService.class);
                    // The merge service starts before finish. finish then applies the gotoActivity
                    // redirect if AppCommonUtil.isLogin reports a login.
                    startService(intent);
                    finish();

                } else {
                    // Any non-success status shows the server's error message without the progress
                    // bar.
                    showInfo = RentafenJsonUtil.getErrorMessage(result);
                    showInfoBar(showInfo, false);
                }
                

            }else {
                String showInfo = getResources().getString(R.string.no_connect);
                showInfoBar(showInfo, false);
            }
        }
    }
}
