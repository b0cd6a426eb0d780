/*
 * Runs the sign-up screen. It checks that the user name, password and email are filled in, then
 * posts them to the sign-up API on a background task. When the server reports success, it chains a
 * sign-in task with the same name and password. A successful sign-in stores the returned token,
 * uid and credentials in the user state model, starts FavoriteMergeService, and closes both this
 * screen and any open LoginActivity. Progress and error messages appear in an info bar pinned to
 * the bottom of the main layout, and screen, field and button interactions are logged as action
 * events.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.FavoriteMergeService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.RentafenApiUtil;
import com.rentafen.android.haozu.util.RentafenJsonUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.HttpUtil4Rentafen;
import com.rentafen.android.haozu.util.ToolUtil;

import java.util.HashMap;

public class RegisterActivity extends BaseActivity {
	private EditText _userNameEditText;
	private EditText _passwordEditText;
	private EditText _emailEditText;
	private Button _registerButton;
	private ImageButton backButton;
	private RelativeLayout _rlMain;
	/**
	 * Inflated once in initTiShi and reused by every showInfoBar call, which only rewrites its
	 * text, layout and spinner.
	 */
	private LinearLayout _infoBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_register);
		ActionLogUtil.setActionEvent(ActionMap.UA_REGIST_USERNAME);
		// The views must be looked up before listeners are attached to them, and the info bar must
		// be added before any click can reach showInfoBar.
		initValue();
		buttonsLisrtener();
		initTiShi();
	}
	@Override
	protected void onResume(){
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_REGIST_ONVIEW);
	}
	@Override
	protected void onPause(){
		super.onPause();
		ActionLogUtil.setActionEvent_dt(ActionMap.UA_REGIST_OFFVIEW);
	}
	private void initTiShi() {
		_rlMain = (RelativeLayout) findViewById(R.id.activity_register_main);
		_infoBar = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.info_bar, null);
		_rlMain.addView(_infoBar);
	}
	private void initValue() {
		_userNameEditText = (EditText) findViewById(R.id.userNameEditText);
		_passwordEditText = (EditText) findViewById(R.id.passwordEditText);
		_emailEditText = (EditText) findViewById(R.id.email_edittext);
		_registerButton = (Button) findViewById(R.id.registerButton);
		backButton = (ImageButton) findViewById(R.id.loading_back);
		findViewById(R.id.user_name_layout).requestFocus();
	}

	public void buttonsLisrtener() {
		ButtonsClickListener listener = new ButtonsClickListener();
		_registerButton.setOnClickListener(listener);
		backButton.setOnClickListener(listener);
		_userNameEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Logs only on a touch-down in a field that is not yet focused, so taps inside an
				// already focused field add no event. Returning false leaves the touch to the
				// EditText, so it still takes focus and places the cursor.
				if(event.getAction()==MotionEvent.ACTION_DOWN && !_userNameEditText.isFocused()){
					ActionLogUtil.setActionEvent(ActionMap.UA_REGIST_USERNAME);
				}
				return false;
			}
		});
		_passwordEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN && !_passwordEditText.isFocused()){
					ActionLogUtil.setActionEvent(ActionMap.UA_REGIST_PASSWORD);
				}
				return false;
			}
		});
		_emailEditText.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN && !_emailEditText.isFocused()){
					ActionLogUtil.setActionEvent(ActionMap.UA_REGIST_EMAIL);
				}
				return false;
			}
		});
	}
	
	private class ButtonsClickListener implements View.OnClickListener{
		public void onClick(View v) {
			switch (v.getId()){
			case R.id.registerButton://注册
				ActionLogUtil.setActionEvent(ActionMap.UA_REGIST_REGIST);
				String register_ing = getResources().getString(R.string.register_ing);
				// The progress message is shown before validation runs. If validation fails, the
				// same bar is rewritten at once with the error and the spinner is hidden.
				showInfoBar(register_ing, true);
				String validate = validate();
				// validate returns the literal "ok" when all fields are filled; otherwise it
				// returns the message to display.
				if(validate.equals("ok")){
					RegisterTast registerTast=new RegisterTast();
					String userName = _userNameEditText.getText().toString();
					String password = _passwordEditText.getText().toString();
					String email = _emailEditText.getText().toString();
					registerTast.execute(userName,password,email);
				}else{
					showInfoBar(validate, false);
				}
				//收起软键盘
				InputMethodManager imm = (InputMethodManager) RegisterActivity.this.getSystemService(INPUT_METHOD_SERVICE);
				// Hides the keyboard on both branches; the password field's window token is simply
				// the token of this screen's window.
				imm.hideSoftInputFromWindow(_passwordEditText.getWindowToken(), 0);
					
				break;
			case R.id.loading_back:
				// Goes through onBackPressed so the return event is logged before the screen
				// finishes.
				RegisterActivity.this.onBackPressed();
			default:
				break;
			}
		}
	}
	@Override
	public void onBackPressed() {
		ActionLogUtil.setActionEvent(ActionMap.UA_REGIST_RETURN);
		finish();
	}
	/**
	 * Checks the fields in the order name, password, email and returns the message for the first
	 * empty one, or "ok". Whitespace-only input counts as filled, because only the length is
	 * tested.
	 */
	private String validate() {
		String ret = "ok";
		String userName = _userNameEditText.getText().toString();
		String password = _passwordEditText.getText().toString();
		String email = _emailEditText.getText().toString();
		if (userName == null || userName.length() == 0) {
			ret = "用户名不能为空";
		} else if (password==null || password.length()==0) {
			ret = "密码不能为空";
		} else if (email == null || email.length() == 0) {
			ret = "邮箱不能为空";
		}
		
		return ret;
	}
	/**
	 * Re-applies full-width, bottom-aligned parameters and makes the bar visible on each call. The
	 * spinner shows only when isShowProcessBar is true, so error calls such as showInfoBar(msg,
	 * false) hide it. setHeight(80) is in pixels.
	 */
	private void showInfoBar(String info, boolean isShowProcessBar) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		TextView tvInfo = (TextView) _infoBar.findViewById(R.id.info_title);
		tvInfo.setText(info);
		tvInfo.setGravity(Gravity.CENTER);
		tvInfo.setHeight(80);
		_infoBar.setLayoutParams(params);
		_infoBar.setVisibility(View.VISIBLE);
		ProgressBar progressBar = (ProgressBar) _infoBar
				.findViewById(R.id.info_bar_progressBar);
		if (isShowProcessBar) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			progressBar.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Background sign-up request. Any exception from the post is swallowed, leaving the result
	 * null, which onPostExecute reports with the no_connect message.
	 */
	private class RegisterTast extends AsyncTask<String, Void, String>{
		protected String doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			String email = params[2];
			HashMap<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("username",username);
			paramsMap.put("password",password);
			paramsMap.put("email",email);
			String url = RentafenApiUtil.getApiHost() + "auth.signup";
			ToolUtil.log("signup url:"+url);
			String ret = null;
			try {
				ret = HttpUtil4Rentafen.postMethodUseSign(url, paramsMap);
			} catch (Exception e) {
				
			}
			return ret;
		}
		@Override
		protected void onPostExecute(String result) {
			// Drops the result once the screen is finishing, since the info bar and fields it
			// would touch belong to that screen.
			if((RegisterActivity.this == null) || RegisterActivity.this.isFinishing()) {
				return;
			}
			if(result !=null){
				if (RentafenJsonUtil.isStatusOk(result)) {//如果注册的返回值ok，那就再登陆
					// Sign-in reads the fields again at this point rather than reusing the strings
					// that were sent to sign-up.
					LoginTast loginTast=new LoginTast();
					String userName = _userNameEditText.getText().toString();
					String password = _passwordEditText.getText().toString();
					loginTast.execute(userName,password);
				} else {
					String showInfo = RentafenJsonUtil.getErrorMessage(result);
					showInfoBar(showInfo, false);
				}
			}else{
				String showInfo = RegisterActivity.this.getResources().getString(R.string.no_connect);
				showInfoBar(showInfo, false);
			}
		}
		
		
	}
	/**
	 * Sign-in request built from HaozuApiUtil's host and sent through HttpUtil, unlike sign-up; a
	 * thrown exception again yields a null result.
	 */
	private class LoginTast extends AsyncTask<String, Void, String>{
		@Override
		protected String doInBackground(String... params) {
			String username = params[0];
			String password = params[1];
			HashMap<String,String> paramsMap = new HashMap<String,String>();
			paramsMap.put("username",username);
			paramsMap.put("password",password);
			String url = HaozuApiUtil.getApiHostNew() + "auth.signin";
			ToolUtil.log("login url:"+url);
			String ret = null;
			try {
				ret = HttpUtil.postMethodUseSign(url, paramsMap);
			} catch (Exception e) {
				
			}
			return ret;
		}

		protected void onPostExecute(String result) {
			if((RegisterActivity.this == null) || RegisterActivity.this.isFinishing()) {
				return;
			}
			if(result !=null){
				if (RentafenJsonUtil.isStatusOk(result)) {
					// Flags the host listing in the app singleton for refresh before the session
					// is saved.
					RentafenApp.getInstance().setMyHostNeedRefresh(true);
					String username = _userNameEditText.getText().toString();
					String password = _passwordEditText.getText().toString();
					
					// If the response cannot be parsed, the exception is swallowed and the name
					// and password below are still stored, without a token or uid.
					try{
						JSONObject resultJson = JSONObject.parseObject(result);
						String token = resultJson.getString("token");
						String uid = resultJson.getString("uid");
						
						ModelManager.getUserStatesModel().setUserState("USER_STATE_TOKEN", token);
						ModelManager.getUserStatesModel().setUserState("USER_STATE_UID", uid);
					}catch(Exception e){
						
					}
					
					ModelManager.getUserStatesModel().setUserState("username", username);
					ModelManager.getUserStatesModel().setUserState("password", password);
					ModelManager.getUserStatesModel().localizeUserStates();
					// The favorite-change flag is set after localizeUserStates has run, and then
					// FavoriteMergeService is started.
					ModelManager.getUserStatesModel().setUserState("isFavoriteChange", Boolean.valueOf(true));
					Intent intent = new Intent(RegisterActivity.this, FavoriteMergeService.class);
					RegisterActivity.this.startService(intent);
					// Finishes the login screen through its static instance field, if that screen
					// is still set there, and clears the reference so it is not finished twice.
					if(LoginActivity.instance!=null){
						LoginActivity.instance.finish();
						LoginActivity.instance = null;
					}
					RegisterActivity.this.finish();
				} else {
					String showInfo = RentafenJsonUtil.getErrorMessage(result);
					showInfoBar(showInfo, false);
				}
			}else{
				String showInfo = RegisterActivity.this.getResources().getString(R.string.no_connect);
				showInfoBar(showInfo, false);
			}
		}
	}
}
