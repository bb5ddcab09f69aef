/*
 * Callback pair: success passes a requestId string; failure passes nothing at all.
 */
package com.calrivo.servicenow.api.listeners.post;

public interface PostVariableFormApiListener {

    void onDoneApiCall(String requestId);

    void onFailApiCall();
}
