/*
 * Callback pair: a list of MyRequest on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.MyRequest;

import java.util.List;

public interface GetMyRequestApiListener {

    void onDoneApiCall(List<MyRequest> myRequestList);

    void onFailApiCall();
}
