/*
 * Fetches one catalogue item by sys_id as a raw response body, from a full URL that overrides the
 * Retrofit base URL.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface CatalogueCategoryItemApi {
    @GET("https://instance.example/api/vsng2/uofl_mobile/catalog_item")
    Call<ResponseBody> getCatalogueItem(@Query("sys_id") String sys_id);
}
