/*
 * Holds one UI policy read from JSON: its sys_id, a condition string, and the list of
 * UiPolicyAction objects under ui_policy_actions, which Gson fills in the same pass.
 * catalogueItemId, partialConditions and syncDirty carry no annotations and are set through their
 * setters. The builder covers only the scalar fields, so an item it builds has null actions and
 * null partial conditions until those setters are called.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrivo.servicenow.utils.PartialCondition;

import java.util.List;

public class UiPolicyItem {

    private long id = -1;

    @Expose
    @SerializedName("sys_id")
    private String sysId;

    @Expose
    @SerializedName("condition")
    private String condition;

    @Expose
    @SerializedName("ui_policy_actions")
    private List<UiPolicyAction> uiPolicyActions;


    /**
     * Starts at -1 and keeps that value until setCatalogueItemId is called, both here and in the
     * builder.
     */
    private long catalogueItemId = -1;

    /**
     * This field has no annotations. With a Gson set to keep only exposed fields it is neither
     * read nor written. Otherwise Gson would use the field name as its key.
     */
    private List<PartialCondition> partialConditions;

    private int syncDirty;


    /**
     * Gson calls a no-arg constructor when one exists, so parsed items start with the -1 defaults
     * for id and catalogueItemId.
     */
    public UiPolicyItem() {

    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCatalogueItemId() {
        return catalogueItemId;
    }

    public void setCatalogueItemId(long catalogueItemId) {
        this.catalogueItemId = catalogueItemId;
    }

    public List<UiPolicyAction> getUiPolicyActions() {
        return uiPolicyActions;
    }

    /**
     * Stores the list reference as given, so later changes to the caller's list show up here.
     */
    public void setUiPolicyActions(List<UiPolicyAction> uiPolicyActions) {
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

    public static final class UiPolicyItemBuilder {
        private long catalogueItemId = -1;
        private long id = -1;
        private String condition;
        private String sysId;
        private int syncDirty;


        private UiPolicyItemBuilder() {
        }

        public static UiPolicyItemBuilder anUiPolicyItem() {
            return new UiPolicyItemBuilder();
        }

        public UiPolicyItemBuilder setCatalogueItemId(long catalogueItemId) {
            this.catalogueItemId = catalogueItemId;
            return this;
        }

        public UiPolicyItemBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public UiPolicyItemBuilder setCondition(String condition) {
            this.condition = condition;
            return this;
        }

        public UiPolicyItemBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public UiPolicyItemBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Returns a second builder with the same five values, leaving this one unchanged by later
         * setters on the copy.
         */
        public UiPolicyItemBuilder but() {
            return anUiPolicyItem().setCatalogueItemId(catalogueItemId).setId(id).setCondition(condition).setSysId(sysId).setSyncDirty(syncDirty);
        }

        public UiPolicyItem build() {
            UiPolicyItem uiPolicyItem = new UiPolicyItem();
            uiPolicyItem.setCatalogueItemId(catalogueItemId);
            uiPolicyItem.setId(id);
            uiPolicyItem.setCondition(condition);
            uiPolicyItem.setSysId(sysId);
            uiPolicyItem.setSyncDirty(syncDirty);
            return uiPolicyItem;
        }
    }
}
