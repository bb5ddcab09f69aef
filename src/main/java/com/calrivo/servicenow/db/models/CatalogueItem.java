/*
 * Models one catalogue item, filled by Gson from JSON plus two local fields: its own id and the id
 * of its parent catalogue. The nested builder mirrors all eight fields, and build() copies them
 * onto a fresh CatalogueItem. Json holds two string constants that callers use as query or key
 * text. No step here links an item to its catalogue; setCatalogueId must be called explicitly.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CatalogueItem {

    /**
     * Both ids start at -1, so a new item has neither its own id nor a parent id until the setters
     * run.
     */
    private long id = -1;
    /**
     * No Gson annotation maps this field. An item parsed from JSON therefore keeps -1 here until
     * setCatalogueId is called.
     */
    private long catalogue_id = -1;

    /**
     * Gson maps the keys short_description, description, name, sys_id and icon onto the five
     * annotated fields. Because objects come from the no-argument constructor, a key missing from
     * the JSON leaves its field null.
     */
    @SerializedName("short_description")
    @Expose
    private String shortDescription;

    @SerializedName("description")
    @Expose
    private String description;

    @SerializedName("name")
    @Expose
    private String name;

    @SerializedName("sys_id")
    @Expose
    private String sysId;

    @SerializedName("icon")
    @Expose
    private String icon;

    /**
     * Not exposed to Gson; it defaults to 0 and is set only through the setter or the builder.
     */
    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCatalogueId() {
        return catalogue_id;
    }

    public void setCatalogueId(long catalogue_id) {
        this.catalogue_id = catalogue_id;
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
        // Prints all eight fields. The parent id appears under its underscore name, catalogue_id.
        return "CatalogueItem{" +
                "id=" + id +
                ", catalogue_id=" + catalogue_id +
                ", shortDescription='" + shortDescription + '\'' +
                ", description='" + description + '\'' +
                ", name='" + name + '\'' +
                ", sysId='" + sysId + '\'' +
                ", icon='" + icon + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    /**
     * Holds the strings category and sys_id under constant names. SYS_ID has the same text as the
     * JSON key bound to sysId above.
     */
    public static class Json {
        public static final String URL_PARAM_CATALOGUE_SYSPRM_QUERY_VALUE = "category";
        public static final String SYS_ID = "sys_id";
    }

    /**
     * Starts with the same -1 defaults for both ids, so build() with no setter calls yields the
     * same values as new CatalogueItem().
     */
    public static final class CatalogueItemBuilder {
        private long id = -1;
        private long catalogue_id = -1;
        private String shortDescription;
        private String description;
        private String name;
        private String sysId;
        private String icon;
        private int syncDirty;

        private CatalogueItemBuilder() {
        }

        public static CatalogueItemBuilder aCatalogueItem() {
            return new CatalogueItemBuilder();
        }

        public CatalogueItemBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public CatalogueItemBuilder setCatalogueId(long catalogue_id) {
            this.catalogue_id = catalogue_id;
            return this;
        }

        public CatalogueItemBuilder setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
            return this;
        }

        public CatalogueItemBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public CatalogueItemBuilder setName(String name) {
            this.name = name;
            return this;
        }

        public CatalogueItemBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public CatalogueItemBuilder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public CatalogueItemBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Copies all eight values into a new builder, so one base item can produce variants
         * without being changed.
         */
        public CatalogueItemBuilder but() {
            return aCatalogueItem().setId(id).setCatalogueId(catalogue_id).setShortDescription(shortDescription).setDescription(description).setName(name).setSysId(sysId).setIcon(icon).setSyncDirty(syncDirty);
        }

        /**
         * Creates a new CatalogueItem on every call by routing each builder value through the
         * item's own setter.
         */
        public CatalogueItem build() {
            CatalogueItem item = new CatalogueItem();
            item.setId(id);
            item.setCatalogueId(catalogue_id);
            item.setShortDescription(shortDescription);
            item.setDescription(description);
            item.setName(name);
            item.setSysId(sysId);
            item.setIcon(icon);
            item.setSyncDirty(syncDirty);
            return item;
        }
    }
}
