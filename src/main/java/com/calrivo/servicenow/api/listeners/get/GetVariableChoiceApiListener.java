/*
 * Callback pair: a list of VariableChoice on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.VariableChoice;

import java.util.List;

public interface GetVariableChoiceApiListener {

    void onDoneApiCall(List<VariableChoice> variableChoiceList);

    void onFailApiCall();
}
