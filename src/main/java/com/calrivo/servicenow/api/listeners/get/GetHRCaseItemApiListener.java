/*
 * Callback pair: a list of HRCaseItem on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.HRCaseItem;

import java.util.List;

public interface GetHRCaseItemApiListener {

    void onDoneApiCall(List<HRCaseItem> hrCaseItemArrayList);

    void onFailApiCall();
}
