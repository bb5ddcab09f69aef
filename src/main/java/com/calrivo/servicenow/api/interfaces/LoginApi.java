/*
 * Requests OAuth tokens from oauth_token.do with form-encoded fields, using either user
 * credentials or a refresh token, and logs a user out by sys_id.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * Login Api
 */
public interface LoginApi {
    @FormUrlEncoded
    @POST("/oauth_token.do")
    Call<ResponseBody> postLoginValues(@Field("grant_type") String grantType, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("username") String username, @Field("password") String password);

    /**
     * Uses the same endpoint as postLoginValues; the grant type the caller passes tells the server
     * to use the refresh token instead of a password.
     */
    @FormUrlEncoded
    @POST("/oauth_token.do")
    Call<ResponseBody> refreshLogin(@Field("grant_type") String grantType, @Field("client_id") String clientId, @Field("client_secret") String clientSecret, @Field("refresh_token") String refreshToken);

    /**
     * Sends a PUT with no body, naming the user only by sys_id in the query.
     */
    @PUT("/api/vsng2/uofl_mobile/logout")
    Call<ResponseBody> logout(@Query("sys_id") String sys_id);
}
