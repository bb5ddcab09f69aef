/*
 * Callback pair: a list of HRCaseRequest on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.HRCaseRequest;

import java.util.List;

public interface GetMyHRCaseApiListener {

    void onDoneApiCall(List<HRCaseRequest> hrCaseRequestList);

    void onFailApiCall();
}
