package com.calrivo.servicenow;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.calrivo.servicenow.db.DBManager;
import com.calrivo.servicenow.receiver.NetworkChangeReceiver;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.Constants;
import com.calrivo.servicenow.utils.NetworkUtil;
import com.calrivo.servicenow.utils.PrefManager;

import java.net.URISyntaxException;

/**
 * Holds the database, the analytics tracker and the chat socket, and runs the background sync:
 * once at launch, on the local broadcast "application_broadcast" with action "action_sync", and
 * (through NetworkChangeReceiver) when the network comes back.
 */
public class CatalogueApplication extends Application {

    private static Context sContext;
    private static SQLiteDatabase sDatabase;

    private Tracker mTracker;
    /**
     * Set by SyncService's worker thread, read by ChatActivity on the main thread.
     */
    private volatile Socket mSocket;

    private final BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("action_sync".equals(intent.getStringExtra("action"))) {
                startSync();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // MenuProvider fills MENU_ITEMS when first loaded, so DBManager.onCreate sees every item.
        sDatabase = new DBManager(this).getWritableDatabase();

        LocalBroadcastManager.getInstance(this).registerReceiver(mSyncReceiver, new IntentFilter("application_broadcast"));
        // A manifest receiver gets no CONNECTIVITY_ACTION from API 24 on, so it is registered here.
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        startSync();
    }

    /**
     * @return the open database, or null before the application is created.
     */
    public static SQLiteDatabase getDatabase() {
        return sDatabase;
    }

    public static Context getContext() {
        return sContext;
    }

    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
        }
        return mTracker;
    }

    public boolean isNetConnected() {
        return NetworkUtil.getConnectivityStatus(this);
    }

    /**
     * @return the chat socket, or null until initializeSocket has run with a chat server address.
     */
    public Socket getSocket() {
        return mSocket;
    }

    /**
     * Creates the chat socket for the address SyncService looked up, or else the one stored from
     * an earlier lookup. It does not connect; ChatActivity does.
     */
    public void initializeSocket() {
        String url = Constants.CHAT_SERVER_URL;
        if (url == null || url.isEmpty()) {
            url = PrefManager.getSharedPref(this, "chat_server_url");
        }
        if (url.isEmpty()) {
            CatalogueLog.e("CatalogueApplication: initializeSocket: no chat server address");
            return;
        }
        try {
            mSocket = IO.socket(url);
        } catch (URISyntaxException e) {
            CatalogueLog.e("CatalogueApplication: initializeSocket: ", e);
        }
    }

    private void startSync() {
        startService(new Intent(this, SyncService.class));
    }
}
