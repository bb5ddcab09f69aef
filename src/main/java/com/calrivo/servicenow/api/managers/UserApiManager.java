/*
 * Loads user records for a user name, and registers the stored notification token against a user
 * record. Both use blocking Retrofit calls built with the stored access token. The two methods
 * report only through their listener and never retry: a 401 fails like any other error status,
 * with no token refresh. The detail fetch maps the "result" array into UserApiValues with a Gson
 * instance that turns unparsable numbers into 0.
 */
package com.calrivo.servicenow.api.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.calrivo.servicenow.api.RestClient;
import com.calrivo.servicenow.api.interfaces.UserApi;
import com.calrivo.servicenow.api.listeners.get.GetUserDetailApiListener;
import com.calrivo.servicenow.api.listeners.put.PutDeviceRegistrationApiListener;
import com.calrivo.servicenow.db.models.UserApiValues;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * make all web request for user
 */
public class UserApiManager {

    /**
     * get user detail
     * @param aContext the application context
     * @param aUserName the user name
     * @param aListener the listener to listen if done or failed
     */
    public static void getUserDetailResponse(Context aContext, String aUserName, final GetUserDetailApiListener aListener) {
        // The token must be non-empty; otherwise the listener fails at once and no request is
        // sent.
        final String accessToken = PrefManager.getSharedPref(aContext, "access_token");
        if (accessToken.isEmpty()) {
            aListener.onFailApiCall();
            return;
        }

        Retrofit client = RestClient.getInitializedRestAdapter(accessToken);
        UserApi api = client.create(UserApi.class);
        // aUserName goes to the API unchanged and is not checked here.
        Call<ResponseBody> call = api.getUserDetails(aUserName);
        try {
            // Synchronous, so this must run off the main thread. The listener is called on this
            // thread.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // string() consumes and closes the body. A null body throws
                    // NullPointerException, caught by the outer handler as a failure.
                    JSONObject root = new JSONObject(response.body().string());
                    JSONObject errorObj = root.optJSONObject("error");

                    // An "error" object inside a 2xx reply counts as failure.
                    if (errorObj != null) {
                        aListener.onFailApiCall();
                    } else {
                        // A missing or non-array "result" throws JSONException, handled below as
                        // failure.
                        JSONArray results = root.getJSONArray("result");
                        if (results.length() > 0) {
                            // Only @Expose fields are filled. A long, int or float value that
                            // fails number parsing, for example "", becomes 0 rather than failing
                            // the record, while "15" still becomes 15.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override
                                        public Long deserialize(JsonElement aJsonElement, Type aType, JsonDeserializationContext aJsonDeserializationContext) throws JsonParseException {
                                            long value = 0;
                                            try {
                                                value = aJsonElement.getAsLong();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("UserApiManager: getUserDetailResponse: deserialize: long.class: NumberFormatException: ");
                                            }
                                            return value;
                                        }
                                    }).registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
                                        @Override
                                        public Integer deserialize(JsonElement aJsonElement, Type aType, JsonDeserializationContext aJsonDeserializationContext) throws JsonParseException {
                                            int value = 0;
                                            try {
                                                value = aJsonElement.getAsInt();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("UserApiManager: getUserDetailResponse: deserialize: int.class: NumberFormatException: ");
                                            }
                                            return value;
                                        }
                                    }).registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                        @Override
                                        public Float deserialize(JsonElement aJsonElement, Type aType, JsonDeserializationContext aJsonDeserializationContext) throws JsonParseException {
                                            float value = 0;
                                            try {
                                                value = aJsonElement.getAsFloat();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("UserApiManager: getUserDetailResponse: deserialize: float.class: NumberFormatException: ");
                                            }
                                            return value;
                                        }
                                    })
                                    .create();
                            List<UserApiValues> userApiValuesList  = new ArrayList<>(results.length());
                            for (int i = 0; i < results.length(); i++) {
                                // Each record is turned back into text and parsed by Gson, with no
                                // extra parseJson step afterwards.
                                UserApiValues user  = gson.fromJson(results.getJSONObject(i).toString(), UserApiValues.class);
                                userApiValuesList.add(user);
                            }
                            aListener.onDoneApiCall(userApiValuesList);
                        } else {
                            // No records is success with an empty list, not a failure.
                            aListener.onDoneApiCall(new ArrayList<UserApiValues>(0));
                        }

                    }

                } catch (JSONException | JsonParseException | IOException e) {
                    // Parse and body-read failures reach only the listener; nothing is logged
                    // here.
                    aListener.onFailApiCall();

                }
            } else {
                // Any status outside 200 to 299, 401 included, fails without a token refresh.
                aListener.onFailApiCall();

            }
        } catch (IOException | NullPointerException e) {
            // Transport errors and a null body both end in the same listener failure.
            aListener.onFailApiCall();

        }
    }

    /**
     * put the device registration for sending notification token
     * @param aContext the application context
     * @param aSysId the sys id
     * @param aListener the listener to listen if done or failed
     */
    public static void putDeviceRegistration(Context aContext, String aSysId, final PutDeviceRegistrationApiListener aListener) {
        // Both the access token and the notification token must be non-empty before any body or
        // request is built.
        String accessToken = PrefManager.getSharedPref(aContext, "access_token");
        final String notificationToken = PrefManager.getSharedPref(aContext, "notification_token");
        if (accessToken.isEmpty() || notificationToken.isEmpty()) {
            aListener.onFailApiCall();
            return;
        }

        // The body is a JSON object with the single key "u_user_device_token", sent to the API as
        // a string.
        JSONObject obj = new JSONObject();
        try {
            obj.put("u_user_device_token", notificationToken);
        } catch (JSONException e) {
            // If put fails, the error is logged and the request still goes out with the object as
            // built.
            CatalogueLog.e("putDeviceRegistration: JSONException: " + e.toString());
        }

        Retrofit client = RestClient.getInitializedRestAdapter(accessToken);
        UserApi api = client.create(UserApi.class);
        Call<ResponseBody> call = api.putDeviceRegistration(aSysId, obj.toString());
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                // The body is closed unread, because only the status code decides the outcome.
                response.body().close();
                // Only exactly 200 counts as done. Another 2xx such as 204 passes isSuccessful()
                // but is still reported as failure.
                if (response.code() == 200) {
                    aListener.onDoneApiCall();
                } else {
                    aListener.onFailApiCall();
                }

            } else {
                aListener.onFailApiCall();
            }
        } catch (IOException | NullPointerException e) {
            // Network errors and a null body both fail the listener.
            aListener.onFailApiCall();

        }
    }
}
