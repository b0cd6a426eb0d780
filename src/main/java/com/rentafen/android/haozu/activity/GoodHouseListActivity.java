/*
 * Shows a paged list of recommended properties fetched from the "recommend.getProperty" API, and
 * opens a property's detail screen when one is tapped. onCreate records the visit, binds views in
 * initValue, then initListener wires the back button, footer, scroll and item listeners and starts
 * the first load from the default page. Each load runs in DataLoadTask, and its result is appended
 * to mListData, the list the adapter displays. The page number lives in the shared search model:
 * it is raised before a request and stepped back when a request cannot start or fails, so a retry
 * asks for the same page. A single footer view reports the more, loading, no connection and no
 * data states.
 */
package com.rentafen.android.haozu.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.ActivityUtil;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.SharedPreferencesUtil;
import com.rentafen.android.haozu.util.TimeConversion;
import com.rentafen.android.haozu.view.adapter.GoodHouseSmallListAdapter;
import com.rentafen.android.haozu.view.listview.RefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GoodHouseListActivity extends BaseActivity
{
	private RefreshListView mListView;
	/**
	 * Only the newest task's result is used: startRequestForMoreData cancels the previous task
	 * before it creates a new one.
	 */
	private DataLoadTask mDataLoadTask;
	/**
	 * The adapter is built on this list, and results are appended to it, so pages accumulate in
	 * request order.
	 */
	private List<Property> mListData = new ArrayList<Property>();
	private GoodHouseSmallListAdapter mGoodHouseSmallListAdapter;
	/**
	 * Total count from the last successful response. It stays 0 until then, so moreDataAvailable
	 * returns false before the first page arrives.
	 */
	private int sLastTotal;
	/**
	 * Set when a scroll starts a load and cleared when that load ends or cannot start, so repeated
	 * idle scroll events cannot request the next page twice.
	 */
	private boolean loadingNextPage = false;
	private RelativeLayout mFooterViewLoading;
	private ImageView nodataImageView;
	private ImageButton backBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_good_house_list);
		
		// Each time this screen is created, saves the value TimeConversion derives from the
		// current time in milliseconds under "isFirstGoodHouse".
		SharedPreferencesUtil sharedPreferencesUtil = new SharedPreferencesUtil();
		int currentDateInt = TimeConversion.getDateInt("" + System.currentTimeMillis());
		sharedPreferencesUtil.saveInt("isFirstGoodHouse", currentDateInt);
		
		// initValue must run first, because initListener uses backBtn and mListView, which
		// initValue looks up.
		initValue();
		initListener();
	}
	
	@Override
	protected void onResume()
	{
		ActionLogUtil.setActionEvent_ot(210001);
		super.onResume();
	}
	
	private void initListener()
	{
		
		backBtn.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				GoodHouseListActivity.this.onBackPressed();
				
			}
		});
		
		// The footer must be inflated and added before showFooterView is called, since every
		// branch of that method touches mFooterViewLoading.
		mFooterViewLoading = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.view_list_view_loading, null);
		mListView.addFooterView(mFooterViewLoading);
		showFooterView(FooterView.HIDE_ALL);
		// Tapping the footer requests the next page. After a failure the page number was stepped
		// back, so this increase returns to the page that failed.
		mFooterViewLoading.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ModelManager.getSearchModel().listPageNumIncrease();
				refreshData();
			}
		});
		
		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
				// Checks only when scrolling stops, so a fling leads to at most one check.
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
				{
					// 判断是否滚到最后一行
					int count = view.getCount();
					// With more than five rows, the load starts once the last visible row is past
					// count - 5. For example, 23 rows give a threshold of 18, so position 19 or
					// later starts the next page.
					if (count > 5)
						count = count - 5;
					else
						count = count - 1;
					// Also requires that the server total allows another page, that no task is
					// running and that no scroll load is pending.
					if (view.getLastVisiblePosition() > count && moreDataAvailable() && ((mDataLoadTask == null) || (mDataLoadTask.getStatus() != AsyncTask.Status.RUNNING)) && !loadingNextPage)
					{
						loadingNextPage = true;
						ModelManager.getSearchModel().listPageNumIncrease();
						startRequestForMoreData();
						
						LogUtil.setEvent(GoodHouseListActivity.this, "scroll_page", "recommend_list", ModelManager.getSearchModel().getListPageNum());
						ActionLogUtil.setActionEvent_lo(210005, ModelManager.getSearchModel().getListPageNum());
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
				// Passes scroll positions on to RefreshListView, because this listener takes the
				// place of any other on the list.
				mListView.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// A tap on the footer yields null from getItemAtPosition, because
				// addFooterView(view) registers no data object; the null check below skips it.
				if (mListView != null && mListView.getCount() > position)
				{
					ActionLogUtil.setActionEvent(210004);
					
					Property tempProp = (Property) mListView.getItemAtPosition(position);
					if (tempProp != null)
					{
						LogUtil.setEvent(GoodHouseListActivity.this, "click_prop", "recommend_list");
						// Wraps the raw JSON kept by doInBackground under a "property" key and
						// sends it as "detailJson", with ActionMap.FIND_GOOD_HOUSE as "bp".
						String propertyJson = "{\"property\":" + tempProp.getJson() + "}";
						
						ActivityUtil.getInstance().startActivity(GoodHouseListActivity.this, com.rentafen.android.haozu.activity.HouseDetailActivity.class, new String[]
						{ "detailJson", "bp" }, new String[]
						{ propertyJson, ActionMap.FIND_GOOD_HOUSE });
					}
				}
			}
		});
		
		// Resets the shared page number, so the first request starts from the default page
		// whatever the model held before.
		ModelManager.getSearchModel().setListDefaultPageNum();
		refreshData();
	}
	
	private void refreshData()
	{
		// Hides the footer first. The no-network branch then shows NO_CONNECTION, while
		// startRequestForMoreData shows LOADING.
		showFooterView(FooterView.HIDE_ALL);
		if (!AppCommonUtil.isNetworkAvailable(this))
		{
			LogUtil.setEvent(this, "link_fail", "recommend_list");
			// Steps the page back, so the next footer tap, which raises it again, retries the same
			// page.
			ModelManager.getSearchModel().setListPageNum(ModelManager.getSearchModel().getListPageNum() - 1);
			showFooterView(FooterView.NO_CONNECTION);
			DialogBoxUtil.showDialog("无网络连接...请稍后再试...");
		}
		else
		{
			startRequestForMoreData();
		}
	}
	
	@Override
	public void onBackPressed()
	{
		ActionLogUtil.setActionEvent(210003);
		finish();
	}
	
	private void initValue()
	{
		nodataImageView = (ImageView) findViewById(R.id.nodata);
		backBtn = (ImageButton) findViewById(R.id.good_house_back);
		mListView = (RefreshListView) findViewById(R.id.listView);
		mGoodHouseSmallListAdapter = new GoodHouseSmallListAdapter(this, mListData, mListView);
		mListView.setAdapter(mGoodHouseSmallListAdapter);
	}
	
	/**
	 * 加载更多数据
	 */
	private void startRequestForMoreData()
	{
		// AsyncTask does not call onPostExecute on a cancelled task, so an older request cannot
		// append its page after a newer one.
		if (mDataLoadTask != null && !mDataLoadTask.isCancelled())
		{
			mDataLoadTask.cancel(true);
			mDataLoadTask = null;
		}
		
		if (!AppCommonUtil.isNetworkAvailable(this))
		{
			LogUtil.setEvent(this, "link_fail", "recommend_list");
			// Clears the scroll guard here, because no task will run to clear it.
			loadingNextPage = false;
			ModelManager.getSearchModel().setListPageNum(ModelManager.getSearchModel().getListPageNum() - 1);
			DialogBoxUtil.showDialog("无网络连接...请稍后再试...");
		}
		else
		{
			
			mDataLoadTask = new DataLoadTask();
			mDataLoadTask.execute();
			showFooterView(FooterView.LOADING);
			
		}
		
	}
	
	/**
	 * Multiplies the page number by the page size of 10 and compares it with the server total.
	 * Page 2 with a total of 25 gives 20 < 25, so there is more; page 3 gives 30, so there is
	 * none.
	 */
	private boolean moreDataAvailable()
	{
		int listPageNum = ModelManager.getSearchModel().getListPageNum();
		// Must match the page_size sent in DataLoadTask, or this check no longer fits the pages
		// the server returns.
		int pageSize   = 10;
		if (listPageNum * pageSize < sLastTotal)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Runs the request off the main thread. It returns null on a request or response failure, an
	 * empty list when the server sends no properties, and otherwise the parsed page.
	 */
	private class DataLoadTask extends AsyncTask<Void, Void, List<Property>>
	{
		@Override
		protected List<Property> doInBackground(Void... params)
		{
			List<Property> pageList = null;
			JSONArray jsonArray = null;
			HashMap<String, String> apiParams = new HashMap<String, String>();
			apiParams.put("uid", RentafenApp.getInstance().device);
			apiParams.put("cityid", ModelManager.getSearchModel().getCityId());
			
			// Location is sent only when the device's located city equals the searched city. A
			// missing latitude or longitude is sent as "0".
			if (HaozuLocationService.libGetCityId().equals(ModelManager.getSearchModel().getCityId()))
			{
				if (HaozuLocationService.libGetLat() == null)
				{
					apiParams.put("lat", "0");
				}
				else
				{
					apiParams.put("lat", HaozuLocationService.libGetLat() + "");
				}
				if (HaozuLocationService.libGetLng() == null)
				{
					apiParams.put("lng", "0");
				}
				else
				{
					apiParams.put("lng", HaozuLocationService.libGetLng() + "");
				}
			}
			
			apiParams.put("map_type", "b");
			apiParams.put("page_size", String.valueOf(10));
			apiParams.put("page", String.valueOf(ModelManager.getSearchModel().getListPageNum()));
			
			try
			{
				String jsonData = HttpUtil.getMethodUseSign(HaozuApiUtil.getApiHostNew() + "recommend.getProperty", apiParams);
				
				JSONObject json = new JSONObject(jsonData);
				// A status other than "ok", or a missing status that makes getString throw, leaves
				// jsonArray null, so the result is null just as for a network error.
				if (json.getString("status").equals("ok"))
				{
					// Written on the background thread for moreDataAvailable to read in
					// onPostExecute. optInt gives 0 when "total" is absent.
					sLastTotal = json.optInt("total");
					jsonArray = json.getJSONArray("properties");
				}
			}
			catch (Exception e)
			{
				pageList = null;
			}
			
			try
			{
				if (jsonArray != null)
				{
					pageList = new ArrayList<Property>();
					for (int i = 0; i < jsonArray.length(); i++)
					{
						// A property that fails to parse is skipped, so a page may hold fewer than
						// ten items.
						try
						{
							String jsonString = jsonArray.getString(i);
							Property tempProperty = JSON.parseObject(jsonString, Property.class);

							// Keeps the raw JSON on the object so the item click can forward it to
							// the detail screen as received.
							tempProperty .setJson(jsonString);
							pageList.add(tempProperty);
						}
						catch (Exception e)
						{
						}
					}
				}
				return pageList;
			}
			catch (Exception e)
			{
				return pageList;
			}
			
		}
		
		@Override
		protected void onPostExecute(List<Property> result)
		{
			if (null == GoodHouseListActivity.this)
				return;
			
			// Drops the result once the activity is finishing.
			if (GoodHouseListActivity.this.isFinishing())
			{
				return;
			}
			// A null result is a failure, so the page is stepped back and a footer tap retries it.
			if (result == null)
			{
				nodataImageView.setVisibility(View.VISIBLE);
				DialogBoxUtil.showDialog(getString(R.string.net_cannot_use));
				LogUtil.setEvent(GoodHouseListActivity.this, "search_no", "recommend_list");
				showFooterView(FooterView.NO_CONNECTION);
				ModelManager.getSearchModel().setListPageNum(ModelManager.getSearchModel().getListPageNum() - 1);
				loadingNextPage = false;
			}
			else if (result.size() == 0)
			{
				// An empty page keeps its page number and shows the NO_DATA footer.
				nodataImageView.setVisibility(View.VISIBLE);
				showFooterView(FooterView.NO_DATA);
				DialogBoxUtil.showDialog("抱歉，没有符合条件的数据...");
				LogUtil.setEvent(GoodHouseListActivity.this, "search_null", "recommend_list");
				loadingNextPage = false;
			}
			else
			{
				// Depends only on sLastTotal, already set by doInBackground, and the current page
				// number.
				if (moreDataAvailable())
				{
					showFooterView(FooterView.MORE);
				}
				else
				{
					showFooterView(FooterView.HIDE_ALL);
				}
				mListData.addAll(result);
				mGoodHouseSmallListAdapter.notifyDataSetChanged();
				loadingNextPage = false;
			}
		}
		
	}
	
	private enum FooterView
	{
		MORE, LOADING, NO_CONNECTION, HIDE_ALL, NO_DATA
	};
	
	/**
	 * Each call first makes the footer visible; each state then sets the label text and whether
	 * property_footer_loading shows. Only HIDE_ALL hides the whole footer again.
	 */
	private void showFooterView(FooterView type)
	{
		mListView.setFooterDividersEnabled(false);
		mFooterViewLoading.setVisibility(View.VISIBLE);
		if (type == FooterView.MORE)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.more_data));
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			
		}
		else if (type == FooterView.LOADING)
		{
			// The footer is not clickable while loading, so a tap cannot start an overlapping
			// request through the footer listener.
			mFooterViewLoading.setClickable(false);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.VISIBLE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.data_loading));
		}
		else if (type == FooterView.NO_CONNECTION)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.no_connect));
		}
		else if (type == FooterView.NO_DATA)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.VISIBLE);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			((TextView) mFooterViewLoading.findViewById(R.id.property_loading)).setText(getResources().getString(R.string.no_data));
		}
		else if (type == FooterView.HIDE_ALL)
		{
			mFooterViewLoading.setClickable(true);
			mFooterViewLoading.findViewById(R.id.property_footer_loading).setVisibility(View.GONE);
			mFooterViewLoading.findViewById(R.id.property_loading).setVisibility(View.GONE);
			mFooterViewLoading.setVisibility(View.GONE);
		}
	}
}
