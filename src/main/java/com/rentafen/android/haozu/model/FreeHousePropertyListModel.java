/*
 * Holds the logged-in user's free promoted listings and reports their count to up to two
 * listeners. updateFreeHousePropertyListTask fetches the list on an AsyncTask only when a token is
 * stored. It fills a task-local list and swaps it into the shared list in onPostExecute only when
 * the status is "ok". updateFreeHousePropertyList removes entries locally by id, and both paths
 * end in updateHousePropertyList, which pushes the current size.
 */
package com.rentafen.android.haozu.model;

import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentafen.android.haozu.model.entity.FreeHouseProperty;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;
import com.rentafen.android.haozu.util.ToolUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 免费房源
 *
 */
public class FreeHousePropertyListModel {

	/**
	 * Cleared and refilled in place, never reassigned, so any reference held elsewhere sees the
	 * new contents.
	 */
	public List<FreeHouseProperty> freeHousePropertyList = new ArrayList<FreeHouseProperty>();

	public FreeHousePropertyListModel() {

	}

	/**
	 * Removes every entry with the id through the iterator, then notifies even if nothing matched;
	 * a null id does nothing and sends no notification.
	 */
	public void updateFreeHousePropertyList(String propId) {
		
		if (propId != null) {
			Iterator<FreeHouseProperty> iterator = freeHousePropertyList.iterator();
			while (iterator.hasNext()) {
				FreeHouseProperty property = iterator.next();
				if (propId.equals(property.getId())) {
					iterator.remove();
				}
			}
			updateHousePropertyList();
		}
	}

	public void updateFreeHousePropertyListTask() {

			// Without a stored token no request is made and the listeners are not told anything.
			if (ModelManager.getUserStatesModel().getUserState(
					"USER_STATE_TOKEN")
					!= null) {

				new AsyncTask<Void, Void, String>() {

					// Staging list filled in doInBackground, so the shared list is only changed in
					// onPostExecute on the UI thread.
					List<FreeHouseProperty> tFreeHousePropertyList = new ArrayList<FreeHouseProperty>();

					@Override
					protected void onPreExecute() {
					}

					@Override
					protected String doInBackground(Void... params) {

						// 获取免费推广房接口
						String url = HaozuApiUtil.getHaozuApiHostNew()
								+ "prop.getFreeList";

						HashMap<String, String> apiParams = new HashMap<String, String>();
						apiParams.put("token", ModelManager.getUserStatesModel()
								.getUserState("USER_STATE_TOKEN"));

						apiParams.put("userid", ModelManager.getUserStatesModel()
								.getUserState("USER_STATE_UID"));

						String result;
						try {
							result = HttpUtil.getMethodUseSign(url, apiParams);
							 ToolUtil.log("获取免费推广房源result"+result);
							
							JSONObject resultJson = JSONObject
									.parseObject(result);

							String status = resultJson.getString("status");
							if (status == null) {
								return null;
							} else if (status.equals("ok")) {
								tFreeHousePropertyList.clear();
								// The body is replaced by the "ok" marker that onPostExecute
								// tests. A null or other status, or any exception, returns null
								// and the old list stays.
								result = "ok";
								JSONArray propertiesJSONArray = resultJson
								.getJSONArray("properties");
						         for (int i = 0; i < propertiesJSONArray.size(); i++) {
						        	 FreeHouseProperty fhp = JSON.parseObject(
						        			 propertiesJSONArray.getString(i), FreeHouseProperty.class);	
									tFreeHousePropertyList.add(fhp);
						         }
							} else {
								return null;
							}
						} catch (Exception e) {
							return null;
						}

					

						return result;
					}

					@Override
					protected void onPostExecute(final String result) {
						if ("ok".equals(result)) {
							freeHousePropertyList.clear();
							freeHousePropertyList.addAll(tFreeHousePropertyList);
							updateHousePropertyList();
							
						}
					}
				}.execute();
			}

			
		}

	/**
	 * Both listener slots get the same size; an unset slot is skipped.
	 */
	public void updateHousePropertyList() {
		if (freeHousePropertyListModelListener != null) {
			freeHousePropertyListModelListener.updateFreeHouseNum(freeHousePropertyList.size());
		}
		if (freeHousePropertyListModelListener2 != null) {
			freeHousePropertyListModelListener2.updateFreeHouseNum(freeHousePropertyList.size());
		}
	}

	// listener
	private FreeHousePropertyListModelListener freeHousePropertyListModelListener;
	/**
	 * Independent second slot; each setter replaces only its own listener.
	 */
	private FreeHousePropertyListModelListener freeHousePropertyListModelListener2;

	public void setOnFreeHousePropertyListModelListener(
			FreeHousePropertyListModelListener listener) {
		this.freeHousePropertyListModelListener = listener;
	}
	
	public void setOnFreeHousePropertyListModelListener2(
			FreeHousePropertyListModelListener listener) {
		this.freeHousePropertyListModelListener2 = listener;
	}

	public interface FreeHousePropertyListModelListener {

		void updateFreeHouseNum(int freeHousePropertyListNum);

	}
}
