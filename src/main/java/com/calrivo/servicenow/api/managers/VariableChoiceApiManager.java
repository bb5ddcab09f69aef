/*
 * Fetches the choice list of a catalogue variable, and records from a table named at run time.
 * Each is a blocking Retrofit call built with the stored access token. Both public methods pass a
 * mayRefresh flag of true to a private overload. On a 401 that overload refreshes the login with
 * the stored refresh token and, if that succeeds, calls itself once with the flag false. Each
 * public call therefore sends at most two requests. A successful reply has its "result" array
 * mapped by Gson into VariableChoice or Reference objects for the listener, and every failure path
 * calls onFailApiCall, since neither method returns a value.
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
import com.calrivo.servicenow.api.interfaces.CatalogueVariableApi;
import com.calrivo.servicenow.api.listeners.get.GetReferenceApiListener;
import com.calrivo.servicenow.api.listeners.get.GetVariableChoiceApiListener;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.db.models.VariableChoice;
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

/**
 * make the get all VariableChoices onlineTable and Reference request
 */
public class VariableChoiceApiManager {

    /**
     * get all VariableChoice
     *
     * @param aContext  the application context
     * @param aVarName  the variable name
     * @param aListener the listener to listen if done or failed
     */
    public static void getVariableChoice(Context aContext, String aVarName, final GetVariableChoiceApiListener aListener) {
        // Allows one token refresh on a 401. The outcome arrives only through the listener.
        getVariableChoice(aContext, aVarName, aListener, true);
    }

