/*
 * Callback pair: one HRCaseVariableSubmitApiResponse after a successful submit, otherwise
 * onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.post;

import com.calrivo.servicenow.api.pojos.HRCaseVariableSubmitApiResponse;

public interface PostHRCaseVariableFormApiListener {

    void onDoneApiCall(HRCaseVariableSubmitApiResponse hrCaseVariableSubmitApiResponse);

    void onFailApiCall();
}
