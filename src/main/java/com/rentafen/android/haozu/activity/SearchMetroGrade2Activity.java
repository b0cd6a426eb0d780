/*
 * Shows the stations of the metro line held in the search model, with an extra first row that
 * stands for the whole line, and turns a tapped row into a new search. onCreate loads the search
 * history list, binds the views and the back button, then builds the list. A tap writes the
 * address, station id, coordinates and search type into the shared search model, saves a history
 * entry and opens SearchHostActivity. The list and the line stay in step by position: row 0 is the
 * line itself and row n is station n-1 of the line.
 */
package com.rentafen.android.haozu.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.CustomSearchData;
import com.rentafen.android.haozu.model.entity.Metro;
import com.rentafen.android.haozu.model.entity.MetroStation;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchMetroGrade2Activity extends BaseActivity{
	private ListView listView;
	private TextView titleTv;
	private ImageButton iBtnBack;
	/**
	 * History entries loaded once in onCreate and handed to the history model on every row tap, so
	 * the new search is saved alongside them.
	 */
	private ArrayList<String> historyList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_address_grade1);
		
		// Order matters: initListener binds listView and titleTv, which setValues2Views uses right
		// after.
		initValues();
		initListener();
		setValues2Views();
	}

	private void setValues2Views() {
		Metro metro = ModelManager.getSearchModel().getMetro();
		// With no line, or a line without stations, the list stays empty and the title is never
		// set.
		if (metro == null || metro.getMetro_stations() == null || metro.getMetro_stations().size() == 0) {
			return;
		}
		// The extra first row reuses the line's id and coordinates, so choosing it searches around
		// the line as a whole rather than one station.
		MetroStation mStation = new MetroStation();
		mStation.setId(metro.getId());
		mStation.setName("不限");
		mStation.setLat(metro.getLat());
		mStation.setLng(metro.getLng());
		List<MetroStation> tempList = new ArrayList<MetroStation>();
		tempList.add(mStation);
		tempList.addAll(metro.getMetro_stations());
		// Kept final so the click listener indexes the same list the adapter shows.
		final List<MetroStation> metroStationList = tempList;
		MetroStationAdapter adapter = new MetroStationAdapter(this , R.layout.list_item_metro_arrow,metroStationList);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Ignores positions outside the list, so a stale tap cannot index past its end.
				if ((metroStationList == null) || (metroStationList.size()<= position)) {
					return;
				}
				LogUtil.setEvent(SearchMetroGrade2Activity.this, "click_metro", "Search");
				// Both the list and map search screens are flagged so they reload with the new
				// address.
				RentafenApp.getInstance().setSearchListNeedRefresh(true);
				RentafenApp.getInstance().setSearchMapNeedRefresh(true);
				Metro metro = ModelManager.getSearchModel().getMetro();
				if (metro != null) {
					String metroLineNum = metro.getName();
					String metroStationName = metroStationList.get(position).getName();
					String city = ModelManager.getSearchFilterModel().getCityNameById(ModelManager.getSearchModel().getCityId());
					// City and line are joined with a space, but line and station with none: city
					// A, line L1 and station S give "A L1S".
					ModelManager.getSearchModel().setAddress(city + " " + metroLineNum + metroStationName);

					//保存历史记录
					CustomSearchData data = getDataValue(metroStationList, position, metroLineNum, metroStationName);
					// getDataValue has already moved the search model to the tapped station, so
					// the model is updated whether or not the history save keeps the entry.
					ModelManager.getSearchHistoryRecordModel().saveHistroy(historyList, data);
					// Type 1 marks a search on the whole line (row 0), and type 2 marks a single
					// station.
					if (position == 0) {
						ModelManager.getSearchModel().setSearchInListType((byte) 1);
					} else {
						ModelManager.getSearchModel().setSearchInListType((byte) 2);
					}
					Intent intent = new Intent(SearchMetroGrade2Activity.this , SearchHostActivity.class);
					startActivity(intent);
				}
			}
		});
		titleTv.setText(ModelManager.getSearchModel().getMetro().getName());
	}

	/**
	 * Recycles row views through a ViewHolder, so findViewById runs only when a new row is
	 * inflated and not on each scroll.
	 */
	private class MetroStationAdapter extends ArrayAdapter<MetroStation>{
		public MetroStationAdapter(Context context, int textViewResourceId,
				List<MetroStation> objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.list_item_metro_arrow, null);
				holder.tvTitle = (TextView)convertView.findViewById(R.id.select_city_tv_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			String text = getItem(position).getName();
			// Appending "" turns a null name into the text "null" instead of passing null to
			// setText.
			holder.tvTitle.setText(text+"");
			return convertView;
		}
		public class ViewHolder{
			public TextView tvTitle;
		}
	}

	/**
	 * Binds the list, title and back button, and makes back simply close this screen;
	 * setValues2Views depends on these fields being set first.
	 */
	private void initListener() {
		listView = (ListView)findViewById(R.id.activity_search_address_grade1_lv);
		titleTv = (TextView)findViewById(R.id.activity_search_address_grade1_title);
		iBtnBack = (ImageButton)findViewById(R.id.activity_search_address_grade1_back);
		iBtnBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void initValues(){
		historyList = ModelManager.getSearchHistoryRecordModel().getHistoryList();
	}
	
	/**
	 * Builds the history entry for the tapped row and, as a side effect, moves the search model to
	 * that station. The station's id becomes the model's station id, and its coordinates become
	 * the near-search point when both exist.
	 */
	private CustomSearchData getDataValue( List<MetroStation> metroStations, int position, String metroLineNum, String metroStationName) {
		String lat;
		String lng;
		
		CustomSearchData data = new CustomSearchData();
		data.setType("metro");
		data.setCityId(ModelManager.getSearchModel().getCityId());
		data.setMetroId(ModelManager.getSearchModel().getMetroId());
		data.setMetroStationId(ModelManager.getSearchModel().getMetroStationId());

		MetroStation station = metroStations.get(position);
	
		ModelManager.getSearchModel().setMetroStationId(station.getId().toString());
		lat = station.getLat();
		lng = station.getLng();
		// A station missing either coordinate leaves the previous near-search point in place,
		// while the entry still records the null values.
		if(lat != null && lng!=null){
			ModelManager.getSearchModel().setNearSearch(lat, lng);
		}
	
		data.setLat(lat);
		data.setLng(lng);
		data.setMetroStationId(station.getId().toString());
		data.setMetroStationStr(metroStationName);
		data.setMetroStr(metroLineNum);
		
		return data;

	}
}
