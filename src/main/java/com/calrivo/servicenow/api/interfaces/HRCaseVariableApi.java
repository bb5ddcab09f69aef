/*
 * Offers the same form calls as CatalogueVariableApi, but for HR cases. The difference is
 * submission, which posts to the service catalogue submit_producer endpoint with the item's sys_id
 * in the path.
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
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface HRCaseVariableApi {
    @GET("/api/vsng2/uofl_mobile/uipolicy")
    Call<ResponseBody> getUiPolicy(@Query("sys_id") String sys_id);

    @GET("api/vsng2/uofl_mobile/catalogue_variable_screen")
    Call<ResponseBody> getVariable(@Query("sys_id") String sys_id);

    /**
     * The caller supplies the full URL, and each map entry becomes a query parameter.
     */
    @GET
    Call<ResponseBody> getReference(@Url String url, @QueryMap Map<String, String> map);

    @GET("https://instance.example//api/vsng2/uofl_mobile/question_choice")
    Call<ResponseBody> getVariableChoice(@Query("sys_id") String sys_id);

    /**
     * With encoded = false, Retrofit URL-encodes the sys_id before placing it in the path.
     */
    @POST("/api/sn_sc/servicecatalog/items/{sys_id}/submit_producer")
    Call<ResponseBody> postHRCaseItem(@Path(value = "sys_id", encoded = false) String sys_id, @Body String data);

    /**
     * The caller supplies the Content-Type and names the table and record that the uploaded file
     * attaches to.
     */
    @POST("https://instance.example/api/now/v1/attachment/file")
    Call<ResponseBody> postAttachment(@Header("Content-Type") String contentType, @Query("table_sys_id") String table_sys_id, @Query("table_name") String table_name, @Query("file_name") String file_name, @Body RequestBody file);
}
