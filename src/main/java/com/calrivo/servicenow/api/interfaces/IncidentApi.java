/*
 * Reads incident records filtered by an encoded query and a limit, and creates an incident from a
 * JSON string body.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IncidentApi {

    @GET("/api/now/table/incident")
    Call<ResponseBody> getIncident(@Query("sysparm_query") String sysparm_query, @Query("sysparm_limit") String sysparm_limit);

    @POST("/api/now/table/incident")
    Call<ResponseBody> submitIncident(@Body String data);
}
