/*
 * Stores one input entry made of a numeric link hrCaseItemId, a sys id, a data string and a
 * syncDirty flag, with an id preset to -1. HRCaseItemInputBuilder collects the same five values,
 * and build() copies them into a new HRCaseItemInput through its setters. but() forks a builder
 * for variants.
 */
package com.calrivo.servicenow.db.models;

public class HRCaseItemInput {
    private long id = -1;
    /**
     * Unlike HRCaseItem's hrCase_id, this link defaults to 0 here and in the builder, so it must
     * be set explicitly to point at an item.
     */
    private long hrCaseItemId;
    private String sysId;
    /**
     * Kept as an opaque String; nothing in this class parses or checks its content.
     */
    private String data;
    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getHRCaseItemId() {
        return hrCaseItemId;
    }

    public void setHRCaseItemId(long hrCaseItemId) {
        this.hrCaseItemId = hrCaseItemId;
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
        return "HRCaseItemInput{" +
                "id=" + id +
                ", hrCaseItemId=" + hrCaseItemId +
                ", data='" + data + '\'' +
                ", sysId='" + sysId + '\'' +
                ", syncDirty=" + syncDirty +
                '}';
    }

    public static final class HRCaseItemInputBuilder {
        private long id;
        private long hrCaseItemId;
        private String data;
        private String sysId;
        private int syncDirty;

        /**
         * Presets only id to -1. hrCaseItemId and syncDirty start at 0, and data and sysId start
         * at null.
         */
        private HRCaseItemInputBuilder() {
            id = -1;
        }

        public static HRCaseItemInputBuilder aHRCaseItemInput() {
            return new HRCaseItemInputBuilder();
        }

        public HRCaseItemInputBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public HRCaseItemInputBuilder setHRCaseItemId(long hrCaseItemId) {
            this.hrCaseItemId = hrCaseItemId;
            return this;
        }

        public HRCaseItemInputBuilder setData(String data) {
            this.data = data;
            return this;
        }

        public HRCaseItemInputBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public HRCaseItemInputBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Returns an independent builder holding the same five values, so a copy can be changed
         * without altering this one.
         */
        public HRCaseItemInputBuilder but() {
            return aHRCaseItemInput().setId(id).setHRCaseItemId(hrCaseItemId).setData(data).setSysId(sysId).setSyncDirty(syncDirty);
        }

        /**
         * Creates a new HRCaseItemInput on each call and copies every builder field into it
         * through the bean's setters.
         */
        public HRCaseItemInput build() {
            HRCaseItemInput hRCaseItemInput = new HRCaseItemInput();
            hRCaseItemInput.setId(id);
            hRCaseItemInput.setHRCaseItemId(hrCaseItemId);
            hRCaseItemInput.setData(data);
            hRCaseItemInput.setSysId(sysId);
            hRCaseItemInput.setSyncDirty(syncDirty);
            return hRCaseItemInput;
        }
    }
}
