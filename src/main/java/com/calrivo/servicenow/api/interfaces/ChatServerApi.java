/*
 * Asks a fixed chat server for its URL and returns the raw body; the full URL overrides the
 * Retrofit base URL.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ChatServerApi {
    @GET("http://chat-server.example:3000/?env=demo1")
    Call<ResponseBody> getChatServerUrl();

}
