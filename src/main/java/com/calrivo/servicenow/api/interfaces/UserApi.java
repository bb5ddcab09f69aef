/*
 * Looks up a user record by user name, and writes a device token onto a user record addressed by
 * its sys_id in the path.
 */
package com.calrivo.servicenow.api.interfaces;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApi {
    /**
     * Field name under which the device token goes in the PUT body.
     */
    String DEVICE_TOKEN = "u_user_device_token";

    @GET("/api/now/table/sys_user")
    Call<ResponseBody> getUserDetails(@Query("user_name") String user_name);

    @PUT("api/now/table/sys_user/{user_sys_id}")
    Call<ResponseBody> putDeviceRegistration(@Path(
            value = "user_sys_id",
            encoded = false) String user_sys_id, @Body String data);

}
