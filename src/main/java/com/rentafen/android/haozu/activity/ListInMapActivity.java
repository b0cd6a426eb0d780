/*
 * Shows the paged list of properties in one community, opened from one of three map screens whose
 * class name arrives in the fromActivity extra. That origin picks three things: the shared
 * FilterViewModel holding the search conditions, the row adapter, and which map's refresh flag is
 * cleared on leaving. onCreate resets the page number, wires the views and calls refreshData. Each
 * DataLoadTask then fetches one page, appends it to _listData, which the adapter reads, and sets
 * the footer from totalNumber at ten items a page. Later pages load from a footer tap or from a
 * scroll that stops at the end, and the details button fetches community JSON before opening its
 * screen.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.map.baidu.AutoCompleteMapActivity;
import com.rentafen.android.haozu.activity.map.baidu.NearByMapActivity;
import com.rentafen.android.haozu.activity.map.baidu.SearchMapActivity;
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
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.android.haozu.view.adapter.NearbyListAdapter;
import com.rentafen.android.haozu.view.adapter.SearchListAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地图模式-列表，该Activity包含了房源列表，附近找房列表和搜索列表
 * 
 */
public class ListInMapActivity extends BaseActivity {

	/**
	 * 列表底部View显示的状态
	 */
	private enum FooterViewEnum {
		/**
		 * 加载更多
		 */
		MORE,
		/**
		 * 正在加载
		 */
		LOADING,
		/**
		 * 全部隐藏
		 */
		HIDE_ALL,
		/**
		 * 没有更多数据
		 */
		NO_MORE_DATA,
	}

	/**
	 * Title bar text, set once in onCreate from mCommName.
	 */
	private TextView tv_xiaoQuName;

	private TextView btn_xiaoqu_details;
	/**
	 * Title taken from the mCommName extra, replaced with a default whenever reading the extras
	 * below throws.
	 */
	private String mCommName;

	/**
	 * Set by DataLoadTask from the community of the first loaded property, with a default when the
	 * page is empty or has none.
	 */
	private String xiaoQuName;

	/**
	 * 来源的Activity
	 */
	private String _fromActivity;

	/**
	 * 来源地图所属搜索的筛选条件
	 */
	private FilterViewModel filterViewModel;

	/**
	 * 列表的数据
	 */
	private List<Property> _listData = new ArrayList<Property>();

	/**
	 * 底部的View
	 */
	private RelativeLayout mFootView;

	/**
	 * 列表
	 */
	private ListView mListView;

	/**
	 * 和列表数据绑定的Adapter
	 */
	private ArrayAdapter<?> _listItemAdapter;

	/**
	 * 转页的请求是否已经请求的标示
	 */
	private boolean isFootViewLoading;

	/**
	 * 当前位置最后一个Item的序号
	 */
	private int _lastItem;

	/**
	 * 数据加载的Task
	 */
	private DataLoadTask _dataLoadTask;

	/**
	 * 跳转到小区详情Task
	 */
	private AsyncTask<String, Void, String> toDetailTask;

	/**
	 * 数据的总数
	 */
	private int totalNumber;

	/**
	 * Extra passed unchanged to HouseDetailActivity with each opened property; empty when the
	 * extras can't be read.
	 */
	private String bp;

