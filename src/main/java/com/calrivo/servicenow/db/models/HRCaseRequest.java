/*
 * Models an HR case request that Gson fills from the keys number, approval and opened_by; the
 * opened_by object maps onto HRCaseRequestDisplayValue. updateOn has @SerializedName but no
 * @Expose, so it gets its value through parseJson. parseJson reads the sys_updated_on string from
 * a JSONObject and stores the long that Util.getDateTimeForMyIncidentFromString returns.
 * HRCaseRequestBuilder assembles the same fields, and build() copies them into a new request. The
 * nested Json class holds the key that parseJson reads and a query constant.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HR Case request Model
 */
public class HRCaseRequest {
    private long id = -1;
    @Expose
    @SerializedName("number")
    private String number;
    @SerializedName("sys_updated_on")
    private long updateOn;
    /**
     * Package-private, unlike the other fields, so classes in this package can read approval and
     * openedBy directly without the getters.
     */
    @Expose
    @SerializedName("approval")
    String approval;
    @Expose
    @SerializedName("opened_by")
    HRCaseRequestDisplayValue openedBy;
    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public long getUpdateOn() {
        return updateOn;
    }

    public void setUpdateOn(long updateOn) {
        this.updateOn = updateOn;
    }

    public String getApproval() {
        return approval;
    }

    public void setApproval(String approval) {
        this.approval = approval;
    }

    public HRCaseRequestDisplayValue getOpenedBy() {
        return openedBy;
    }

    public void setOpenedBy(HRCaseRequestDisplayValue openedBy) {
        this.openedBy = openedBy;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    /**
     * Reads the value under Json.DUE_DATE as text. If the key is missing or the read fails, the
     * JSONException is printed and updateStr stays null; that null is still passed to the Util
     * conversion, so setUpdateOn runs in every case.
     */
    public void parseJson(JSONObject jsonObject) {
        String updateStr = null;
        try {
            updateStr = jsonObject.getString(HRCaseRequest.Json.DUE_DATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setUpdateOn(Util.getDateTimeForMyIncidentFromString(updateStr));
    }

    /**
     * Groups string constants: the key that parseJson reads, and a catalogue query value that
     * matches request.requested_for against the ID returned by gs.getUserID() on the server.
     */
    public static class Json {
        /**
         * Holds the key sys_updated_on, the same JSON name annotated on updateOn.
         */
        public static final String DUE_DATE = "sys_updated_on";
        /**
         * Catalogue Parameters
         */
        public static final String URL_PARAM_CATALOGUE_SYSPRM_QUERY_VALUE = "request.requested_for=javascript:gs.getUserID()";
    }

    public static final class HRCaseRequestBuilder {
        private long id;
        private String number;
        private String approval;
        /**
         * Named requestOpenedBy here but passed to setOpenedBy in build(). The reference is handed
         * over rather than copied, so the builder and every request it builds share one
         * display-value object.
         */
        private HRCaseRequestDisplayValue requestOpenedBy;
        private long updateOn;
        private int syncDirty;

        private HRCaseRequestBuilder() {
            id = -1;
        }

        public static HRCaseRequestBuilder aMyRequest() {
            return new HRCaseRequestBuilder();
        }

        public HRCaseRequestBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public HRCaseRequestBuilder setNumber(String number) {
            this.number = number;
            return this;
        }

        public HRCaseRequestBuilder setUpdateOn(long updateOn) {
            this.updateOn = updateOn;
            return this;
        }

        public HRCaseRequestBuilder setApproval(String approval) {
            this.approval = approval;
            return this;
        }

        public HRCaseRequestBuilder setOpenedBy(HRCaseRequestDisplayValue requestOpenedBy) {
            this.requestOpenedBy = requestOpenedBy;
            return this;
        }

        public HRCaseRequestBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Forks a builder with the same six values. The opened-by object is still shared by
         * reference between the two builders.
         */
        public HRCaseRequestBuilder but() {
            return aMyRequest().setId(id).setNumber(number).setUpdateOn(updateOn).setApproval(approval).setOpenedBy(requestOpenedBy).setSyncDirty(syncDirty);
        }

        /**
         * Creates a new HRCaseRequest on each call and fills it field by field through its
         * setters.
         */
        public HRCaseRequest build() {
            HRCaseRequest hRCaseRequest = new HRCaseRequest();
            hRCaseRequest.setId(id);
            hRCaseRequest.setNumber(number);
            hRCaseRequest.setUpdateOn(updateOn);
            hRCaseRequest.setApproval(approval);
            hRCaseRequest.setOpenedBy(requestOpenedBy);
            hRCaseRequest.setSyncDirty(syncDirty);
            return hRCaseRequest;
        }
    }
}
