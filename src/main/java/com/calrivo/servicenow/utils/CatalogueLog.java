package com.calrivo.servicenow.utils;

import android.util.Log;

/**
 * One log tag for the whole app. A null message is logged as "null" instead of throwing, as
 * android.util.Log would.
 */
public class CatalogueLog {

    private static final String TAG = "V-Portal";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, String.valueOf(message), throwable);
    }
}
