/*
 * Completion callbacks for an HR case attachment upload; neither outcome carries any data.
 */
package com.calrivo.servicenow.api.listeners.post;

public interface PostHRCaseAttachmentApiListener {

    void onDoneApiCall();

    void onFailApiCall();
}
