/*
 * Lets the user pick the city for house searches, either from the full city list or from the city
 * found by location. onCreate reads which screen started it, binds the views and shows the located
 * city: at once if a position is cached, otherwise once the location service reports one. It then
 * fills the list and sets the listeners. Both kinds of choice run the same steps: store the
 * version string, clear the area, block and metro ids, and write the city into the search model
 * and the four filter view models. Then it opens the main page (when started from the welcome
 * screen) or flags search data for refresh, and closes.
 */
package com.rentafen.android.haozu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.model.FilterViewModel;
import com.rentafen.android.haozu.model.HaozuConditionOption;
import com.rentafen.android.haozu.model.ModelManager;
import com.rentafen.android.haozu.model.entity.City;
import com.rentafen.android.haozu.model.entity.CityInfoBean;
import com.rentafen.android.haozu.model.entity.MapInfo;
import com.rentafen.android.haozu.override.BaseActivity;
import com.rentafen.android.haozu.service.HaozuLocationService;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.LogUtil;
import com.rentafen.android.haozu.util.ToolUtil;
import com.rentafen.anjukelib.log.RentafenLog;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKTransitRoutePlan;

import java.util.ArrayList;
import java.util.List;

public class SelectCityActivity extends BaseActivity{
	private ListView lvCitys;
	
	/**
	 * Names shown in the list, in the same order as cities, so one list position indexes both.
	 */
	private ArrayList<String> cityNameList = new ArrayList<String>();
	private ImageButton iBtnBack;
	
	private HaozuLocationService haozuLocationService;
	
	private List<City> cities;
	
	private City city;
	
	private TextView tv_city;
	
	/**
	 * Class name of the starting activity, compared with WelcomeActivity to choose first-launch
	 * behaviour.
	 */
	private String _fromActivity;
            
	protected void onCreate(Bundle savedInstanceState) {
	    setContentView(R.layout.activity_select_city);
		super.onCreate(savedInstanceState);
		Bundle bundle = getIntent().getExtras();
		// With no extras the bundle is null, and the exception is caught so the field falls back
		// to an empty string.
		try{
			_fromActivity = bundle.getString("fromActivity");
		}catch(Exception e){
			_fromActivity = "";
		}
		
		findViewsById();
		
		// A position already held by the location service is used directly; otherwise a new
		// service is started and the located-city row is filled in from its callback.
		if (HaozuLocationService.libGetLat() != null && HaozuLocationService.libGetLng() != null) {
			showUserCity(HaozuLocationService.libGetLat(),HaozuLocationService.libGetLng());
		}else {
			haozuLocationService = new HaozuLocationService(getApplicationContext());
			
			haozuLocationService.requestLocationListener();
			
			haozuLocationService.setOnLocationManagerListener(new HaozuLocationService.LocationManagerListener() {
				
				@Override
				public void onLocationPlan(MKTransitRoutePlan routePlanInfo) {
					
				}
				
				@Override
				public void onLocationGeoPoint(double lat, double lng) {
					ToolUtil.log("lat:" + lat + "lng:" + lng);
					showUserCity(lat, lng);
				}
				
				@Override
				public void onLocationAddress(String city, String address) {
					
				}

				@Override
				public void onGetPoiResult(MKPoiResult poiResult) {
				}
			});
		}
		
		initValues();
		initListener();
		
	}

	private void findViewsById() {
	    iBtnBack = (ImageButton) findViewById(R.id.activity_select_city2_back);
	    // When opened from the welcome screen there is no earlier screen to go back to, so the
	    // back button is hidden.
	    if(_fromActivity.equals(WelcomeActivity.class.getName()))
	    	iBtnBack.setVisibility(View.INVISIBLE);
		lvCitys = (ListView) findViewById(R.id.activity_select_city2_lv);
		tv_city = (TextView) findViewById(R.id.activity_select_city2_city);
	}

