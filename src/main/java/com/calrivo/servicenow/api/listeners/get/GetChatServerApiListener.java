/*
 * Callback pair returning one ChatServerApiResponse on success, or onFailApiCall, which carries no
 * error detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.api.pojos.ChatServerApiResponse;

public interface GetChatServerApiListener {

    void onDoneApiCall(ChatServerApiResponse chatServerApiResponse);

    void onFailApiCall();

}
