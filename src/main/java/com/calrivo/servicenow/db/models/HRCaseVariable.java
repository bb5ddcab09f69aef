/*
 * Holds one form question: its name, question text, flags and an optional list of answer choices,
 * filled from JSON through the annotated fields. type is not annotated; parseJson reads it from a
 * JSONObject's "type" key and turns it into a ViewType. The two getDisplayChoiceText overloads
 * work as a pair: the Context version builds the labels a picker shows, with an optional leading
 * default or "none" entry, and the String version maps a plain choice text back to its stored
 * value. HRCaseVariableBuilder sets every scalar field but not the choice list.
 */
package com.calrivo.servicenow.db.models;

import android.content.Context;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.enums.ViewType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HRCaseVariable {
    private long id = -1L;
    /**
     * Stays -1 until the owning case item's id is set.
     */
    private long hr_case_item_id = -1L;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("question_text")
    private String questionText;
    @Expose
    @SerializedName("sys_id")
    private String sysId;
    @Expose
    @SerializedName("mandatory")
    private boolean mandatory;
    /**
     * When no defaultValue is present, this flag adds a localized "none" entry at the front of the
     * labels built by getDisplayChoiceText(Context).
     */
    @Expose
    @SerializedName("none_required")
    private boolean isNoneRequired;
    @Expose
    @SerializedName("reference_table")
    private String referenceTable;
    @Expose
    @SerializedName("order")
    private int order;
    @Expose
    @SerializedName("reference_display_column")
    private String referenceColumnName;
    /**
     * The JSON key here starts with a capital letter, unlike the other keys in this class.
     */
    @Expose
    @SerializedName("Active")
    private boolean active;
    /**
     * A non-null value becomes the first label in getDisplayChoiceText(Context) and takes
     * precedence over isNoneRequired.
     */
    @Expose
    @SerializedName("default_value")
    private String defaultValue;
    /**
     * Starts null; both getDisplayChoiceText methods call size() on it, so it must be set before
     * either one runs.
     */
    @Expose
    @SerializedName("question_choice")
    private List<HRCaseVariableChoice> questionChoice = null;
    private int syncDirty;
    /**
     * Read only by toString; getVariableChoiceList and setVariableChoiceList work on
     * questionChoice instead.
     */
    private List<HRCaseVariableChoice> mVariableChoiceList;

    /**
     * Not read by Gson; it is set through parseJson, setType or the builder.
     */
    private ViewType type;

    public long getId() {
        return id;
    }

    public void setId(long pId) {
        id = pId;
    }

    public long getHRCaseItemId() {
        return hr_case_item_id;
    }

    public void setHRCaseItemId(long pHRCaseItemId) {
        hr_case_item_id = pHRCaseItemId;
    }

    public String getName() {
        return name;
    }

    public void setName(String pName) {
        name = pName;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String pQuestionText) {
        questionText = pQuestionText;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String pSysId) {
        sysId = pSysId;
    }

    public ViewType getType() {
        return type;
    }

    public void setType(ViewType pType) {
        type = pType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean pMandatory) {
        mandatory = pMandatory;
    }

    public boolean isNoneRequired() {
        return isNoneRequired;
    }

    public void setNoneRequired(boolean pIsNoneRequired) {
        isNoneRequired = pIsNoneRequired;
    }

    public String getReferenceTable() {
        return referenceTable;
    }

    public void setReferenceTable(String pReferenceTable) {
        referenceTable = pReferenceTable;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int pOrder) {
        order = pOrder;
    }

    public String getReferenceColumnName() {
        return referenceColumnName;
    }

    public void setReferenceColumnName(String pReferenceColumnName) {
        referenceColumnName = pReferenceColumnName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean pActive) {
        active = pActive;
    }

    /**
     * Returns the same field as isActive.
     */
    public boolean getActive() {
        return active;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String pDefaultValue) {
        defaultValue = pDefaultValue;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int pSyncDirty) {
        syncDirty = pSyncDirty;
    }


    /**
     * Returns questionChoice, the list Gson fills from "question_choice".
     */
    public List<HRCaseVariableChoice> getVariableChoiceList() {
        return questionChoice;
    }

    public void setVariableChoiceList(List<HRCaseVariableChoice> pVariableChoiceList) {
        questionChoice = pVariableChoiceList;
    }

    /**
     * Returns one label per choice, plus one leading slot when defaultValue is non-null or
     * isNoneRequired is true. offset moves each choice one place down to make room for that slot.
     * For example, with three choices and defaultValue "X" the result is [X, c0, c1, c2] (length
     * 4), and with neither the default nor the flag it is [c0, c1, c2].
     */
    public String[] getDisplayChoiceText(Context context) {
        String[] textList;
        int offset = 0;
        if (defaultValue != null) {
            textList = new String[questionChoice.size() + 1];
            textList[0] = defaultValue;
            offset = 1;
        } else if (isNoneRequired) {
            textList = new String[questionChoice.size() + 1];
            textList[0] = context.getString(R.string.none_string);
            offset = 1;
        } else {
            textList = new String[questionChoice.size()];
        }
        for (int i = 0; i < questionChoice.size(); i++) {
            HRCaseVariableChoice choice = questionChoice.get(i);
            // A choice whose misc is above 0 gets its text and misc value put into the
            // variable_form_misc_info_string format; a misc of 0 or below shows just the text.
            if (choice.getMisc() > 0) {
                textList[i + offset] = String.format(context.getString(R.string.variable_form_misc_info_string), choice.getText(), choice.getMisc());
            } else {
                textList[i + offset] = choice.getText();
            }
        }
        return textList;
    }

    /**
     * Looks up choices in list order and returns the value of the first one whose text equals the
     * argument, or null when none matches. A leading default or "none" label has no matching
     * choice, so it returns null.
     */
    public String getDisplayChoiceText(String text) {
        for (int i = 0; i < questionChoice.size(); i++) {
            HRCaseVariableChoice choice = questionChoice.get(i);
            if (choice.getText().equals(text)) {
                return choice.getValue();
            }
        }
        return null;
    }

    /**
     * If "type" is missing or not a string, getString throws, the stack trace is printed and
     * ViewType.from is called with null.
     */
    public void parseJson(JSONObject pJsonObject) {
        String type = null;
        try {
            type = pJsonObject.getString(Json.TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setType(ViewType.from(type));
    }

    @Override
    public String toString() {
        return "HRCaseVariable{" +
                "id=" + id +
                ", hr_case_item_id=" + hr_case_item_id +
                ", name='" + name + '\'' +
                ", questionText='" + questionText + '\'' +
                ", sysId='" + sysId + '\'' +
                ", mandatory=" + mandatory +
                ", isNoneRequired=" + isNoneRequired +
                ", referenceTable='" + referenceTable + '\'' +
                ", order=" + order +
                ", referenceColumnName='" + referenceColumnName + '\'' +
                ", active=" + active +
                ", defaultValue='" + defaultValue + '\'' +
                ", questionChoice=" + questionChoice +
                ", type=" + type +
                ", syncDirty=" + syncDirty +
                ", mVariableChoiceList=" + mVariableChoiceList +
                '}';
    }

    /**
     * Key and value constants shared with JSON handling; parseJson in this class uses TYPE.
     */
    public static class Json {
        public static final String TYPE = "type";
        public static final String SYS_ID = "sys_id";
        public static final String TABLE_NAME_VALUE = "sc_req_item";
    }

    /**
     * Has no field for questionChoice, so built variables have a null choice list until
     * setVariableChoiceList is called.
     */
    public static final class HRCaseVariableBuilder {
        private long id = -1L;
        private long hr_case_item_id = -1L;
        private String name;
        private String questionText;
        private String sysId;
        private boolean mandatory;
        private boolean isNoneRequired;
        private String referenceTable;
        private int order;
        private String referenceColumnName;
        private boolean active;
        private String defaultValue;
        private int syncDirty;
        private ViewType type;

        private HRCaseVariableBuilder() {
        }

        public static HRCaseVariableBuilder aHRCaseVariable() {
            return new HRCaseVariableBuilder();
        }

        public HRCaseVariableBuilder setId(long pId) {
            id = pId;
            return this;
        }

        public HRCaseVariableBuilder setHRCaseItemId(long pHRCaseItemId) {
            hr_case_item_id = pHRCaseItemId;
            return this;
        }

        public HRCaseVariableBuilder setName(String pName) {
            name = pName;
            return this;
        }

        public HRCaseVariableBuilder setQuestionText(String pQuestionText) {
            questionText = pQuestionText;
            return this;
        }

        public HRCaseVariableBuilder setSysId(String pSysId) {
            sysId = pSysId;
            return this;
        }

        public HRCaseVariableBuilder setMandatory(boolean pMandatory) {
            mandatory = pMandatory;
            return this;
        }

        public HRCaseVariableBuilder setNoneRequired(boolean pIsNoneRequired) {
            isNoneRequired = pIsNoneRequired;
            return this;
        }

        public HRCaseVariableBuilder setReferenceTable(String pReferenceTable) {
            referenceTable = pReferenceTable;
            return this;
        }

        /**
         * Writes its argument into referenceTable, the same field that setReferenceTable sets.
         */
        public HRCaseVariableBuilder setNo(String pReferenceTableValue) {
            referenceTable = pReferenceTableValue;
            return this;
        }

        public HRCaseVariableBuilder setOrder(int pOrder) {
            order = pOrder;
            return this;
        }

        public HRCaseVariableBuilder setReferenceColumnName(String pReferenceColumnName) {
            referenceColumnName = pReferenceColumnName;
            return this;
        }

        public HRCaseVariableBuilder setActive(boolean pActive) {
            active = pActive;
            return this;
        }

        public HRCaseVariableBuilder setDefaultValue(String pDefaultValue) {
            defaultValue = pDefaultValue;
            return this;
        }

        public HRCaseVariableBuilder setType(ViewType pType) {
            type = pType;
            return this;
        }

        public HRCaseVariableBuilder setSyncDirty(int pSyncDirty) {
            syncDirty = pSyncDirty;
            return this;
        }

        /**
         * Copies all fourteen builder fields into a new builder, so a variant can be changed
         * without altering this one.
         */
        public HRCaseVariableBuilder but() {
            return aHRCaseVariable().setId(id).setHRCaseItemId(hr_case_item_id).setNoneRequired(isNoneRequired).setName(name).setQuestionText(questionText).setSysId(sysId).setMandatory(mandatory).setReferenceTable(referenceTable).setOrder(order).setReferenceColumnName(referenceColumnName).setActive(active).setDefaultValue(defaultValue).setType(type).setSyncDirty(syncDirty);
        }

        /**
         * Copies each scalar field through the model's setters; the choice list is left null.
         */
        public HRCaseVariable build() {
            HRCaseVariable hRCaseVariable = new HRCaseVariable();
            hRCaseVariable.setId(id);
            hRCaseVariable.setHRCaseItemId(hr_case_item_id);
            hRCaseVariable.setName(name);
            hRCaseVariable.setQuestionText(questionText);
            hRCaseVariable.setSysId(sysId);
            hRCaseVariable.setMandatory(mandatory);
            hRCaseVariable.setNoneRequired(isNoneRequired);
            hRCaseVariable.setReferenceTable(referenceTable);
            hRCaseVariable.setOrder(order);
            hRCaseVariable.setReferenceColumnName(referenceColumnName);
            hRCaseVariable.setActive(active);
            hRCaseVariable.setDefaultValue(defaultValue);
            hRCaseVariable.setType(type);
            hRCaseVariable.setSyncDirty(syncDirty);
            return hRCaseVariable;
        }
    }
}
