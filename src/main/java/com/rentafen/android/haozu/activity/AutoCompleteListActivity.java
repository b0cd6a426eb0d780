/*
 * Shows a paged list of property search results held in a shared filter model. Pages are fetched
 * in background tasks and shown through a single backing list. A full reload replaces the list. It
 * runs on first resume, when an app-wide flag is set, on pull-to-refresh, or on a footer tap, and
 * it resets the model's page number first. Scrolling near the end instead advances the page number
 * and appends the next page. The page number lives in the filter model and is rolled back when a
 * load cannot run or fails, which keeps moreDataAvailable in step with the rows shown. One footer
 * view reports each loading state, and the model is saved in the background when the activity is
 * destroyed.
 */
package com.rentafen.android.haozu.activity;

import android.app.ActivityGroup;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.ImageManager2;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.view.adapter.SearchListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteListActivity extends BaseActivity {
	
	/**
	 * States of the single footer view; showFooterView turns each one into a visibility, a text
	 * and a clickable flag.
	 */
	private enum FooterView {
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA, NO_MORE_DATA;
	}
	
	private RefreshListView mListView;
	private SearchListAdapter mListItemAdapter;
	/**
	 * The instance created in initListView is the one handed to the adapter, so loads only clear
	 * and add to it and then notify the adapter.
	 */
	private List<Property> mListData = new ArrayList<Property>();
	private RelativeLayout mFooterViewLoading;
	/**
	 * Only next-page loads are kept here; full reloads in setDataToListView run as separate tasks
	 * that are not stored.
	 */
	private DataLoadTask mDataLoadTask;
	/**
	 * Set by the scroll listener before a next-page request and cleared when that request ends or
	 * cannot start, so repeated idle scroll events do not advance the page twice.
	 */
	private boolean loadingNextPage = false;
	private FilterViewModel filterViewModel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_auto_complete_list);
		// initValue must come first because the list callbacks set up in initListView read
		// filterViewModel.
		initValue();
		initListView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_SEARCH_ONVIEW);
		// Reloads when the app-wide flag asks for it or nothing has been loaded yet, as on the
		// first resume after onCreate; the flag is then cleared so later resumes keep the list.
		if (RentafenApp.getInstance().isSearchListNeedRefresh() || (mListData != null && mListData.size() == 0)) {
			refreshData();
			RentafenApp.getInstance().setSearchListNeedRefresh(false);
		}
		// Re-enables taps, which the item click listener turns off before opening a detail page.
		mListView.setEnabled(true);
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
		ImageManager2.from().stop();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the filter state off the main thread after the activity is torn down.
		new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... arg0) {
				
				filterViewModel.save2SharedPreferences();
				
				return null;
			}
		}.execute();
	}

	/**
	 * The caller has already raised the page number; without network it is lowered again, e.g.
	 * scrolling moves page 2 to 3 and a missing connection puts it back to 2.
	 */
	private void startRequestForMoreData() {
		ActionLogUtil.setActionEvent_lo(ActionMap.UA_LIST_SEARCH_SCROLL_PAGE, filterViewModel.getListPageNum());
		// Cancels any earlier next-page task so only one result is appended.
		if (mDataLoadTask != null && !mDataLoadTask.isCancelled()) {
			mDataLoadTask.cancel(true);
			mDataLoadTask = null;
		}
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			LogUtil.setEvent(this, "link_fail", "search_list");
			loadingNextPage = false;
			filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
			DialogBoxUtil.showDialog("网络不给力");
		} else {
			mDataLoadTask = new DataLoadTask();
			mDataLoadTask.execute();
			showFooterView(FooterView.LOADING);
		}
	}
	
	/**
	 * Fetches the page currently set in the filter model and appends it below the rows already
	 * shown.
	 */
	private class DataLoadTask extends AsyncTask<Void, Void, List<Property>> {

		private boolean isNeedShowMetroStationDistance;
		
		@Override
		protected List<Property> doInBackground(Void... params) {
			// Read together with the search so the adapter's distance flag matches the search type
			// used for this result.
			isNeedShowMetroStationDistance = isShowMetroStationDistance();
			return filterViewModel.searchInList("3");
		}

		@Override
		protected void onPostExecute(List<Property> result) {
			
			if (AutoCompleteListActivity.this == null || AutoCompleteListActivity.this.isFinishing()) {
				return;
			}
			
			// A null result counts as a failed request: the page number is rolled back and the
			// footer offers more again. An empty list instead means no matches, and the rows
			// already loaded stay.
			if (result == null) {
				DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
				LogUtil.setEvent(AutoCompleteListActivity.this, "search_no", "search_list");
				filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
				showFooterView(FooterView.MORE);
				loadingNextPage = false;
			} else if (result.size() == 0) {// 没有搜索到任何房源
				showFooterView(FooterView.NO_DATA);
				DialogBoxUtil.showDialog("抱歉，没有符合条件的数据...");
				LogUtil.setEvent(AutoCompleteListActivity.this, "search_null", "search_list");
				loadingNextPage = false;
			} else {
				mListData.addAll(result);
				if (moreDataAvailable()) {
					showFooterView(FooterView.MORE);
				} else {
					showFooterView(FooterView.NO_MORE_DATA);
				}
				mListItemAdapter.setShowMetroStationDistance(isNeedShowMetroStationDistance);
				mListItemAdapter.notifyDataSetChanged();
				loadingNextPage = false;
			}
		}
	}
	
	private void initValue() {
		// Fetches the filter model under this key from ModelManager; its page number and last
		// total drive all paging here.
		filterViewModel = ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete");
	}

	private void initListView() {
		mListView = (RefreshListView) findViewById(R.id.list);
		// Must exist before the adapter is built, since the adapter receives this instance.
		mListData = new ArrayList<Property>();
		mListItemAdapter = new SearchListAdapter(this, mListData);

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition can return null for rows without data, such as the added
				// footer; such taps are skipped.
				if (mListView != null && mListView.getCount() > position) {
					ActionLogUtil.setActionEvent(ActionMap.UA_LIST_SEARCH_PORP);
					Property property = (Property) mListView.getItemAtPosition(position);
					if (property != null) {
						//进入房源详情页
						mListView.setEnabled(false);
						LogUtil.setEvent(AutoCompleteListActivity.this, "click_prop", "search_list");
						// Wraps the property JSON under a "property" key for the detail page's
						// "detailJson" extra.
						String pInfoJson = "{\"property\":" + JSON.toJSONString(property) + "}";
						ActivityUtil.getInstance().startActivity(AutoCompleteListActivity.this, HouseDetailActivity.class,
								new String[] { "detailJson", "bp" },
								new String[] { pInfoJson, ActionMap.AUTOCOMPLETE_LIST_HOUSE });
					}
				}
			}
		});
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading,
				null);
		mListView.addFooterView(mFooterViewLoading);
		showFooterView(FooterView.HIDE_ALL);
		// A tap on the footer in any clickable state starts a full reload, not a next-page load.
		mFooterViewLoading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshData();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			// 避免重复请求数据
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {					
					// Sets when a next page is requested. With 25 rows the load starts once the
					// last visible position passes 20. With 4 rows it starts only when position 3,
					// the last row, is visible.
					int adjustNum = 5;
					int count  = view.getCount();
					if (count > adjustNum) {
						count = count - adjustNum;//根据listview尺寸确定一下调用更多时触发时机
					} else {
						count--;
					}
					if ((view.getLastVisiblePosition() > count)
							&& (moreDataAvailable())) {
						// Skips while a next-page task is running; loadingNextPage also blocks a
						// new request until the previous one has finished.
						if (mDataLoadTask == null
								|| mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING) {
							if (!loadingNextPage) {
								loadingNextPage = true;
								// The page is raised before the request; startRequestForMoreData
								// lowers it again if the request cannot start.
								filterViewModel.listPageNumIncrease();
								startRequestForMoreData();
							}
							LogUtil.setEvent(AutoCompleteListActivity.this, "scroll_page", "search_list", filterViewModel.getListPageNum());
						}
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
		});
		mListView.setAdapter(mListItemAdapter);

		mListView.setonRefreshListener(new RefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				showFooterView(FooterView.HIDE_ALL);
				if (!AppCommonUtil.isNetworkAvailable(AutoCompleteListActivity.this)) {
					LogUtil.setEvent(AutoCompleteListActivity.this, "link_fail", "search_list");
					DialogBoxUtil.showDialog("网络不给力");
					mListView.onRefreshComplete();
				} else {
					// Resets to the default page and reloads; without network the refresh header
					// is simply closed.
					filterViewModel.setListDefaultPageNum();
					setDataToListView();
				}
				LogUtil.setEvent(AutoCompleteListActivity.this, "pull_refresh", "search_list");
			}
		});
	
	}

	/**
	 * True only for filter search types 1 and 2; the value is passed to the adapter with each
	 * load.
	 */
	private boolean isShowMetroStationDistance() {
		return filterViewModel.getSearchInListType() == 1
				|| filterViewModel.getSearchInListType() == 2;
	}
	
	public void onRefresh() {
		refreshData();
	}
	
	/**
	 * Loads the first page and replaces the whole list. Unlike DataLoadTask this task is not kept,
	 * so refreshData cannot cancel it.
	 */
	private void setDataToListView() {
		new AsyncTask<Void, Void, List<Property>>() {

			private boolean isNeedShowMetroStationDistance;
			
			@Override
			protected List<Property> doInBackground(Void... params) {
				isNeedShowMetroStationDistance = isShowMetroStationDistance();
				return filterViewModel.searchInList("3");
			}

			@Override
			protected void onPostExecute(List<Property> result) {

				if (AutoCompleteListActivity.this != null && AutoCompleteListActivity.this.isFinishing()) {
					return;
				}
				if (result == null) {
					DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
					LogUtil.setEvent(AutoCompleteListActivity.this, "search_no", "search_list");
					loadingNextPage = false;
					mListView.onRefreshComplete();
					
					// After a failure the page number is recomputed from the rows still shown, so
					// paging continues after them. The footer then shows more or no-more if rows
					// remain, otherwise no-connection.
					filterViewModel.setListPageNumForRows(mListData.size());
					if(mListData != null && mListData.size() > 0){	
						if (moreDataAvailable()) {
							showFooterView(FooterView.MORE);
						} else {
							showFooterView(FooterView.NO_MORE_DATA);
						}
					}else{
						showFooterView(FooterView.NO_CONNECTION);
					}
					
					
				} else if (result.size() == 0) {// 没有搜索到任何房源
					showFooterView(FooterView.NO_DATA);
					// An empty result removes the rows from the previous search.
					mListData.clear();
					mListItemAdapter.notifyDataSetChanged();
					DialogBoxUtil.showDialog("抱歉，没有符合条件的数据...");
					LogUtil.setEvent(AutoCompleteListActivity.this, "search_null", "search_list");
					mListView.onRefreshComplete();
				} else {
					mListData.clear();
					mListData.addAll(result);
					if (moreDataAvailable()) {
						showFooterView(FooterView.MORE);
					} else {
						showFooterView(FooterView.NO_MORE_DATA);
					}
					mListItemAdapter.setShowMetroStationDistance(isNeedShowMetroStationDistance);
					mListItemAdapter.notifyDataSetChanged();
					mListView.onRefreshComplete();
				}
			}
		}.execute();
	}
	
	

	/**
	 * Assumes 10 rows per page. On page 3, a total of 25 gives 30 < 25, which is false, and a
	 * total of 31 gives true.
	 */
	public boolean moreDataAvailable() {
		int pageNum = filterViewModel.getListPageNum();
		int pageSize = 10;
		int total = filterViewModel.getLastTotal();
		return (pageNum * pageSize < total);
	}

	/**
	 * 根据状态显示不同的脚页提示
	 * @param tag
	 */
	private void showFooterView(FooterView tag) {
		// Each call starts from a visible footer; only HIDE_ALL hides it again.
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (tag == FooterView.MORE) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.more_data));
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
		} else if (tag == FooterView.LOADING) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.data_loading));
		} else if (tag == FooterView.NO_CONNECTION) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.no_connect));
		} else if (tag == FooterView.NO_DATA) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.no_data));
		} else if (tag == FooterView.HIDE_ALL) {
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		} else if (tag == FooterView.NO_MORE_DATA) {
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(
					R.string.no_more_data));
		}
	}

	
	/**
	 * Full reload: cancels a pending next-page task, clears the page guard, resets the page, shows
	 * the refresh header and scrolls to the top. Without network it stops after hiding the footer.
	 */
	private void refreshData() {
		showFooterView(FooterView.HIDE_ALL);
		if (!AppCommonUtil.isNetworkAvailable(this)) {
			LogUtil.setEvent(this, "link_fail", "search_list");
			DialogBoxUtil.showDialog("网络不给力");
			return;
		}

		if (mDataLoadTask != null) {
			mDataLoadTask.cancel(true);
			mDataLoadTask = null;
		}
		loadingNextPage = false;
		filterViewModel.setListDefaultPageNum();
		mListView.onRefreshing();
		mListView.setSelection(0);
		setDataToListView();
		return;
	}
	
	@Override
	public void onBackPressed() {
		ActionLogUtil.setActionEvent(ActionMap.UA_LIST_SEARCH_RETURN);
		// Passes the back press on only when the parent is an ActivityGroup.
		if (getParent() != null && getParent() instanceof ActivityGroup) {
			getParent().onBackPressed();
		}
	}
}
