/*
 * Holds one input record: a local id, the id of the catalogue item it belongs to, a data string, a
 * sys_id string and syncDirty. No Gson annotations appear, so every field is set through setters
 * or through the nested builder. The builder's build() copies its five values onto a fresh object.
 */
package com.calrivo.servicenow.db.models;

public class CatalogueItemInput {

    /**
     * id starts at -1, but catalogueItemId starts at 0. A record with no owner set therefore
     * reports 0 as its item id, not -1.
     */
    private long id = -1;
    private long catalogueItemId;
    /**
     * Kept as one opaque string; nothing in this class parses it or checks its content.
     */
    private String data;
    private String sysId;
    private int syncDirty;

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

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    @Override
    public String toString() {
        // Prints all five fields, with data and sysId in single quotes.
        return "CatalogueItemInput{" +
                "id=" + id +
                ", catalogueItemId=" + catalogueItemId +
                ", data='" + data + '\'' +
                ", sysId='" + sysId + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    /**
     * The private constructor means instances come only from aCatalogueItemInput(). Each setter
     * returns the builder for chaining.
     */
    public static final class CatalogueItemInputBuilder {
        private long id = -1;
        private long catalogueItemId;
        private String data;
        private String sysId;
        private int syncDirty;

        private CatalogueItemInputBuilder() {
        }

        public static CatalogueItemInputBuilder aCatalogueItemInput() {
            return new CatalogueItemInputBuilder();
        }

        public CatalogueItemInputBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public CatalogueItemInputBuilder setCatalogueItemId(long catalogueItemId) {
            this.catalogueItemId = catalogueItemId;
            return this;
        }

        public CatalogueItemInputBuilder setData(String data) {
            this.data = data;
            return this;
        }

        public CatalogueItemInputBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public CatalogueItemInputBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Produces a new builder carrying the same five values, so variants leave the original
         * untouched.
         */
        public CatalogueItemInputBuilder but() {
            return aCatalogueItemInput().setId(id).setCatalogueItemId(catalogueItemId).setData(data).setSysId(sysId).setSyncDirty(syncDirty);
        }

        /**
         * Returns a new object on every call, so one builder can be reused.
         */
        public CatalogueItemInput build() {
            CatalogueItemInput catalogueItemInput = new CatalogueItemInput();
            catalogueItemInput.setId(id);
            catalogueItemInput.setCatalogueItemId(catalogueItemId);
            catalogueItemInput.setData(data);
            catalogueItemInput.setSysId(sysId);
            catalogueItemInput.setSyncDirty(syncDirty);
            return catalogueItemInput;
        }
    }
}
