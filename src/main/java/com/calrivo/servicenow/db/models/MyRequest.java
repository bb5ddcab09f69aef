/*
 * Holds one request record. The number, approval and stage are plain strings, and the catalogue
 * item, parent request and opener are nested MyRequestDisplayValue objects, all mapped to JSON
 * keys by Gson annotations. The update time is not exposed. Instead parseJson reads it as a string
 * under sys_updated_on and converts it with Util into the long updateOn. MyRequestBuilder collects
 * the same values, and build() copies them into a fresh MyRequest.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class MyRequest {

    public static class Json {
        /**
         * This one constant feeds both the annotation on updateOn and parseJson, so changing it
         * moves the field mapping and the manual read together.
         */
        public static final String DUE_DATE = "sys_updated_on";
        /**
         * This value is not read anywhere in this class.
         */
        public static final String URL_PARAM_CATALOGUE_SYSPRM_QUERY_VALUE = "request.requested_for=javascript:gs.getUserID()";
    }

    /**
     * Starts at -1, and the builder has the same default, so build() without setId keeps -1.
     */
    private long id = -1;

    @Expose
    @SerializedName("number")
    private String number;


    @SerializedName(Json.DUE_DATE)
    private long updateOn;

    /**
     * The Java name is shortDescription but the JSON key is cat_item, and the text itself sits in
     * the nested object's displayValue. This field and the four after it lack the private
     * modifier, so code in the same package can reach them without the accessors.
     */
    @Expose
    @SerializedName("cat_item")
    MyRequestDisplayValue shortDescription;



    @Expose
    @SerializedName("approval")
    String approval;

    @Expose
    @SerializedName("request")
    MyRequestDisplayValue request;

    @Expose
    @SerializedName("opened_by")
    MyRequestDisplayValue openedBy;

    @Expose
    @SerializedName("stage")
    String stage;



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

    public MyRequestDisplayValue getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(MyRequestDisplayValue shortDescription) {
        this.shortDescription = shortDescription;
    }

    public MyRequestDisplayValue getRequest() {
        return request;
    }

    public void setRequest(MyRequestDisplayValue request) {
        this.request = request;
    }

    public MyRequestDisplayValue getOpenedBy() {
        return openedBy;
    }

    public void setOpenedBy(MyRequestDisplayValue openedBy) {
        this.openedBy = openedBy;
    }

    public String getStage() {
        return stage;
    }

    public void setStage(String stage) {
        this.stage = stage;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }

    public void parseJson(JSONObject jsonObject) {
        String temp = null;
        try {
            // If sys_updated_on is absent or unreadable, the exception is printed and temp stays
            // null. That null is still handed to Util on the next line.
            temp = jsonObject.getString(Json.DUE_DATE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setUpdateOn(Util.getDateTimeForMyRequestFromString(temp));
    }


    /**
     * This builder's opener field is named requestOpenedBy, and setOpenedBy and build() map it
     * onto MyRequest.openedBy.
     */
    public static final class MyRequestBuilder {
        private long id = -1;
        private String number;
        private long updateOn;
        private MyRequestDisplayValue shortDescription;
        private String approval;
        private MyRequestDisplayValue request;
        private MyRequestDisplayValue requestOpenedBy;
        private String stage;
        private int syncDirty;


        private MyRequestBuilder() {
        }

        public static MyRequestBuilder aMyRequest() {
            return new MyRequestBuilder();
        }

        public MyRequestBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public MyRequestBuilder setNumber(String number) {
            this.number = number;
            return this;
        }



        public MyRequestBuilder setUpdateOn(long updateOn) {
            this.updateOn = updateOn;
            return this;
        }

        public MyRequestBuilder setShortDescription(MyRequestDisplayValue shortDescription) {
            this.shortDescription = shortDescription;
            return this;
        }

        public MyRequestBuilder setApproval(String approval) {
            this.approval = approval;
            return this;
        }

        public MyRequestBuilder setStage(String stage) {
            this.stage = stage;
            return this;
        }

        public MyRequestBuilder setRequest(MyRequestDisplayValue request) {
            this.request = request;
            return this;
        }

        public MyRequestBuilder setOpenedBy(MyRequestDisplayValue requestOpenedBy) {
            this.requestOpenedBy = requestOpenedBy;
            return this;
        }

        public MyRequestBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * The nested display objects are passed by reference, so the new builder and this one
         * point at the same instances.
         */
        public MyRequestBuilder but() {
            return aMyRequest().setId(id).setNumber(number).setUpdateOn(updateOn).setShortDescription(shortDescription).setApproval(approval).setStage(stage).setRequest(request).setOpenedBy(requestOpenedBy).setSyncDirty(syncDirty);
        }

        /**
         * Copies all nine builder fields, including the -1 id default when setId was never called.
         */
        public MyRequest build() {
            MyRequest myRequest = new MyRequest();
            myRequest.setId(id);
            myRequest.setNumber(number);
            myRequest.setUpdateOn(updateOn);
            myRequest.setShortDescription(shortDescription);
            myRequest.setApproval(approval);
            myRequest.setStage(stage);
            myRequest.setRequest(request);
            myRequest.setOpenedBy(requestOpenedBy);
            myRequest.setSyncDirty(syncDirty);
            return myRequest;
        }
    }
}
