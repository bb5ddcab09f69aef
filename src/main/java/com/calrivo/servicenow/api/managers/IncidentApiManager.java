/*
 * Reads incidents and submits a new incident over a REST API with Retrofit, reporting outcomes to
 * listeners. Each public method calls a private overload with mayRefresh true; the overload reads
 * the stored access token, executes the request synchronously, parses the JSON reply and calls
 * onDoneApiCall or onFailApiCall. On a first HTTP 401 it asks LoginApiManager for a login refresh
 * and, on SUCCESS, repeats the request once with mayRefresh false. Reading yields a list of
 * Incident models; submitting yields the "number" string from the "result" object of the reply.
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
import com.calrivo.servicenow.api.interfaces.IncidentApi;
import com.calrivo.servicenow.api.listeners.get.GetIncidentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostIncidentApiListener;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.SyncStatus;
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

public class IncidentApiManager {

    /**
     * Entry point for reading incidents; execute() is synchronous, so the calling thread waits
     * until the request finishes or fails.
     */
    public static void getIncident(final Context context, final GetIncidentApiListener getIncidentApiListener) {
        getIncident(context, getIncidentApiListener, true);
    }

    /**
     * Outcomes: a "result" array gives the incidents in array order, an empty array gives an empty
     * list, and an "error" object, a parse error, a network error or a non-success status gives
     * onFailApiCall.
     */
    private static void getIncident(final Context context, final GetIncidentApiListener getIncidentApiListener, boolean mayRefresh) {
        CatalogueLog.d("IncidentApiManager: getIncident: ");
        StringBuilder requestParam = new StringBuilder();
        // The filter is a constant string passed as is; no argument of this method changes it, so
        // every call asks for the same query.
        requestParam.append("caller_id=javascript:gs.getUserID()");

        CatalogueLog.d("IncidentApiManager: getIncident: request parameter: " + requestParam.toString());

        String accessToken = PrefManager.getSharedPref(context, "access_token");
        // An empty token fails before any request is built; only a 401 from the server leads to a
        // refresh.
        if (accessToken.isEmpty()) {
            getIncidentApiListener.onFailApiCall();
            return;
        }

        Retrofit retrofitAdapter = RestClient.getInitializedRestAdapter(accessToken);
        IncidentApi api = retrofitAdapter.create(IncidentApi.class);

        // The second argument is always an empty string; how both arguments become part of the
        // request is decided by IncidentApi.
        Call<ResponseBody> call = api.getIncident(requestParam.toString(), "");

        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // A null body throws NullPointerException, caught by the outer catch; an error
                    // while reading the body is caught by the inner IOException catch. Both report
                    // failure.
                    String strResponse = response.body().string();
                    JSONObject jObjectData = new JSONObject(strResponse);
                    JSONObject errorJson = jObjectData.optJSONObject("error");
                    if (errorJson == null) {
                        // A missing or non-array "result" throws JSONException, reported as
                        // failure.
                        JSONArray results = jObjectData.getJSONArray("result");
                        if (results.length() > 0) {
                            // Only @Expose fields are filled; values that do not parse as numbers
                            // in primitive long, int and float fields become 0 instead of failing
                            // the row.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override
                                        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            // For example "abc" in a long field gives 0, while "7"
                                            // gives 7.
                                            long l = 0;
                                            try {
                                                l = json.getAsLong();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("IncidentApiManager: getIncident: deserialize: long.class: NumberFormatException: ");
                                            }
                                            return l;
                                        }
                                    })
                                    .registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
                                        @Override
                                        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            int l = 0;
                                            try {
                                                l = json.getAsInt();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("IncidentApiManager: getIncident: deserialize: int.class: NumberFormatException: ");
                                            }
                                            return l;
                                        }
                                    })
                                    .registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                        @Override
                                        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            // The float fallback logs the exception at error
                                            // level, unlike the long and int adapters.
                                            float l = 0;
                                            try {
                                                l = json.getAsFloat();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.e("IncidentApiManager: getIncident: deserialize: float.class: NumberFormatException: ", e);
                                            }
                                            return l;
                                        }
                                    })
                                    .create();

                            List<Incident> items = new ArrayList<>(results.length());
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject jsonObject = results.getJSONObject(i);
                                // Gson fills the @Expose fields first, then parseJson gets the
                                // same row object. Any field parseJson assigns replaces the value
                                // Gson put there, because it runs second.
                                Incident incident = gson.fromJson(jsonObject.toString(), Incident.class);
                                incident.parseJson(jsonObject);
                                items.add(incident);
                            }
                            // The list is delivered only after every row has been mapped; a
                            // failure on any row gives onFailApiCall and no list.
                            getIncidentApiListener.onDoneApiCall(items);
                        } else {
                            getIncidentApiListener.onDoneApiCall(new ArrayList<Incident>(0));
                        }
                    } else {
                        getIncidentApiListener.onFailApiCall();
                    }
                } catch (JSONException | JsonParseException e) {
                    CatalogueLog.e("IncidentApiManager: getIncident: onResponse: ",e);
                    getIncidentApiListener.onFailApiCall();
                } catch (IOException e) {
                    CatalogueLog.e("IncidentApiManager: getIncident: onResponse: ",e);
                    getIncidentApiListener.onFailApiCall();
                }

            } else {
                CatalogueLog.d("IncidentApiManager: getIncident: response is not success");
                // A 401 on the first attempt refreshes the login once; a 401 on the retry, or any
                // other status, fails at once.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        // The retry passes false, so a repeated 401 goes to the plain failure
                        // branch instead of another refresh.
                        getIncident(context, getIncidentApiListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        getIncidentApiListener.onFailApiCall();
                    }
                } else {
                    getIncidentApiListener.onFailApiCall();
                }

            }
        } catch (IOException e) {
            CatalogueLog.e("IncidentApiManager: getIncident: IOException: ", e);
            getIncidentApiListener.onFailApiCall();
        } catch (NullPointerException e) {
            CatalogueLog.e("IncidentApiManager: getIncident: NullPointerException: ", e);
            // Null values on the success path, such as a null response body, are reported as
            // failure here.
            getIncidentApiListener.onFailApiCall();
        }
    }

    /**
     * Posts jsonString as the incident payload; the string is sent as given and is not checked
     * here.
     */
    public static void submitIncidentForm(final Context context, String jsonString, final PostIncidentApiListener postIncidentApiListener) {
        submitIncidentForm(context, jsonString, postIncidentApiListener, true);
    }

    /**
     * Success needs a successful status, no "error" object, and a "result" object holding
     * "number"; that value goes to onDoneApiCall. Unlike the read path, "result" is read here as
     * an object, not an array.
     */
    private static void submitIncidentForm(final Context context, String jsonString, final PostIncidentApiListener postIncidentApiListener, boolean mayRefresh) {
        CatalogueLog.d("submitIncidentForm: incidentJson" + jsonString);
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            postIncidentApiListener.onFailApiCall();
            return;
        }
        Retrofit retrofitAdapter = RestClient.getInitializedRestAdapter(accessToken);
        IncidentApi api = retrofitAdapter.create(IncidentApi.class);
        Call<ResponseBody> call = api.submitIncident(jsonString);
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    String strResponse = response.body().string();
                    JSONObject jObjectData = new JSONObject(strResponse);

                    JSONObject errorJson = jObjectData.optJSONObject("error");
                    if (errorJson == null) {
                        // success
                        JSONObject result = jObjectData.getJSONObject("result");
                        // A missing "result" object or "number" key throws JSONException, which
                        // the catch below turns into failure.
                        String incidentNumber = result.getString("number");
                        postIncidentApiListener.onDoneApiCall(incidentNumber);
                    } else {
                        postIncidentApiListener.onFailApiCall();
                    }
                } catch (JSONException e) {
                    // Only JSONException is caught here; an IOException while reading the body
                    // falls through to the outer IOException catch, which also reports failure.
                    e.printStackTrace();
                    postIncidentApiListener.onFailApiCall();
                }
            } else {
                CatalogueLog.d("IncidentApiManager: submitIncidentForm: response is not success");
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        // The retry resends the same jsonString with mayRefresh false, so the form
                        // is posted at most twice per public call.
                        submitIncidentForm(context, jsonString, postIncidentApiListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        postIncidentApiListener.onFailApiCall();
                    }
                } else {
                    postIncidentApiListener.onFailApiCall();
                }
            }
        } catch (IOException e) {
            CatalogueLog.e("IncidentApiManager: submitIncidentForm: IOException: ", e);
            postIncidentApiListener.onFailApiCall();
        } catch (NullPointerException e) {
            // A null response body or any other null on the success path ends here and is reported
            // as failure.
            CatalogueLog.e("IncidentApiManager: submitIncidentForm: IOException: ", e);
            postIncidentApiListener.onFailApiCall();
        }

    }

}
