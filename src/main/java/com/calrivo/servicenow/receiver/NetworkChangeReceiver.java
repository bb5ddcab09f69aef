package com.calrivo.servicenow.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.NetworkUtil;

/**
 * Broadcasts changes in network status to the rest of the app, so communication can
 * start when the network comes back up after being down.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * Static, so it survives across broadcasts; a sync broadcast goes out only when the delayed
     * check finds a connection and this flag is set.
     */
    private static boolean firstConnect = true;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        CatalogueLog.d("NetworkChangeReceiver : Received notification about network status: ");

        // Connectivity is read 10 seconds (10000 ms) after the event, not at it, on the thread
        // that received the broadcast.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (NetworkUtil.getConnectivityStatus(context) && firstConnect) {
                    firstConnect = false;
                    Intent localIntent = new Intent("application_broadcast");
                    localIntent.putExtra("action", "action_sync");
                    LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);
                } else if (!NetworkUtil.getConnectivityStatus(context)) {
                    // Losing the connection re-arms the flag, so the next connected check
                    // broadcasts again.
                    firstConnect = true;
                }
            }
        }, 10000);
    }
}
