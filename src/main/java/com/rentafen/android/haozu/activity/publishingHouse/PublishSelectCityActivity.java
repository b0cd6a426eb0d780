/*
 * Lets the user pick a city for publishing and returns it to the caller through the activity
 * result. The city list comes from the search filter model's cache. When the cache is empty, it
 * comes from the network in a background task. cityNameList mirrors the list name by name for the
 * adapter. A tap returns the matching city's cityid and cityname with RESULT_OK, while back just
 * finishes without setting a result.
 */
package com.rentafen.android.haozu.activity.publishingHouse;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rentafen.android.haozu.ActionMap;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.OpenCity;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.ActionLogUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 选择城市
 * 
 **/
public class PublishSelectCityActivity extends BaseActivity {

	private ProgressBar progressbar;
	private ListView lvCitys;
	/**
	 * Shared with the adapter; names are added in the same order as cities, so a list position
	 * also indexes cities.
	 */
	private ArrayList<String> cityNameList = new ArrayList<String>();
	private List<OpenCity> cities;
	private OpenCity city;
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publish_select_city);

		findViewsById();
		// initValues runs before initListener. In the cached case the names are already present
		// when the adapter is built. In the network case onPostExecute runs on the main thread
		// only after onCreate returns, so adapter is set by then.
		initValues();
		initListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ActionLogUtil.setActionEvent_ot(ActionMap.UA_PUBLISH_SECLECT_CITY_ONVIEW);
	}

	@Override
	protected void onPause() {
		super.onPause();
		ActionLogUtil.setActionEvent_dt(ActionMap.UA_PUBLISH_SECLECT_CITY_OFFVIEW);
	}

	private void findViewsById() {
		lvCitys = (ListView) findViewById(R.id.activity_select_city2_lv);
		progressbar = (ProgressBar) findViewById(R.id.progressbar);
	}

	private void initValues() {
		cities = ModelManager.getSearchFilterModel().getPublishOpenCities();
		if (cities == null || cities.size() == 0) {

			// 本地没有城市数据时从网络获取
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					progressbar.setVisibility(View.VISIBLE);
				}

				protected Void doInBackground(Void... params) {
					// Replaces the empty cached result; a null or empty answer leads to the error
					// dialog.
					cities = ModelManager.getSearchFilterModel()
							.getPublishOpenCitiesByNet();
					return null;
				}

				protected void onPostExecute(Void result) {
					progressbar.setVisibility(View.GONE);
					if (cities != null && cities.size() != 0) {
						for (OpenCity cityData : cities) {
							cityNameList.add(cityData.getCityname());
							// The adapter was built over cityNameList, so each addition only needs
							// a refresh.
							adapter.notifyDataSetChanged();
						}
					} else {
						DialogBoxUtil.showDialog("数据获取异常，请稍后再试");
					}
				}
			}.execute();

		} else {
			for (OpenCity cityData : cities) {
				cityNameList.add(cityData.getCityname());
			}
		}

	}

	private void initListener() {
		findViewById(R.id.activity_select_city2_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});

		adapter = new ArrayAdapter<String>(this,
				R.layout.serach_list_item, cityNameList);
		lvCitys.setAdapter(adapter);

		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The size check skips taps while cities is null or shorter than the tapped
				// position.
				if (cities != null && cities.size() > position) {
					city = cities.get(position);
					// The launching intent is reused as the result, so its own extras go back
					// along with cityid and cityname.
					Intent intent = getIntent();
					intent.putExtra("cityid", city.getCityid());
					intent.putExtra("cityname", city.getCityname());
					setResult(Activity.RESULT_OK, intent);
					finish();
				}

			}
		});

	}

	@Override
	public void onBackPressed() {
		ActionLogUtil.setActionEvent(ActionMap.UA_PUBLISH_SECLECT_CITY_RETURN);
		finish();
	}

}
