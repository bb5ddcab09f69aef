/*
 * Models one HR case entry that Gson can fill from JSON by mapping the keys title, description,
 * sys_id, homepage_image and order onto fields. The id and syncDirty fields carry no @Expose and
 * stay local to the app. HRCaseBuilder chains setters for id, title, description, sysId, icon and
 * syncDirty. Its build() passes those values to a new HRCase through the bean's setters, and but()
 * copies a builder so that several cases can share common values.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * HR Case Model
 */
public class HRCase {
    private long id = -1;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("sys_id")
    private String sysId;
    /**
     * The JSON key homepage_image lands in the field named icon, so the code and the JSON use
     * different names for the same value.
     */
    @Expose
    @SerializedName("homepage_image")
    private String icon;
    @Expose
    @SerializedName("order")
    private long order;
    /**
     * Not exposed to Gson, so under an expose-only Gson this stays 0 after parsing until it is set
     * locally.
     */
    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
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

    public void setOrder(long order) {
        this.order = order;
    }

    public long getOrder() {
        return order;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    @Override
    public String toString() {
        return "HRCase{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", sysId='" + sysId + '\'' +
                ", icon='" + icon + '\'' +
                ", order=" + order +
                ", syncDirty=" + syncDirty +
                '}';
    }

    public static final class HRCaseBuilder {
        private long id;
        private String title;
        private String description;
        private String sysId;
        private String icon;
        private int syncDirty;

        /**
         * Only id is preset to -1, matching the model's default. The strings start at null and
         * syncDirty at 0.
         */
        private HRCaseBuilder() {
            id = -1;
        }

        public static HRCaseBuilder aHRCase() {
            return new HRCaseBuilder();
        }

        public HRCaseBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public HRCaseBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public HRCaseBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public HRCaseBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public HRCaseBuilder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public HRCaseBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Returns a separate builder holding the same six values, so setters called on the copy
         * leave this builder alone.
         */
        public HRCaseBuilder but() {
            return aHRCase().setId(id).setTitle(title).setDescription(description).setSysId(sysId).setIcon(icon).setSyncDirty(syncDirty);
        }

        /**
         * Creates a new HRCase on each call and copies the six builder fields into it through its
         * setters.
         */
        public HRCase build() {
            HRCase hRCase = new HRCase();
            hRCase.setId(id);
            hRCase.setTitle(title);
            hRCase.setDescription(description);
            hRCase.setSysId(sysId);
            hRCase.setIcon(icon);
            hRCase.setSyncDirty(syncDirty);
            return hRCase;
        }
    }
}
