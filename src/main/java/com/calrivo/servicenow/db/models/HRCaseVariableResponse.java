/*
 * Top-level JSON reply that carries three lists: variables, UI policy items and variable sets,
 * each read from its own key. A key absent from the JSON leaves its list null, so callers need to
 * check for null before iterating.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HRCaseVariableResponse {
    @Expose
    @SerializedName("variables")
    private List<HRCaseVariable> variables = null;
    @Expose
    @SerializedName("ui_policy")
    private List<HRCaseUiPolicyItem> uiPolicy = null;
    @Expose
    @SerializedName("variablesets")
    private List<HRCaseVariableSet> variablesets = null;

    public List<HRCaseVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<HRCaseVariable> variables) {
        this.variables = variables;
    }

    public List<HRCaseUiPolicyItem> getUiPolicy() {
        return uiPolicy;
    }

    public void setUiPolicy(List<HRCaseUiPolicyItem> uiPolicy) {
        this.uiPolicy = uiPolicy;
    }

    public List<HRCaseVariableSet> getVariablesets() {
        return variablesets;
    }

    public void setVariablesets(List<HRCaseVariableSet> variablesets) {
        this.variablesets = variablesets;
    }
}
