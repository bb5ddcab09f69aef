/*
 * Models one catalogue as Gson reads it from JSON. Five annotated fields bind the title,
 * description, sys_id, homepage_image and order keys. A local id and syncDirty carry no
 * annotation. The nested builder assembles instances field by field but has no order value, and
 * Json holds one string constant for callers.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Catalogue {

    private long id = -1;

    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("sys_id")
    @Expose
    private String sysId;
    /**
     * The JSON key homepage_image is stored in the field named icon, so callers use getIcon to
     * read it.
     */
    @SerializedName("homepage_image")
    @Expose
    private String icon;

    /**
     * Gson fills this as a long, and a missing key leaves it at 0.
     */
    @SerializedName("order")
    @Expose
    private long order;
    /**
     * Not exposed to Gson; it is local state that defaults to 0.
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
        // Leaves out id and syncDirty, so two catalogues that differ only in those fields print
        // the same text.
        return "Catalogue{" +
                "title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", sysId='" + sysId + '\'' +
                ", icon='" + icon + '\'' +
                ", order=" + order +
                '}';
    }

    /**
     * Holds the string sc_catalog under its constant name, for code that builds requests.
     */
    public static class Json {
        public static final String URL_PARAM_CATALOGUE_SYSPRM_QUERY_VALUE = "sc_catalog";
    }

    /**
     * Has no order field, so build() always leaves the new Catalogue's order at 0. Call setOrder
     * on the result if an order is needed.
     */
    public static final class CatalogueBuilder {
        private long id = -1;
        private String title;
        private String description;
        private String sysId;
        private String icon;
        private int syncDirty;

        private CatalogueBuilder() {
        }

        public static CatalogueBuilder aCatalogue() {
            return new CatalogueBuilder();
        }

        public CatalogueBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public CatalogueBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public CatalogueBuilder setDescription(String description) {
            this.description = description;
            return this;
        }

        public CatalogueBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public CatalogueBuilder setIcon(String icon) {
            this.icon = icon;
            return this;
        }

        public CatalogueBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Copies the builder's six values into a new builder, so a variant can be adjusted without
         * touching this one.
         */
        public CatalogueBuilder but() {
            return aCatalogue().setId(id).setTitle(title).setDescription(description).setSysId(sysId).setIcon(icon).setSyncDirty(syncDirty);
        }

        /**
         * Returns a new Catalogue on every call. Its id is -1 unless setId was called on the
         * builder.
         */
        public Catalogue build() {
            Catalogue catalogue = new Catalogue();
            catalogue.setId(id);
            catalogue.setTitle(title);
            catalogue.setDescription(description);
            catalogue.setSysId(sysId);
            catalogue.setIcon(icon);
            catalogue.setSyncDirty(syncDirty);
            return catalogue;
        }
    }
}
