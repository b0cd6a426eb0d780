/*
 * Keeps the search history for the current city as a list of CustomSearchData JSON strings in
 * shared preferences, keyed by searchHistoryList plus the search model's city id. The constructor
 * and getHistoryList load that list; saveHistroy adds to a list the caller passes and writes it
 * back; getHistory turns the loaded list into display names.
 */
package com.rentafen.android.haozu.model;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.entity.CustomSearchData;

import java.util.ArrayList;

public class SearchHistoryRecordModel {
	
	private ArrayList<String> historyList, historyNameList;
		
	public SearchHistoryRecordModel() {
		historyList = RentafenApp.getInstance().sharedPreferencesUtil
				.getArrayList("searchHistoryList" + ModelManager.getSearchModel().getCityId());
	}
	
	// 保存搜索记录
	public void saveHistroy(ArrayList<String> list, CustomSearchData data) {
		String searchDataJson = JSON.toJSONString(data);
		
		CustomSearchData dataInList = new CustomSearchData();
		for(String jsonStr : list){
			dataInList = JSON.parseObject(jsonStr, CustomSearchData.class);
			// An entry matching on display text and trimmed city id is already stored, so nothing
			// is added or saved.
			if(data.toString().equals(dataInList.toString().trim()) && data.getCityId().trim().equals(dataInList.getCityId().trim())){
				return;
			}
		}

		// Drops index 49 before adding at the front, keeping at most 50 entries, newest first.
		if(list.size() > 49) {
			list.remove(49);
		}
		list.add(0, searchDataJson);

		RentafenApp
				.getInstance()
				.sharedPreferencesUtil
				.saveArrayList(
						"searchHistoryList" + ModelManager.getSearchModel().getCityId(),
						list);
		
	}
	
	// 对外接口，UI层
	public ArrayList<String> getHistory() {

		// Reads the list loaded at construction or by the last getHistoryList call, not what
		// saveHistroy last wrote.
		historyNameList = new ArrayList<String>();
		for (String SearchItem : historyList) {
			CustomSearchData data = JSON.parseObject(SearchItem, CustomSearchData.class);
			historyNameList.add(data.toString()); // 获取显示名称
		}
		return historyNameList;
	}
	
	// 对外接口,SearchHistoryActivity用
	public ArrayList<String> getHistoryList() {
		historyList = RentafenApp
				.getInstance()
				.sharedPreferencesUtil
				.getArrayList(
						"searchHistoryList"
								+ ModelManager.getSearchModel().getCityId());
		return historyList;
	}
}
