/*
 * Reads the FCM data payload, where "title" names the notification and "body" holds a JSON string
 * with optional fields, and copies the title, short description, request status and creator into a
 * Notifications record. That one record goes to three places in order: sendNotification posts it
 * on the "sn_channel" channel, NotificationsManager stores it, and sendLocalMessage broadcasts its
 * title and description inside the app. Whether the body JSON's own title equals "My Approvals"
 * decides the approvals flag carried by that broadcast.
 */
package com.calrivo.servicenow.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.managers.NotificationsManager;
import com.calrivo.servicenow.db.models.Notifications;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns FCM data messages into one system notification, a stored notification and a local
 * "broadcast_notification". Messages are ignored while no user sysId is stored.
 */
public class NotificationMessagingService extends FirebaseMessagingService {

    /**
     * The builder and the channel created on Android O and later both use this id, so the two must
     * match for the notification to appear on that channel.
     */
    private static final String CHANNEL_ID = "sn_channel";

    private static final String FCM_KEY_BODY = "body";
    private static final String FCM_KEY_TITLE = "title";
    private static final String FCM_KEY_REQUEST_STATE = "state";
    private static final String FCM_KEY_PTO_REQUEST_STATUS = "u_request_status";
    /**
     * Same key text as FCM_KEY_TITLE, but it is read from the parsed body JSON rather than the
     * data map, so the two titles can differ.
     */
    private static final String FCM_KEY_MESSAGE_BODY_TITLE = "title";
    private static final String FCM_KEY_SHORT_DESCRIPTION = "short_description";
    private static final String FCM_KEY_CREATED_BY = "created_by";
    private static final String FCM_KEY_INCIDENT_PRIORITY = "priority";

    private static final String MESSAGE_BODY_REQUEST_TITLE = "Order Services";
    private static final String MESSAGE_BODY_INCIDENT_TITLE = "Incidents";
    private static final String MESSAGE_BODY_HR_CASE_TITLE = "HR Cases";
    /**
     * Compared with the body JSON title to set notification_is_approvals in the local broadcast.
     */
    private static final String MESSAGE_BODY_APPROVALS_TITLE = "My Approvals";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        String sysId = PrefManager.getSharedPref(CatalogueApplication.getContext(), "sysId");

        // Without a stored user sysId the message is dropped: nothing is shown, saved or
        // broadcast.
        if (sysId == null || sysId.isEmpty()) {
            return;
        }

        String title = null;
        String shortDescription = null;
        String created_by = null;
        String incidentPriority = null;
        String requestState = null;
        String requestStatus = null;
        String messageBodyTitle = null;

        // getData returns the data payload as a string map, and get yields null for any key that
        // is absent.
        Map<String, String> dataMap = remoteMessage.getData();

        title = dataMap.get(FCM_KEY_TITLE);

        CatalogueLog.e("onMessageReceived: dataMap: " + dataMap + ", title: " + title);

        String message = dataMap.get(FCM_KEY_BODY);

        try {
            // If the body is missing or does not parse, every parsed field stays null and a
            // notification is still shown with just the title.
            JSONObject messageJson = new JSONObject(message);

            // isNull is true both for a missing key and for a JSON null, so each field is read
            // only when present and otherwise stays null.
            if (!messageJson.isNull(FCM_KEY_INCIDENT_PRIORITY)) {
                incidentPriority = messageJson.getString(FCM_KEY_INCIDENT_PRIORITY);
            }
            if (!messageJson.isNull(FCM_KEY_SHORT_DESCRIPTION)) {
                shortDescription = messageJson.getString(FCM_KEY_SHORT_DESCRIPTION);
            }
            if (!messageJson.isNull(FCM_KEY_REQUEST_STATE)) {
                requestState = messageJson.getString(FCM_KEY_REQUEST_STATE);
            }
            if (!messageJson.isNull(FCM_KEY_CREATED_BY)) {
                created_by = messageJson.getString(FCM_KEY_CREATED_BY);
            }
            if (!messageJson.isNull(FCM_KEY_MESSAGE_BODY_TITLE)) {
                messageBodyTitle = messageJson.getString(FCM_KEY_MESSAGE_BODY_TITLE);
            }
            if (!messageJson.isNull(FCM_KEY_PTO_REQUEST_STATUS)) {
                requestStatus = messageJson.getString(FCM_KEY_PTO_REQUEST_STATUS);
            }
        } catch (JSONException | NullPointerException e) {
            e.printStackTrace();
        }

        Notifications notifications = new Notifications();
        notifications.setTitle(title);
        notifications.setShortDescription(shortDescription);
        // The priority field holds the parsed u_request_status value, which sendNotification
        // prints after "Status: ".
        notifications.setPriority(requestStatus);
        notifications.setCreated_by(created_by);

        sendNotification(notifications, messageBodyTitle, null);
        NotificationsManager.save(notifications);
        // equals is called on the constant, so a null body title gives false rather than an
        // exception.
        sendLocalMessage(this, notifications, MESSAGE_BODY_APPROVALS_TITLE.equals(messageBodyTitle));
    }

    private void sendLocalMessage(Context context, Notifications notifications, boolean isApproval) {

        // Receivers listen for the "broadcast_notification" action and read these three extras,
        // and the broadcast stays inside this process.
        Intent intent = new Intent("broadcast_notification");
        intent.putExtra("notification_title", notifications.getTitle());
        intent.putExtra("notification_message", notifications.getShortDescription());
        intent.putExtra("notification_is_approvals", isApproval);

        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param notifications Received notification data.
     */
    private void sendNotification(Notifications notifications, String messageBodyTitle, String requestSysId) {

        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Status and description go on two lines: a status "Approved" with description "Laptop"
        // gives "Status: Approved\nLaptop", and any null part is printed as "null".
        String message = "Status: " + notifications.getPriority() + "\n" + notifications.getShortDescription();
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(notifications.getTitle())
                .setContentText(message)
                .setAutoCancel(true)
                .setChannelId(CHANNEL_ID)
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(message))
                .setSound(notificationSound);


        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Notification channels exist only from Android O on; creating one with an id that already
        // exists is allowed, so this can run for every message.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.app_name);

            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // With the fixed id 1, each new notification replaces the one from this service that is
        // still shown.
        notificationManager.notify(1 /* ID of notification */, notificationBuilder.build());
    }
}
