/*
 * Groups variables under one JSON variable-set entry with an order and a show_on_true value.
 * variables starts as an empty list, so a set whose JSON has no "variables" key yields an empty
 * list, not null.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HRCaseVariableSet {

    @Expose
    @SerializedName("order")
    private int order;
    /**
     * Declared as Object, so Gson picks the runtime type from the JSON value, such as a String,
     * Boolean, Double or map.
     */
    @Expose
    @SerializedName("show_on_true")
    private Object showOnTrue;
    /**
     * Stays empty when the key is absent; an explicit null in the JSON or a null passed to
     * setVariables replaces it with null.
     */
    @Expose
    @SerializedName("variables")
    private List<HRCaseVariable> variables = new ArrayList<>();

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public Object getShowOnTrue() {
        return showOnTrue;
    }

    public void setShowOnTrue(Object showOnTrue) {
        this.showOnTrue = showOnTrue;
    }

    public List<HRCaseVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<HRCaseVariable> variables) {
        this.variables = variables;
    }
}
