/*
 * Fetches the variables of one catalogue item, submits its filled form, and uploads file
 * attachments, using Retrofit calls run synchronously with call.execute(). Because of that, each
 * public method blocks its thread until the listener has been told the outcome. Each public method
 * forwards to a private overload with mayRefresh set to true. The overload reads the stored access
 * token and fails at once when it is empty. On an HTTP 401 it asks LoginApiManager.refreshLogin
 * for a new token and calls itself again with mayRefresh false, so one call makes at most two
 * requests. Fetched variables are mapped by Gson, completed by each model's parseJson, then sorted
 * by order.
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
import com.calrivo.servicenow.api.listeners.get.GetCatalogueVariableApiListener;
import com.calrivo.servicenow.api.listeners.post.PostAttachmentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostVariableFormApiListener;
import com.calrivo.servicenow.db.models.CatalogueVariable;
import com.calrivo.servicenow.db.models.CatalogueVariableResponse;
import com.calrivo.servicenow.db.models.CatalogueVariableSet;
import com.calrivo.servicenow.db.models.VariableChoice;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no state of its own; every method is static and the only state they share is the tokens
 * kept by PrefManager.
 */
public class CatalogueVariableApiManager {

    /**
     * Entry point for loading the variables and variable sets of one catalogue item; the result or
     * the failure reaches callback on the calling thread.
     */
    public static void getCatalogueVariable(final Context context, String catalogueItemId, final GetCatalogueVariableApiListener callback) {
        getCatalogueVariable(context, catalogueItemId, callback, true);
    }

