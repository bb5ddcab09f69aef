package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One row of a reference table as the instance's table API returns it: its sys_id and its display
 * name. The reference dialog lists the name; the form submits the sys_id.
 */
public class Reference {

    @Expose
    @SerializedName("sys_id")
    private String sysId;

    @Expose
    @SerializedName("name")
    private String name;

    public Reference() {

    }

    public String getSysId() {
        return sysId;
    }

    public String getName() {
        return name;
    }
}
