/*
 * Callback pair: success passes an incidentId string; failure passes nothing at all.
 */
package com.calrivo.servicenow.api.listeners.post;

public interface PostIncidentApiListener {

    void onDoneApiCall(String incidentId);

    void onFailApiCall();
}
