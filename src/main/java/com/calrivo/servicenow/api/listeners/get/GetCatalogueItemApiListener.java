/*
 * Callback pair for catalogue item fetches: CatalogueItemApiManager passes the parsed items, or
 * calls onFailApiCall with no detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.CatalogueItem;

import java.util.List;

public interface GetCatalogueItemApiListener {

    void onDoneApiCall(List<CatalogueItem> catalogueItemArrayList);

    void onFailApiCall();
}
