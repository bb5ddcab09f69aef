/*
 * Models one catalogue variable from a Gson-parsed response. It holds a name, question text,
 * sys_id, flags, an order, reference settings, a default value and a list of answer choices, plus
 * a local id, a parent item id and syncDirty. The view type is not read by Gson here; parseJson
 * sets it from the raw JSON's type key. getDisplayChoiceText(Context) turns the choices into label
 * strings, and getDisplayChoiceText(String) maps a label back to its choice value. The nested
 * builder covers every scalar field but not the choice list.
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

public class CatalogueVariable {

    private long id = -1;
    /**
     * No annotation maps this field, so a variable parsed by Gson keeps -1 until
     * setCatalogueItemId is called.
     */
    private long catalogue_item_id = -1;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("question_text")
    @Expose
    private String questionText;

    @SerializedName("sys_id")
    @Expose
    private String sysId;

    @SerializedName("mandatory")
    @Expose
    private boolean mandatory;

    /**
     * Read from the JSON key none_required. When it is true and defaultValue is null,
     * getDisplayChoiceText(Context) puts the none string first.
     */
    @SerializedName("none_required")
    @Expose
    private boolean isNoneRequired;

    @SerializedName("reference_table")
    @Expose
    private String referenceTable;

    @SerializedName("order")
    @Expose
    private int order;

    @SerializedName("reference_display_column")
    @Expose
    private String referenceColumnName;

    /**
     * Bound to the key Active with a capital A. Gson matches keys case-sensitively, so a lowercase
     * active key leaves this field false.
     */
    @SerializedName("Active")
    @Expose
    private boolean active;

    @SerializedName("default_value")
    @Expose
    private String defaultValue;

    /**
     * Carries no Gson annotation; parseJson sets it from the raw JSON.
     */
    private ViewType type;

    /**
     * Gson fills this list from question_choice. The choice getter, the choice setter and both
     * display methods all use this field. It stays null if the key is absent and
     * setVariableChoiceList is never called.
     */
    @SerializedName("question_choice")
    @Expose
    private List<VariableChoice> questionChoice = null;
    private List<VariableChoice> mVariableChoiceList;

    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCatalogueItemId() {
        return catalogue_item_id;
    }

    public void setCatalogueItemId(long catalogue_item_id) {
        this.catalogue_item_id = catalogue_item_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuestionText() {
        return questionText;
    }

    public void setQuestionText(String questionText) {
        this.questionText = questionText;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public ViewType getType() {
        return type;
    }

    public void setType(ViewType type) {
        this.type = type;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean isNoneRequired() {
        return isNoneRequired;
    }

    public void setNoneRequired(boolean isNoneRequired) {
        this.isNoneRequired = isNoneRequired;
    }

    public String getReferenceTable() {
        return referenceTable;
    }

    public void setReferenceTable(String referenceTable) {
        this.referenceTable = referenceTable;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getReferenceColumnName() {
        return referenceColumnName;
    }

    public void setReferenceColumnName(String referenceColumnName) {
        this.referenceColumnName = referenceColumnName;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Reads the same field as isActive.
     */
    public boolean getActive() {
        return this.active;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    /**
     * Returns the field itself, not a copy, so any change the caller makes to the list shows up in
     * both display methods.
     */
    public List<VariableChoice> getVariableChoiceList() {
        return questionChoice;
    }

    public void setVariableChoiceList(List<VariableChoice> mChoiceList) {
        this.questionChoice = mChoiceList;
    }


    /**
     * Builds the choice labels in list order. A non-null defaultValue takes slot 0 and takes
     * precedence over isNoneRequired. Otherwise, when isNoneRequired is true, the none_string
     * resource takes slot 0; otherwise the array holds only the choices. A choice with getMisc() >
     * 0 is formatted through variable_form_misc_info_string with its text and misc; any other
     * choice shows its plain text. Example: three choices and defaultValue "Any" give a length of
     * 4, with "Any" at index 0 and the choices at 1 to 3. questionChoice must not be null, or
     * size() throws NullPointerException.
     */
    public String[] getDisplayChoiceText(Context context) {
        String[] displayText;

        // Choices are shifted by one so the leading entry stays at index 0. In this branch and the
        // next, a caller mapping a selected position back to questionChoice must subtract one.
        if (defaultValue != null) {
            displayText = new String[questionChoice.size() + 1];
            displayText[0] = defaultValue;
            for (int i = 0; i < questionChoice.size(); i++) {
                VariableChoice choice = questionChoice.get(i);
                if(choice.getMisc() > 0) displayText[i + 1] = String.format(context.getString(R.string.variable_form_misc_info_string), choice.getText(), choice.getMisc());
                else displayText[i + 1] = choice.getText();
            }
        } else if (isNoneRequired) {
            displayText = new String[questionChoice.size() + 1];
            displayText[0] = context.getString(R.string.none_string);
            for (int i = 0; i < questionChoice.size(); i++) {
                VariableChoice choice = questionChoice.get(i);
                if(choice.getMisc() > 0) displayText[i + 1] = String.format(context.getString(R.string.variable_form_misc_info_string), choice.getText(), choice.getMisc());
                else displayText[i + 1] = choice.getText();
            }
        } else {
            // No leading entry here, so each position matches the same index in questionChoice.
            displayText = new String[questionChoice.size()];
            for (int i = 0; i < questionChoice.size(); i++) {
                VariableChoice choice = questionChoice.get(i);
                if(choice.getMisc() > 0) displayText[i] = String.format(context.getString(R.string.variable_form_misc_info_string), choice.getText(), choice.getMisc());
                else displayText[i] = choice.getText();
            }
        }

        return displayText;
    }

    /**
     * Maps a label back to a value. It returns the value of the first choice whose text equals the
     * argument, or null if none matches. The comparison uses the raw choice text, so a formatted
     * misc label, or the leading default or none entry from the other overload, yields null. Each
     * choice's text must be non-null because equals is called on it; a null argument simply
     * matches nothing.
     */
    public String getDisplayChoiceText(String text) {
        VariableChoice choice;
        for (int i = 0; i < questionChoice.size(); i++) {
            choice = questionChoice.get(i);
            if (choice.getText().equals(text))
                return choice.getValue();
        }
        return null;
    }

    /**
     * Sets only type. getString throws JSONException when the type key is absent or null; the
     * stack trace is printed and rawViewType stays null. ViewType.from then receives null, and
     * setType runs in every case.
     */
    public void parseJson(JSONObject json) {
        String rawViewType = null;
        try {
            rawViewType = json.getString(Json.TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setType(ViewType.from(rawViewType));
    }

    @Override
    public String toString() {
        // Omits syncDirty. It prints the questionChoice list under the label mVariableChoiceList.
        return "CatalogueVariable{" +
                "id=" + id +
                ", catalogue_item_id=" + catalogue_item_id +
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
                ", type=" + type +
                ", mVariableChoiceList=" + questionChoice +
                '}';
    }

    /**
     * Carries every scalar field but no choice list. A built variable therefore has questionChoice
     * null until setVariableChoiceList is called, and both getDisplayChoiceText overloads throw
     * before then.
     */
    public static final class CatalogueVariableBuilder {
        private long id = -1;
        private long catalogue_item_id = -1;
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
        private ViewType type;
        private int syncDirty;

        private CatalogueVariableBuilder() {
        }

        public static CatalogueVariableBuilder aCatalogueVariable() {
            return new CatalogueVariableBuilder();
        }

        public CatalogueVariableBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public CatalogueVariableBuilder setCatalogueItemId(long catalogue_item_id) {
            this.catalogue_item_id = catalogue_item_id;
            return this;
        }

        public CatalogueVariableBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public CatalogueVariableBuilder setQuestionText(String questionText) {
            this.questionText = questionText;
            return this;
        }

        public CatalogueVariableBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public CatalogueVariableBuilder setMandatory(boolean mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        public CatalogueVariableBuilder setNoneRequired(boolean isNoneRequired) {
            this.isNoneRequired = isNoneRequired;
            return this;
        }

        public CatalogueVariableBuilder setReferenceTable(String referenceTable) {
            this.referenceTable = referenceTable;
            return this;
        }

        /**
         * Writes referenceTable, the same field that setReferenceTable writes.
         */
        public CatalogueVariableBuilder setNo(String referenceTable) {
            this.referenceTable = referenceTable;
            return this;
        }

        public CatalogueVariableBuilder setOrder(int order) {
            this.order = order;
            return this;
        }

        public CatalogueVariableBuilder setReferenceColumnName(String referenceColumnName) {
            this.referenceColumnName = referenceColumnName;
            return this;
        }

        public CatalogueVariableBuilder setActive(boolean active) {
            this.active = active;
            return this;
        }

        public CatalogueVariableBuilder setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
            return this;
        }

        public CatalogueVariableBuilder setType(ViewType type) {
            this.type = type;
            return this;
        }

        public CatalogueVariableBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * The copy holds every field of this builder.
         */
        public CatalogueVariableBuilder but() {
            return aCatalogueVariable().setId(id).setCatalogueItemId(catalogue_item_id).setNoneRequired(isNoneRequired).setName(name).setQuestionText(questionText).setSysId(sysId).setMandatory(mandatory).setReferenceTable(referenceTable).setOrder(order).setReferenceColumnName(referenceColumnName).setActive(active).setDefaultValue(defaultValue).setType(type).setSyncDirty(syncDirty);
        }

        /**
         * Copies all fourteen builder values onto a new CatalogueVariable; questionChoice is left
         * null.
         */
        public CatalogueVariable build() {
            CatalogueVariable catalogueVariable = new CatalogueVariable();
            catalogueVariable.setId(id);
            catalogueVariable.setCatalogueItemId(catalogue_item_id);
            catalogueVariable.setName(name);
            catalogueVariable.setQuestionText(questionText);
            catalogueVariable.setSysId(sysId);
            catalogueVariable.setMandatory(mandatory);
            catalogueVariable.setNoneRequired(isNoneRequired);
            catalogueVariable.setReferenceTable(referenceTable);
            catalogueVariable.setOrder(order);
            catalogueVariable.setReferenceColumnName(referenceColumnName);
            catalogueVariable.setActive(active);
            catalogueVariable.setDefaultValue(defaultValue);
            catalogueVariable.setType(type);
            catalogueVariable.setSyncDirty(syncDirty);
            return catalogueVariable;
        }
    }

    /**
     * TYPE is the key parseJson reads. SYS_ID and TABLE_NAME_VALUE hold the strings sys_id and
     * sc_req_item for other code.
     */
    public static class Json {
        public static final String SYS_ID = "sys_id";
        public static final String TABLE_NAME_VALUE = "sc_req_item";
        public static final String TYPE = "type";
    }
}
