/*
 * Callback pair delivering one CatalogueVariableResponse on success, or a bare failure signal that
 * carries no error detail.
 */
package com.calrivo.servicenow.api.listeners.get;

import com.calrivo.servicenow.db.models.CatalogueVariableResponse;

public interface GetCatalogueVariableApiListener {

    void onDoneApiCall(CatalogueVariableResponse catalogueVariableResponse);

    void onFailApiCall();
}
