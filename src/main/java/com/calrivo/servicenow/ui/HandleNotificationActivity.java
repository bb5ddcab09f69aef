/*
 * Pops up an alert for each local broadcast with the action "broadcast_notification" while a
 * subclass screen is in the foreground. The receiver is registered in onResume and removed in
 * onPause. Each broadcast clears the status bar notifications and plays a sound. It then builds
 * the alert from the intent's extras, with a button that starts another screen.
 */
package com.calrivo.servicenow.ui;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;

import com.calrivo.servicenow.utils.Util;
import com.calrivo.servicenow.R;

/**
 * Base of the screens that show a dialog for each notification broadcast locally while they are
 * in the foreground. An approval notification offers the way to the approvals, any other one the
 * way to the notifications.
 */
public abstract class HandleNotificationActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only from onResume to onPause, so only the screen in front shows the dialog.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("broadcast_notification"));
    }

    @Override
    protected void onPause() {
        // This removes the same receiver object that onResume registered, which is why the
        // receiver is kept in a field.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
            Util.playNotificationSound(HandleNotificationActivity.this);

            AlertDialog.Builder builder = new AlertDialog.Builder(HandleNotificationActivity.this);
            // A missing title or message extra comes back as null, which gives an alert without
            // that text.
            builder.setMessage(intent.getStringExtra("notification_message"))
                    .setTitle(intent.getStringExtra("notification_title"))
                    .setCancelable(false);
            // If the boolean extra is missing it counts as false, so a broadcast without it offers
            // the notification screen.
            if (intent.getBooleanExtra("notification_is_approvals", false)) {
                builder.setPositiveButton(R.string.go_to_approvals_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This starts PendingApprovalsActivity on top of the current screen; the
                        // current screen is not finished.
                        startActivity(new Intent(HandleNotificationActivity.this, PendingApprovalsActivity.class));
                    }
                });
            } else {
                builder.setPositiveButton(R.string.go_to_notification_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(HandleNotificationActivity.this, NotificationScreen.class));
                    }
                });
            }
            // The negative button only closes the dialog and starts nothing.
            builder.setNegativeButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }
    };
}
