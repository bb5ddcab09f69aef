/*
 * Calls that back a catalogue item form: UI policies, variables, reference lookups, choice lists,
 * submission and file attachments. Each returns the raw response body for the caller to parse.
 */
package com.calrivo.servicenow.api.interfaces;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface CatalogueVariableApi {
    /**
     * A leading slash resolves from the host root; with the base URL at the root, this reaches the
     * same place as the unslashed paths below.
     */
    @GET("/api/vsng2/uofl_mobile/uipolicy")
    Call<ResponseBody> getUiPolicy(@Query("sys_id") String sys_id);

    @GET("api/vsng2/uofl_mobile/catalogue_variable_screen")
    Call<ResponseBody> getVariable(@Query("sys_id") String sys_id);

    /**
     * The caller supplies the whole URL, and each map entry becomes a query parameter.
     */
    @GET
    Call<ResponseBody> getReference(@Url String url, @QueryMap Map<String, String> map);

    @GET("https://instance.example//api/vsng2/uofl_mobile/question_choice")
    Call<ResponseBody> getVariableChoice(@Query("sys_id") String sys_id);

    @POST("api/vsng2/uofl_mobile")
    Call<ResponseBody> postCatalogueItem(@Query("sys_id") String sys_id, @Body String data);

    /**
     * The file goes as a raw RequestBody with the Content-Type the caller passes. The query names
     * the table and the record sys_id it attaches to.
     */
    @POST("https://instance.example/api/now/v1/attachment/file")
    Call<ResponseBody> postAttachment(@Header("Content-Type") String contentType, @Query("table_sys_id") String table_sys_id, @Query("table_name") String table_name, @Query("file_name") String file_name, @Body RequestBody file);
}
