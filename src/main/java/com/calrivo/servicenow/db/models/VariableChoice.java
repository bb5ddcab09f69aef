/*
 * Holds one selectable choice of a variable: its own id, the id of the variable it belongs to,
 * display text, submitted value, sort order and a float field. Gson reads and writes the fields
 * marked @Expose under the names in @SerializedName. The nested builder gathers values through
 * chained setters and copies them onto a new instance in build. The nested Json class keeps
 * constants used only when building requests.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VariableChoice {
    private long id;
    private long variable_id;

    @Expose
    @SerializedName("text")
    private String text;

    @Expose
    @SerializedName("value")
    private String value;

    @Expose
    @SerializedName("order")
    private int order;

    @Expose
    @SerializedName("misc")
    private float misc;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getVariableId() {
        return variable_id;
    }

    public void setVariableId(long variable_id) {
        this.variable_id = variable_id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public float getMisc() {
        return misc;
    }

    public void setMisc(float misc) {
        this.misc = misc;
    }

    @Override
    public String toString() {
        return "VariableChoice{" +
                "id=" + id +
                ", variable_id=" + variable_id +
                ", text='" + text + '\'' +
                ", value='" + value + '\'' +
                ", order=" + order +
                ", misc=" + misc +
                '}';
    }

    /**
     * A fluent builder with its own copy of every field, started through aVariableChoice because
     * the constructor is private.
     */
    public final static class VariableChoiceBuilder {
        private long id;
        private long variable_id;
        private String text;
        private String value;
        private int order;
        private float misc;

        private VariableChoiceBuilder() {
        }

        public static VariableChoiceBuilder aVariableChoice() {
            return new VariableChoiceBuilder();
        }

        public VariableChoiceBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public VariableChoiceBuilder setVariableId(long variableId) {
            this.variable_id = variableId;
            return this;
        }

        public VariableChoiceBuilder setText(String text) {
            this.text = text;
            return this;
        }

        public VariableChoiceBuilder setValue(String value) {
            this.value = value;
            return this;
        }

        public VariableChoiceBuilder setOrder(int order) {
            this.order = order;
            return this;
        }

        public VariableChoiceBuilder setMisc(float misc) {
            this.misc = misc;
            return this;
        }

        /**
         * Returns a new builder with the same field values, so later setter calls on the copy
         * leave this builder unchanged; the two String fields still point at the same objects.
         */
        public VariableChoiceBuilder but() {
            return aVariableChoice().setId(id).setVariableId(variable_id).setText(text).setValue(value).setOrder(order).setMisc(misc);
        }

        /**
         * Each call creates a new VariableChoice, so one builder can produce several. Fields never
         * set keep Java defaults: 0 for the ids and order, null for text and value, 0.0f for misc.
         */
        public VariableChoice build() {
            VariableChoice variableChoice = new VariableChoice();
            variableChoice.setId(id);
            variableChoice.setVariableId(variable_id);
            variableChoice.setText(text);
            variableChoice.setValue(value);
            variableChoice.setOrder(order);
            variableChoice.setMisc(misc);
            return variableChoice;
        }
    }

    /**
     * any fields/constants that are only used with the json response or request
     * live here
     */
    public static class Json {
        /**
         * Holds the query parameter value "question" used when variable choices are requested.
         */
        public static final String URL_PARAM_VARIABLE_CHOICE_SYSPRM_QUERY_VALUE = "question";
    }
}
