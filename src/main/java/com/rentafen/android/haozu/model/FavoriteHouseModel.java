/*
 * Keeps a user's saved houses as an in-memory list of up to 50 JSON strings, filled either from
 * the server's favorite.getList reply or from the local favorite_list table read newest first, and
 * pages that list out as Property objects. Adding or removing a favorite always changes the local
 * table, and when the user is logged in and online it also calls favorite.add or favorite.remove.
 * getFavoriteCount and the paged getFavoriteList read only the in-memory list, so they return
 * nothing until loadFavoriteData or one of the load methods has run.
 */
package com.rentafen.android.haozu.model;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.R;
import com.rentafen.android.haozu.activity.MyHostActivity;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.util.AppCommonUtil;
import com.rentafen.android.haozu.util.DbUtil;
import com.rentafen.android.haozu.util.DialogBoxUtil;
import com.rentafen.android.haozu.util.HaozuApiUtil;
import com.rentafen.android.haozu.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FavoriteHouseModel {
	private Context _context;
	private SQLiteDatabase db;
	private ArrayList<String> _listFavoriteItem = new ArrayList<String>(); // 收藏夹列表
	/**
	 * Static, so it is shared by every instance and keeps each inserted row's time strictly larger
	 * than the previous one's.
	 */
	private static long lastTime;
	
	public FavoriteHouseModel(Context context) {
		_context = context;
		db = DbUtil.getWritableDatabase("user_data.db");
	}
	
	/**
	 * 获取收藏夹记录数（最多50条）
	 * @return
	 */
	public int getCount() {
		// Starts at the cap, so a table of 73 rows reports 50 while a table of 12 rows reports 12;
		// a null cursor reports 0.
		int count = 50;
		Cursor cursor = getFavoriteList();
		try {
			if (cursor != null) {
				if (cursor.getCount() <= 50) {
					count = cursor.getCount();
				}
			}
			else {
				count = 0;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		
		return count;
	}
	
	public int getFavoriteCount(){
		return _listFavoriteItem.size();
	}
	

	/**
	 * Logged in and online goes to the network load, which falls back to the database itself;
	 * logged in but offline reads the database and optionally shows the sync-failure message;
	 * logged out reads only the database.
	 */
	public void loadFavoriteData(boolean isShowDialog) {
		if (AppCommonUtil.isLogin()) {
			if(AppCommonUtil.isNetworkAvailable(_context)) {
				loadFavoriteFromNetwork();
			}
			else {
				loadFavoriteFromDB();
				if (isShowDialog) {
					DialogBoxUtil.showDialogInTime("对不起，数据同步失败", 1500);
				}
			}
			
		}
		else {
			loadFavoriteFromDB();
		}
	}
	
	/**
	 * 将所有收藏夹信息upload到服务器端保存
	 */
	public void uploadFavoriteHouse() {
		Cursor cursor = getFavoriteList();
		try {
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					String sPropId = "";
					String sTypeId = "";
					// The cursor is ordered time desc, so walking from the last row backwards
					// joins ids oldest first; rows 1002, 1001, 1000 (newest first) become
					// "1000,1001,1002".
					cursor.moveToLast();
					for (int i = 0; i < cursor.getCount(); i ++) {
						// A row whose json fails to parse adds nothing to either joined string.
						try {
							JSONObject json = new JSONObject(cursor.getString(cursor.getColumnIndex("json")));
							
							if(i == 0) {
								sPropId = json.getString("id");
								sTypeId = json.getString("type");
							}
							else {
								sPropId = sPropId + "," + json.getString("id");
								sTypeId = sTypeId + "," + json.getString("type");
							}
		                }
						catch (Exception e) {
						}
						
						cursor.moveToPrevious();
					}
					
					// Sends every stored favorite in a single request, with ids and types joined
					// by commas in matching positions.
					addHouse(sPropId,sTypeId);
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 取得指定收藏夹列表数据的数据集合
	 * @param pageNum
	 * @param itemNum
	 * @return
	 */
	public ArrayList<Property> getFavoriteList(Integer pageNum, Integer itemNum) {
		ArrayList<Property> result = new ArrayList<Property>();
		// Pages start at 1: pageNum 2, itemNum 10 with 15 loaded items gives start 10 and end
		// min(15, 20) = 15, so items 10 to 14 are returned.
		Integer iStart = getStartPostion(pageNum, itemNum);
		Integer iEnd = getEndPostion(pageNum, itemNum);
		for (int i = iStart; i < iEnd; i++) {
			// analysisListItem returns null for unparsable JSON, so the result can hold null
			// entries.
			if (_listFavoriteItem != null && _listFavoriteItem.size() > i)
				result.add(analysisListItem(_listFavoriteItem.get(i)));
		}

		return result;
	}


	/**
	 * 保存收藏夹数据到本地数据库
	 */
	public void saveDataToDB(){
		ArrayList<String> listPropId = new ArrayList<String>();
		ArrayList<String> listJson = new ArrayList<String>();
		if(_listFavoriteItem != null){
		    // Inserting from the end means index 0 gets the latest time and so reads back first
		    // under time desc, keeping the list's order.
		    for (int i = _listFavoriteItem.size() - 1; i >= 0; i--) {
			    try {
				    String sJson = _listFavoriteItem.get(i);
				    // An item that fails to parse is dropped from both lists together, so their
				    // positions stay aligned for insertFavoriteList.
				    Property temp = JSON.parseObject(sJson, Property.class);
				    String sPropId = temp.getId();
				    listPropId.add(sPropId);
				    listJson.add(sJson);
			    }
			    catch (Exception e) {
			    }
		    }
		}
		insertFavoriteList(listPropId,listJson);

	}
	
	
	/**
	 * 取消收藏(批量)
	 * @param arrayDelete
	 */
	public void removeFavoriteHouse(ArrayList<Property> arrayDelete) {

		// The server request is sent only when logged in and online, but the local rows are
		// deleted in every case.
		if (AppCommonUtil.isLogin()) {
			if (AppCommonUtil.isNetworkAvailable(_context)) {
				String sPropertyId = "";
				String typeId = "";
				for (int i = 0; i < arrayDelete.size(); i++) {
					Property temp = arrayDelete.get(i);

					// Items missing an id or type are left out of the request.
					if (temp.getId() != null && temp.getType() != null) {
						if (i == 0) {
							sPropertyId = temp.getId();
							typeId = temp.getType().toString();
						} else {
							sPropertyId = sPropertyId + "," + temp.getId();
							typeId = typeId + "," + temp.getType();
						}
					}
				}
				removeHouse(sPropertyId, typeId);
			}
		}
		deleteFavoriteHouseArrayList(arrayDelete);
	}

	/**
	 * 取消收藏
	 * @param property
	 */
	public void removeFavoriteHouse(Property property) {
		if (AppCommonUtil.isLogin()) {
			if(AppCommonUtil.isNetworkAvailable(_context)) {

				// With a missing id or type this returns before the local delete as well.
				if (property.getId() == null || property.getType() == null) {
					return;
				}
				String sPropertyId = property.getId();
				String typeId = property.getType().toString();
				removeHouse(sPropertyId, typeId);
			}
		}

		deleteFavoriteHouse(property.getId());
	}

	/**
	 * 是否收藏此房源，并据此设置收藏按钮图标
	 * @param propId
	 * @param view
	 */
	public void isFavoriteHouse(final String propId,final ImageButton view) {
		
		// Runs the table lookup on a background thread and sets the icon on the UI thread: the
		// selected icon when the house is stored, the plain one otherwise.
		new AsyncTask<String, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(String... params) {
				return isFavoriteHouse(params[0]);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				if(result){
					view.setImageResource(R.drawable.rentafen61_icon2_slt);
				}
				else{
					view.setImageResource(R.drawable.rentafen61_icon2);
				}
			}

		}.execute(propId);
	}
	
	public Boolean isFavoriteHouse(String propId) {
		Cursor cursor = null;

		try {
			// Any matching row counts as favorited, whatever its number of duplicates.
			cursor = db.query("favorite_list", null, "propId=?", new String[] { String.valueOf(propId) }, null, null, null);
			
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					return true;
				}
				else {
					return false;
				}
			}
			else {
				return false;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 添加或取消收藏房源（根据当前收藏状态切换）
	 * @param property
	 */
	public void favoriteHouse(final Activity activity, final Property prop, final String json, final ImageButton btnFavorite, final PopupWindow popupFavorite, final PopupWindow popupUnFavorite) {
		
		final String propId = prop.getId();
				// Hides any popup still shown from an earlier tap before showing the new one.
				if (popupFavorite != null && popupFavorite.isShowing())
					popupFavorite.dismiss();
				if (popupUnFavorite != null && popupUnFavorite.isShowing())
					popupUnFavorite.dismiss();
				

				// A one-shot timer hides the popups after 1000 ms; cancelling inside run ends the
				// timer thread, and the dismiss is posted to the activity's UI thread because
				// popups must be touched there.
				final Timer timer = new Timer();
				TimerTask tk = new TimerTask() {

					@Override
					public void run() {
						timer.cancel();
						activity.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								
								if (popupFavorite != null && popupFavorite.isShowing()) {
									popupFavorite.dismiss();
								}
								if (popupUnFavorite != null && popupUnFavorite.isShowing()) {
									popupUnFavorite.dismiss();
								}
							}
						});
					}
				};
				timer.schedule(tk, 1000);
				
				// The current state, read before any change, picks the direction of the toggle for
				// both the UI and the background work.
				final Boolean bFavorite = isFavoriteHouse(propId);
				// The row count is adjusted by one ahead of the background write: 3 stored and a
				// new favorite gives 4, an existing one gives 2.
				int count = getCount();
				if(bFavorite){
					popupUnFavorite.showAtLocation(btnFavorite, Gravity.CENTER, 0, 0);
					btnFavorite.setImageResource(R.drawable.rentafen61_icon2);
					count --;
				}
				else{
					popupFavorite.showAtLocation(btnFavorite, Gravity.CENTER, 0, 0);
					btnFavorite.setImageResource(R.drawable.rentafen61_icon2_slt);
					count ++;
				}
				// Guards against a negative count and stores it only when the favorites badge may
				// be shown.
				if( count >= 0 && AppCommonUtil.isCanShowPointOnMyfavor()){
					AppCommonUtil.setFavorCount(count);
				}

				// Network calls and table writes run off the UI thread; the host activity is then
				// flagged to reload.
				new AsyncTask<Void,Void,Void>(){

					@Override
					protected Void doInBackground(Void... params) {
						if (AppCommonUtil.isLogin()) {
							if(AppCommonUtil.isNetworkAvailable(_context)) {
								if(bFavorite){
									// prop.getType() must be non-null here, or toString throws
									// inside the background task.
									removeHouse(propId,prop.getType().toString());
								}
								else{
									addHouse(propId,prop.getType().toString());
								}
							}
						}
						if(bFavorite){
							deleteFavoriteHouse(propId);
						}
						else{
							ArrayList<String> listPropId = new ArrayList<String>();
							ArrayList<String> listJson = new ArrayList<String>();
							listPropId.add(propId);
							listJson.add(json);
							insertFavoriteList(listPropId,listJson);
						}
						
						MyHostActivity.isNeedRefresh = true;
						return null;
					}
					
				}.execute();
	}

	/**
	 * 将房源添加到收藏夹
	 * @param propId
	 * 
	 * 注意：该方法不能在主线程中调用，否则可能引发技术问题
	 */
	private void addHouse(String propId,String typeId) {
		HashMap<String, String> mapParams = new HashMap<String, String>();
		// Unlike removeHouse, the token is passed as read, without turning null into an empty
		// string.
		mapParams.put("token", ModelManager.getUserStatesModel().getUserState("USER_STATE_TOKEN"));
		mapParams.put("id", propId);
		mapParams.put("type", typeId);
		String url = HaozuApiUtil.getApiHostNew() + "favorite.add";
		try {
			// Failures and the reply are ignored, so the local table can differ from the server
			// after an error.
			HttpUtil.getMethodUseSign(url, mapParams);
		} catch (Exception e) {
		}
	}
	
	private void removeHouse(String propId,String typeId) {
		String url = HaozuApiUtil.getApiHostNew() + "favorite.remove";
		HashMap<String, String> mapParams = new HashMap<String, String>();
		mapParams.put("token", getLoginToken());
		mapParams.put("id", propId);
		mapParams.put("type", typeId);
		try {
			HttpUtil.getMethodUseSign(url, mapParams);
		} catch (Exception e) {
		}
	}
	/**
	 * 删除收藏夹列表中的指定物业，propId为null时清空收藏夹
	 * @param propId
	 */
	public void deleteFavoriteHouse(String propId) {
		if (propId == null) {
			db.delete("favorite_list", null, null);
		}
		else {
			db.delete("favorite_list", "propId=?", new String[] { propId });
		}
	}

	/**
	 * 删除收藏夹列表中的指定物业（批量）
	 *
	 */
	public void deleteFavoriteHouseArrayList(ArrayList<Property> arrayDelete) {
		// Deletes one row set per id, in a separate statement for each.
		for(int i=0;i<arrayDelete.size();i++){
			String sPropId = arrayDelete.get(i).getId();
			db.delete("favorite_list", "propId=?", new String[] { sPropId });
		}
	}

	/**
	 * 获取收藏夹指定页对应的起始记录索引
	 * @param pageNum
	 * @param itemNum
	 * @return
	 */
	private Integer getStartPostion(Integer pageNum, Integer itemNum) {
		return (pageNum - 1) * itemNum;
	}
	
	/**
	 * 获取收藏夹指定页面对应的结束记录索引
	 * @param pageNum
	 * @param itemNum
	 * @return
	 */
	private Integer getEndPostion(Integer pageNum, Integer itemNum) {
		// The end index is clipped to the list size, so the last page can be short or empty.
		Integer iCount = _listFavoriteItem.size();
		if (iCount > pageNum * itemNum)
			iCount = pageNum * itemNum;
		
		return iCount;
	}

	/**
	 * 分析单条记录的json信息
	 * @param json
	 * @return
	 */
	private Property analysisListItem(String json) {
		Property ret = null;
		try {
			// Keeps the raw JSON on the Property; any parse failure yields null.
			ret = JSON.parseObject(json, Property.class);
			ret.setJson(json);
	    }
		catch (Exception e) {
			ret = null;
		}
		
	    return ret;
	}
	
	private Cursor getFavoriteList() {
		// Newest first, by the time column written in insertFavoriteList.
		return db.query("favorite_list", null, null, null, null, null, "time desc");
	}
	
	/**
	 * 往数据库插入一条收藏夹数据
	 * @param db
	 * @param propId
	 * @param json
	 */
	private void insertFavoriteList(SQLiteDatabase db, String propId, String json) {
		ContentValues values = new ContentValues();
		values.put("propId", propId);
		values.put("json", json);
		// Each row gets a later time than the last, so rows inserted within one millisecond still
		// read back in insertion order under "time desc".
		lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
		values.put("time", String.valueOf(lastTime));
		// Opens a new writable handle when the one given was closed.
		if (!db.isOpen()) {
			db = DbUtil.getWritableDatabase("user_data.db");
		}
		
		db.insert("favorite_list", null, values);
	}

	/**
	 * 往数据库批量插入收藏数据
	 * @param listPropId
	 * @param listJson
	 */
	private void insertFavoriteList(ArrayList<String> listPropId,ArrayList<String> listJson){
		// Nothing is inserted unless both lists are non-empty and of equal length, since ids and
		// JSON are paired by index.
		if(listPropId.size() > 0 && listJson.size() > 0 && (listJson.size() == listPropId.size())){
			for(int i=0;i<listPropId.size();i++){
				insertFavoriteList(db, listPropId.get(i),listJson.get(i));
			}
		}
	}
	
	/**
	 * 向服务器请求收藏夹数据
	 * @param token
	 * @return
	 */
	private String getFavoriteJson(String token) {
		// Returns null when the token is null or empty or the request throws.
		String s = null;
		
		if (token != null && token.length() > 0) {
			HashMap<String, String> mapParams = new HashMap<String, String>();
			mapParams.put("token", token);
			// Asks only for the first page of 50, the same cap applied to the in-memory list.
			mapParams.put("page","1");
			mapParams.put("page_size","50");
			mapParams.put("return_type","1");
			String url = HaozuApiUtil.getApiHostNew() + "favorite.getList";
			try {
				s = HttpUtil.getMethodUseSign(url, mapParams);
			} catch (Exception e) {
			}
		}
		
		return s;
	}
	

	/**
	 * 取得收藏夹数据(从网络请求)，失败时改从本地数据库读取
	 */
	public void loadFavoriteFromNetwork() {
		// The list is cleared before the request, so after a failed load it holds only what the
		// database fallback adds.
		_listFavoriteItem.clear();
		MyHostActivity.isNeedRefresh = true;
		// An empty token means no request and a null reply; the parse below then throws and
		// falls back to the database. A reply whose status is not "ok" also falls back to the
		// database.
		String json = getFavoriteJson(getLoginToken());
		
		try {
		   	JSONObject jsonObject = new JSONObject(json);
	   
		   	if (jsonObject.getString("status").equals("ok")) {	
		   		JSONArray jsonArray = jsonObject.getJSONArray("properties");
		   		for (int i = 0; i < jsonArray.length(); i ++) {
		   			// Only the first 50 entries are kept; the rest of the array is read past but
		   			// ignored.
		   			if (i < 50) {
		   				_listFavoriteItem.add(jsonArray.getString(i));
		   			}
		   		}

		   	}
		   	else {
		   		loadFavoriteFromDB();
		   	}
		}
		catch (Exception e) {
			loadFavoriteFromDB();
		}
	}

	/**
	 * 取得收藏夹数据(从本地数据库请求)
	 */
	
	public void loadFavoriteFromDB() {
		_listFavoriteItem.clear();
		Cursor cursor = getFavoriteList();
		try {
			if (cursor != null) {
				// Rows arrive newest first; all are stepped over but only the first 50 JSON
				// strings are kept.
				cursor.moveToFirst();
				
				for (int i = 0; i < cursor.getCount(); i ++) {
					if (i < 50) {
						_listFavoriteItem.add(cursor.getString(cursor.getColumnIndex("json")));
					}
					cursor.moveToNext();
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	 private String getLoginToken() {
		 String sReturn = ModelManager.getUserStatesModel().getUserState("USER_STATE_TOKEN");
		 // A null token becomes an empty string, which getFavoriteJson treats as no token.
		 if (sReturn == null) {
			 sReturn = "";
		 }
		 return sReturn;
	}
	

}
