/*
 * Lists requested item records that match an encoded query, with sysparm_display_value choosing
 * between display values and raw field values.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface MyRequestApi {

    @GET("/api/now/table/sc_req_item")
    Call<ResponseBody> getMyRequest(@Query("sysparm_query") String sysparm_query, @Query("sysparm_display_value") String sysparm_display_value);
}
