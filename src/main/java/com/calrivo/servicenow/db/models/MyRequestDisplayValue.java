/*
 * Holds a display text and a link read from a JSON object with display_value and link keys. It
 * also holds a local id and a syncDirty value that have no JSON mapping. MyRequest uses this type
 * for its catalogue item, request and opener fields. The nested builder, started from
 * aMyRequest(), copies all four values into a new instance on build().
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MyRequestDisplayValue {


    /**
     * Starts at -1, and the builder has the same default, so a built instance keeps -1 unless
     * setId is called.
     */
    private long id = -1;

    @Expose
    @SerializedName("display_value")
    private String displayValue;


    @Expose
    @SerializedName("link")
    private String link;

    private int syncDirty;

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

    public String getDisplayValue() {
        return displayValue;
    }

    public void setDisplayValue(String displayValue) {
        this.displayValue = displayValue;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }


    public static final class MyRequestDisplayValueBuilder {
        private long id = -1;
        private String displayValue;
        private String link;
        private int syncDirty;


        private MyRequestDisplayValueBuilder() {
        }

        public static MyRequestDisplayValueBuilder aMyRequest() {
            return new MyRequestDisplayValueBuilder();
        }

        public MyRequestDisplayValueBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public MyRequestDisplayValueBuilder setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
            return this;
        }

        public MyRequestDisplayValueBuilder setLink(String link) {
            this.link = link;
            return this;
        }

        public MyRequestDisplayValueBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Returns a separate builder holding the same four values, so changing either one
         * afterwards leaves the other as it was.
         */
        public MyRequestDisplayValueBuilder but() {
            return aMyRequest().setId(id).setDisplayValue(displayValue).setLink(link).setSyncDirty(syncDirty);
        }

        public MyRequestDisplayValue build() {
            MyRequestDisplayValue myRequestDisplayValue = new MyRequestDisplayValue();
            myRequestDisplayValue.setId(id);
            myRequestDisplayValue.setLink(link);
            myRequestDisplayValue.setDisplayValue(displayValue);
            myRequestDisplayValue.setSyncDirty(syncDirty);
            return myRequestDisplayValue;
        }
    }
}
