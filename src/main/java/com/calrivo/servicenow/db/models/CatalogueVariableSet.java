/*
 * Gson target for one variable set: an order number, a show_on_true value and the variables
 * belonging to the set.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class CatalogueVariableSet {

    @SerializedName("order")
    @Expose
    private int order;

    /**
     * Typed Object so that Gson keeps whatever JSON shape arrives, whether a string, a boolean, a
     * Double for numbers, a map or a list.
     */
    @SerializedName("show_on_true")
    @Expose
    private Object showOnTrue;

    /**
     * Starts as an empty list, so a set made through the no-argument constructor without a
     * variables key iterates as empty rather than null.
     */
    @SerializedName("variables")
    @Expose
    private List<CatalogueVariable> variables = new ArrayList<>();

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

    public List<CatalogueVariable> getVariables() {
        return variables;
    }

    public void setVariables(List<CatalogueVariable> variables) {
        this.variables = variables;
    }
}
