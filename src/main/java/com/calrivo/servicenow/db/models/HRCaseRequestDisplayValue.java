/*
 * Holds a referenced record's display_value text and link as Gson-mapped fields, plus a local id
 * preset to -1 and a syncDirty flag, neither of which carries @Expose. HRCaseRequest keeps one of
 * these as its openedBy value. HRCaseDisplayValueBuilder is created through aMyRequest() and
 * chains setters for the four fields. Its build() copies them into a new instance, and but() forks
 * a builder.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HRCaseRequestDisplayValue {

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

    public static final class HRCaseDisplayValueBuilder {
        private  long id;
        private String displayValue;
        private String link;
        private int syncDirty;

        private HRCaseDisplayValueBuilder() {
            id = -1;
        }

        /**
         * Named aMyRequest, the same as HRCaseRequest's builder factory, yet it returns an
         * HRCaseDisplayValueBuilder. Static imports of both factories would clash.
         */
        public static HRCaseDisplayValueBuilder aMyRequest() {
            return new HRCaseDisplayValueBuilder();
        }

        public HRCaseDisplayValueBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public HRCaseDisplayValueBuilder setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
            return this;
        }

        public HRCaseDisplayValueBuilder setLink(String link) {
            this.link = link;
            return this;
        }
        public HRCaseDisplayValueBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Returns a new builder carrying id, display value, link and syncDirty, so setters on the
         * copy leave this builder as it was.
         */
        public HRCaseDisplayValueBuilder but() {
            return aMyRequest().setId(id).setDisplayValue(displayValue).setLink(link).setSyncDirty(syncDirty);
        }

        /**
         * Sets link before displayValue. The order has no effect, because each setter only assigns
         * its own field.
         */
        public HRCaseRequestDisplayValue build() {
            HRCaseRequestDisplayValue hRCaseDisplayValue = new HRCaseRequestDisplayValue();
            hRCaseDisplayValue.setId(id);
            hRCaseDisplayValue.setLink(link);
            hRCaseDisplayValue.setDisplayValue(displayValue);
            hRCaseDisplayValue.setSyncDirty(syncDirty);
            return hRCaseDisplayValue;
        }
    }
}
