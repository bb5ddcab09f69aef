/*
 * Lists the notifications held in the local store, or shows an empty-state text when there are
 * none. The list is reread on every resume. While the screen is in the foreground, a local
 * broadcast receiver reacts to new notifications: it clears the app's status-bar notifications,
 * plays a sound and shows a dialog with the broadcast's title and message. Approval notifications
 * offer a button that opens PendingApprovalsActivity; other ones refresh the list when dismissed.
 * Registering the receiver in onResume and removing it in onPause keeps these dialogs to the time
 * the screen is visible.
 */
package com.calrivo.servicenow.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.calrivo.servicenow.R;
import com.calrivo.servicenow.adapters.NotificationAdapter;
import com.calrivo.servicenow.db.managers.NotificationsManager;
import com.calrivo.servicenow.db.models.Notifications;
import com.calrivo.servicenow.utils.Util;

import java.util.List;

public class NotificationScreen extends AppCompatActivity {

    private NotificationAdapter mAdapter;

    @BindView(R.id.notification_recycle_view)
    RecyclerView mNotificationRecyclerView;
    @BindView(R.id.notification_screen_empty_text_view)
    TextView mEmptyTextView;
    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView; the platform rejects window features requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.notification_screen);
        ButterKnife.bind(this);
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.notification_screen_action_bar_title_string);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        // The RecyclerView's own size does not depend on its contents, so adapter changes skip a
        // full re-measure.
        mNotificationRecyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mNotificationRecyclerView.setLayoutManager(layoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        mNotificationRecyclerView.addItemDecoration(itemDecoration);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver only hears this action string; reloading right after registering picks up
        // notifications stored while the screen was paused.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("broadcast_notification"));
        updateNotificationList();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registration in onResume, so no broadcast reaches a
        // paused screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Reads every stored notification and either shows the empty text or the list. The adapter is
     * made on the first non-empty load and afterwards only given new lists. If the store later
     * empties, the adapter keeps its old list but the view is hidden.
     */
    public void updateNotificationList() {
        List<Notifications> notificationsList = NotificationsManager.getAllNotifications();
        if (notificationsList.isEmpty()) {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mNotificationRecyclerView.setVisibility(View.GONE);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
            mNotificationRecyclerView.setVisibility(View.VISIBLE);

            if (mAdapter == null) {
                mAdapter = new NotificationAdapter(this);
                // The list is set before the adapter is attached so the first layout already has
                // rows.
                mAdapter.setNotificationList(notificationsList);
                mNotificationRecyclerView.setAdapter(mAdapter);
            } else {
                mAdapter.setNotificationList(notificationsList);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Runs on the main thread for each broadcast that arrives between onResume and onPause.
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Clear all notifications
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            Util.playNotificationSound(NotificationScreen.this);

            // A broadcast without this extra counts as not an approval and gets the plain dialog.
            boolean isApproval = intent.getBooleanExtra("notification_is_approvals", false);
            if (!isApproval) {
                AlertDialog.Builder builder = new AlertDialog.Builder(NotificationScreen.this);
                builder.setMessage(intent.getStringExtra("notification_message"))
                        .setTitle(intent.getStringExtra("notification_title"))
                        .setCancelable(false)
                        .setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Only this path reloads the list; the approval dialog leaves it
                                // as it was until the next resume.
                                updateNotificationList();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(NotificationScreen.this);
                builder.setMessage(intent.getStringExtra("notification_message"))
                        .setTitle(intent.getStringExtra("notification_title"))
                        .setCancelable(false)
                        .setPositiveButton(R.string.go_to_approvals_string, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                // The new activity starts on top, leaving this screen in the back
                                // stack; its list is reloaded through onResume when the user
                                // returns.
                                startActivity(new Intent(NotificationScreen.this, PendingApprovalsActivity.class));
                            }
                        })
                        .setNegativeButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = builder.create();
                alert.show();
            }
        }
    };

}
