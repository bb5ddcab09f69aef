/*
 * Callback pair: a list of Reference on success, otherwise onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.Reference;

import java.util.List;

public interface GetReferenceApiListener {

    void onDoneApiCall(List<Reference> referenceList);

    void onFailApiCall();
}
