package com.calrivo.servicenow.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values in the app's private preferences file. An absent key reads as "", never null, and
 * storing null removes the key.
 */
public class PrefManager {

    private static final String PREF_FILE_NAME = "catalogue_prefs";

    public static String getSharedPref(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setSharedPref(Context context, String key, String value) {
        // commit, not apply: callers on worker threads read the value back straight away.
        getPreferences(context).edit().putString(key, value).commit();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
    }
}
