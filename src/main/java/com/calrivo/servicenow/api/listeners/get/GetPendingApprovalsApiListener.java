/*
 * Callback pair: a list of PendingApprovals on success, or onFailApiCall, which gives no failure
 * reason.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.PendingApprovals;

import java.util.List;

public interface GetPendingApprovalsApiListener {

    void onDoneApiCall(List<PendingApprovals> pendingApprovalsList);

    void onFailApiCall();
}
