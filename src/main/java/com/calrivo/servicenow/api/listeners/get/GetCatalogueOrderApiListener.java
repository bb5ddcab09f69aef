/*
 * Callback pair for a catalogue order request: a list of CatalogueOrder on success, or
 * onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.CatalogueOrder;

import java.util.List;

public interface GetCatalogueOrderApiListener {

    void onDoneApiCall(List<CatalogueOrder> catalogueOrderArrayList);

    void onFailApiCall();
}
