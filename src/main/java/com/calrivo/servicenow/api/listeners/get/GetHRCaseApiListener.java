/*
 * Callback pair: a list of HRCase on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.HRCase;

import java.util.List;

public interface GetHRCaseApiListener {

    void onDoneApiCall(List<HRCase> hrCaseArrayList);

    void onFailApiCall();
}
