/*
 * Hands out process-wide shared model objects through static getters. Each getter creates its
 * object on first request and returns that same object afterwards. The four filter view models are
 * told apart by a string key, and all four are created together on the first getFilterViewModel
 * call.
 */
package com.rentafen.android.haozu.model;

/**
 * getter返回的对象永远是存在的（首次调用时创建），不需要在外部去new。
 */

public class ModelManager {
	
	private static SearchModel searchModel;
	private static MyModel myModel;
	private static UserStatesModel userStatesModel; 
	private static FilterModel searchFilterModel;
	private static SearchHistoryRecordModel searchHistoryRecord;
	private static FreeHousePropertyListModel freeHousePropertyListModel;
	
	/**
	 * Four filter view models, each built with one of the key strings that getFilterViewModel
	 * compares against.
	 */
	private static FilterViewModel autoCompleteFilterViewModel;
	private static FilterViewModel nearbyFilterViewModel;
	private static FilterViewModel areaFilterViewModel;
	private static FilterViewModel mapFilterViewModel;
	
	
	public static SearchModel getSearchModel() {
		if (searchModel == null) {
			searchModel = new SearchModel();
		}
		return searchModel;
	}
	
	public static MyModel getMyModel() {
		if (myModel == null) {
			myModel = new MyModel();
		}
		return myModel;
	}
	
	public static UserStatesModel getUserStatesModel() {
		if (userStatesModel == null) {
			userStatesModel = new UserStatesModel();
		}
		return userStatesModel;
	}
	
	public static FilterModel getSearchFilterModel() {
		if (searchFilterModel == null) {
			searchFilterModel = new FilterModel();
		}
		return searchFilterModel;
	}
	
	public static SearchHistoryRecordModel getSearchHistoryRecordModel() {
		if (searchHistoryRecord == null) {
			searchHistoryRecord = new SearchHistoryRecordModel();
		}
		return searchHistoryRecord;
	}
	
	public static FreeHousePropertyListModel getFreeHousePropertyListModel() {
		if (freeHousePropertyListModel == null) {
			freeHousePropertyListModel = new FreeHousePropertyListModel();
		}
		return freeHousePropertyListModel;
	}
	
	/**
	 * Creates any of the four models that are missing, then returns the one whose key matches
	 * exactly; note that the area key uses lowercase "area". A null or unknown key falls back to
	 * the auto-complete model.
	 */
	public static FilterViewModel getFilterViewModel(String key) {
		if(autoCompleteFilterViewModel == null)
		{
			autoCompleteFilterViewModel = new FilterViewModel("SearchConditionModel.AutoComplete");
		}
		if(nearbyFilterViewModel == null)
		{
			nearbyFilterViewModel = new FilterViewModel("SearchConditionModel.Nearby");
		}
		if(areaFilterViewModel == null)
		{
			areaFilterViewModel = new FilterViewModel("SearchConditionModel.area");
		}
		if(mapFilterViewModel == null)
		{
			mapFilterViewModel = new FilterViewModel("SearchConditionModel.Map");
		}
		
		if(key != null)
		{
			if("SearchConditionModel.AutoComplete".equals(key)){
				return autoCompleteFilterViewModel;
			}else if("SearchConditionModel.Nearby".equals(key)){
				return nearbyFilterViewModel;
			}else if("SearchConditionModel.area".equals(key)){
				return areaFilterViewModel;
			}else if("SearchConditionModel.Map".equals(key)){
				return mapFilterViewModel;
			}
		}
		return autoCompleteFilterViewModel;
	}
}
