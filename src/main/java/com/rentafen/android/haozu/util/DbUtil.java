/*
 * Keeps one SQLiteOpenHelper per database file name, made on the application context, and returns
 * its database handle. The helper creates the three history and favourites tables the first time a
 * file is opened.
 */
package com.rentafen.android.haozu.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rentafen.android.haozu.RentafenApp;

import java.util.HashMap;

/**
 * Opens the app's databases. user_data.db holds the browse history, the call history and the
 * favourites. Callers share one open handle per database.
 */
public class DbUtil {

	private static final int VERSION = 1;
	/**
	 * Keyed by database file name; read and written only inside the synchronized getHelper.
	 */
	private static final HashMap<String, Helper> helpers = new HashMap<String, Helper>();

	public static SQLiteDatabase getWritableDatabase(String dbName) {
		return getHelper(dbName).getWritableDatabase();
	}

	public static SQLiteDatabase getReadableDatabase(String dbName) {
		// Returns the writable handle too, so readers and writers share one open database.
		return getHelper(dbName).getWritableDatabase();
	}

	private static synchronized Helper getHelper(String dbName) {
		Context app = RentafenApp.getInstance();
		Helper helper = helpers.get(dbName);
		// A helper made for an earlier application instance is replaced, so each new app context
		// gets its own helper.
		if (helper == null || helper.context != app) {
			helper = new Helper(app, dbName);
			helpers.put(dbName, helper);
		}
		return helper;
	}

	private static class Helper extends SQLiteOpenHelper {
		final Context context;

		Helper(Context context, String name) {
			super(context, name, null, VERSION);
			this.context = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// IF NOT EXISTS lets these statements run on a file that already has the tables.
			db.execSQL("CREATE TABLE IF NOT EXISTS house_history_list (id INTEGER PRIMARY KEY AUTOINCREMENT, proId TEXT, detail_json TEXT, time TEXT)");
			db.execSQL("CREATE TABLE IF NOT EXISTS broker_history_list (id INTEGER PRIMARY KEY AUTOINCREMENT, proId TEXT, detail_json TEXT, time TEXT)");
			// favorite_list has no key column, so the same propId can be stored twice unless
			// callers check first.
			db.execSQL("CREATE TABLE IF NOT EXISTS favorite_list (propId TEXT, json TEXT, time TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
