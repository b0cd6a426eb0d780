/*
 * Keeps two browsing histories, one for houses and one for brokers, as rows of proId, detail_json
 * and a formatted time in tables of user_data.db, opened through DbUtil. Each public house or
 * broker method passes a fixed table name to one shared private helper, so both tables follow the
 * same rules. The save methods remove any existing row for the proId and trim the table to
 * MAXSTORE before inserting, so a revisited item is re-added as a new row and the count stays
 * bounded. Broker saves can also run on an AsyncTask, and house saves flag the app so the browse
 * list refreshes.
 */
package com.rentafen.android.haozu.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.alibaba.fastjson.JSON;
import com.rentafen.android.haozu.RentafenApp;
import com.rentafen.android.haozu.model.entity.HistoryData;
import com.rentafen.android.haozu.model.entity.Property;
import com.rentafen.android.haozu.util.DbUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class MyModel {
	
	private String detail_json,pro_Id;
	private SaveBrokerDataTask saveBrokerDataTask;
	/**
	 * Row cap per table used by the save methods; at or above it they delete the surplus and then
	 * one more row before inserting, so each save leaves the table at this size.
	 */
	private int MAXSTORE = 50;//最大存贮量
	
	public MyModel() {
		
	}

	//房源历史记录
	public void insertHouseHistory(String proId, String detail_json) {
		insertHistory(proId, detail_json, "house_history_list");
	}

	//经纪人历史记录
	public void insertBrokerHistory(String proId, String detail_json) {
		insertHistory(proId, detail_json, "broker_history_list");
	}

	/**
	 * Inserts one row unless the proId already has one, in which case the call does nothing; the
	 * save methods delete the old row first so this check does not block re-adding. Any database
	 * error is printed and swallowed.
	 */
	private void insertHistory(String proId, String detail_json,
			String tableName) {
		try {			
			// A lookup error thrown here is caught below, so nothing is inserted.
			if (isHistory(proId, tableName))
				return;
			SQLiteDatabase db = DbUtil
					.getWritableDatabase("user_data.db");
			ContentValues value = new ContentValues();
			
			long modifiedTime = System.currentTimeMillis();
			// Calendar.MONTH counts from 0, hence the +1 below; all fields use the device's local
			// time zone.
			Calendar mCalendar = Calendar.getInstance();
			mCalendar.setTimeInMillis(modifiedTime);
			
			String month = String.valueOf(mCalendar.get(Calendar.MONTH) + 1);
			String day = String.valueOf(mCalendar.get(Calendar.DATE));
			String hour = String.valueOf(mCalendar.get(Calendar.HOUR_OF_DAY));
			String munite = String.valueOf(mCalendar.get(Calendar.MINUTE));
			
			// Pads single digits to two, so 3 March at 9:05 becomes 03月03日  09:05.
			if(month.length() <= 1)
				month = "0" + month;
			if(day.length() <= 1)
				day = "0" + day;
			if(hour.length() <= 1)
				hour = "0" + hour;
			if(munite.length() <= 1)
				munite = "0" + munite;
			String sDate = month + "月" + day + "日  " + hour + ":" + munite;
			value.put("proId", proId);
			value.put("detail_json", detail_json);
			value.put("time", sDate);
			db.insert(tableName, null, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getHouseHistoryCount() {
		return getHistoryCount("house_history_list");
	}
	
	public int getBrokerHistoryCount() {
		return getHistoryCount("broker_history_list");
	}
	
	/**
	 * Counts by fetching every row and reading the cursor size. This method has no catch, so a
	 * database error reaches the caller, while finally still closes the cursor.
	 */
	private int getHistoryCount(String tableName) {
		Cursor cursorCount = null;
		try {
			SQLiteDatabase db = DbUtil
					.getReadableDatabase("user_data.db");
			cursorCount = db.query(tableName, null, null, null, null, null,
					null);
			return cursorCount.getCount();
		} finally {
			if (cursorCount != null) {
				cursorCount.close();
			}
		}

	}
	
	public ArrayList<HistoryData> getHouseHistoryRecordFromDB() {
		return getHistoryRecordFromDB("house_history_list");
	}
	
	public ArrayList<HistoryData> getBrokerHistoryRecordFromDB() {
		return getHistoryRecordFromDB("broker_history_list");
	}
	
	/**
	 * Builds one HistoryData per row in the order the query returns them, which has no ORDER BY. A
	 * row whose detail_json is not JSON or lacks a property object is still returned, only without
	 * a parsed Property. A database error ends the loop and the rows read so far are returned.
	 */
	private ArrayList<HistoryData> getHistoryRecordFromDB(String tableName) {
		ArrayList<HistoryData> historyData = new ArrayList<HistoryData>();

		Cursor cursor = null;
		try {
			SQLiteDatabase db = DbUtil
					.getReadableDatabase("user_data.db");

			cursor = db.query(tableName, null, null, null, null, null, null);
			if (cursor != null) {
				cursor.moveToFirst();
				int number = cursor.getCount();
				// Steps the cursor by count instead of testing moveToNext, so each pass reads the
				// row the previous moveToNext reached.
				for (int i = 0; i < number; i++) {
					HistoryData historyDataItem = new HistoryData();

					String detailJson = cursor.getString(cursor
							.getColumnIndex("detail_json"));
					String id = cursor.getString(cursor.getColumnIndex("id"));
					String proId = cursor.getString(cursor
							.getColumnIndex("proId"));
					String time = cursor.getString(cursor
							.getColumnIndex("time"));

					// 把各个值放进浏览记录里
					historyDataItem.setDetail_json(detailJson);
					historyDataItem.setId(id);
					historyDataItem.setProId(proId);
					historyDataItem.setTime(time);
					// 把detail_json字段转为对象
					try{
						JSONObject json = new JSONObject(detailJson);
						// The nested property object is turned back into text so fastjson can map
						// it onto Property.
						Property property = JSON.parseObject( json.getJSONObject("property").toString(), Property.class);
						historyDataItem.setHistoryRecordData(property);
					}catch(Exception e){
						e.printStackTrace();
					}
					

					historyData.add(historyDataItem);

					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return historyData;
	}
	
	private ArrayList<String> getAllHouseHistoryProId() {
		return getAllHistoryProId("house_history_list");
	}
	
	private ArrayList<String> getAllBrokerHistoryProId() {
		return getAllHistoryProId("broker_history_list");
	}

	/**
	 * Lists the proId of every row in query order, duplicates included; the delete methods below
	 * treat the front of this list as the rows to drop first.
	 */
	private ArrayList<String> getAllHistoryProId(String tableName) {
		Cursor cursor = null;
		ArrayList<String> listProId = new ArrayList<String>();

		try {
			SQLiteDatabase db = DbUtil
					.getReadableDatabase("user_data.db");

			cursor = db.query(tableName, null, null, null, null, null, null);
			if (cursor != null) {
				int number = cursor.getCount(); // 得到总条数

				cursor.moveToFirst(); // 游标到第一条
				for (int i = 0; i < number; i++) {
					String proid = cursor.getString(cursor
							.getColumnIndex("proId"));

					listProId.add(proid);

					cursor.moveToNext();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return listProId;
	}

	public boolean isHouseHistoryExist(String propId) {
		return isHistory(propId, "house_history_list");
	}

	public boolean isBrokerHistoryExist(String proId) {
		return isHistory(proId, "broker_history_list");		
	}
	
	/**
	 * True when at least one row has this proId. A database error propagates to the caller after
	 * finally closes the cursor.
	 */
	private boolean isHistory(String propId, String tableName) {
		// proId=NULL never matches a row
		if (propId == null)
			return false;
		Cursor cursorHistory = null;
		try {
			SQLiteDatabase db = DbUtil
					.getWritableDatabase("user_data.db");
			cursorHistory = db.query(tableName, null, "proId=?",
					new String[] { propId }, null, null, null);
			int count = cursorHistory.getCount();

			if (count > 0) {
				return true;
			} else {
				return false;
			}
		} finally {
			if (cursorHistory != null) {
				cursorHistory.close();
			}
		}
	}
	
	// 删除第一条房源浏览记录
	public void deleteSeldomUsedHouseRecord() {
		// Removes every row carrying the first proId the query returns. On an empty table get(0)
		// throws, the exception is printed and nothing changes.
		ArrayList<String> allHouseHistoryProId = getAllHouseHistoryProId();

		try {
			String proId = String.valueOf(allHouseHistoryProId.get(0));

			ArrayList<String> deleteProId = new ArrayList<String>();
			deleteProId.add(proId);
			deleteHouseHistoryList(deleteProId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void deleteSeldomUsedBrokerRecord() {
		ArrayList<String> allBrokerHistoryProId = getAllBrokerHistoryProId();

		try {
			String proId = String.valueOf(allBrokerHistoryProId.get(0));

			ArrayList<String> deleteProId = new ArrayList<String>();
			deleteProId.add(proId);
			deleteBrokerHistoryList(deleteProId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 删除前number条房源浏览记录
	 */
	public void deleteSeldomUsedHouseRecord(int number) {
		// Collects the first number proIds in query order; zero or a negative number collects
		// none, and the size check below then skips the delete.
		ArrayList<String> allHouseHistoryProId = getAllHouseHistoryProId();

		try {
			int count = 0;
			ArrayList<String> deleteProId = new ArrayList<String>();
			for (String proId : allHouseHistoryProId) {
				if (count < number) {
					deleteProId.add(proId);
					count++;
				} else {
					break;
				}

			}

			// Each listed proId is deleted separately, and each delete removes all rows with that
			// proId.
			if(deleteProId.size() != 0)
				deleteHouseHistoryList(deleteProId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 删除前number条经纪人浏览记录
	 */
	public void deleteSeldomUsedBrokerRecord(int number) {
		// Same as the house version above, run against the broker table.
		ArrayList<String> allBrokerHistoryProId = getAllBrokerHistoryProId();

		try {
			int count = 0;
			ArrayList<String> deleteProId = new ArrayList<String>();
			for (String proId : allBrokerHistoryProId) {
				if (count < number) {
					deleteProId.add(proId);
					count++;
				} else {
					break;
				}

			}

			if(deleteProId.size() != 0)
				deleteBrokerHistoryList(deleteProId);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 删除所有房源浏览记录
	 */
	public void deleteAllHouseHistoryRecord() {
		// Builds one placeholder per row, e.g. three rows give ?,?,? , and binds every proId to
		// them in a single DELETE statement.
		ArrayList<String> allRecordProId = getAllHouseHistoryProId();

		try {
			String idList = "";
			for (int i = 0; i < allRecordProId.size(); i++) {
				if(i != allRecordProId.size() - 1)
					idList = idList + "?,";
				else
					idList = idList + "?";
			}

			String sql = "DELETE FROM house_history_list WHERE proId IN (" + idList + ")";

			SQLiteDatabase db = DbUtil
					.getWritableDatabase("user_data.db");
			// The proIds are passed as bind arguments, so their text never becomes part of the SQL
			// string.
			db.execSQL(sql, allRecordProId.toArray());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/*
	 * 删除所有经纪人浏览记录
	 */
	public void deleteAllBrokerHistoryRecord() {
		// Broker twin of the house delete-all, with the table name written into the SQL.
		ArrayList<String> allRecordProId = getAllBrokerHistoryProId();

		try {
			String idList = "";
			for (int i = 0; i < allRecordProId.size(); i++) {
				if(i != allRecordProId.size() - 1)
					idList = idList + "?,";
				else
					idList = idList + "?";
			}

			String sql = "DELETE FROM broker_history_list WHERE proId IN (" + idList + ")";

			SQLiteDatabase db = DbUtil
					.getWritableDatabase("user_data.db");
			db.execSQL(sql, allRecordProId.toArray());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/* ----------在列表删除选择的历史记录（包括房源和经纪人）------------ */	
	public void deleteHouseHistoryList(ArrayList<String> arrayDelete) {
		deleteHistoryList(arrayDelete, "house_history_list");
	}
	
	public void deleteBrokerHistoryList(ArrayList<String> arrayDelete) {
		deleteHistoryList(arrayDelete, "broker_history_list");
	}

	/**
	 * Issues one DELETE per proId in list order; a null list does nothing, and a failure stops the
	 * remaining deletes after printing the error.
	 */
	private void deleteHistoryList(ArrayList<String> arrayDelete, String tableName) {
		try {
			SQLiteDatabase db = DbUtil
					.getWritableDatabase("user_data.db");

			if (arrayDelete != null) {
				for (int i = 0; i < arrayDelete.size(); i++) {
					String sProId = arrayDelete.get(i);

					db.delete(tableName, "proId=?",
							new String[] { sProId });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Removes rows matching the item's proId from the broker table only; a null item or null proId
	 * does nothing.
	 */
	public void deleteHistoryData(HistoryData historyData){
		try {
			SQLiteDatabase db = DbUtil.getWritableDatabase("user_data.db");
			
			if(historyData != null){
				if(historyData.getProId() != null){
					String sProId = historyData.getProId();
					db.delete("broker_history_list", "proId=?", new String[] { sProId });
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same per-item delete over a list, also against the broker table only; null entries and
	 * entries with a null proId are skipped.
	 */
	public void deleteCallHistoryList(List<HistoryData> arrayDelete) {
		try {
			SQLiteDatabase db = DbUtil
					.getWritableDatabase("user_data.db");

			if (arrayDelete != null) {
				for (int i = 0; i < arrayDelete.size(); i++) {
					// 得到当前需要删除historyData的proId
					HistoryData historyData = arrayDelete.get(i);
					if (historyData != null) {
						if(historyData.getProId() != null)
						{
							String sProId = arrayDelete.get(i).getProId();

							db.delete("broker_history_list", "proId=?", new String[] { sProId });
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/* 查询历史记录详情json */
	public String getHouseHistoryDetailJson(String proId) {
		return getHistoryDetailJson(proId, "house_history_list");
	}
	
	/* 查询经纪人详情json */
	public String getBrokerHistoryDetailJson(String proId) {
		return getHistoryDetailJson(proId, "broker_history_list");
	}
	
	/**
	 * Returns detail_json of the first matching row, or an empty string when proId is null or no
	 * row matches.
	 */
	private String getHistoryDetailJson(String proId, String tableName) {
		String strDetailJson = "";
		
		// proId=NULL never matches a row
		if (proId == null)
			return strDetailJson;
		
		// 转为可以写的模式
		SQLiteDatabase db = DbUtil.getWritableDatabase("user_data.db");

		// The query runs before the try, so a query error propagates with no cursor left to close.
		Cursor cursorHistory = db.query(tableName, null, "proId=?",
				new String[] { proId }, null, null, null);
		try {
			if (cursorHistory.getCount() > 0) {
				cursorHistory.moveToFirst();

				strDetailJson = cursorHistory.getString(cursorHistory
						.getColumnIndex("detail_json"));
			}

		} finally {
			if (cursorHistory != null) {
				cursorHistory.close();
			}
		}
		return strDetailJson;
	}
	
	/*------------- 存贮浏览记录 -------------*/

	public void saveHouseHistory(String proId, String detailJson) {
		detail_json = detailJson;
		pro_Id = proId;

		// Trace with MAXSTORE 50 and unique proIds: at 52 rows the first two go, then either the
		// old copy of this proId or one more front row, so after the insert the table holds 50.
		// Below 50 only an old copy of this proId is removed.
		int count = getHouseHistoryCount();
		if(count >= MAXSTORE) {
			int needTodeleteCount = count - MAXSTORE;
			deleteSeldomUsedHouseRecord(needTodeleteCount);
			
			//判断该记录是否已经存在，如果存在则删除
			if(isHouseHistoryExist(proId)){
				ArrayList<String> deleteList = new ArrayList<String>();
				deleteList.add(proId);
				deleteHouseHistoryList(deleteList);
			}else{//不存在则删除最少浏览记录
				deleteSeldomUsedHouseRecord();
			}
			
			// Insert happens after the deletes, so the existence check inside insertHistory no
			// longer finds this proId.
			insertHouseHistory(proId, detailJson);
		} else {
			//判断该记录是否已经存在，如果存在则删除
			if(isHouseHistoryExist(proId)){
				ArrayList<String> deleteList = new ArrayList<String>();
				deleteList.add(proId);
				deleteHouseHistoryList(deleteList);
			}
			insertHouseHistory(proId, detailJson);
		}
		
		// Set after every house save so the browse screen reloads; the broker save does not set
		// it.
		RentafenApp.getInstance().setMyBrowseNeedRefresh(true);
	}
	
	public void saveBrokerHistory(String proId, String detailJson) {
		detail_json = detailJson;
		pro_Id = proId;
		
		// Same trimming and re-adding as the house save, without the refresh flag.
		int count = getBrokerHistoryCount();
		if(count >= MAXSTORE) {
			int needTodeleteCount = count - MAXSTORE;
			deleteSeldomUsedBrokerRecord(needTodeleteCount);
			//判断该记录是否已经存在，如果存在则删除
			if(isBrokerHistoryExist(proId)){
				ArrayList<String> deleteList = new ArrayList<String>();
				deleteList.add(proId);
				deleteBrokerHistoryList(deleteList);
			}else{//不存在则删除最少浏览记录
				deleteSeldomUsedBrokerRecord();
			}
			
			insertBrokerHistory(proId, detailJson);
		} else {
			//判断该记录是否已经存在，如果存在则删除
			if(isBrokerHistoryExist(proId)){
				ArrayList<String> deleteList = new ArrayList<String>();
				deleteList.add(proId);
				deleteBrokerHistoryList(deleteList);
			}
			insertBrokerHistory(proId, detailJson);
		}
	}
	
	//存贮经纪人信息	
	public void perpareForBrokerInfoStore(String proId, String infoJson) {
		// Packs proId and JSON as items 0 and 1 of one list, the order doInBackground reads them
		// in.
		ArrayList<String> item = new ArrayList<String>();
		item.add(proId);
		item.add(infoJson);
		
		// A new task per call; saveBrokerHistory then runs on the AsyncTask background thread
		// rather than the caller's.
		saveBrokerDataTask = new SaveBrokerDataTask();		
		saveBrokerDataTask.execute(item);
		
	}
	
	private class SaveBrokerDataTask extends AsyncTask<ArrayList<String>, Void, Void> {

		@Override
		protected Void doInBackground(ArrayList<String>... params) {

			ArrayList<String> rs = params[0];
			String proId = String.valueOf(rs.get(0));
			String detailJson = String.valueOf(rs.get(1));
			
			saveBrokerHistory(proId, detailJson);

			return null;
		}
		
	}
	
}
