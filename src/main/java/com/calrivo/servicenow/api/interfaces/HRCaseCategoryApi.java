/*
 * Fetches an HR case category screen by sys_id, from the same full catalogue_screen URL that
 * CatalogueCategoryApi uses.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface HRCaseCategoryApi {

    @GET("https://instance.example/api/vsng2/uofl_mobile/catalogue_screen")
    Call<ResponseBody> getHRCase(@Query("sys_id") String sys_id);

}
