/*
 * Holds the JSON reply to a submitted HR case form, with Gson mapping the record and redirect_url
 * keys onto two string fields. Nothing is validated, so an absent key leaves its field null.
 */
package com.calrivo.servicenow.api.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class HRCaseVariableSubmitApiResponse {

    @Expose
    @SerializedName("record")
    private String record;

    @Expose
    @SerializedName("redirect_url")
    private String redirectUrl;

    public String getRecord() {
        return record;
    }

    public void setRecord(String record) {
        this.record = record;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public void setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
    }

}
