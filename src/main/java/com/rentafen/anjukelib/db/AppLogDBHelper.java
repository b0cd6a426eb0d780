/*
 * Opens the SQLite file that queues logs for upload: one applog_table with an autoincrement id, a
 * status and the JSON text, shared through a single process-wide instance.
 */
package com.rentafen.anjukelib.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AppLogDBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "applog.db";
    private static final int DB_VERSION = 1;
    private static AppLogDBHelper sInstance;

    private AppLogDBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so concurrent first calls build one instance; the application context is kept
     * so the static field holds no activity.
     */
    public static synchronized AppLogDBHelper getInsance(Context context) {
        if (sInstance == null) {
            sInstance = new AppLogDBHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE applog_table (applog_table_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " status INTEGER, data TEXT)");
    }

    /**
     * Empty because only version 1 exists; raising DB_VERSION without code here leaves the
     * existing table as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
