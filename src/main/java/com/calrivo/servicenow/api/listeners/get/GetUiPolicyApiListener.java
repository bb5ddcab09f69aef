/*
 * Callback pair: a list of UiPolicyItem on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.UiPolicyItem;

import java.util.List;

public interface GetUiPolicyApiListener {

    void onDoneApiCall(List<UiPolicyItem> uiPolicyItemList);

    void onFailApiCall();
}