	private void initValues() {
		
		cities = ModelManager.getSearchFilterModel().getCityListInfo();
		
		if (cities != null && cities.size() != 0) {
			for (City cityData : cities) {
				cityNameList.add(cityData.getName());
			}
		}else {
			// Without a city list the screen cannot work, so an error dialog is shown and the
			// activity closes; finish only schedules the close, so the rest of onCreate still runs
			// with an empty list.
			DialogBoxUtil.showDialog("数据获取异常，请稍后再试");
			finish();
		}
		
	}

	private void initListener() {
		
		iBtnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Goes through onBackPressed, so the exit log call also happens for this button.
				onBackPressed();
			}
		});
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.serach_list_item, cityNameList);
		lvCitys.setAdapter(adapter);

		lvCitys.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if ((cities == null) || (cities.size() <= position)) {
					return;
				}
				
				// Stores the current version string under haozuVersion whenever a city is chosen,
				// provided both the preferences helper and the version exist.
				if (RentafenApp.getInstance().sharedPreferencesUtil != null && RentafenApp.getInstance().ver != null) {
        			RentafenApp.getInstance().sharedPreferencesUtil.saveString("haozuVersion", RentafenApp.getInstance().ver);
        		}
				
				city = cities.get(position);
				
				MapInfo mapInfo = city.getGmap_info();
				
				// The center must hold at least two entries; otherwise the tap is ignored and the
				// screen stays open.
				if (mapInfo == null || mapInfo.getCenter() == null || mapInfo.getCenter().size() < 2) {
					return;
				}
				
				// The center list holds longitude first and latitude second: ["121.4","31.2"]
				// gives lng 121.4 and lat 31.2.
				String lng = mapInfo.getCenter().get(0);
				String lat = mapInfo.getCenter().get(1);
				
				// Clearing first drops the area, block and metro filters of the previous city
				// before the new city is written.
				cleanSearchModel();
				saveData2Model(lat,lng,city.getId(),city.getName());
				// All four filter view models are reset here, as on the located-city path.
				saveData2FilterViewModelModel(lat,lng,city.getId(),city.getName(),ModelManager.getFilterViewModel("SearchConditionModel.area"));
				saveData2FilterViewModelModel(lat,lng,city.getId(),city.getName(),ModelManager.getFilterViewModel("SearchConditionModel.Map"));
				saveData2FilterViewModelModel(lat,lng,city.getId(),city.getName(),ModelManager.getFilterViewModel("SearchConditionModel.Nearby"));
				saveData2FilterViewModelModel(lat,lng,city.getId(),city.getName(),ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete"));
				
				// From the welcome screen the main page starts with no transition; from elsewhere
				// the caller is left to reload, signalled through the refresh flags.
				if(_fromActivity.equals(WelcomeActivity.class.getName())){
					Intent intent = new Intent(SelectCityActivity.this,MainPageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
					startActivity(intent);
					overridePendingTransition(0, 0);
				}else{
					ModelManager.getSearchModel().setRefreshCityData(true);
					LookHouseActivity.goodHouseNeedFresh = true;
				}
				
				Log.e("zlx", ModelManager.getSearchModel().getCityId()+ModelManager.getSearchModel().getCityName());
				
				finish();
			}
			
		});
	}
	
	/**
	 * Fills the located-city row: the city id comes from the location service and its name from
	 * the local condition options, and a failed lookup leaves the name empty.
	 */
	private void showUserCity(final double lat, final double lng){
		 final String locationCityId = HaozuLocationService.libGetCityId();
			String cityName = "";
			try {
				CityInfoBean cityInfoBean = HaozuConditionOption.getInstance(
						this).getCityInfoBean(locationCityId);
				cityName = cityInfoBean.getCityName();
			} catch (Exception e) {
			}
	
			final String name = cityName;
			
		 // An empty id or -1 means location found no city.
		 if(locationCityId != null && !locationCityId.equals("") && !locationCityId.equals("-1")){
			 
			 // The located city can only be tapped when its id maps to a known name.
			 if(cityName != null && !cityName.equals("")){
				 
				 tv_city.setText(cityName);
				 tv_city.setOnClickListener(new View.OnClickListener() {
					 
					 @Override
					 public void onClick(View arg0) {
					 
						 if (RentafenApp.getInstance().sharedPreferencesUtil != null && RentafenApp.getInstance().ver != null) {
							 RentafenApp.getInstance().sharedPreferencesUtil.saveString("haozuVersion", RentafenApp.getInstance().ver);
						 }
						 
						 cleanSearchModel();
						 
						 // The double coordinates become strings here, so 31.2 becomes "31.2".
						 saveData2Model(""+lat, ""+lng, locationCityId, name);
						 saveData2FilterViewModelModel(""+lat, ""+lng, locationCityId, name,ModelManager.getFilterViewModel("SearchConditionModel.area"));
						 saveData2FilterViewModelModel(""+lat, ""+lng, locationCityId, name,ModelManager.getFilterViewModel("SearchConditionModel.Map"));
						 saveData2FilterViewModelModel(""+lat, ""+lng, locationCityId, name,ModelManager.getFilterViewModel("SearchConditionModel.Nearby"));
						 saveData2FilterViewModelModel(""+lat, ""+lng, locationCityId, name,ModelManager.getFilterViewModel("SearchConditionModel.AutoComplete"));
						
						 if(_fromActivity.equals(WelcomeActivity.class.getName())){
							 Intent intent = new Intent(SelectCityActivity.this,MainPageActivity.class);
							 intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
							 startActivity(intent);
							 overridePendingTransition(0, 0);
						 }else{
							 ModelManager.getSearchModel().setRefreshCityData(true);
							 LookHouseActivity.goodHouseNeedFresh = true;
						 }
						 
						 finish();
					 }
				});
				
			 }else{
				 // A located city without a name is logged as an event and shown as not yet
				 // supported, with no tap action.
				 LogUtil.setEvent(this, "city_no", "citychange_list");
				 tv_city.setText("您所在的城市尚未开通移动租房");
			 }
			 
			 
		 }else{
			 tv_city.setText("定位失败");
		 }
		 	 
	}
	
	/**
	 * Points the shared search model at the chosen city, asks the filter model to load that city's
	 * data, persists the model and flags the search list for refresh.
	 */
	private void saveData2Model(String lat,String lng,String cityId,String cityName){
        
		ModelManager.getSearchModel().setNearSearch(""+lat, ""+lng);
        
        ModelManager.getSearchModel().setCityId(cityId);
        
        ModelManager.getSearchModel().setAddress(cityName);
        
      ModelManager.getSearchFilterModel().getNewCityInformations(cityId);
        
        // Saved after all fields are set, so the stored copy holds the new city.
        ModelManager.getSearchModel().save2SharedPreferences();
        
        //通知SearchActivity刷新
        RentafenApp.getInstance().setSearchListNeedRefresh(true);
        
	}
	
	/**
	 * initConditionData runs first, so the filter view's old conditions are cleared before the new
	 * city's location, id and name are set.
	 */
	private void saveData2FilterViewModelModel(String lat,String lng,String cityId,String cityName,FilterViewModel filterViewModel){
		
		
		filterViewModel.initConditionData();
		
		filterViewModel.setNearSearch(""+lat, ""+lng);
		
		filterViewModel.setCityId(cityId);
		
		filterViewModel.setAddress(cityName);

	}
	
	/**
	 * Only these id fields are cleared; the city itself is written afterwards by saveData2Model.
	 */
	private void cleanSearchModel(){
        //重置area
        ModelManager.getSearchModel().setAreaId("");
        //重置street
        ModelManager.getSearchModel().setBlockId("");
        ModelManager.getSearchModel().setMetroId("");
        ModelManager.getSearchModel().setMetroStationId("");
		
	}

	/**
	 * Both the system back key and the back button log the exit and close this screen, in place of
	 * the default back handling.
	 */
	@Override
	public void onBackPressed() {
		RentafenLog.onExit();
		finish();
	}
}
