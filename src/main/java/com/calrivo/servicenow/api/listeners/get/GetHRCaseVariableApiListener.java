/*
 * Callback pair: one HRCaseVariableResponse on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.HRCaseVariableResponse;

public interface GetHRCaseVariableApiListener {

    void onDoneApiCall(HRCaseVariableResponse hrCaseVariableResponse);


    void onFailApiCall();
}
