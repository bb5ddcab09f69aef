package com.calrivo.servicenow.db.models;

/**
 * An order placed from the catalogue, as GetCatalogueOrderApiListener hands it over. No call
 * fills or reads it yet.
 */
public class CatalogueOrder {

}
