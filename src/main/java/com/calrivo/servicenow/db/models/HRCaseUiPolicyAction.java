/*
 * Holds one UI policy action for a form variable: the variable's name plus its visible, mandatory
 * and disabled settings. The four annotated fields take their values from the JSON keys given in
 * @SerializedName, while the row id, parent item id and syncDirty are set by code.
 * HRCaseUiPolicyActionBuilder gathers the same seven values, and build() copies them into a new
 * instance through the public setters. but() starts a second builder from the current one's state.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HRCaseUiPolicyAction {
    /**
     * Stays -1 until setId assigns a row id, so -1 means no id has been assigned yet.
     */
    private long mId = -1L;
    /**
     * Links this action to its owning HRCaseUiPolicyItem's id, and stays -1 until the link is set.
     */
    private long mHRCaseUiPolicyItemId = -1L;
    @Expose
    @SerializedName("visible")
    private String mVisible;
    @Expose
    @SerializedName("mandatory")
    private String mMandatory;
    @Expose
    @SerializedName("variable")
    private String mVariableName;
    @Expose
    @SerializedName("disabled")
    private String mDisabled;

    private int syncDirty;

    public long getHRCaseUiPolicyItemId() {
        return mHRCaseUiPolicyItemId;
    }

    public void setHRCaseUiPolicyItemId(long pHrCaseUiPolicyItemId) {
        mHRCaseUiPolicyItemId = pHrCaseUiPolicyItemId;
    }

    public long getId() {
        return mId;
    }

    public void setId(long pId) {
        mId = pId;
    }

    public String getVisible() {
        return mVisible;
    }

    public void setVisible(String pVisible) {
        mVisible = pVisible;
    }

    public String getMandatory() {
        return mMandatory;
    }

    public void setMandatory(String pMandatory) {
        mMandatory = pMandatory;
    }

    public String getVariableName() {
        return mVariableName;
    }

    public void setVariableName(String pVariableName) {
        mVariableName = pVariableName;
    }

    public String getDisabled() {
        return mDisabled;
    }

    public void setDisabled(String pDisabled) {
        mDisabled = pDisabled;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int pSyncDirty) {
        syncDirty = pSyncDirty;
    }

    /**
     * String fields are wrapped in single quotes, and a null one prints as 'null'; the ids print
     * as -1 when they were never set.
     */
    @Override
    public String toString() {
        return "HRCaseUiPolicyAction{" +
                "id=" + mId +
                ", hrCaseUiPolicyItemId=" + mHRCaseUiPolicyItemId +
                ", visible='" + mVisible + '\'' +
                ", mandatory='" + mMandatory + '\'' +
                ", variableName='" + mVariableName + '\'' +
                ", disabled='" + mDisabled + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    /**
     * Its defaults match the model's own (-1 for both ids, null strings, 0 for syncDirty), so a
     * builder with no setters called produces the same state as new HRCaseUiPolicyAction().
     */
    public static final class HRCaseUiPolicyActionBuilder {
        private long mId = -1L;
        private long mHRCaseUiPolicyItemId = -1L;
        private String mVisible;
        private String mMandatory;
        private String mVariableName;
        private String mDisabled;
        private int syncDirty;

        /**
         * Private, so aHRCaseUiPolicyAction() is the only way to get a builder.
         */
        private HRCaseUiPolicyActionBuilder() {
        }

        public static HRCaseUiPolicyActionBuilder aHRCaseUiPolicyAction() {
            return new HRCaseUiPolicyActionBuilder();
        }

        public HRCaseUiPolicyActionBuilder setId(long pId) {
            mId = pId;
            return this;
        }

        public HRCaseUiPolicyActionBuilder setHRCaseUiPolicyItemId(long pHrCaseUiPolicyItemId) {
            mHRCaseUiPolicyItemId = pHrCaseUiPolicyItemId;
            return this;
        }

        public HRCaseUiPolicyActionBuilder setVisible(String pVisible) {
            mVisible = pVisible;
            return this;
        }

        public HRCaseUiPolicyActionBuilder setMandatory(String pMandatory) {
            mMandatory = pMandatory;
            return this;
        }

        public HRCaseUiPolicyActionBuilder setVariableName(String pVariableName) {
            mVariableName = pVariableName;
            return this;
        }

        public HRCaseUiPolicyActionBuilder setDisabled(String pDisabled) {
            mDisabled = pDisabled;
            return this;
        }

        public HRCaseUiPolicyActionBuilder setSyncDirty(int pSyncDirty) {
            syncDirty = pSyncDirty;
            return this;
        }

        /**
         * Copies all seven fields into a fresh builder, so the copy can be changed without
         * touching this one; for example, build a base with setVariableName("x"), then
         * but().setVisible("true") leaves the base's visible still null.
         */
        public HRCaseUiPolicyActionBuilder but() {
            return aHRCaseUiPolicyAction().setId(mId).setHRCaseUiPolicyItemId(mHRCaseUiPolicyItemId).setVisible(mVisible).setMandatory(mMandatory).setVariableName(mVariableName).setDisabled(mDisabled).setSyncDirty(syncDirty);
        }

        /**
         * Each call makes a new instance from the builder's current values, so one builder can
         * produce several independent objects.
         */
        public HRCaseUiPolicyAction build() {
            HRCaseUiPolicyAction hRCaseUiPolicyAction = new HRCaseUiPolicyAction();
            hRCaseUiPolicyAction.setId(mId);
            hRCaseUiPolicyAction.setHRCaseUiPolicyItemId(mHRCaseUiPolicyItemId);
            hRCaseUiPolicyAction.setVisible(mVisible);
            hRCaseUiPolicyAction.setMandatory(mMandatory);
            hRCaseUiPolicyAction.setVariableName(mVariableName);
            hRCaseUiPolicyAction.setDisabled(mDisabled);
            hRCaseUiPolicyAction.setSyncDirty(syncDirty);
            return hRCaseUiPolicyAction;
        }
    }
}