    /**
     * mayRefresh is true only on the first attempt. The retry passes false, so a second 401 fails
     * instead of refreshing again.
     */
    private static void getVariableChoice(Context aContext, String aVarName, final GetVariableChoiceApiListener aListener, boolean mayRefresh) {
        CatalogueLog.d("VariableChoiceApiManager: getVariableChoice: ");

        // Read again on each attempt, so the retry after a refresh uses whichever token is stored
        // by then.
        final String accessToken = PrefManager.getSharedPref(aContext, "access_token");
        // With no token, the listener fails at once and no request is built.
        if (accessToken.isEmpty()) {
            aListener.onFailApiCall();
            return;
        }

        Retrofit client = RestClient.getInitializedRestAdapter(accessToken);
        CatalogueVariableApi api = client.create(CatalogueVariableApi.class);
        // aVarName is passed to the API unchanged and not checked here.
        Call<ResponseBody> call = api.getVariableChoice(aVarName);
        try {
            // Blocks this thread until a reply or an IOException arrives, so it must not run on
            // the main thread. The listener runs on this same thread.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // string() reads the whole body and closes it. A null body raises
                    // NullPointerException, handled at the end as a failure.
                    JSONObject root = new JSONObject(response.body().string());
                    JSONObject errorObj = root.optJSONObject("error");

                    // A 2xx reply that holds an "error" object still fails.
                    if (errorObj != null) {
                        aListener.onFailApiCall();
                    } else {
                        // A missing or non-array "result" throws JSONException and fails in the
                        // handler below.
                        JSONArray results = root.getJSONArray("result");
                        if (results.length() > 0) {
                            // Only @Expose fields are filled. The three adapters map a long, int
                            // or float value that fails number parsing to 0. For example, a choice
                            // whose numeric field holds "" gets 0 there while "7" gets 7, and the
                            // rest of the list still loads.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override
                                        public Long deserialize(JsonElement aJsonElement, Type aType, JsonDeserializationContext aJsonDeserializationContext) throws JsonParseException {
                                            long value = 0;
                                            try {
                                                value = aJsonElement.getAsLong();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("VariableChoiceApiManager: getVariableChoice: deserialize: long.class: NumberFormatException: ");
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
                                                CatalogueLog.d("VariableChoiceApiManager: getVariableChoice: deserialize: int.class: NumberFormatException: ");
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
                                                // Float parse errors are logged at error level with
                                                // the exception, but long and int ones only at debug
                                                // level without it.
                                                CatalogueLog.e("VariableChoiceApiManager: getVariableChoice: deserialize: float.class: NumberFormatException: ", e);
                                            }
                                            return value;
                                        }
                                    })
                                    .create();
                            // Sized to the record count, and the loop keeps the server's order.
                            List<VariableChoice> variableChoiceList = new ArrayList<>(results.length());
                            for (int i = 0; i < results.length(); i++) {
                                // Each element is turned back into text for Gson. A
                                // JsonParseException on any record fails the whole call, not just
                                // that record.
                                VariableChoice variableChoice = gson.fromJson(results.getJSONObject(i).toString(), VariableChoice.class);
                                variableChoiceList.add(variableChoice);
                            }
                            aListener.onDoneApiCall(variableChoiceList);
                        } else {
                            // No records is success with an empty list, not a failure.
                            aListener.onDoneApiCall(new ArrayList<VariableChoice>(0));
                        }
                    }

                } catch (JSONException | JsonParseException e) {
                    // A malformed body fails the listener once, and parse errors never trigger a
                    // token refresh.
                    CatalogueLog.e("VariableChoiceApiManager: getVariableChoice: onResponse: ", e);

                    aListener.onFailApiCall();
                } catch (IOException e) {
                    CatalogueLog.e("VariableChoiceApiManager: getVariableChoice: onResponse: ", e);
                    aListener.onFailApiCall();
                }
            } else {
                CatalogueLog.d("VariableChoiceApiManager: getVariableChoice: response is not success");

                // Only a first 401 triggers a refresh with the stored "refresh_token". Every other
                // error status fails directly.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");

                    // refreshLogin also blocks. Its SyncStatus alone decides between retrying and
                    // failing.
                    SyncStatus status = LoginApiManager.refreshLogin(aContext, PrefManager.getSharedPref(aContext, "refresh_token"));
                    if (status == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");

                        // Example: a 401 is followed by a successful refresh, the retry gets 200,
                        // and the listener gets the list. If the retry gets 401 again, it fails
                        // with no further refresh.
                        getVariableChoice(aContext, aVarName, aListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");

                        aListener.onFailApiCall();
                    }
                } else {
                    aListener.onFailApiCall();
                }
            }
        } catch (IOException e) {
            // Transport failures fail the listener directly, with no refresh.
            CatalogueLog.e("VariableChoiceApiManager: getVariableChoice: IOException: ", e);
            aListener.onFailApiCall();
        } catch (NullPointerException e) {
            // A null response body ends here and fails the listener.
            CatalogueLog.e("VariableChoiceApiManager: getVariableChoice: NullPointerException: ", e);
            aListener.onFailApiCall();
        }
    }

    /**
     * get all reference
     *
     * @param aContext    the application context
     * @param aTableName    the table name
     * @param aQueryParams    the query params
     * @param aListener the listener to listen if done or failed
     */
    public static void getReference(Context aContext, String aTableName, Map<String, String> aQueryParams, final GetReferenceApiListener aListener) {
        // Allows one token refresh on a 401. The outcome arrives only through the listener.
        getReference(aContext, aTableName, aQueryParams, aListener, true);
    }

    /**
     * Same token check, refresh and single retry as getVariableChoice, but against a table chosen
     * by the caller and filtered by caller-supplied query parameters.
     */
    private static void getReference(Context aContext, String aTableName, Map<String, String> aQueryParams, final GetReferenceApiListener aListener, boolean mayRefresh) {
        CatalogueLog.d("VariableChoiceApiManager: getReference: tableName: " + aTableName);

        // Read again on each attempt, so the retry picks up a refreshed token.
        final String accessToken = PrefManager.getSharedPref(aContext, "access_token");
        if (accessToken.isEmpty()) {
            aListener.onFailApiCall();
            return;
        }

        Retrofit client = RestClient.getInitializedRestAdapter(accessToken);
        CatalogueVariableApi api = client.create(CatalogueVariableApi.class);
        // The table name is appended to a fixed path, so "item" gives "/api/now/table/item".
        // aQueryParams is passed on unchanged, and neither argument is checked here.
        Call<ResponseBody> call = api.getReference("/api/now/table/"+ aTableName, aQueryParams);
        try {
            // Blocks until the reply or an IOException. The listener is called on this thread.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // string() consumes and closes the body. A null body raises
                    // NullPointerException, handled at the end.
                    JSONObject root = new JSONObject(response.body().string());
                    JSONObject errorObj = root.optJSONObject("error");

                    // An "error" object in a 2xx reply counts as failure.
                    if (errorObj != null) {
                        aListener.onFailApiCall();
                    } else {
                        // A missing or non-array "result" throws JSONException and fails below.
                        JSONArray results = root.getJSONArray("result");
                        if (results.length() > 0) {
                            // Same lenient number handling as getVariableChoice: unparsable long,
                            // int or float values become 0, and only @Expose fields of Reference
                            // are filled.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override
                                        public Long deserialize(JsonElement aJsonElement, Type aType, JsonDeserializationContext aJsonDeserializationContext) throws JsonParseException {
                                            long value = 0;
                                            try {
                                                value = aJsonElement.getAsLong();
                                            } catch (NumberFormatException e) {
                                                CatalogueLog.d("VariableChoiceApiManager: getReference: deserialize: long.class: NumberFormatException: ");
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
                                                CatalogueLog.d("VariableChoiceApiManager: getReference: deserialize: int.class: NumberFormatException: ");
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
                                                CatalogueLog.e("VariableChoiceApiManager: getReference: deserialize: float.class: NumberFormatException: ", e);
                                            }
                                            return value;
                                        }
                                    })
                                    .create();
                            List<Reference> referenceList = new ArrayList<>(results.length());
                            for (int i = 0; i < results.length(); i++) {
                                // Fields of Reference without @Expose keep their defaults,
                                // whatever the record holds.
                                Reference reference = gson.fromJson(results.getJSONObject(i).toString(), Reference.class);
                                referenceList.add(reference);
                            }
                            aListener.onDoneApiCall(referenceList);
                        } else {
                            // An empty "result" array is success with an empty list.
                            aListener.onDoneApiCall(new ArrayList<Reference>(0));
                        }
                    }

                } catch (JSONException | JsonParseException e) {
                    // Parse errors fail the listener and never lead to a refresh.
                    CatalogueLog.e("VariableChoiceApiManager: getReference: onResponse: ", e);

                    aListener.onFailApiCall();
                } catch (IOException e) {
                    CatalogueLog.e("VariableChoiceApiManager: getReference: onResponse: ", e);
                    aListener.onFailApiCall();
                }
            } else {
                CatalogueLog.d("VariableChoiceApiManager: getReference: response is not success");

                // Only the first 401 refreshes. Other error statuses, or a 401 on the retry, fail
                // directly.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");

                    // The stored refresh token is passed as read. The refresh result alone decides
                    // the next step.
                    SyncStatus status = LoginApiManager.refreshLogin(aContext, PrefManager.getSharedPref(aContext, "refresh_token"));
                    if (status == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");

                        // Retry with the same table, parameters and listener, but refresh
                        // disabled.
                        getReference(aContext, aTableName, aQueryParams, aListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");

                        aListener.onFailApiCall();
                    }
                } else {
                    aListener.onFailApiCall();
                }
            }
        } catch (IOException e) {
            // Transport errors fail the listener with no refresh.
            CatalogueLog.e("VariableChoiceApiManager: getReference: IOException: ", e);
            aListener.onFailApiCall();
        } catch (NullPointerException e) {
            // A null response body ends here and fails the listener.
            CatalogueLog.e("VariableChoiceApiManager: getReference: NullPointerException: ", e);
            aListener.onFailApiCall();
        }
    }


}
