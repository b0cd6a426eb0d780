/*
 * Shows the user's favorite houses in a pull-to-refresh list and lets them open one, delete one or
 * clear them all. A user-state flag, "isFavoriteChange", decides on each resume whether anything
 * reloads. Logged-in users then fetch from the network; otherwise the local database is read. Each
 * load runs in an AsyncTask that locks the FavoriteHouseModel, refills _listData and stops the
 * refresh animation. onPause cancels unfinished tasks and sets the flag again, and the load_data
 * and upload_done broadcasts also force a network reload.
 */
package com.rentafen.android.haozu.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FavoriteHouseModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.MyDialog;
import com.rentafen.android.haozu.view.adapter.NearbyListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;

/**
 * 
 * Title: 我的收藏
 * 
 * desciption:我的收藏列表
 * 
 * 
 */
public class MyFavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private RelativeLayout favoriteBg;
	private ImageButton btn_back;
	private TextView btn_clear;
	private RefreshListView mListView;
	private NearbyListAdapter _listAdapter;
	/**
	 * Backing list handed to the adapter; it is only mutated in place (clear, addAll, remove), so
	 * every change must be followed by notifyDataSetChanged.
	 */
	private ArrayList<Property> _listData;
	private MyDialog mDialog;
	private FavoriteHouseModel _favoiteHouseModel;
	private LoadDataFromDBTask _loadDataFromDBTask;
	private LoadDataFromNetTask _loadDataFromNetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 设置无标题
		setContentView(R.layout.activity_favorite_house);
		findViewsById();
		initValue();
		initListener();
		// Paired with unregisterReceiver in onDestroy, so broadcasts reach this screen for its
		// whole lifetime, even while paused.
		registerReceiver();
		ToolUtil.log("刷新 oncreate");
	}

	@Override
	protected void onResume() {
		ToolUtil.log("刷新 onresume");
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_FAVORITE_ONVIEW);
		mListView.setEnabled(true);
		// A refresh animation can be left running when onPause cancels a task before onPostExecute
		// closes it, so it is reset here before loading again.
		if (mListView.getState() != RefreshListView.DONE) {
			mListView.onRefreshComplete();
		}
		loadData();
		super.onResume();
	}

	private void findViewsById() {
		btn_back = (ImageButton) findViewById(R.id.to_main_button);
		btn_clear = (TextView) findViewById(R.id.favorite_btn_edit);
		mListView = (RefreshListView) findViewById(R.id.favorite_listview);
		favoriteBg = (RelativeLayout) findViewById(R.id.favorite_main);
	}

	private void initValue() {
		_favoiteHouseModel = new FavoriteHouseModel(this);
		_listData = new ArrayList<Property>();
		_listAdapter = new NearbyListAdapter(this, _listData);
		mListView.setAdapter(_listAdapter);
		// Starting with the flag set makes the first onResume load data.
		setFavoriteChange(true);
		mDialog = new MyDialog(this);
	}

	private void initListener() {
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_LIST_FAVORITE_CLEAR);
				// Makes MyHostActivity reload its favorite count on its next resume; this is set
				// on the button tap, before the confirm dialog.
				MyHostActivity.isNeedRefresh = true;
				clearFavoriteHouse();
			}
		});
		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);
		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Without login there is no server list to pull, so the animation is just closed.
				if (AppCommonUtil.isLogin()) {
					loadDataFromNet();
				} else {
					mListView.onRefreshComplete();
				}
			}
		});

	}

	@Override
	protected void onPause() {
		DialogBoxUtil.hideDialog();
		// An unfinished task means its result never reached the list, so the flag is restored to
		// make the next onResume load again.
		if (_loadDataFromDBTask != null) {
			if (_loadDataFromDBTask.getStatus() != AsyncTask.Status.FINISHED) {
				setFavoriteChange(true);
			}
			_loadDataFromDBTask.cancel(true);
			_loadDataFromDBTask = null;
		}
		if (_loadDataFromNetTask != null) {
			if (_loadDataFromNetTask.getStatus() != AsyncTask.Status.FINISHED) {
				setFavoriteChange(true);
			}
			_loadDataFromNetTask.cancel(true);
			_loadDataFromNetTask = null;
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		DialogBoxUtil.hideDialog();
		ImageManager2.from().stop();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver();
		super.onDestroy();
	}

	private void loadData() {
		// Logged in with the flag set loads from the network and clears the flag. Any other case
		// goes to loadDataFromDB, which also needs the flag, so with the flag false the current
		// list is left unchanged.
		if (AppCommonUtil.isLogin() && isFavoriteChange()) {
			// 从网络获取数据
			loadDataFromNet();
			setFavoriteChange(false);
		} else {
			// 直接从本地加载数据
			loadDataFromDB();
		}
	}

	/**
	 * 收藏有变化时从本地数据库加载数据
	 */
	private void loadDataFromDB() {
		if (isFavoriteChange()) {
			mListView.onRefreshing();
			setFavoriteChange(false);
			_loadDataFromDBTask = new LoadDataFromDBTask();
			_loadDataFromDBTask.execute();
		}
	}

	private void loadDataFromNet() {
		// 这里负责启动刷新的动画，在onPostExecute中负责关闭
		mListView.onRefreshing();
		_loadDataFromNetTask = new LoadDataFromNetTask();
		_loadDataFromNetTask.execute();
	}

	/**
	 * 清空收藏房源
	 */
	public void clearFavoriteHouse() {

		// With an empty list the same dialog is reused only to report that there is nothing to
		// clear.
		if (_listData.size() > 0) {
			if (mDialog != null) {
				// The shared mDialog is cancelled first so a dialog already open is reset before
				// its texts and OK listener are replaced.
				mDialog.cancel();
				mDialog.show();
				mDialog.setOkBtnText(getString(R.string.confirm));
				mDialog.setCancelBtnText(getString(R.string.cancel));
				mDialog.setTitle(getString(R.string.title));
				mDialog.setMessage(getString(R.string.is_delete_favorite));
				mDialog.setOkBtnOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mDialog.dismiss();
						_favoiteHouseModel.removeFavoriteHouse(_listData);
						_listData.clear();
						favoriteBg.setBackgroundResource(R.drawable.a_h_s1); // 设置空关注图片
						DialogBoxUtil.showDialogInTime(getString(R.string.delete_favorite_info_success), 500);
						_listAdapter.notifyDataSetChanged();
						// The list is known to be empty here, so no reload is requested.
						setFavoriteChange(false);
					}
				});
				mDialog.showDefaultCancelBtn();
			}
		} else {
			if (mDialog != null) {
				mDialog.cancel();
				mDialog.show();
				mDialog.setTitle(getString(R.string.title));
				mDialog.setMessage("您的房源收藏为空");
				mDialog.showDefaultOkBtn();
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		LogUtil.setEvent(this,"click_prop","favorite");
		ActionLogUtil.setActionEvent(ActionMap.UA_LIST_FAVORITE_PROP);
		// Guards against a stale position after the list has shrunk.
		if (mListView != null && mListView.getCount() > position) {
			Property propertyData = (Property) mListView.getItemAtPosition(position);
			if (propertyData != null) {
				// Disabled to block repeat taps while the detail page starts; onResume or the
				// off-shelf early return enables it again.
				mListView.setEnabled(false);
				final String proId = propertyData.getId();
				// The stored property JSON is wrapped under a "property" key; the same string goes
				// to the detail page and the history record.
				final String detailJson = "{\"property\":" + propertyData.getJson() + "}";
				// 判断房源是否已下架
				JSONObject tempJson;
				String property;
				JSONObject propertyJson;
				try {
					tempJson = JSONObject.parseObject(detailJson);
					property = tempJson.getString("property");
					propertyJson = tempJson.getJSONObject("property");
					// Only an "online" value that is present and not "1" stops here; for example
					// "0" shows the off-shelf message, while a missing field falls through and
					// opens the detail page.
					if (property == null || property.length() == 0 || propertyJson.getString("online") == null
							|| !propertyJson.getString("online").equals("1")) {
						if (propertyJson.getString("online") != null && !propertyJson.getString("online").equals("1")) {
							DialogBoxUtil.showDialogInTime("房源已下架", 1000);
							mListView.setEnabled(true);
							return;
						}
					}
				} catch (Exception e) {
				}

				// 跳到详情页
				ActivityUtil.getInstance().startActivity(this, HouseDetailActivity.class, new String[] {"detailJson", "bp" },
						new String[] { detailJson, ActionMap.MY_FAVORITE_HOUSE });

				// 插入历史记录
				new Thread() {
					public void run() {
						ModelManager.getMyModel().saveHouseHistory(proId, detailJson);
					}
				}.start();
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		if (mListView != null && mListView.getCount() > position) {
			Property property = (Property) mListView.getItemAtPosition(position);
			showDeleteDailog(property); // 选中后出删除对话框
			// Returning true consumes the long press, so onItemClick does not also fire.
			return true;
		} else {
			return false;
		}
	}

	private void showDeleteDailog(final Property property) {
		if (property != null) {
			final MyDialog dialog = new MyDialog(this, "删除提示", "是否删除该条房源信息");
			if (dialog != null) {
				dialog.cancel();
				dialog.show();
				dialog.setOkBtnText("确定");
				dialog.setCancelBtnText("取消");
				dialog.setOkBtnOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						if (_listData != null) {
							// The list may have been reloaded while the dialog was open, so the
							// property is removed only if it is still present.
							int i = _listData.indexOf(property);
							if (i != -1) {
								_favoiteHouseModel.removeFavoriteHouse(property);
								_listData.remove(property);
								_listAdapter.notifyDataSetChanged();
								}
						}
					}
				});
				dialog.showDefaultCancelBtn();
			}
		}
	}

	private BroadcastReceiver LoadDataReceiver = new BroadcastReceiver() {
		public void onReceive(final Context context, final Intent intent) {
			String action = intent.getAction();
			if (action != null) {
				if (action.equals("com.rentafen.android.broadcast.load_data")) {
					loadDataFromNet();
				} else if (action.equals("com.rentafen.android.broadcast.upload_done")) {
					// loadDataFromNet never clears the flag, so after an upload the next onResume
					// reloads as well.
					setFavoriteChange(true);
					loadDataFromNet();
				}
			}
		};
	};

	public void registerReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.rentafen.android.broadcast.load_data");
		intentFilter.addAction("com.rentafen.android.broadcast.upload_done");
		registerReceiver(LoadDataReceiver, intentFilter);
	}

	public void unregisterReceiver() {
		unregisterReceiver(LoadDataReceiver);
	}

	@Override
	public void onBackPressed() {
		ActionLogUtil.setActionEvent(ActionMap.UA_LIST_FAVORITE_RETURN);
		finish();
	}

	/**
	 * The flag lives in the app-wide user-state model, so it survives this activity being
	 * recreated.
	 */
	private boolean isFavoriteChange() {
		return ModelManager.getUserStatesModel().getUserStateBoolean("isFavoriteChange");
	}

	private void setFavoriteChange(boolean isChange) {
		ModelManager.getUserStatesModel().setUserState("isFavoriteChange", Boolean.valueOf(isChange));
	}

	private class LoadDataFromDBTask extends AsyncTask<Void, Void, ArrayList<Property>> {

		@Override
		protected ArrayList<Property> doInBackground(Void... params) {
			// Both tasks lock the same model, so a database load and a network load never
			// interleave their reads and writes.
			synchronized (_favoiteHouseModel) {
				_favoiteHouseModel.loadFavoriteFromDB();
				return _favoiteHouseModel.getFavoriteList(1, 50);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Property> result) {
			// Skips view updates once the activity is finishing.
			if (MyFavoriteActivity.this == null || MyFavoriteActivity.this.isFinishing()) {
				return;
			}
			_listData.clear();
			if (result != null && result.size() > 0) {
				favoriteBg.setBackgroundDrawable(null);
				_listData.addAll(result);
			} else {
				// An empty or null result shows the empty-favorites background; a non-empty one
				// removes it.
				favoriteBg.setBackgroundResource(R.drawable.a_h_s1);
			}
			_listAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}
	}

	private class LoadDataFromNetTask extends AsyncTask<Void, Void, ArrayList<Property>> {

		@Override
		protected ArrayList<Property> doInBackground(Void... params) {
			synchronized (_favoiteHouseModel) {
				// Under the lock: fetch from the server, call deleteFavoriteHouse(null), write to
				// the database, then read the list back.
				_favoiteHouseModel.loadFavoriteData(true);
				_favoiteHouseModel.deleteFavoriteHouse(null);
				_favoiteHouseModel.saveDataToDB();
				return _favoiteHouseModel.getFavoriteList(1, 50);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<Property> result) {
			if (MyFavoriteActivity.this == null || MyFavoriteActivity.this.isFinishing()) {
				return;
			}
			_listData.clear();
			if (result != null && result.size() > 0) {
				favoriteBg.setBackgroundDrawable(null);
				_listData.addAll(result);
			} else {
				favoriteBg.setBackgroundResource(R.drawable.a_h_s1);
			}
			_listAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
		}
	}
}
