/*
 * Completion callbacks for the logout call; neither outcome carries any data.
 */
package com.calrivo.servicenow.api.listeners.put;

public interface PutLogoutApiListener {

    void onDoneApiCall();

    void onFailApiCall();
}
