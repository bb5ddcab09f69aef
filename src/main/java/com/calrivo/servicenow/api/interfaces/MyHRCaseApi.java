/*
 * Lists HR case records opened by a given user, with sysparm_display_value choosing between
 * display values and raw field values.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyHRCaseApi {

    @GET("/api/now/table/hr_case")
    Call<ResponseBody> getMyHRCase(@Query("opened_by") String opened_by, @Query("sysparm_display_value") String sysparm_display_value);
}
