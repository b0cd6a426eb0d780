/*
 * Personal center screen that shows counts for favorites, browse history, calls and published
 * houses, and opens those lists, publishing and login or logout. The favorite count comes from an
 * AsyncTask that runs only when the static isNeedRefresh is true. That happens after onCreate,
 * after MyFavoriteActivity's clear button, or after onPause interrupts the task; history and call
 * counts are re-read on every resume. A listener on the shared FreeHousePropertyListModel shows
 * the published count and is removed in onDestroy.
 */
package com.rentafen.android.haozu.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.activity.publishingHouse.MyPublishManageActivity;
import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.model.FreeHousePropertyListModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;

/**
 *
 * desciption: 个人信息中心
 *
 *
 */
public class MyHostActivity extends BaseActivity {
	private RelativeLayout btn_call;
	private RelativeLayout btn_favor;
	private RelativeLayout btn_history;
	private TextView btn_favor_num;
	private TextView btn_call_num;
	private TextView btn_history_num;
	private TextView btn_login;
	private RelativeLayout btn_individual_publish;
	private RelativeLayout btn_publish_house;
	private TextView my_publish_num;
	private FavoriteHouseModel favoriteHouseModel;
	private LoadDataTask _loadDataTask;

	// 用于记录 是否需要重新加载收藏数据
	public static boolean isNeedRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my);
		// Ensures the first onResume starts the favorite-count task.
		isNeedRefresh = true;
		findViewsById();
		initListener();
	}

	@Override
	protected void onResume() {
		if (isNeedRefresh) {
			// Cleared before the task starts; onPause sets it again if the task does not finish.
			isNeedRefresh = false;
			initValue();
		}
		onResumeValue();
		updateLoginButtonText();
		// 如果不是第一次收藏房源，清空“我的收藏”旁边的new标示
		if (!AppCommonUtil.isShowPointOnMyfavor()) {
			// onPostExecute may hide this point again when the favorite count is 0.
			findViewById(R.id.my_favor_new_point).setVisibility(View.GONE);
		} else {
			findViewById(R.id.my_favor_new_point).setVisibility(View.VISIBLE);
		}
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_TAB_MY_ONVIEW);// 打点 个人中心开启
	}

	@Override
	protected void onPause() {
		if (_loadDataTask != null) {
			// An interrupted task never showed its count, so a reload is requested for the next
			// resume.
			if (_loadDataTask.getStatus() != AsyncTask.Status.FINISHED) {
				isNeedRefresh = true;
			}
			_loadDataTask.cancel(true);
			_loadDataTask = null;
		}
		ActionLogUtil.setActionEvent_dt(ActionMap.UA_TAB_MY_OFFVIEW);// 打点 个人中心关闭
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The listener writes to this activity's views, so it is detached before the activity goes
		// away.
		ModelManager.getFreeHousePropertyListModel().setOnFreeHousePropertyListModelListener2(null);
		super.onDestroy();
	}

	private void findViewsById() {
		btn_login = (TextView) findViewById(R.id.my_login);
		btn_individual_publish = (RelativeLayout) findViewById(R.id.individual_publish_container);
		btn_favor = (RelativeLayout) findViewById(R.id.my_favor_container);
		btn_history = (RelativeLayout) findViewById(R.id.my_history_container);
		btn_call = (RelativeLayout) findViewById(R.id.my_call_container);
		btn_publish_house = (RelativeLayout) findViewById(R.id.my_publish_container);
		btn_favor_num = (TextView) findViewById(R.id.my_favor_num);
		btn_history_num = (TextView) findViewById(R.id.my_history_num);
		btn_call_num = (TextView) findViewById(R.id.my_call_num);
		my_publish_num = (TextView) findViewById(R.id.my_publish_num);
	}

	private void initValue() {
		// Created once and reused by later reloads; LoadDataTask locks on this instance.
		if (favoriteHouseModel == null) {
			favoriteHouseModel = new FavoriteHouseModel(this);
		}
		_loadDataTask = new LoadDataTask();
		_loadDataTask.execute();
	}

	private void onResumeValue() {
		int historyCount = ModelManager.getMyModel().getHouseHistoryCount();
		int callCount = ModelManager.getMyModel().getBrokerHistoryCount();
		btn_history_num.setText(historyCount + "");
		btn_call_num.setText(callCount + "");
	}

	// 初始化登录/退出按钮状态
	private void updateLoginButtonText() {
		if (AppCommonUtil.isLogin()) {
			btn_login.setText("退出");
		} else {
			btn_login.setText("登录");
		}
	}

	private void initListener() {

		// The listener is set before updateHousePropertyList so the count that call produces can
		// reach it; a count of 0 or less hides the number but keeps its layout space.
		ModelManager.getFreeHousePropertyListModel().setOnFreeHousePropertyListModelListener2(
				new FreeHousePropertyListModel.FreeHousePropertyListModelListener() {

					@Override
					public void updateFreeHouseNum(int num) {
						if (num > 0) {
							my_publish_num.setVisibility(View.VISIBLE);
							my_publish_num.setText(num + "");
						} else {
							my_publish_num.setVisibility(View.INVISIBLE);
						}
					}

				});
		ModelManager.getFreeHousePropertyListModel().updateHousePropertyList();
		// 个人中心点击发布您的房源信息
		btn_individual_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_CLICK_PUBLISH);

				// Logged-out users go to LoginActivity, with the target class name passed as
				// "gotoActivity".
				if (!AppCommonUtil.isLogin()) {
					Intent intent = new Intent(MyHostActivity.this, LoginActivity.class);
					intent.putExtra("gotoActivity", PublishHousesActivity.class.getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyHostActivity.this, PublishHousesActivity.class);
					startActivity(intent);
				}
			}
		});

		btn_favor.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.setEvent(MyHostActivity.this, "click_tab_myfavorite", "my");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_FAVORITE);// 点击打点 房源收藏

				// 第一次收藏房源后
				if (AppCommonUtil.isShowPointOnMyfavor()) {
					// Stores isFirstMyfavor as true when the new point is showing, then opens the
					// favorites list.
					SharedPreferencesUtil preferenceUtil = new SharedPreferencesUtil();
					preferenceUtil.saveBoolean("isFirstMyfavor", true);
				}
				Intent intent = new Intent(MyHostActivity.this, MyFavoriteActivity.class);
				startActivity(intent);
			}
		});

		btn_history.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.setEvent(MyHostActivity.this, "click_history", "my");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_HISTORY);// 点击打点 浏览历史
				Intent intent = new Intent(MyHostActivity.this, MyBrowseHistoryActivity.class);
				startActivity(intent);
			}
		});

		btn_call.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LogUtil.setEvent(MyHostActivity.this, "click_recent_call", "my");
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_CALL);// 点击打点 通话记录
				Intent intent = new Intent(MyHostActivity.this, MyCallHistoryActivity.class);
				startActivity(intent);
			}
		});

		// 发布管理
		btn_publish_house.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_PROPERTY);// 点击打点 发布管理
				if (!AppCommonUtil.isLogin()) {
					Intent intent = new Intent(MyHostActivity.this, LoginActivity.class);
					intent.putExtra("gotoActivity", MyPublishManageActivity.class.getName());
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyHostActivity.this, MyPublishManageActivity.class);
					startActivity(intent);
				}
			}
		});

		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 登出
				if (btn_login.getText().equals("退出")) {
					ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_LOGOUT);
					new AlertDialog.Builder(MyHostActivity.this).setTitle(R.string.title).setMessage(R.string.zhuxiao)
							.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
								}
							}).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									AppCommonUtil.logout();
									// The button text and the counts are redrawn directly
									// after logout.
									updateLoginButtonText();
									onResumeValue();
									// 个人房源列表赋值为空，更新房源列表
									ModelManager.getFreeHousePropertyListModel().freeHousePropertyList.clear();
									ModelManager.getFreeHousePropertyListModel().updateHousePropertyList();
								}
							}).show();
				} else if (btn_login.getText().equals("登录")) {
					LogUtil.setEvent(MyHostActivity.this, "click_login", "my");
					ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_LOGIN);// 点击打点 登录

					Intent loginIntent = new Intent();
					loginIntent.setClass(MyHostActivity.this, LoginActivity.class);
					startActivity(loginIntent);

				}
			}
		});

	}

	private class LoadDataTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			synchronized (favoriteHouseModel) {
				favoriteHouseModel.loadFavoriteData(true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (MyHostActivity.this == null || MyHostActivity.this.isFinishing()) {
				return;
			}
			// A count of 0 hides the new point; the number is shown either way.
			int favorCount = favoriteHouseModel.getFavoriteCount();
			// 收藏列表为空是消除new标示
			if (favorCount == 0) {
				btn_favor.findViewById(R.id.my_favor_new_point).setVisibility(View.GONE);
			}
			btn_favor_num.setText(favorCount + "");
		}

	};
}
