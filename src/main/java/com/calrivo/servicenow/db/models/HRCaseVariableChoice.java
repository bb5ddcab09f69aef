/*
 * Holds one answer choice of a form variable: its display text, stored value, sort order and a
 * numeric misc amount, filled from JSON through the annotated fields. The row id and parent
 * variable id are set by code. HRCaseVariable uses text and misc to build picker labels, and text
 * and value to map a chosen label back to its value. HRCaseVariableChoiceBuilder copies all six
 * fields into a new instance.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HRCaseVariableChoice {
    /**
     * Defaults to 0, not -1 as in the other models here.
     */
    private long id;

    /**
     * Holds the owning HRCaseVariable's id, and is 0 until set.
     */
    private long hr_case_variable_id;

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

    public void setId(long pId) {
        id = pId;
    }

    public long getHRCaseVariableId() {
        return hr_case_variable_id;
    }

    public void setHRCaseVariableId(long pHRCaseVariableId) {
        hr_case_variable_id = pHRCaseVariableId;
    }

    public String getText() {
        return text;
    }

    public void setText(String pText) {
        text = pText;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String pValue) {
        value = pValue;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int pOrder) {
        order = pOrder;
    }

    public float getMisc() {
        return misc;
    }

    public void setMisc(float pMisc) {
        misc = pMisc;
    }

    /**
     * Defaults match the model's own: 0 for the ids, order and misc, and null for the strings.
     */
    public static final class HRCaseVariableChoiceBuilder {
        private long id;
        private long hr_case_variable_id;
        private String text;
        private String value;
        private int order;
        private float misc;

        private HRCaseVariableChoiceBuilder() {
        }

        public static HRCaseVariableChoiceBuilder aHRCaseVariableChoice() {
            return new HRCaseVariableChoiceBuilder();
        }

        public HRCaseVariableChoiceBuilder setId(long pId) {
            id = pId;
            return this;
        }

        public HRCaseVariableChoiceBuilder setHRCaseVariableId(long pHRCaseVariableId) {
            hr_case_variable_id = pHRCaseVariableId;
            return this;
        }

        public HRCaseVariableChoiceBuilder setText(String pText) {
            text = pText;
            return this;
        }

        public HRCaseVariableChoiceBuilder setValue(String pValue) {
            value = pValue;
            return this;
        }

        public HRCaseVariableChoiceBuilder setOrder(int pOrder) {
            order = pOrder;
            return this;
        }

        public HRCaseVariableChoiceBuilder setMisc(float pMisc) {
            misc = pMisc;
            return this;
        }

        /**
         * Copies all six fields into a fresh builder, so the copy can be changed on its own.
         */
        public HRCaseVariableChoiceBuilder but() {
            return aHRCaseVariableChoice().setId(id).setHRCaseVariableId(hr_case_variable_id).setText(text).setValue(value).setOrder(order).setMisc(misc);
        }

        /**
         * Each call returns a new choice built from the builder's current values.
         */
        public HRCaseVariableChoice build() {
            HRCaseVariableChoice hRCaseVariableChoice = new HRCaseVariableChoice();
            hRCaseVariableChoice.setId(id);
            hRCaseVariableChoice.setHRCaseVariableId(hr_case_variable_id);
            hRCaseVariableChoice.setText(text);
            hRCaseVariableChoice.setValue(value);
            hRCaseVariableChoice.setOrder(order);
            hRCaseVariableChoice.setMisc(misc);
            return hRCaseVariableChoice;
        }
    }
}
