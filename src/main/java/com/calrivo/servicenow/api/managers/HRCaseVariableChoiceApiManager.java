/*
 * Fetches HR case data over a REST API with Retrofit and hands the parsed rows to a listener, for
 * two kinds of request: variable choices looked up by a name value, and rows of a table named by
 * the caller. Each public method calls a private overload with mayRefresh set to true. The
 * overload reads the stored access token, executes the call synchronously, maps the JSON body into
 * models with a lenient Gson, and reports through onDoneApiCall or onFailApiCall. On an HTTP 401
 * it asks LoginApiManager to refresh the login and, if that returns SUCCESS, repeats itself once
 * with mayRefresh false, so one public call makes at most two requests.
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
import com.calrivo.servicenow.api.interfaces.HRCaseVariableApi;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseVariableChoiceApiListener;
import com.calrivo.servicenow.api.listeners.get.GetReferenceApiListener;
import com.calrivo.servicenow.db.models.HRCaseVariableChoice;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class HRCaseVariableChoiceApiManager {

    /**
     * Entry point for choice lookups; passing true lets a 401 trigger one token refresh before
     * giving up. The request runs with call.execute(), so the calling thread waits until the
     * server answers or the call fails.
     */
    public static void getHRCaseVariableChoice(final Context context, final String nameValue, final GetHRCaseVariableChoiceApiListener getHRCaseVariableChoiceApiListener) {
        getHRCaseVariableChoice(context, nameValue, getHRCaseVariableChoiceApiListener, true);
    }

    /**
     * mayRefresh is true on the first attempt and false on the retry after a refresh, which stops
     * a second 401 from refreshing again and recursing. Outcomes: a body with no "error" object
     * and a "result" array gives onDoneApiCall with one HRCaseVariableChoice per element, in array
     * order; an empty array gives an empty list, not a failure; an "error" object, an unparseable
     * body, a missing "result" array, a non-success status or a network error gives onFailApiCall.
     */
    private static void getHRCaseVariableChoice(final Context context, final String nameValue, final GetHRCaseVariableChoiceApiListener getHRCaseVariableChoiceApiListener, boolean mayRefresh) {
        CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: ");
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        // An empty token ends the call before any request is built, so no refresh is tried on this
        // path; only a 401 from the server leads to a refresh.
        if (accessToken.isEmpty()) {
            getHRCaseVariableChoiceApiListener.onFailApiCall();
            return;
        }

        // The adapter is built from the token read at the start of this call, so a retry after a
        // refresh reads the token from preferences again instead of reusing the old one.
        Retrofit retrofitAdapter = RestClient.getInitializedRestAdapter(accessToken);
        HRCaseVariableApi api = retrofitAdapter.create(HRCaseVariableApi.class);

        // nameValue goes to the API unchanged; how it appears in the request is decided by
        // HRCaseVariableApi.
        Call<ResponseBody> call = api.getVariableChoice(nameValue);
        try {
            // execute() is synchronous; a network IOException thrown here lands in the outer catch
            // and becomes onFailApiCall.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // If a successful response has a null body, the NullPointerException is caught
                    // by the outer catch and reported as failure. An IOException while reading the
                    // body is caught by the inner catch instead.
                    String strResponse = response.body().string();
                    JSONObject jObjectData = new JSONObject(strResponse);
                    // A payload carrying an "error" object counts as failure even when the HTTP
                    // status was successful; only its presence is checked, its content is not
                    // read.
                    JSONObject errorJson = jObjectData.optJSONObject("error");
                    if (errorJson == null) {
                        // getJSONArray throws JSONException when "result" is missing or is not an
                        // array, and the inner catch reports that as failure.
                        JSONArray results = jObjectData.getJSONArray("result");
                        if (results.length() > 0) {
                            // Gson is built only when there are rows to map, and only fields
                            // marked with @Expose on the model are filled, so other JSON keys are
                            // ignored. The three adapters apply to primitive long, int and float
                            // fields.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override
                                        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            // A value that does not parse as a number becomes 0
                                            // instead of failing the whole row: a string "abc" in
                                            // a long field makes getAsLong throw
                                            // NumberFormatException, which is logged, and 0 is
                                            // returned. A number sent as a string, such as "42",
                                            // still parses to 42.
                                            long l = 0;
                                            try {
                                                l = json.getAsLong();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: deserialize: long.class: NumberFormatException: ");
                                            }
                                            return l;
                                        }
                                    })
                                    .registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
                                        @Override
                                        public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            // Same fallback for int fields: "12" becomes 12, while
                                            // a non-numeric string becomes 0.
                                            int l = 0;
                                            try {
                                                l = json.getAsInt();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: deserialize: int.class: NumberFormatException: ");
                                            }
                                            return l;
                                        }
                                    })
                                    .registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                        @Override
                                        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            // Float uses the same fallback to 0, but logs at error
                                            // level with the exception, whereas the long and int
                                            // adapters log at debug level without it.
                                            float l = 0;
                                            try {
                                                l = json.getAsFloat();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: deserialize: float.class: NumberFormatException: ", e);
                                            }
                                            return l;
                                        }
                                    })
                                    .create();

                            // Each element is turned back into a string with toString() and parsed
                            // by Gson into a model. If an element is not an object, getJSONObject
                            // throws JSONException and the whole call fails, so no partial list is
                            // delivered.
                            List<HRCaseVariableChoice> items = new ArrayList<>(results.length());
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject jsonObject = results.getJSONObject(i);
                                HRCaseVariableChoice hrCaseVariableChoice = gson.fromJson(jsonObject.toString(), HRCaseVariableChoice.class);
                                items.add(hrCaseVariableChoice);
                            }
                            // The list reaches the listener only after every element has been
                            // mapped.
                            getHRCaseVariableChoiceApiListener.onDoneApiCall(items);
                        } else {
                            // A zero-length result array is treated as success with no rows.
                            getHRCaseVariableChoiceApiListener.onDoneApiCall(new ArrayList<HRCaseVariableChoice>(0));
                        }
                    } else {
                        getHRCaseVariableChoiceApiListener.onFailApiCall();
                    }
                } catch (JSONException | JsonParseException e) {
                    // Malformed JSON and Gson mapping errors both end in the same failure
                    // callback.
                    CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: onResponse: ", e);
                    getHRCaseVariableChoiceApiListener.onFailApiCall();
                } catch (IOException e) {
                    CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: onResponse: ", e);
                    getHRCaseVariableChoiceApiListener.onFailApiCall();
                }

            } else {
                CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: response is not success");
                // Only a first 401 triggers a token refresh. Every other status fails at once.
                if (response.code() == 401 && mayRefresh) {
                    // refreshLogin receives the stored refresh token and returns its SyncStatus
                    // before this method goes on, so the refresh finishes before the retry starts.
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        // The retry passes false, so if the server answers 401 again the call
                        // takes the plain failure branch instead of refreshing again. The same
                        // listener is passed on, so the caller sees only the retry's outcome.
                        getHRCaseVariableChoice(context, nameValue, getHRCaseVariableChoiceApiListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        getHRCaseVariableChoiceApiListener.onFailApiCall();
                    }
                } else {
                    getHRCaseVariableChoiceApiListener.onFailApiCall();
                }

            }
        } catch (IOException e) {
            CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: IOException: ", e);
            getHRCaseVariableChoiceApiListener.onFailApiCall();
        } catch (NullPointerException e) {
            // Null values on the success path, such as a null response body, end up here and are
            // reported as failure.
            CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseVariableChoice: NullPointerException: ", e);
            getHRCaseVariableChoiceApiListener.onFailApiCall();
        }
    }

    /**
     * Entry point for table lookups; for example tableName "u_example" gives the path
     * "/api/now/table/u_example", sent with the options map to getReference. Refresh and result
     * rules match getHRCaseVariableChoice, with rows mapped into Reference objects.
     */
    public static void getHRCaseReference(final Context context, final String tableName, final Map<String,String> options, final GetReferenceApiListener getReferenceApiListener) {
        getHRCaseReference(context, tableName, options, getReferenceApiListener, true);
    }

    /**
     * Same flow as the choice lookup, with the path built here from tableName rather than fixed in
     * the API interface.
     */
    private static void getHRCaseReference(final Context context, final String tableName, final Map<String,String> options, final GetReferenceApiListener getReferenceApiListener, boolean mayRefresh) {
        CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseReference: tableName: "+tableName);

        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            getReferenceApiListener.onFailApiCall();
            return;
        }

        Retrofit retrofitAdapter = RestClient.getInitializedRestAdapter(accessToken);
        HRCaseVariableApi api = retrofitAdapter.create(HRCaseVariableApi.class);

        // tableName is joined to the path as given; a null tableName becomes the text "null" in
        // the path because of string concatenation.
        Call<ResponseBody> call = api.getReference("/api/now/table/"+tableName, options);

        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // A null body ends in the outer NullPointerException catch; a read error ends
                    // in the inner IOException catch; both report failure.
                    String strResponse = response.body().string();
                    JSONObject jObjectData = new JSONObject(strResponse);
                    JSONObject errorJson = jObjectData.optJSONObject("error");
                    if (errorJson == null) {
                        // A missing or non-array "result" throws JSONException and is reported as
                        // failure.
                        JSONArray results = jObjectData.getJSONArray("result");
                        if (results.length() > 0) {
                            // Same lenient Gson as the choice lookup: only @Expose fields are
                            // read, and non-numeric values for primitive long, int and float
                            // fields become 0.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override
                                        public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            // For example "abc" in a long field gives 0, while "5"
                                            // gives 5.
                                            long l = 0;
                                            try {
                                                l = json.getAsLong();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseReference: deserialize: long.class: NumberFormatException: ");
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
                                                CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseReference: deserialize: int.class: NumberFormatException: ");
                                            }
                                            return l;
                                        }
                                    })
                                    .registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                        @Override
                                        public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                            // Float fallback logs the exception at error level,
                                            // unlike the long and int adapters.
                                            float l = 0;
                                            try {
                                                l = json.getAsFloat();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseReference: deserialize: float.class: NumberFormatException: ", e);
                                            }
                                            return l;
                                        }
                                    })
                                    .create();

                            List<Reference> items = new ArrayList<>(results.length());
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject jsonObject = results.getJSONObject(i);
                                // A non-object element throws JSONException from getJSONObject, so
                                // the whole call fails rather than returning some of the rows.
                                Reference reference = gson.fromJson(jsonObject.toString(), Reference.class);
                                items.add(reference);
                            }
                            getReferenceApiListener.onDoneApiCall(items);
                        } else {
                            // An empty array is success with an empty list.
                            getReferenceApiListener.onDoneApiCall(new ArrayList<Reference>(0));
                        }
                    } else {
                        getReferenceApiListener.onFailApiCall();
                    }
                } catch (JSONException | JsonParseException e) {
                    CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseReference: onResponse: ",e);
                    getReferenceApiListener.onFailApiCall();
                } catch (IOException e) {
                    CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseReference: onResponse: ",e);
                    getReferenceApiListener.onFailApiCall();
                }

            } else {
                CatalogueLog.d("HRCaseVariableChoiceApiManager: getHRCaseReference: response is not success");
                // A 401 on the first attempt refreshes the login once; a 401 on the retry, or any
                // other status, fails at once.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        // The retry passes false, so a repeated 401 does not refresh again.
                        getHRCaseReference(context, tableName, options, getReferenceApiListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        getReferenceApiListener.onFailApiCall();
                    }
                } else {
                    getReferenceApiListener.onFailApiCall();
                }

            }
        } catch (IOException e) {
            CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseReference: IOException: ", e);
            getReferenceApiListener.onFailApiCall();
        } catch (NullPointerException e) {
            CatalogueLog.e("HRCaseVariableChoiceApiManager: getHRCaseReference: NullPointerException: ", e);
            // Null values on the success path, such as a null response body, are reported as
            // failure here.
            getReferenceApiListener.onFailApiCall();
        }

    }
}
