/*
 * Callback pair: a list of UserApiValues on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.UserApiValues;

import java.util.List;

public interface GetUserDetailApiListener {

    void onDoneApiCall(List<UserApiValues> userApiValuesArrayList);

    void onFailApiCall();
}
