/*
 * Callback pair for the catalogue fetch: CatalogueApiManager passes a list sorted by order, or
 * calls onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.Catalogue;

import java.util.List;

public interface GetCatalogueApiListener {

    void onDoneApiCall(List<Catalogue> catalogueArrayList);

    void onFailApiCall();
}
