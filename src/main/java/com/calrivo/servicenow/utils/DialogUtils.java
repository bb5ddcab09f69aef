package com.calrivo.servicenow.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.calrivo.servicenow.R;

/**
 * Dialogs shared by several screens.
 */
public class DialogUtils {

    /**
     * Shows a "no connection" alert that cannot be cancelled; its OK button finishes the activity.
     */
    public static void showNoConnectionDialogWithCloseActivity(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.no_connection_title_string)
                .setMessage(R.string.no_connection_message_string)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        activity.finish();
                    }
                });
        builder.create().show();
    }
}
