/*
 * Shows the feature grid after login and handles the toolbar actions. A grid tap opens the
 * activity class of the tapped adapter item. The notifications action is visible only when
 * Util.isNotificationsItemEnabled() allows it. Log out runs LogoutTask in three steps:
 * onPreExecute shows a progress dialog that cannot be cancelled, and doInBackground calls the
 * logout API with the stored sysId, then clears the session keys and both chat tables. Finally
 * onPostExecute disconnects the application's socket if there is one and opens LoginScreen in a
 * fresh task.
 */
package com.calrivo.servicenow.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.github.nkzawa.socketio.client.Socket;
import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.MenuProvider;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.adapters.HomeScreenAdapter;
import com.calrivo.servicenow.api.listeners.put.PutLogoutApiListener;
import com.calrivo.servicenow.api.managers.LoginApiManager;
import com.calrivo.servicenow.db.managers.ChatBotHistoryManager;
import com.calrivo.servicenow.db.managers.ChatBotUserManager;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

/**
 * A grid of the app's features. Notifications, which the grid leaves out, and log out are toolbar
 * actions.
 */
public class HomeScreen extends AppCompatActivity {

    /**
     * The session values LoginScreen stores; log out removes them.
     */
    private static final String[] SESSION_PREF_KEYS = {
            "access_token", "refresh_token", "sysId", "firstName", "user_email_id", "user_id"};

    /**
     * Kept as a field so that the click listener maps a grid position through the same adapter
     * that drew the grid.
     */
    private HomeScreenAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home_screen);

        Toolbar toolbar = findViewById(R.id.home_screen_tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.app_name);
        }

        mAdapter = new HomeScreenAdapter(this, MenuProvider.MENU_ITEMS);
        GridView gridView = findViewById(R.id.home_screen_grid_view);
        gridView.setAdapter(mAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter drops the notifications item, so its positions differ from
                // MENU_ITEMS.
                startActivity(new Intent(HomeScreen.this, mAdapter.getItem(position).getActivity()));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.home_screen_menu, menu);
        // The item is hidden rather than removed, so when the flag is off it cannot be tapped and
        // the notifications branch in onOptionsItemSelected is not reached.
        menu.findItem(R.id.home_screen_notifications_action).setVisible(Util.isNotificationsItemEnabled());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.home_screen_notifications_action) {
            startActivity(new Intent(this, NotificationScreen.class));
            return true;
        } else if (id == R.id.home_screen_logout_action) {
            // The progress dialog shown by onPreExecute cannot be cancelled, which blocks further
            // menu taps until onPostExecute dismisses it.
            new LogoutTask().execute();
            return true;
        }
        // Ids not handled here fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Tells the server, then clears the session and the chat rows whatever the server said, so
     * logging out also works offline, and shows the login screen.
     */
    class LogoutTask extends AsyncTask<String, Void, Void> {

        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            progressDialog = new ProgressDialog(HomeScreen.this);
            progressDialog.setMessage(getString(R.string.home_screen_logging_out_string));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(String... params) {
            CatalogueApplication context = (CatalogueApplication) getApplication();
            // The sysId is read here, before the loop below writes null to it; clearing the keys
            // first would send the cleared value to the server.
            LoginApiManager.logout(context, PrefManager.getSharedPref(context, "sysId"), new PutLogoutApiListener() {
                @Override
                public void onDoneApiCall() {
                    CatalogueLog.d("HomeScreen: logout: onDoneApiCall");
                }

                @Override
                public void onFailApiCall() {
                    CatalogueLog.e("HomeScreen: logout: onFailApiCall");
                }
            });
            // This clears the session keys, including the tokens and sysId that
            // LoginScreen.onCreate checks before it skips the login form.
            for (String key : SESSION_PREF_KEYS) {
                PrefManager.setSharedPref(context, key, null);
            }
            // Both chat tables are emptied so that whoever logs in next does not see this user's
            // chat rows; LoginScreen.storeUser saves a user row again on the next login when chat
            // is enabled.
            ChatBotHistoryManager.deleteAllRows();
            ChatBotUserManager.deleteAllRows();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressDialog.dismiss();
            // This runs on the main thread after the background work has finished; the socket may
            // be null, hence the check.
            Socket socket = ((CatalogueApplication) getApplication()).getSocket();
            if (socket != null) {
                socket.disconnect();
            }
            Intent intent = new Intent(HomeScreen.this, LoginScreen.class);
            // NEW_TASK together with CLEAR_TASK removes HomeScreen and every screen below it, so
            // Back from the login form leaves the app instead of returning to a logged-out screen.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }
}
