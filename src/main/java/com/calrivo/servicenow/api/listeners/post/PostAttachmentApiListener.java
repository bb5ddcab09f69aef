/*
 * Completion callbacks for an attachment upload; neither outcome carries any data.
 */
package com.calrivo.servicenow.api.listeners.post;

public interface PostAttachmentApiListener {

    void onDoneApiCall();

    void onFailApiCall();
}
