/*
 * Callback pair: the HRCaseVariableChoice list on success, or onFailApiCall, which passes no
 * reason for the failure.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.HRCaseVariableChoice;

import java.util.List;

public interface GetHRCaseVariableChoiceApiListener {

    void onDoneApiCall(List<HRCaseVariableChoice> hrCaseVariableChoiceList);

    void onFailApiCall();
}
