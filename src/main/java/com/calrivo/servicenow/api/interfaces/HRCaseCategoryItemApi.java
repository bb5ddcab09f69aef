/*
 * Fetches one HR case item by sys_id from the same catalog_item URL used for catalogue items,
 * returning the raw response body.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HRCaseCategoryItemApi {

    @GET("https://instance.example/api/vsng2/uofl_mobile/catalog_item")
    Call<ResponseBody> getHRCaseItem(@Query("sys_id") String sys_id);
}