	/**
	 * 加载数据的布局
	 */
	private LinearLayout loadingLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_list_in_map);

		loadingLayout = (LinearLayout) findViewById(R.id.listactivity_loading);

		// With no extras, getString throws a NullPointerException and the catch falls back to the
		// area search map with an empty bp.
		Bundle extras = this.getIntent().getExtras();
		ToolUtil.log(extras);
		try {
			_fromActivity = extras.getString("fromActivity");
			bp = extras.getString("bp");
			ToolUtil.log("sourceActivity" + _fromActivity);
		} catch (Exception e) {
			_fromActivity = SearchMapActivity.class.getName();
			bp = "";
		}
		// Any exception here resets the title to the default, even one already read, and leaves
		// totalNumber at 0. A missing or non-numeric totalNumber counts. A zero total turns off
		// scroll paging and makes the first page end with the no-more-data footer.
		try {
			mCommName = extras.getString("mCommName");
			totalNumber = Integer.valueOf(extras.getString("totalNumber"));
		} catch (Exception e) {
			mCommName = "小区房源";
		}

		tv_xiaoQuName = (TextView) findViewById(R.id.activiti_list_in_map_title_tv);

		tv_xiaoQuName.setText(mCommName);

		// The community's listings are searched with the conditions of the map it was opened from.
		filterViewModel = ModelManager.getFilterViewModel(isNearbyBlock() ? NearByHostActivity.SearchConditionModel_key
				: isSearchBlock() ? AutoCompleteHostActivity.SearchConditionModel_key : SearchHostActivity.SearchConditionModel_key);

		filterViewModel.setListDefaultPageNum();

		// 找房详情
		initDetailsButton();
		// 列表
		initListView();
		// 加载数据
		refreshData();
		// 返回键初始化
		initReturnButton();
	}

	/**
	 * The three checks compare _fromActivity with a map class name; an origin matching none of
	 * them still reads SearchHostActivity's conditions in onCreate.
	 */
	private boolean isNearbyBlock() {
		return _fromActivity.equals(NearByMapActivity.class.getName());
	}

	private boolean isSearchBlock() {
		return _fromActivity.equals(AutoCompleteMapActivity.class.getName());
	}

	private boolean isAreaBlock() {
		return _fromActivity.equals(SearchMapActivity.class.getName());
	}

	@Override
	protected void onResume() {
		super.onResume();

		ActionLogUtil.setActionEvent_ot(ActionMap.UA_LIST_COMM_PROP_ONVIEW);

		// 返回界面时隐藏加载框，并恢复列表的点击
		if (loadingLayout.isShown())
			loadingLayout.setVisibility(View.GONE);
		// Undoes the disabling done on item click, so rows can be tapped again after returning
		// from a house detail screen.
		mListView.setEnabled(true);
	}

	/**
	 * 界面不可见时，显示数据加载框要隐藏
	 */
	@Override
	protected void onStop() {
		super.onStop();
		DialogBoxUtil.hideDialog();
		ImageManager2.from().stop();
		// Cancelling the community lookup means its onPostExecute won't run, so no detail screen
		// opens after the user has left.
		if (toDetailTask != null && !toDetailTask.isCancelled()) {
			toDetailTask.cancel(true);
		}
	}

	/**
	 * 找房详情
	 */
	private void initDetailsButton() {
		btn_xiaoqu_details = (TextView) findViewById(R.id.activiti_list_in_map_details_ibtn);
		btn_xiaoqu_details.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				LogUtil.setEvent(getApplicationContext(),
						"click_community",
						"com_list");
				ActionLogUtil.setActionEvent(ActionMap.UA_LIST_COMM_PROP_COMM);

				// An earlier lookup still running is cancelled, so only the latest tap can open a
				// detail screen.
				if (toDetailTask != null && !toDetailTask.isCancelled()) {
					toDetailTask.cancel(true);
				}

				toDetailTask = new AsyncTask<String, Void, String>() {
					@Override
					protected void onPreExecute() {

						if (!loadingLayout.isShown())
							loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					protected String doInBackground(String... params) {
						// Runs off the UI thread and returns the community JSON string for the
						// commId held in the shared model.
						return filterViewModel
								.getCoummunityById(
										filterViewModel
												.getCommId());
					}

					@Override
					protected void onPostExecute(String result) {

						if (ListInMapActivity.this == null
								|| ListInMapActivity.this.isFinishing()) {
							return;
						}
						// A null or empty result just hides the loading view; text that isn't a
						// JSON object also gets an error dialog from validationXiaou.
						if (validationXiaou(result)) {
							// 关闭加载框
							loadingLayout.setVisibility(View.GONE);
							ActivityUtil.getInstance().startActivity(
									ListInMapActivity.this,
									XiaoQuDetailActivity.class,
									new String[] { "detailJson" },
									new String[] { result },
									Intent.FLAG_ACTIVITY_SINGLE_TOP);
						} else {
							if (loadingLayout.isShown())
								loadingLayout.setVisibility(View.GONE);
						}
					}
				}.execute();

			}
		});
	}

	/**
	 * 返回键的方法初始化
	 */
	private void initReturnButton() {
		// 返回首页
		findViewById(R.id.back_to_main_button).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View v) {
						ListInMapActivity.this.onBackPressed();
					}
				});
	}

	/**
	 * 列表的初始化
	 */
	private void initListView() {
		// Both adapters wrap _listData itself, so later code changes rows by editing that list and
		// calling notifyDataSetChanged.
		mListView = (ListView) findViewById(R.id.list);

		// 数据绑定
		if (isNearbyBlock()) {
			// 从“附近找房”中过来
			_listItemAdapter = new NearbyListAdapter(this, _listData);
		} else if (isSearchBlock() || isAreaBlock()) {
			// 从“搜索”中过来
			_listItemAdapter = new SearchListAdapter(this, _listData);
		}

		// Item的点击事件
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				LogUtil.setEvent(getApplicationContext(),
						"click_prop",
						"com_list");

				ActionLogUtil.setActionEvent(ActionMap.UA_LIST_COMM_PROP_PROP);
				// getCount includes the footer, and the null check below skips any position with
				// no Property behind it.
				if (mListView != null && mListView.getCount() > position) {
					Property prop = (Property) mListView
							.getItemAtPosition(position);
					if (prop != null) {
						// 防止点击多个Item
						mListView.setEnabled(false);
						// 房源id，用于保存浏览历史
						String houseId = prop.getId();
						// 拼接详细数据Json
						String detailJson = "{\"property\":" + prop.getJson()
								+ "}";
						if (!loadingLayout.isShown())
							loadingLayout.setVisibility(View.VISIBLE);
						// detailJson wraps the item's own JSON as {"property":{...}}. The same
						// string goes to the detail screen and is saved as browsing history under
						// the property id.
						ActivityUtil.getInstance().startActivity(
								ListInMapActivity.this,
								HouseDetailActivity.class,
								new String[] { "detailJson", "bp" },
								new String[] { detailJson, bp });
						ModelManager.getMyModel().saveHouseHistory(houseId,
								detailJson);
						// Hidden right after startActivity returns, because that call only queues
						// the new screen rather than waiting for it.
						if (loadingLayout.isShown())
							loadingLayout.setVisibility(View.GONE);
					}
				}
			}
		});

		mFootView = (RelativeLayout) LayoutInflater.from(this).inflate(
				R.layout.view_list_view_loading, null);

		// Added before setAdapter at the end of this method, the order older ListView versions
		// require for footers.
		mListView.addFooterView(mFootView);

		// 底部先显示“加载更多”
		showFooterView(FooterViewEnum.MORE);

		// 按钮添加事件
		mFootView.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {

				if (!AppCommonUtil.isNetworkAvailable(ListInMapActivity.this)) {
					LogUtil.setEvent(ListInMapActivity.this,
							"link_fail",
							"map_list");
					AppCommonUtil.noConnection();
				} else {
					// The page number rises before the task runs. The LOADING state makes the
					// footer unclickable until the task changes it, so repeated taps can't stack
					// requests.
					isFootViewLoading = true;
					filterViewModel.listPageNumIncrease();
					showFooterView(FooterViewEnum.LOADING);
					if (_dataLoadTask != null && !_dataLoadTask.isCancelled()) {
						_dataLoadTask.cancel(true);
					}
					_dataLoadTask = new DataLoadTask();
					_dataLoadTask.execute();
				}
				LogUtil.setEvent(getApplicationContext(),
						"scroll_page",
						"com_list", filterViewModel.getListPageNum());
			}
		});

		// Set before the first load so that a scroll stopping early can't ask for page two before
		// page one arrives; DataLoadTask clears it.
		isFootViewLoading = true;
		// 滚动事件
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 滑动停止时触发
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// 判断可以触发滚支持分页加载的行为
					if (_lastItem >= _listItemAdapter.getCount()
							&& !isFootViewLoading) {
						// 判断是否是最后一页，如果是，则不做请求
						if (_lastItem < totalNumber) {
							// 显示正在加载
							showFooterView(FooterViewEnum.LOADING);
							// Reaching here needs the footer in view, because _lastItem counts it
							// while the adapter count doesn't. Example: 10 rows, first visible 3
							// and 8 visible give 11, so 11 >= 10; with totalNumber 25, 11 < 25
							// asks for page 2. With no network the footer stays LOADING but the
							// flag stays false, so the next stop at the end retries.
							if (!AppCommonUtil
									.isNetworkAvailable(ListInMapActivity.this)) {
								LogUtil.setEvent(ListInMapActivity.this,
										"link_fail",
										"map_list");
								AppCommonUtil.noConnection();
							} else {
								filterViewModel
										.listPageNumIncrease();
								// 记录加载更多的事件
								ActionLogUtil
										.setActionEvent_lo(
												ActionMap.UA_LIST_COMM_SCROLL_PAGE,
												filterViewModel
														.getListPageNum());
								// 取消之前的网络请求
								if (_dataLoadTask != null
										&& !_dataLoadTask.isCancelled()) {
									_dataLoadTask.cancel(true);
								}
								// 开始网络请求
								_dataLoadTask = new DataLoadTask();
								_dataLoadTask.execute();
								isFootViewLoading = true;
							}
						}
						// Logged on every idle stop at the end, whether or not a page was
						// requested.
						LogUtil.setEvent(getApplicationContext(),
								"scroll_page",
								"com_list", filterViewModel.getListPageNum());
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// One past the last visible position, footer included. When the footer is the last
				// visible row this equals the adapter count plus one.
				_lastItem = firstVisibleItem + visibleItemCount;
			}
		});

		// 设置到listview到布局中去
		mListView.setAdapter(_listItemAdapter);
	}

	/**
	 * 根据当前的状态来显示底部的View
	 * 
	 * @param footerView
	 *            将要显示的底部View的状态：加载更多、正在加载、没有更多数据或者隐藏
	 */
	private void showFooterView(FooterViewEnum footerView) {

		// Each state sets clickability and both child views, so the result never depends on the
		// previous state. Among the visible states only MORE is clickable, which is what lets a
		// tap load the next page.
		mListView.setFooterDividersEnabled(false);
		mFootView.setVisibility(View.VISIBLE);
		if (footerView == FooterViewEnum.MORE) {
			mFootView.setClickable(true);
			mFootView.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			((TextView) mFootView.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.more_data));
			mFootView.findViewById(R.id.property_footer_loading).setVisibility(
					View.GONE);
		} else if (footerView == FooterViewEnum.LOADING) {
			mFootView.setClickable(false);
			mFootView.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			((TextView) mFootView.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.data_loading));
			mFootView.findViewById(R.id.property_footer_loading).setVisibility(
					View.VISIBLE);
		} else if (footerView == FooterViewEnum.HIDE_ALL) {
			mFootView.setClickable(true);
			mFootView.setVisibility(View.GONE);
			mFootView.findViewById(R.id.property_loading).setVisibility(
					View.GONE);
			mFootView.findViewById(R.id.property_footer_loading).setVisibility(
					View.GONE);
		} else if (footerView == FooterViewEnum.NO_MORE_DATA) {
			mFootView.setClickable(false);
			mFootView.findViewById(R.id.property_loading).setVisibility(
					View.VISIBLE);
			mFootView.findViewById(R.id.property_footer_loading).setVisibility(
					View.GONE);
			((TextView) mFootView.findViewById(R.id.property_loading))
					.setText(getResources().getString(R.string.no_more_data));
		}
	}

	/**
	 * 刷新数据的方法
	 */
	private void refreshData() {

		// Starts over from the first page: the list is emptied and any running task cancelled
		// before a new one starts. Without a network no task starts and the footer stays LOADING.
		showFooterView(FooterViewEnum.LOADING);
		filterViewModel.setListDefaultPageNum();
		_listData.clear();
		_listItemAdapter.notifyDataSetChanged();
		if (_dataLoadTask != null && !_dataLoadTask.isCancelled())
			_dataLoadTask.cancel(true);
		if (!AppCommonUtil.isNetworkAvailable(ListInMapActivity.this)) {
			LogUtil.setEvent(ListInMapActivity.this, "link_fail",
					"map_list");
			AppCommonUtil.noConnection();
		} else {
			// 开始网络请求
			_dataLoadTask = new DataLoadTask();
			_dataLoadTask.execute();
		}
	}

	/**
	 * 小区信息的校验，如果小区信息不是合法的Json则显示错误提示框
	 * 
	 * @param result
	 *            要进行校验的数据
	 * @return true表示校验成功，false表示校验失败
	 */
	private boolean validationXiaou(String result) {
		// Only checks that the text parses as a JSON object; a null or empty result fails without
		// showing a dialog.
		boolean is_result = false;
		if (result == null || "".equals(result)) {
		} else {
			try {
				@SuppressWarnings("unused")
				JSONObject jsonObject = new JSONObject(result);
				is_result = true;
			} catch (JSONException e) {
				DialogBoxUtil.showDialog("网络不给力");
			}
		}
		return is_result;
	}

	/**
	 * 返回时不再刷新来源的地图，并关闭当前界面
	 */
	@Override
	public void onBackPressed() {
		// Only the flag of the originating map is cleared; an origin matching none of the three
		// changes neither flag.
		ActionLogUtil.setActionEvent(ActionMap.UA_LIST_COMM_PROP_RETURN);
		if (isNearbyBlock()) {
			RentafenApp.getInstance().setNearbyMapNeedRefresh(false);
		} else if (isSearchBlock() || isAreaBlock()) {
			RentafenApp.getInstance().setSearchMapNeedRefresh(false);
		}
		finish();
	}

	/**
	 * 数据加载的Task
	 * 
	 */
	private class DataLoadTask extends AsyncTask<Void, Void, List<Property>> {

		@Override
		protected List<Property> doInBackground(Void... params) {
			try {
				// Any exception from the search becomes a null result, which onPostExecute treats
				// as a failed load.
				List<Property> result = filterViewModel
						.searchByCommunity();

				// 得到小区的名称
				try {
					// An empty page makes get(0) throw, so the default name is used; an empty name
					// is also replaced below.
					xiaoQuName = result.get(0).getCommunity().getName();
				} catch (Exception e) {
					// 拿不到小区名称时使用默认名称
					xiaoQuName = "小区详情";
				}

				if (xiaoQuName.equals("")) {
					xiaoQuName = "小区详情";
				}
				return result;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<Property> result) {

			// Skips all view updates once the activity is finishing, since the task can outlive
			// it.
			if (ListInMapActivity.this == null
					|| ListInMapActivity.this.isFinishing()) {
				return;
			}

			if (loadingLayout.isShown())
				loadingLayout.setVisibility(View.GONE);
			// 数据加载失败，显示错误提示
			if (result == null) {
				AppCommonUtil.errorLoadData();
				// Clearing the flag after a failure lets scrolling to the end retry. A failed next
				// page is asked for again.
				isFootViewLoading = false;
				// Only a failed later page is rolled back. If page 3 fails, the number returns to
				// 2 and the MORE footer lets the next tap or scroll ask for 3 again. A failed
				// first page leaves the footer showing LOADING.
				if (!_listData.isEmpty()) {
					filterViewModel.setListPageNum(filterViewModel.getListPageNum() - 1);
					showFooterView(FooterViewEnum.MORE);
				}
			} else {
				// 数据加载成功
				_listData.addAll(result);
				// 显示当前请求分页的结果
				if (totalNumber > 10 * filterViewModel
						.getListPageNum()) {
					// Treats a page as ten items. With totalNumber 25, page 2 gives 25 > 20 and
					// keeps MORE, while page 3 gives 25 > 30 false and shows NO_MORE_DATA.
					showFooterView(FooterViewEnum.MORE);
				} else {
					showFooterView(FooterViewEnum.NO_MORE_DATA);
				}
				isFootViewLoading = false;
				// The adapter reads _listData directly, so this call is what makes the appended
				// rows appear.
				_listItemAdapter.notifyDataSetChanged();
			}
		}
	}
}
