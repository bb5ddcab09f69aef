/*
 * A user record whose fields Gson fills from the response JSON by their serialized names. There
 * are only getters, so values come from deserialization alone, and a key missing from the JSON
 * leaves its field null.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sys_user record as the user table returns it. Only @Expose fields are read.
 */
public class UserApiValues {
    @Expose
    @SerializedName("sys_id")
    private String sysId;

    @Expose
    @SerializedName("user_name")
    private String userName;

    @Expose
    @SerializedName("first_name")
    private String firstName;

    @Expose
    @SerializedName("email")
    private String email;

    public String getSysId() {
        return sysId;
    }

    public String getUserName() {
        return userName;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getEmail() {
        return email;
    }
}
