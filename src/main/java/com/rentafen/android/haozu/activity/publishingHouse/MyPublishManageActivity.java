/*
 * Shows the signed-in user's published listings in a list that loads ten rows per page from the
 * prop.getList API, and opens a screen chosen by the row's show_status when a row is tapped.
 * onResume clears the list and requests the first page whenever the static needRefresh flag is
 * set. Scrolling near the end or tapping the footer requests the next page.
 * startRequestForMoreData cancels any running task, checks the network and calls loadData, whose
 * AsyncTask bumps pageNum, fetches and parses rows in the background, then appends them on the UI
 * thread. The single footer view reports loading, retry and end-of-list states, and sLastTotal
 * from the latest response decides whether more pages exist.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.publishActivitys.EditDeleteActivity;
import com.rentafen.android.haozu.activity.publishActivitys.EditPopularizeActivity;
import com.rentafen.android.haozu.activity.publishActivitys.PublishHousesActivity;
import com.rentafen.android.haozu.activity.publishActivitys.ToPublishActivity;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.PublishData;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.adapter.PublishManageAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * @brief 管理我的房源页面
 */
public class MyPublishManageActivity extends BaseActivity {

	// 底部 footer 的可能的不同状态
	private static enum FooterView { MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA, NO_MORE_DATA };

