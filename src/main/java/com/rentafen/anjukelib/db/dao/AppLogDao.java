/*
 * Reads and writes rows of "applog_table", each holding a status and a data string, keyed by
 * applog_table_id. The constructor takes write and read handles from the AppLogDBHelper singleton
 * and keeps them in static fields, so every new AppLogDao replaces the handles that all instances
 * share. Callers insert a log, change its status by id, and fetch logs by status, either all of
 * them or at most 100.
 */
package com.rentafen.anjukelib.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.rentafen.anjukelib.db.AppLogDBHelper;
import com.rentafen.anjukelib.entity.AppLog;

import java.util.ArrayList;

public class AppLogDao {

    /**
     * Static, so one constructor call sets these for every instance.
     */
    private static SQLiteDatabase mDbWrite;
    private static SQLiteDatabase mDbRead;
    private static Context mcontext;

    public AppLogDao(Context context) {
        mcontext = context;
        AppLogDBHelper mappLogDBHelper = AppLogDBHelper.getInsance(mcontext);
        mDbWrite = mappLogDBHelper.getWritableDatabase();
        mDbRead = mappLogDBHelper.getReadableDatabase();
    }

    public long insert(AppLog appLog) {
        ContentValues cValues = new ContentValues();
        cValues.put("status", appLog.getStatus());
        cValues.put("data", appLog.getData());
        // Returns the new row id, or -1 if SQLite reports an error.
        return mDbWrite.insert("applog_table", null, cValues);
    }

    /**
     * 根据表id修改 job状态
     *
     * @param applog_table_id
     */
    public boolean updateJobStatus(int applog_table_id, int status) {

        ContentValues cvalues = new ContentValues();
        cvalues.put("status", status);

        // Matches rows by their table id; an id with no row gives 0 affected rows and so false.
        int affectLine = mDbWrite.update("applog_table", cvalues,
                "applog_table_id=" + applog_table_id, null);
        if (affectLine > 0) {// 只要更新了一条数据就返回true
            return true;
        }
        return false;
    }

    /**
     * 根据状态获取所有日志
     *
     * @param status
     */
    public ArrayList<AppLog> getAppLogByStatus(int status) {
        // The status is compared as a plain integer in the where clause, with no selection args.
        Cursor cursor = mDbRead.query("applog_table", null, "status="
                + status, null, null, null, null);
        if (cursor != null) {
            // For an empty result getCount() is 0, so the loop is skipped and an empty list is
            // returned.
            cursor.moveToFirst();
            ArrayList<AppLog> appLogList = new ArrayList<AppLog>();
            for (int i = 0; i < cursor.getCount(); i++) {
                // A row that fails to read is logged and skipped, and the cursor still advances.
                try {
                    AppLog appLog = new AppLog();
                    appLog.setApplog_table_id(cursor.getInt(cursor.getColumnIndex("applog_table_id")));
                    // Taken from the argument rather than the column, since the query already
                    // filtered on it.
                    appLog.setStatus(status);
                    appLog.setData(cursor.getString(cursor.getColumnIndex("data")));
                    appLogList.add(appLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
            return appLogList;
        } else {
            return null;
        }
    }

    /**
     * 根据状态获取日志，最多100条
     *
     * @param status
     * @param pageSize 未使用
     */
    public ArrayList<AppLog> getAppLogByStatus(int status, int pageSize) {
        String limit = "100";
        // No ordering is given, so which 100 rows come back is left to SQLite.
        Cursor cursor = mDbRead.query("applog_table", null, "status="
                + status, null, null, null, null, limit);

        if (cursor != null) {
            cursor.moveToFirst();
            ArrayList<AppLog> appLogList = new ArrayList<AppLog>();
            // Same per-row mapping as the unlimited version, so a row that fails is skipped and
            // the cursor still advances.
            for (int i = 0; i < cursor.getCount(); i++) {
                try {
                    AppLog appLog = new AppLog();
                    appLog.setApplog_table_id(cursor.getInt(cursor.getColumnIndex("applog_table_id")));
                    appLog.setStatus(status);
                    appLog.setData(cursor.getString(cursor.getColumnIndex("data")));
                    appLogList.add(appLog);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
            cursor.close();
            return appLogList;
        } else {
            return null;
        }
    }
}
