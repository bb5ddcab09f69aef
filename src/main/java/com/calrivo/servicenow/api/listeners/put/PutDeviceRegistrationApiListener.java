/*
 * Completion callbacks for device registration; neither outcome carries any data.
 */
package com.calrivo.servicenow.api.listeners.put;

public interface PutDeviceRegistrationApiListener {

    void onDoneApiCall();

    void onFailApiCall();
}