	private RefreshListView mListView;
	/**
	 * Static so other screens can set it. onCreate and the publish button set it to true, and
	 * onResume clears it before reloading, so each set causes one reload.
	 */
	public static boolean needRefresh = false;
	/**
	 * Backing list shared with the adapter. It is cleared in onResume and appended to in
	 * onPostExecute, each followed by notifyDataSetChanged.
	 */
	private ArrayList<PublishData> publishReturnDataList = new ArrayList<PublishData>();
	private PublishManageAdapter publishManageAdapter;
	private RelativeLayout noneHouseLayout;
	private TextView publishHouse;
	private ImageButton publishingBack;
	/**
	 * The page request in flight, if any; startRequestForMoreData cancels it before starting
	 * another.
	 */
	private AsyncTask mDataLoadTask;
	/**
	 * Count of pages requested so far. onPreExecute increments it before the fetch, so page n uses
	 * offset (n-1)*10, and a failed fetch decrements it so a retry asks for the same offset.
	 */
	private int pageNum = 0;
	/**
	 * Stops the scroll listener and footer click from starting a second next-page request while
	 * one runs. It is cleared in onPostExecute, or at once when there is no network.
	 */
	private boolean loadingNextPage = false;
	/**
	 * Row total from the server's total_rows. The starting 50 only matters until the first
	 * response arrives.
	 */
	private int sLastTotal = 50;
	private RelativeLayout mFooterViewLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_manage);
		// onResume runs right after onCreate, so this makes it load the first page.
		needRefresh = true; 
		((RentafenApp) getApplication()).addPayPathActivity(this);
		init();
		initListener();
	}
	
	@Override
	protected void onResume() {
		if (needRefresh) { 
			noneHouseLayout.setVisibility(View.GONE); 
			needRefresh = false;
			// Clearing the rows and resetting pageNum to 0 makes the new load start at offset 0
			// instead of appending after stale rows.
			publishReturnDataList.clear();
			publishManageAdapter.notifyDataSetChanged();
			pageNum = 0;
			startRequestForMoreData();
			/* 更新首页免费房源数 */
			ModelManager.getFreeHousePropertyListModel().updateFreeHousePropertyListTask();
		}
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_TAB_MY_PROlIST_ONVIEW);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		ActionLogUtil.setActionEvent_dt(ActionMap.UA_TAB_MY_PROlIST_OFFVIEW);
	}

	/**
	 * 初始化views
	 */
	private void init(){
		
		// init must run before initListener, because the listeners and the footer attach to these
		// views.
		mListView = (RefreshListView) findViewById(R.id.listview);
		publishManageAdapter = new PublishManageAdapter(this, publishReturnDataList);
		mListView.setAdapter(publishManageAdapter);
		noneHouseLayout = (RelativeLayout)findViewById(R.id.none_house_layout);
		publishHouse = (TextView)findViewById(R.id.publish_house);
		publishingBack = (ImageButton)findViewById(R.id.publishing_back);
	}
	
	/**
	 * 所有的点击事件处理，都在这个方法中
	 */
	private void initListener(){
		/* 给mListView添加 mFooterViewLoading view */
		// listView footer view
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this)
				.inflate(R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
		// The footer stays hidden until a load starts; onPreExecute then switches it to LOADING.
		showFooterView(FooterView.HIDE_ALL);
		
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A footer tap loads the next page or retries a failed one. The flag ignores taps
				// while a request is running.
				if (!loadingNextPage) {
					loadingNextPage = true;
					startRequestForMoreData();
				}
			}
		});
		/* <<<<< 给mListView添加 mFooterViewLoading view */
		
		/* 给mListView添加 mScrollListener */
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {

					// Sets the trigger point. With more than 5 items it is count-5: 21 items (20
					// rows plus the footer) gives 16, so a last visible position of 17 or more
					// loads. With 5 or fewer items it is count-1, which the last visible position
					// cannot pass, so short lists never auto-load.
					int count = view.getCount();
					int visiblePostion = 0;
					if (count > 5) {
						count = view.getCount() - 5;
					} else {
						count = view.getCount() - 1;
					}

					visiblePostion = view.getLastVisiblePosition();
					ToolUtil.log("count:" + count
							+ "view.getLastVisiblePosition()"
							+ visiblePostion);
					if (view.getLastVisiblePosition() > count) {
						
						// Once pages fetched times 10 reaches sLastTotal, scrolling sends no more
						// requests.
						if(MyPublishManageActivity.this.moreDataAvailable())
						{
							if (!loadingNextPage) {
								
								loadingNextPage = true;
								startRequestForMoreData();
							}
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes scroll positions on to RefreshListView's own onScroll.
				mListView.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
			}
		});
		/* <<<<<< 给mListView添加 mScrollListener */
		
		/* 给mListView添加 onItemClickListener */
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (position < mListView.getCount()) {
					PublishData pr = (PublishData) mListView
							.getItemAtPosition(position);
					// The footer was added without data, so tapping it yields null and is ignored
					// here.
					if (pr == null) {
						return;
					} else {
						// The whole row is serialized to pretty-printed JSON and passed as the
						// "property" extra, so the target screen can rebuild it.
						String prJson = JSON.toJSONString(pr, true);
						
						Intent intent = null;
						// show_status picks the target: "1" and "3" open ToPublishActivity, "2"
						// opens EditPopularizeActivity and "5" opens EditDeleteActivity. Each
						// branch also logs a tag, and "1" picks its tag by allow_free.
						if ("1".equals(pr.getShow_status())) {
							intent = new Intent(MyPublishManageActivity.this,
									ToPublishActivity.class);
							if(pr.getAllow_free().equals("1")) {
								ActionLogUtil.setActionEvent_sta(ActionMap.UA_TAB_MY_PROlIST_PROP, "xtxx");
							} else {
								ActionLogUtil.setActionEvent_sta(ActionMap.UA_TAB_MY_PROlIST_PROP, "fbwt");
							}
						} else if ("2".equals(pr.getShow_status())) {
							ActionLogUtil.setActionEvent_sta(ActionMap.UA_TAB_MY_PROlIST_PROP, "tgzt");
							intent = new Intent(MyPublishManageActivity.this,
									EditPopularizeActivity.class);
						} else if ("3".equals(pr.getShow_status())) {
							ActionLogUtil.setActionEvent_sta(ActionMap.UA_TAB_MY_PROlIST_PROP, "ydqy");
							intent = new Intent(MyPublishManageActivity.this,
									ToPublishActivity.class);
						} else if ("5".equals(pr.getShow_status())) {
							ActionLogUtil.setActionEvent_sta(ActionMap.UA_TAB_MY_PROlIST_PROP, "wgsc");
							intent = new Intent(MyPublishManageActivity.this,
									EditDeleteActivity.class);
						}
						intent.putExtra("property", prJson);
						startActivity(intent);
						
					}
					
				}
			}
		});
		/* <<<<< 给mListView添加 onItemClickListener */
		/* 发布多套房源 */
		publishHouse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Because the flag is set before leaving, the list reloads in onResume when the
				// user comes back from publishing.
				needRefresh =  true;
				Intent intent = new Intent(MyPublishManageActivity.this, PublishHousesActivity.class);
				startActivity(intent);
			}
		});
		
		
		/* back */
		publishingBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionLogUtil.setActionEvent(ActionMap.UA_TAB_MY_PROlIST_RETURN);
				onBackPressed();
				
			}
		});
	}
	
	/**
	 * Multiplies pages fetched by the fixed page size 10 and compares the result with sLastTotal.
	 * After 3 pages nowNum is 30, so it returns false when total_rows is 25 and true when it is
	 * 50. onPostExecute calls it after pageNum was already incremented, so the page just received
	 * is counted.
	 */
	private boolean moreDataAvailable()
	{
		boolean moreDataAvailable = true;
		
		final int PAGE_SIZE = 10;
		int nowNum =0;
		nowNum = pageNum * (PAGE_SIZE);
		
		ToolUtil.log("nowNum:" + nowNum);

		if(nowNum >= sLastTotal)
		{
			moreDataAvailable = false;
			
		}
		
		return moreDataAvailable;
	}


	@Override
	public void onBackPressed() {
		finish();
	}
	/**
	 * 取消之前的AsyncTask，并且发出新的请求
	 */
	private void startRequestForMoreData() {
		
		// AsyncTask hands a cancelled task's result to onCancelled rather than onPostExecute, so
		// rows from a superseded request are never appended.
		if (null != mDataLoadTask
				&& !mDataLoadTask.isCancelled()) {
			mDataLoadTask.cancel(true);
			mDataLoadTask = null;
		}
		// Without network the flag is released and the footer shows NO_CONNECTION. That state
		// stays clickable, so a tap calls this method again.
		if (!AppCommonUtil.isNetworkAvailable(MyPublishManageActivity.this)) {
			loadingNextPage = false;
			showFooterView(FooterView.NO_CONNECTION);
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			loadData();
		}
	}
	
	/**
	 * 根据当前listView的状态，显示footerView
	 * 
	 * @param footerView
	 *            footerView可以显示的状态类型
	 */
	@SuppressWarnings("deprecation")
	private void showFooterView(FooterView footerView) {
		// Each state sets the footer's text, spinner visibility and clickability. LOADING and
		// NO_MORE_DATA make the footer non-clickable, so taps do nothing while loading or after
		// the end.
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (footerView == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.more_data));
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
		} else if (footerView == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.data_loading));
		} else if (footerView == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.no_connect));
		} else if (footerView == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.no_data));
		} else if (footerView == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.GONE);
			// Only HIDE_ALL hides the whole footer. Every other branch relies on the VISIBLE set
			// at the top.
			mFooterViewLoading.setVisibility(View.GONE);
		} else if (footerView == FooterView.NO_MORE_DATA) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading)
					.setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.no_more_data));
		}
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		// onPreExecute runs on the UI thread before doInBackground, so pageNum already points at
		// the page being fetched when the offset is computed.
		mDataLoadTask = new AsyncTask<Void, Void, ArrayList<PublishData>>() {
			// 执行任务之前的设置
			@Override
			protected void onPreExecute() {
				loadingNextPage = true;
				showFooterView(FooterView.LOADING);
				pageNum++;
			}

			// 执行任务
			@Override
			protected ArrayList<PublishData> doInBackground(Void... params) {
				String url = HaozuApiUtil.getHaozuApiHostNew() + "prop.getList";
				
				HashMap<String, String> apiParams = new HashMap<String, String>();
				ToolUtil.log("userid" + ModelManager.getUserStatesModel().getUserState("USER_STATE_UID"));
				apiParams.put("token", ModelManager.getUserStatesModel().getUserState("USER_STATE_TOKEN"));
				apiParams.put("cityid", ModelManager.getSearchModel().getCityId());
				apiParams.put("userid", ModelManager.getUserStatesModel().getUserState("USER_STATE_UID"));
				// The offset comes from the 1-based pageNum: page 1 gives offset 0 and page 3
				// gives 20. The limit matches PAGE_SIZE 10 in moreDataAvailable.
				apiParams.put("offset", "" + (pageNum - 1) * 10);
				apiParams.put("limit", "10");
				apiParams.put("sort", "status");
				
				ArrayList<PublishData> tPublishReturnDataList = new ArrayList<PublishData>();
				
				try {
					String result = HttpUtil.getMethodUseSign(url, apiParams);
					JSONObject resultJson = JSONObject.parseObject(result);
					String status = resultJson.getString("status");
					// A missing or non-"ok" status returns null, which onPostExecute handles like
					// a network failure.
					if (status == null || (!status.equals("ok"))) {
						
						return null;
					} else {
						/* 解析数据取得total_rows的值 */
						sLastTotal = resultJson.getIntValue("total_rows");
						ToolUtil.log("sLastTotal:" + sLastTotal);
						
						JSONArray jsonArray = resultJson.getJSONArray("data");
						for (int i = 0; i < jsonArray.size(); i++) {
							JSONObject jo = jsonArray.getJSONObject(i);
							PublishData pd = JSON.parseObject(jo.getString("property"), PublishData.class);
							
							// Clicks are summed over all products, but the remaining clicks
							// (totalnum minus clicknum) come from the first product only.
							JSONArray productArray = jo.getJSONArray("prodcut");
							int clicknum = 0;
							int leftnum = 0;
							for (int j = 0; j < productArray.size(); j++) {
								JSONObject product = productArray.getJSONObject(j);
								
								clicknum += product.getIntValue("clicknum");
								if (j == 0) {
									leftnum = product.getIntValue("totalnum") - product.getIntValue("clicknum");
								}
								/* 剩余时间 */
								@SuppressWarnings("deprecation")
								Long endtime = Long.parseLong(product.getString("endtime") + "000");
								Long nowTs = Calendar.getInstance().getTimeInMillis();
								Long leftTs = endtime - nowTs;
								if (leftTs > 0) {
									// Whole days are rounded up by adding one, so 36 hours left
									// gives 1 + 1 = 2. Each product with time left overwrites
									// leftDay, so the last such product wins. If none has time
									// left, leftDay keeps its parsed value.
									final int day = (int)(leftTs / (1000*60*60*24)) + 1;
									ToolUtil.log("day:" + day);
									pd.setLeftDay(day);
								}
							}

							pd.setClicknum(clicknum + "");
							pd.setLeftclicknum(leftnum + "");
							tPublishReturnDataList.add(pd);
						}
						
					}
					
					ToolUtil.log("AsyncTask result:" + result);
				} catch (Exception e) {
					
					// Any network, parse or null-field exception also yields null, which is
					// reported as a connection problem.
					return null;
				}
				
				if (isCancelled()) {
					// A task that was cancelled mid-fetch discards its parsed rows.
					tPublishReturnDataList = null;
				}
				return tPublishReturnDataList;
			}

			// 执行完任务
			@Override
			protected void onPostExecute(ArrayList<PublishData> tPublishReturnDataList) {
				loadingNextPage = false;
				if (MyPublishManageActivity.this != null && !MyPublishManageActivity.this.isFinishing()) {
					if (tPublishReturnDataList == null) {
						
						showFooterView(FooterView.NO_CONNECTION);
						DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
						// Undoing the increment from onPreExecute makes the retry request the same
						// offset.
						pageNum--;
						
					} else if (tPublishReturnDataList.size() == 0) {
						// An empty page shows the empty-listing layout if nothing has loaded yet;
						// otherwise it shows a dialog.
						showFooterView(FooterView.HIDE_ALL);
						if (publishReturnDataList.size() == 0) {
							/* 没有房源，显示text */
							noneHouseLayout.setVisibility(View.VISIBLE);
						} else {
							DialogBoxUtil.showDialog("没有更多数据");
						}
						
					} else {
						
						// moreDataAvailable already counts this page, so the footer shows
						// NO_MORE_DATA right after the last page arrives.
						if(MyPublishManageActivity.this.moreDataAvailable()) {
							/* mFooterViewLoading显示more */
							showFooterView(FooterView.MORE);
						} else {
							showFooterView(FooterView.NO_MORE_DATA);
						}
						
						publishReturnDataList.addAll(tPublishReturnDataList);
						publishManageAdapter.notifyDataSetChanged();
					}
					
					
					
				}
				
			}
		}.execute();
	}
	

}
