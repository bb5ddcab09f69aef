/*
 * Loads the HR cases of one fixed category and hands them, sorted by order, to a listener. The
 * public method forwards to a private overload that reads the stored access token, runs the
 * Retrofit call synchronously and maps each element of the result array to an HRCase with Gson. On
 * an HTTP 401 it refreshes the token once through LoginApiManager and retries with refreshing
 * turned off. An empty result reaches the listener as an empty list, while an error object, a bad
 * reply or a network error reaches onFailApiCall.
 */
package com.calrivo.servicenow.api.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.calrivo.servicenow.api.RestClient;
import com.calrivo.servicenow.api.interfaces.HRCaseCategoryApi;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseApiListener;
import com.calrivo.servicenow.db.models.HRCase;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Stateless; the only state its methods rely on is the tokens kept by PrefManager.
 */
public class HRCaseApiManager {

    /**
     * Blocks the calling thread until the listener has been called, since the request runs with
     * execute().
     */
    public static void getHRCases(final Context context, final GetHRCaseApiListener callback) {
        getHRCases(context, callback, true);
    }

    /**
     * With mayRefresh false, a 401 goes straight to onFailApiCall, which stops the refresh from
     * repeating.
     */
    private static void getHRCases(final Context context, final GetHRCaseApiListener callback, boolean mayRefresh) {
        CatalogueLog.d("HRCaseApiManager: getHRCases: ");
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        // With no stored token, no request is sent and the listener fails at once.
        if (accessToken.isEmpty()) {
            callback.onFailApiCall();
        } else {

            // Category id sent with every request; it is fixed here rather than read from
            // settings.
            String HR_CATEGORY_SYS_ID = "9a6a1d924f8286005e1a3d728110c75b";
            HRCaseCategoryApi api = RestClient.getInitializedRestAdapter(accessToken).create(HRCaseCategoryApi.class);
            Call<ResponseBody> call = api.getHRCase(HR_CATEGORY_SYS_ID);
            try {
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    try {
                        // string() reads and closes the body, so it can be read only once.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        // A 2xx reply that still carries an error object counts as a failure.
                        JSONObject errorObj = jsonObject.optJSONObject("error");
                        if (errorObj == null) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty result array yields an empty list rather than null, so the
                            // listener never receives null on success.
                            if (jsonArray.length() > 0) {
                                // Only @Expose fields are mapped, and a non-numeric long, int or
                                // float becomes 0. For example, a case whose order is the string
                                // "abc" gets order 0 and sorts before any case with a positive
                                // order.
                                Gson gson = new GsonBuilder()
                                        .excludeFieldsWithoutExposeAnnotation()
                                        .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                            @Override
                                            public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                                long longValue = 0;
                                                try {
                                                    longValue = json.getAsLong();
                                                } catch (NumberFormatException e) {
                                                    CatalogueLog.d("HRCaseApiManager: getHRCases: deserialize: long.class: NumberFormatException: ");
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
                                                    CatalogueLog.d("HRCaseApiManager: getHRCases: deserialize: int.class: NumberFormatException: ");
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
                                                    CatalogueLog.e("HRCaseApiManager: getHRCases: deserialize: float.class: NumberFormatException: ", e);
                                                }
                                                return floatValue;
                                            }
                                        })
                                        .create();
                                // Each element is mapped on its own, but a single element that
                                // fails to map throws JsonParseException and fails the whole list.
                                List<HRCase> hrCases = new ArrayList<>(jsonArray.length());
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    HRCase hrCase = gson.fromJson(jsonArray.getJSONObject(i).toString(), HRCase.class);
                                    hrCases.add(hrCase);
                                }
                                if (!hrCases.isEmpty()) {
                                    // The order difference is cast to int; for example, orders 100
                                    // and 300 give -200, so the case with order 100 comes first.
                                    Collections.sort(hrCases, new Comparator<HRCase>() {
                                        @Override
                                        public int compare(HRCase lhs, HRCase rhs) {
                                            // Ascending by order; Collections.sort is stable,
                                            // so equal orders keep server order.
                                            return (int) (lhs.getOrder() - rhs.getOrder());
                                        }
                                    });
                                    callback.onDoneApiCall(hrCases);
                                } else
                                    callback.onDoneApiCall(new ArrayList<HRCase>(0));
                            } else
                                callback.onDoneApiCall(new ArrayList<HRCase>(0));
                        } else
                            callback.onFailApiCall();
                    } catch (JSONException | JsonParseException e) {
                        // Malformed JSON or a Gson mapping error is reported as a failure, with no
                        // partial list.
                        CatalogueLog.e("HRCaseApiManager: getHRCases: onResponse: ", e);
                        callback.onFailApiCall();
                    } catch (IOException e) {
                        // This IOException comes from reading the body with string().
                        CatalogueLog.e("HRCaseApiManager: getHRCases: onResponse: ", e);
                        callback.onFailApiCall();
                    }
                } else {
                    CatalogueLog.d("HRCaseApiManager: getHRCases: response is not success");
                    // Only a 401 on the first attempt triggers a refresh; any other status, or a
                    // 401 on the retry, fails.
                    if (response.code() == 401 && mayRefresh) {
                        Log.d("V-Portal", "-- is 401, try refresh token...");

                        // The retry re-reads access_token from PrefManager, so it only uses a new
                        // token if refreshLogin has stored one there.
                        SyncStatus status = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                        if (status == SyncStatus.SUCCESS) {
                            CatalogueLog.d("refresh token success, retry same...");
                            getHRCases(context, callback, false);
                            return;
                        } else {
                            CatalogueLog.d("refresh token failed, return FAIL");
                            callback.onFailApiCall();
                        }
                    } else {
                        callback.onFailApiCall();
                    }
                }
            } catch (IOException e) {
                // IOException from execute() covers network failures such as no connection or a
                // timeout.
                CatalogueLog.e("HRCaseApiManager: getHRCases: IOException: ", e);
                callback.onFailApiCall();
            } catch (NullPointerException e) {
                // A NullPointerException, for example from a null response body, is also reported
                // as a failure.
                CatalogueLog.e("HRCaseApiManager: getHRCases: NullPointerException: ", e);
                callback.onFailApiCall();
            }
        }
    }
}
