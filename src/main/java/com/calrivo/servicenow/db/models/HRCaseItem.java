/*
 * Models one HR case item that Gson can fill from the JSON keys short_description, description,
 * name, sys_id and icon. The local id, the numeric case link hrCase_id and syncDirty carry no
 * @Expose. Both id and hrCase_id start at -1. HRCaseItemBuilder presets the same two -1 values and
 * chains setters for all eight fields. build() copies those fields into a new HRCaseItem through
 * its setters, and but() forks a builder for variants.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * HR Case item Model
 */
public class HRCaseItem {
    private long id = -1;
    /**
     * Also defaults to -1, so an item created by Gson or built without setHRCaseId shows -1 rather
     * than 0 here. Its accessors are named getHRCaseId/setHRCaseId, not after the field.
     */
    private long hrCase_id = -1;
    @Expose
    @SerializedName("short_description")
    private String shortDescription;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("sys_id")
    private String sysId;
    @Expose
    @SerializedName("icon")
    private String icon;
    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHRCaseId() {
        return hrCase_id;
    }

    public void setHRCaseId(long hrCase_id) {
        this.hrCase_id = hrCase_id;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    @Override
    public String toString() {
        return "HRCaseItem{" +
                "id=" + id +
                ", hrCase_id=" + hrCase_id +
                ", shortDescription='" + shortDescription + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", sysId='" + sysId + '\'' +
                ", icon='" + icon + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    public static final class HRCaseItemBuilder {
        private long id;
        private long hrCase_id;
        private String shortDescription;
        private String description;
        private String name;
        private String sysId;
        private String icon;
        private int syncDirty;

        /**
         * Both are preset to -1 to match the model's field defaults. Without these lines, build()
         * would overwrite the model's -1 values with 0.
         */
        private HRCaseItemBuilder() {
            id = -1;
            hrCase_id = -1;
        }

        public static HRCaseItemBuilder aHRCaseItem() {
            return new HRCaseItemBuilder();
        }

        public HRCaseItemBuilder setId(long id) {
            this.id = id;
            return this;
        }

        /**
         * Feeds setHRCaseId in build().
         */
        public HRCaseItemBuilder setHRCaseId(long hrCase_id) {
            this.hrCase_id = hrCase_id;
            return this;
        }

        public HRCaseItemBuilder setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
            return this;
        }

        public HRCaseItemBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public HRCaseItemBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public HRCaseItemBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public HRCaseItemBuilder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public HRCaseItemBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Returns a new builder carrying all eight current values, including the parent case id,
         * so edits to the copy do not affect this builder.
         */
        public HRCaseItemBuilder but() {
            return aHRCaseItem().setId(id).setHRCaseId(hrCase_id).setShortDescription(shortDescription).setDescription(description).setName(name).setSysId(sysId).setIcon(icon).setSyncDirty(syncDirty);
        }

        /**
         * Creates a fresh HRCaseItem per call. Because every field is copied, including id and
         * hrCase_id, two builds from one builder give objects with the same ids.
         */
        public HRCaseItem build() {
            HRCaseItem hRCaseItem = new HRCaseItem();
            hRCaseItem.setId(id);
            hRCaseItem.setHRCaseId(hrCase_id);
            hRCaseItem.setShortDescription(shortDescription);
            hRCaseItem.setDescription(description);
            hRCaseItem.setName(name);
            hRCaseItem.setSysId(sysId);
            hRCaseItem.setIcon(icon);
            hRCaseItem.setSyncDirty(syncDirty);
            return hRCaseItem;
        }
    }
}
