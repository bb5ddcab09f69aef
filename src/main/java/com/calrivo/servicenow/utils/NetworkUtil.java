/*
 * Reports whether the device has a connected active network, using ConnectivityManager's active
 * network info.
 */
package com.calrivo.servicenow.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state checks.
 */
public class NetworkUtil {

    /**
     * @return true when an active network is connected.
     */
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service counts as offline instead of failing on the null manager.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Null info (no active network) reads as offline, and so does a network that is still
        // connecting.
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
