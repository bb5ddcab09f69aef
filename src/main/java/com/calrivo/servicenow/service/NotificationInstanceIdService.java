/*
 * Keeps the device's FCM token in shared preferences and, when the notifications feature is
 * enabled, reports it to the server for the user whose sysId is stored. Registration depends on
 * that stored sysId, and without it the attempt stops after logging an error.
 */
package com.calrivo.servicenow.service;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.api.listeners.put.PutDeviceRegistrationApiListener;
import com.calrivo.servicenow.api.managers.UserApiManager;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationInstanceIdService extends FirebaseInstanceIdService {

    /**
     * Called when the InstanceID token is updated, including when it is first generated.
     */
    @Override
    public void onTokenRefresh() {
        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        CatalogueLog.d("Refreshed token: " + refreshedToken);
        // The token is saved on every refresh, before the feature check, so it is kept even when
        // no registration follows.
        PrefManager.setSharedPref(CatalogueApplication.getContext(), "notification_token", refreshedToken);

        if (Util.isNotificationsItemEnabled()) {
            // Register the device with the server.
            sendRegistrationToServer(refreshedToken);
        }
    }

    /**
     * Registers this device with the server for the signed-in user.
     *
     * @param token The new token.
     */
    private void sendRegistrationToServer(String token) {
        String sysId = PrefManager.getSharedPref(CatalogueApplication.getContext(), "sysId");

        // No registration is attempted without a stored user sysId, and the refreshed token then
        // lives only in preferences.
        if (sysId == null || sysId.isEmpty()) {
            CatalogueLog.e("NotificationInstanceIdService: sendRegistrationToServer: userSysId is null.");
            return;
        }

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("u_user_device_token", token);
        } catch (JSONException e) {
            CatalogueLog.e("NotificationInstanceIdService: JSONException: " + e);
        }

        // Both callbacks only log, so nothing in this class retries a failed registration; another
        // attempt happens only when onTokenRefresh runs again.
        UserApiManager.putDeviceRegistration(CatalogueApplication.getContext(), sysId,
                new PutDeviceRegistrationApiListener() {
                    @Override
                    public void onDoneApiCall() {
                        CatalogueLog.e("NotificationInstanceIdService: putDeviceRegistration: onDoneApiCall");
                    }

                    @Override
                    public void onFailApiCall() {
                        CatalogueLog.e("NotificationInstanceIdService: putDeviceRegistration: onFailApiCall");
                    }
                });
    }
}
