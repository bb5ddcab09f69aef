/*
 * Gson target for a catalogue-variable response: the variables, ui_policy and variablesets keys
 * fill three lists. Each list is null when its key is missing, so callers must null-check before
 * iterating.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CatalogueVariableResponse {

    @SerializedName("variables")
    @Expose
    private List<CatalogueVariable> variables = null;

    @SerializedName("ui_policy")
    @Expose
    private List<UiPolicyItem> uiPolicy = null;

    /**
     * Each entry is a nested set with its own order and its own variables list.
     */
    @SerializedName("variablesets")
    @Expose
    private List<CatalogueVariableSet> variablesets = null;

    public List<CatalogueVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<CatalogueVariable> variables) {
        this.variables = variables;
    }

    public List<UiPolicyItem> getUiPolicy() {
        return uiPolicy;
    }

    public void setUiPolicy(List<UiPolicyItem> uiPolicy) {
        this.uiPolicy = uiPolicy;
    }

    public List<CatalogueVariableSet> getVariablesets() {
        return variablesets;
    }

    public void setVariablesets(List<CatalogueVariableSet> variablesets) {
        this.variablesets = variablesets;
    }
}
