/*
 * Process-wide holder of one SharedPreferences file for long values. getInstance creates it lazily
 * from the application context, so the Context passed by the first caller is not kept.
 */
package com.rentafen.android.library.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesHelper {

    private static final String FILE_NAME = "lib_shared_preferences";
    private static SharedPreferencesHelper sInstance;
    private final SharedPreferences mPreferences;

    private SharedPreferencesHelper(Context context) {
        // Uses the application context, so holding this singleton does not keep an Activity alive.
        mPreferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SharedPreferencesHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SharedPreferencesHelper(context);
        }
        return sInstance;
    }

    public long getLong(String key, long defValue) {
        return mPreferences.getLong(key, defValue);
    }

    public void putLong(String key, long value) {
        // commit writes synchronously and returns only after the write attempt has finished.
        mPreferences.edit().putLong(key, value).commit();
    }
}
