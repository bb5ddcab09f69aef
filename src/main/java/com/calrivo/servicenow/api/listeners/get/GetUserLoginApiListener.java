/*
 * Callback pair: one LoginApiResponse on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.api.pojos.LoginApiResponse;

public interface GetUserLoginApiListener {

    void onDoneApiCall(LoginApiResponse loginApiResponse);

    void onFailApiCall();
}
