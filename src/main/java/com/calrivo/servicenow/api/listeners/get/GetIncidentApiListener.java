/*
 * Callback pair: a list of Incident on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.Incident;

import java.util.List;

public interface GetIncidentApiListener {

    void onDoneApiCall(List<Incident> incidentList);

    void onFailApiCall();
}
