/*
 * Holds one UI policy item: its condition string, its sys_id and the list of HRCaseUiPolicyAction
 * objects that JSON nests under "ui_policy_actions". The parsed partialConditions list and the
 * parent case item id are not read from JSON and are filled in by callers through the setters.
 * HRCaseUiPolicyItemBuilder carries only the scalar fields, so both lists start out null on any
 * item it builds.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrivo.servicenow.utils.PartialCondition;

import java.util.List;

public class HRCaseUiPolicyItem {
    private long mId = -1L;
    /**
     * Stays -1 until a parent case item id is set.
     */
    private long mHRCaseItemId = -1L;
    @Expose
    @SerializedName("condition")
    private String condition;
    /**
     * Not annotated, so JSON never fills it; it stays null until setPartialConditions is called.
     */
    private List<PartialCondition> partialConditions;
    @Expose
    @SerializedName("sys_id")
    private String sysId;
    @Expose
    @SerializedName("ui_policy_actions")
    private List<HRCaseUiPolicyAction> uiPolicyActions;

    /**
     * Not read from JSON; stays 0 unless set.
     */
    private int syncDirty;

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    public long getId() {
        return mId;
    }

    public void setId(long pId) {
        mId = pId;
    }

    public long getHRCaseItemId() {
        return mHRCaseItemId;
    }

    public void setHRCaseItemId(long mHRCaseItemId) {
        this.mHRCaseItemId = mHRCaseItemId;
    }

    public List<HRCaseUiPolicyAction> getUiPolicyActions() {
        return uiPolicyActions;
    }

    public void setUiPolicyActions(List<HRCaseUiPolicyAction> uiPolicyActions) {
        this.uiPolicyActions = uiPolicyActions;
    }

    public List<PartialCondition> getPartialConditions() {
        return partialConditions;
    }

    public void setPartialConditions(List<PartialCondition> partialConditions) {
        this.partialConditions = partialConditions;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    /**
     * Has no fields for uiPolicyActions or partialConditions, so build() leaves both lists null,
     * and callers must attach them with the setters afterwards.
     */
    public static final class HRCaseUiPolicyItemBuilder {
        private long mHRCaseItemId = -1L;
        private long mId = -1L;
        private String condition;
        private String sysId;
        private int syncDirty;

        private HRCaseUiPolicyItemBuilder() {
        }

        public static HRCaseUiPolicyItemBuilder aHRCaseUiPolicyItem() {
            return new HRCaseUiPolicyItemBuilder();
        }

        public HRCaseUiPolicyItemBuilder setHRCaseItemId(long pHRCaseItemId) {
            mHRCaseItemId = pHRCaseItemId;
            return this;
        }

        public HRCaseUiPolicyItemBuilder setId(long pId) {
            mId = pId;
            return this;
        }

        public HRCaseUiPolicyItemBuilder setCondition(String pCondition) {
            condition = pCondition;
            return this;
        }

        public HRCaseUiPolicyItemBuilder setSysId(String pSysId) {
            sysId = pSysId;
            return this;
        }

        public HRCaseUiPolicyItemBuilder setSyncDirty(int pSyncDirty) {
            syncDirty = pSyncDirty;
            return this;
        }

        /**
         * Copies the five builder fields into a new builder, so the copy can diverge without
         * changing this one.
         */
        public HRCaseUiPolicyItemBuilder but() {
            return aHRCaseUiPolicyItem().setHRCaseItemId(mHRCaseItemId).setId(mId).setCondition(condition).setSysId(sysId).setSyncDirty(syncDirty);
        }

        /**
         * Every call returns a fresh item with the builder's current values.
         */
        public HRCaseUiPolicyItem build() {
            HRCaseUiPolicyItem hRCaseUiPolicyItem = new HRCaseUiPolicyItem();
            hRCaseUiPolicyItem.setHRCaseItemId(mHRCaseItemId);
            hRCaseUiPolicyItem.setId(mId);
            hRCaseUiPolicyItem.setCondition(condition);
            hRCaseUiPolicyItem.setSysId(sysId);
            hRCaseUiPolicyItem.setSyncDirty(syncDirty);
            return hRCaseUiPolicyItem;
        }
    }
}
