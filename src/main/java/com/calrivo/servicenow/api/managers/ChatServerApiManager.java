/*
 * Asks the server for the chat server address without an Authorization header, so no access token
 * and no token refresh are involved. The single static method runs its Retrofit call
 * synchronously, maps the whole JSON reply onto ChatServerApiResponse with Gson, and both hands it
 * to the listener and returns a SyncStatus. Only a non-success HTTP status reaches onFailApiCall.
 * Parse, body-read and network errors return FAIL without calling the listener, so callers need
 * the return value to see every failure.
 */
package com.calrivo.servicenow.api.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.calrivo.servicenow.api.RestClient;
import com.calrivo.servicenow.api.interfaces.ChatServerApi;
import com.calrivo.servicenow.api.listeners.get.GetChatServerApiListener;
import com.calrivo.servicenow.api.pojos.ChatServerApiResponse;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class ChatServerApiManager {

    /**
     * Returns SUCCESS only after onDoneApiCall has returned; every other path returns FAIL.
     */
    public static SyncStatus getChatServerUrl(final GetChatServerApiListener callback) {

        // No Authorization header is attached, so this call needs no stored token.
        ChatServerApi api = RestClient.getInitializedRestAdapterWithOutAuthorizationHeader().create(ChatServerApi.class);
        Call<ResponseBody> call = api.getChatServerUrl();
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // Parsing into a JSONObject first rejects a body that is not a JSON object
                    // before Gson sees it. Unlike the token-based managers, no error-object check
                    // is made.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    // Only fields marked @Expose are mapped, and a long, int or float that is not
                    // a number becomes 0 instead of failing the parse.
                    Gson gson = new GsonBuilder()
                            .excludeFieldsWithoutExposeAnnotation()
                            .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                @Override
                                public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    long longValue = 0;
                                    try {
                                        longValue = json.getAsLong();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.d("ChatServerApiManager: getChatServerUrl: deserialize: long.class: NumberFormatException: ");
                                    }
                                    return longValue;
                                }
                            })
                            .registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
                                @Override
                                public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    int intValue = 0;
                                    try {
                                        intValue = json.getAsInt();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.d("ChatServerApiManager: getChatServerUrl: deserialize: int.class: NumberFormatException: ");
                                    }
                                    return intValue;
                                }
                            })
                            .registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                @Override
                                public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    float floatValue = 0;
                                    try {
                                        floatValue = json.getAsFloat();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.e("ChatServerApiManager: getChatServerUrl: deserialize: float.class: NumberFormatException: ", e);
                                    }
                                    return floatValue;
                                }
                            })
                            .create();
                    ChatServerApiResponse responseObj = gson.fromJson(jsonObject.toString(), ChatServerApiResponse.class);
                    callback.onDoneApiCall(responseObj);
                    return SyncStatus.SUCCESS;
                } catch (JSONException | JsonParseException e) {
                    // Parse failures return FAIL without notifying the listener.
                    CatalogueLog.e("ChatServerApiManager: getChatServerUrl: onResponse: ", e);
                    return SyncStatus.FAIL;
                } catch (IOException e) {
                    CatalogueLog.e("ChatServerApiManager: getChatServerUrl: onResponse: ", e);
                    return SyncStatus.FAIL;
                }
            } else {
                CatalogueLog.d("getChatServerUrl: getChatServerUrl: response is not success");
                // This is the only failure path that calls onFailApiCall.
                callback.onFailApiCall();
                return SyncStatus.FAIL;
            }
        } catch (IOException e) {
            // Network errors from execute() also skip the listener and only return FAIL.
            CatalogueLog.e("ChatServerApiManager: getChatServerUrl: IOException: ", e);
            return SyncStatus.FAIL;
        } catch (NullPointerException e) {
            // A null body on a successful response ends here.
            CatalogueLog.e("ChatServerApiManager: getChatServerUrl: NullPointerException: ", e);
            return SyncStatus.FAIL;
        }
    }
}