    /**
     * mayRefresh allows a single token-refresh retry: the recursive call passes false, so a second
     * 401 ends in onFailApiCall instead of another refresh.
     */
    private static void getCatalogueVariable(final Context context, String catalogueItemId, final GetCatalogueVariableApiListener callback, boolean mayRefresh) {
        CatalogueLog.d("CatalogueVariableApiManager: getCatalogueVariable: ");
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        // With no stored token, no request is attempted and the listener gets a failure straight
        // away.
        if (accessToken.isEmpty()) {
            callback.onFailApiCall();
        } else {

            // A new Retrofit service is built on every call with the token just read, so the retry
            // after a refresh picks up whatever token is then stored.
            CatalogueVariableApi api = RestClient.getInitializedRestAdapter(accessToken).create(CatalogueVariableApi.class);
            Call<ResponseBody> call = api.getVariable(catalogueItemId);
            try {
                // execute() blocks until the server answers, so this must not run on Android's
                // main thread, where network access throws NetworkOnMainThreadException.
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    try {
                        // string() reads the whole body and closes it, so the body cannot be read
                        // a second time.
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject errorObj = jsonObject.optJSONObject("error");
                        // A 2xx reply can still carry an error object in its JSON; that case is
                        // reported as a failure.
                        if (errorObj == null) {
                            JSONArray jsonArray = jsonObject.getJSONArray("result");
                            // An empty result array is reported as a successful call with a null
                            // response, not as a failure.
                            if (jsonArray.length() > 0)
                            {
                                // Only fields marked @Expose are mapped, and the three adapters
                                // turn a primitive long, int or float that is not a number into 0
                                // instead of aborting the parse; for example, an order sent as the
                                // string "abc" becomes 0.
                                Gson gson = new GsonBuilder()
                                        .excludeFieldsWithoutExposeAnnotation()
                                        .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                            @Override
                                            public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                                long longValue = 0;
                                                try {
                                                    longValue = json.getAsLong();
                                                } catch (NumberFormatException e) {
                                                    CatalogueLog.d("CatalogueVariableApiManager: getCatalogueVariable: deserialize: long.class: NumberFormatException: " );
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
                                                    CatalogueLog.d("CatalogueVariableApiManager: getCatalogueVariable: deserialize: int.class: NumberFormatException: " );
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
                                                    CatalogueLog.e("CatalogueVariableApiManager: getCatalogueVariable: deserialize: float.class: NumberFormatException: ", e);
                                                }
                                                return floatValue;
                                            }
                                        })
                                        .create();
                                //only the first result item is used
                                JSONObject variableResponseObj = jsonArray.getJSONObject(0);
                                // The raw arrays are kept so that each Gson-built model can be
                                // matched by index with the JSON object it came from.
                                JSONArray variableList = variableResponseObj.getJSONArray("variables");
                                // A reply without a variables or variablesets key throws
                                // JSONException, which fails the whole fetch.
                                JSONArray variableSetList = variableResponseObj.getJSONArray("variablesets");
                                CatalogueVariableResponse catalogueVariableResponse = gson.fromJson(variableResponseObj.toString(), CatalogueVariableResponse.class);
                                //let each parsed model read its own json, then sort its choices
                                for (int i = 0; i < variableList.length(); i++) {
                                    CatalogueVariable variableItem = catalogueVariableResponse.getVariables().get(i);   //assuming the order of GSON parsed list equals to the parent json array
                                    JSONObject jsonObj = variableList.getJSONObject(i);
                                    // parseJson fills the model from its own JSON object on top of
                                    // what Gson set. It must run before any list is re-sorted,
                                    // because the index pairing relies on both lists still being
                                    // in server order.
                                    variableItem.parseJson(jsonObj);
                                    if (variableItem.getVariableChoiceList() != null && !variableItem.getVariableChoiceList().isEmpty()) {
                                        Collections.sort(variableItem.getVariableChoiceList(), new Comparator<VariableChoice>() {
                                            @Override
                                            public int compare(VariableChoice lhs, VariableChoice rhs) {
                                                // Subtraction gives ascending order; for example,
                                                // choices with order 30, 10, 20 end up as 10, 20,
                                                // 30.
                                                return lhs.getOrder() - rhs.getOrder();
                                            }
                                        });
                                    }
                                }
                                // Variable sets are paired the same way, one level deeper: set i
                                // with JSON set i, and inside it variable y with JSON variable y.
                                for (int i = 0; i < variableSetList.length(); i++) {
                                    CatalogueVariableSet variableSet = catalogueVariableResponse.getVariablesets().get(i);   //assuming the order of GSON parsed list equals to the parent json array
                                    JSONObject variableSetJsonObj = variableSetList.getJSONObject(i);
                                    // A set without a variables key throws JSONException and fails
                                    // the whole fetch.
                                    JSONArray variablesJsonArray = variableSetJsonObj.getJSONArray("variables");
                                    for (int y = 0; y < variablesJsonArray.length(); y++) {
                                        JSONObject variableJsonObj = variablesJsonArray.getJSONObject(y);
                                        CatalogueVariable variableItem = variableSet.getVariables().get(y);   //assuming the order of GSON parsed list equals to the parent json array
                                        variableItem.parseJson(variableJsonObj);
                                        if (!variableItem.getVariableChoiceList().isEmpty()) {
                                            Collections.sort(variableItem.getVariableChoiceList(), new Comparator<VariableChoice>() {
                                                @Override
                                                public int compare(VariableChoice lhs, VariableChoice rhs) {
                                                    return lhs.getOrder() - rhs.getOrder();
                                                }
                                            });
                                        }
                                    }
                                }
                                //sort sets and variables
                                Collections.sort(catalogueVariableResponse.getVariablesets(), new Comparator<CatalogueVariableSet>() {
                                    @Override
                                    public int compare(CatalogueVariableSet lhs, CatalogueVariableSet rhs) {
                                        return lhs.getOrder() - rhs.getOrder();
                                    }
                                });
                                // Top-level variables are reordered only now, after every
                                // index-based pairing above has finished.
                                Collections.sort(catalogueVariableResponse.getVariables(), new Comparator<CatalogueVariable>() {
                                    @Override
                                    public int compare(CatalogueVariable lhs, CatalogueVariable rhs) {
                                        return lhs.getOrder() - rhs.getOrder();
                                    }
                                });
                                // Each set's own variables are sorted as well, so both levels of
                                // the response come back in ascending order.
                                for (int i = 0; i < catalogueVariableResponse.getVariablesets().size(); i++) {
                                    Collections.sort(catalogueVariableResponse.getVariablesets().get(i).getVariables(), new Comparator<CatalogueVariable>() {
                                        @Override
                                        public int compare(CatalogueVariable lhs, CatalogueVariable rhs) {
                                            return lhs.getOrder() - rhs.getOrder();
                                        }
                                    });
                                }

                                // The listener gets the fully parsed and sorted response object;
                                // nothing is cached here.
                                callback.onDoneApiCall(catalogueVariableResponse);
                            }
                            else
                                callback.onDoneApiCall(null);
                        }
                        else
                            callback.onFailApiCall();
                    } catch (JSONException | JsonParseException e) {
                        // Malformed JSON or a Gson mapping error ends as a failure rather than a
                        // partial result.
                        CatalogueLog.e("CatalogueVariableApiManager: getCatalogueVariable: onResponse: ", e);
                        callback.onFailApiCall();
                    } catch (IOException e) {
                        // This IOException comes from reading the body with string().
                        CatalogueLog.e("CatalogueVariableApiManager: getCatalogueVariable: onResponse: ", e);
                        callback.onFailApiCall();
                    }
                }
                else {
                    CatalogueLog.d("CatalogueVariableApiManager: getCatalogueVariable: : response is not success");
                    // Only a 401 on the first attempt triggers a refresh; any other status, or a
                    // 401 on the retry, fails.
                    if (response.code() == 401 && mayRefresh) {
                        Log.d("V-Portal", "-- is 401, try refresh token...");

                        // The retry re-reads access_token from PrefManager, so it only uses a new
                        // token if refreshLogin has stored one there.
                        SyncStatus status = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                        if (status == SyncStatus.SUCCESS) {
                            CatalogueLog.d("refresh token success, retry same...");
                            getCatalogueVariable(context, catalogueItemId, callback, false);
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
                CatalogueLog.e("CatalogueVariableApiManager: getCatalogueVariable: IOException: ", e);
                callback.onFailApiCall();
            } catch (NullPointerException e) {
                // A NullPointerException, for example from a null response body or a null model
                // list, is also reported as a failure.
                CatalogueLog.e("CatalogueVariableApiManager: getCatalogueVariable: NullPointerException: ", e);
                callback.onFailApiCall();
            }
        }
    }

    /**
     * Sends the filled form for one catalogue item as a JSON string; on success the listener
     * receives the string found under result.
     */
    public static void submitVariableForm(final Context context, String catalogueItemId, String variablesJson, final PostVariableFormApiListener callback) {
        submitVariableForm(context, catalogueItemId, variablesJson, callback, true);
    }

    /**
     * Follows the same token check and single refresh-and-retry as the fetch, with the same
     * variablesJson sent again on the retry.
     */
    private static void submitVariableForm(final Context context, String catalogueItemId, String variablesJson, final PostVariableFormApiListener callback, boolean mayRefresh) {
        CatalogueLog.d("submitVariableForm: " + variablesJson);
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            callback.onFailApiCall();
        } else {

            CatalogueVariableApi api = RestClient.getInitializedRestAdapter(accessToken).create(CatalogueVariableApi.class);
            Call<ResponseBody> call = api.postCatalogueItem(catalogueItemId, variablesJson);
            try {
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    try {
                        JSONObject jsonObject = new JSONObject(response.body().string());
                        JSONObject errorObj = jsonObject.optJSONObject("error");
                        if (errorObj == null) {
                            // getString throws JSONException when result is missing, which lands
                            // in the catch below as a failure.
                            callback.onDoneApiCall(jsonObject.getString("result"));
                        } else {
                            callback.onFailApiCall();
                        }
                    } catch (JSONException e) {
                        // Only JSONException is caught here; an IOException from reading the body
                        // falls through to the outer IOException catch, which also reports a
                        // failure.
                        e.printStackTrace();
                        callback.onFailApiCall();
                    }
                } else {
                    CatalogueLog.d("CatalogueVariableApiManager: submitVariableForm: response is not success");
                    // The retry passes false, so this path makes at most one more request.
                    if (response.code() == 401 && mayRefresh) {
                        Log.d("V-Portal", "-- is 401, try refresh token...");

                        SyncStatus status = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                        if (status == SyncStatus.SUCCESS) {
                            CatalogueLog.d("refresh token success, retry same...");
                            submitVariableForm(context, catalogueItemId, variablesJson, callback, false);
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
                CatalogueLog.e("CatalogueVariableApiManager: submitVariableForm: IOException: ", e);
                callback.onFailApiCall();
            } catch (NullPointerException e) {
                CatalogueLog.e("CatalogueVariableApiManager: submitVariableForm: IOException: ", e);
                callback.onFailApiCall();
            }
        }
    }

    /**
     * Uploads a file body as an attachment. Any successful status counts as done, and the response
     * body is closed unread.
     */
    public static void postAttachment(final Context context, final String contentType, final String tableSysId, final String fileName, final RequestBody requestBody, final PostAttachmentApiListener callback) {
        postAttachment(context, contentType, tableSysId, fileName, requestBody, callback, true);
    }

    private static void postAttachment(final Context context, final String contentType, final String tableSysId, final String fileName, final RequestBody requestBody, final PostAttachmentApiListener callback, boolean mayRefresh) {
        CatalogueLog.d("postAttachment: tableSysId: " + tableSysId);
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            callback.onFailApiCall();
        } else {

            // Built with the stored token, like the other two calls, so a refreshed token is used
            // on the retry.
            CatalogueVariableApi api = RestClient.getInitializedRestAdapter(accessToken).create(CatalogueVariableApi.class);
            // The third argument, the table name, is always "sc_req_item".
            Call<ResponseBody> call = api.postAttachment(contentType, tableSysId, "sc_req_item", fileName, requestBody);
            try {
                Response<ResponseBody> response = call.execute();
                if (response.isSuccessful()) {
                    response.body().close();
                    callback.onDoneApiCall();
                } else {
                    CatalogueLog.d("CatalogueVariableApiManager: postAttachment: response is not success");
                    // Same single refresh-and-retry as the other two calls; the same requestBody
                    // is sent again on the retry.
                    if (response.code() == 401 && mayRefresh) {
                        Log.d("V-Portal", "-- is 401, try refresh token...");

                        SyncStatus status = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                        if (status == SyncStatus.SUCCESS) {
                            CatalogueLog.d("refresh token success, retry same...");
                            postAttachment(context, contentType, tableSysId, fileName, requestBody, callback, false);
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
                CatalogueLog.e("CatalogueVariableApiManager: postAttachment: IOException: ", e);
                callback.onFailApiCall();
            } catch (NullPointerException e) {
                CatalogueLog.e("CatalogueVariableApiManager: postAttachment: IOException: ", e);
                callback.onFailApiCall();
            }
        }
    }
}
