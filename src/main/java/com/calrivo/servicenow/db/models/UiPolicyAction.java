/*
 * Holds one UI policy action as four strings read from the visible, mandatory, variable and
 * disabled JSON keys. It also holds two local longs (its own id and uiPolicyItemId) and syncDirty,
 * none of which are mapped to JSON. The four values are kept as the raw strings received, and
 * nothing here converts them to booleans. UiPolicyItem holds a list of these under
 * ui_policy_actions. The nested builder copies all seven fields into a new instance on build(),
 * and but() clones the builder.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UiPolicyAction {

    /**
     * Both longs start at -1, and the builder mirrors these defaults, so either creation path
     * gives the same starting values.
     */
    private long id = -1;
    /**
     * Gson never fills this field. It is set only through setUiPolicyItemId or the builder, so an
     * action parsed from JSON keeps -1 until a caller assigns it.
     */
    private long uiPolicyItemId = -1;

    @Expose
    @SerializedName("visible")
    private String visible;

    @Expose
    @SerializedName("mandatory")
    private String mandatory;

    /**
     * The Java name is variableName but the JSON key is variable.
     */
    @Expose
    @SerializedName("variable")
    private String variableName;

    @Expose
    @SerializedName("disabled")
    private String disabled;

    private int syncDirty;

    /**
     * Gson calls a no-arg constructor when one exists, so instances it creates get the -1
     * initializers above rather than 0.
     */
    public UiPolicyAction() {

    }

    public long getUiPolicyItemId() {
        return uiPolicyItemId;
    }

    public void setUiPolicyItemId(long uiPolicyItemId) {
        this.uiPolicyItemId = uiPolicyItemId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getMandatory() {
        return mandatory;
    }

    public void setMandatory(String mandatory) {
        this.mandatory = mandatory;
    }

    public String getVariableName() {
        return variableName;
    }

    public void setVariableName(String variableName) {
        this.variableName = variableName;
    }

    public String getDisabled() {
        return disabled;
    }

    public void setDisabled(String disabled) {
        this.disabled = disabled;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    @Override
    public String toString() {
        return "UiPolicyAction{" +
                "id=" + id +
                ", uiPolicyItemId=" + uiPolicyItemId +
                ", visible='" + visible + '\'' +
                ", mandatory='" + mandatory + '\'' +
                ", variableName='" + variableName + '\'' +
                ", disabled='" + disabled + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    public static final class UiPolicyActionBuilder {
        private long id = -1;
        private long uiPolicyItemId = -1;
        private String visible;
        private String mandatory;
        private String variableName;
        private String disabled;
        private int syncDirty;


        private UiPolicyActionBuilder() {
        }

        public static UiPolicyActionBuilder anUiPolicyAction() {
            return new UiPolicyActionBuilder();
        }

        public UiPolicyActionBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public UiPolicyActionBuilder setUiPolicyItemId(long uiPolicyItemId) {
            this.uiPolicyItemId = uiPolicyItemId;
            return this;
        }

        public UiPolicyActionBuilder setVisible(String visible) {
            this.visible = visible;
            return this;
        }

        public UiPolicyActionBuilder setMandatory(String mandatory) {
            this.mandatory = mandatory;
            return this;
        }

        public UiPolicyActionBuilder setVariableName(String variableName) {
            this.variableName = variableName;
            return this;
        }

        public UiPolicyActionBuilder setDisabled(String disabled) {
            this.disabled = disabled;
            return this;
        }

        public UiPolicyActionBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Returns a second builder holding the same seven values, so further setters on either one
         * do not affect the other.
         */
        public UiPolicyActionBuilder but() {
            return anUiPolicyAction().setId(id).setUiPolicyItemId(uiPolicyItemId).setVisible(visible).setMandatory(mandatory).setVariableName(variableName).setDisabled(disabled).setSyncDirty(syncDirty);
        }

        public UiPolicyAction build() {
            UiPolicyAction uiPolicyAction = new UiPolicyAction();
            uiPolicyAction.setId(id);
            uiPolicyAction.setUiPolicyItemId(uiPolicyItemId);
            uiPolicyAction.setVisible(visible);
            uiPolicyAction.setMandatory(mandatory);
            uiPolicyAction.setVariableName(variableName);
            uiPolicyAction.setDisabled(disabled);
            uiPolicyAction.setSyncDirty(syncDirty);
            return uiPolicyAction;
        }
    }
}
