/*
 * Fetches the stored user's pending approvals and sends approval state updates over the REST API,
 * each as a blocking Retrofit call made on the caller's thread. Both public methods pass a
 * mayRefresh flag of true to a private overload. On an HTTP 401 that overload calls
 * LoginApiManager.refreshLogin with the stored refresh token. If the refresh succeeds, it calls
 * itself once more with the flag false, so one public call sends at most two requests. Results go
 * to the supplied listener, and the fetch also returns a SyncStatus on every path, which is the
 * only report of some failures.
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
import com.calrivo.servicenow.api.interfaces.PendingApprovalsApi;
import com.calrivo.servicenow.api.listeners.get.GetPendingApprovalsApiListener;
import com.calrivo.servicenow.api.listeners.put.PutPendingApprovalApiListener;
import com.calrivo.servicenow.db.models.PendingApprovals;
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

/**
 * make all web request for pending Approvals
 */
public class PendingApprovalsApiManager {

    /**
     * get pending approvals
     *
     * @param aContext  the application context
     * @param aListener the listener to listen if done or failed
     */
    public static SyncStatus getPendingApprovals(Context aContext, final GetPendingApprovalsApiListener aListener) {
        // Allows one token refresh. The returned SyncStatus covers the whole exchange, including a
        // retry.
        return getPendingApprovals(aContext, aListener, true);
    }

    /**
     * mayRefresh is true only on the first attempt. The recursive retry passes false, which bounds
     * the chain to one refresh and two requests.
     */
    private static SyncStatus getPendingApprovals(Context aContext, final GetPendingApprovalsApiListener aListener, boolean mayRefresh) {
        // Read again on each attempt, so a retry after a successful refresh uses whatever token is
        // stored at that moment.
        final String accessToken = PrefManager.getSharedPref(aContext, "access_token");
        String userId = PrefManager.getSharedPref(aContext, "sysId");

        // Only the token is checked; the "sysId" value goes into the request even if empty. With
        // no token, the listener fails and no request is built.
        if (accessToken.isEmpty()) {
            aListener.onFailApiCall();
            return SyncStatus.FAIL;
        }

        Retrofit client = RestClient.getInitializedRestAdapter(accessToken);
        PendingApprovalsApi api = client.create(PendingApprovalsApi.class);
        // Passes the stored "sysId" value and the fixed string "requested" to the API unchanged.
        Call<ResponseBody> call = api.getAllPendingApprovals(userId, "requested");
        try {
            // execute() is synchronous, so this must not run on Android's main thread. Transport
            // errors surface as IOException in the outer handler.
            Response<ResponseBody> response = call.execute();
            // isSuccessful() means a status from 200 to 299. Any other status goes to the refresh
            // branch below.
            if (response.isSuccessful()) {
                try {
                    // string() reads the whole body and closes it. A null body throws
                    // NullPointerException, which the outer handler turns into FAIL.
                    JSONObject root = new JSONObject(response.body().string());
                    JSONObject errorObj = root.optJSONObject("error");

                    // A 2xx reply can still hold an "error" object. That case returns FAIL without
                    // calling the listener.
                    if (errorObj != null) {
                        return SyncStatus.FAIL;
                    } else {
                        // A missing or non-array "result" throws JSONException, which the handler
                        // below turns into FAIL.
                        JSONArray results = root.getJSONArray("result");
                        if (results.length() > 0) {
                            // Only fields marked @Expose are filled. The long, int and float
                            // adapters turn a value that fails number parsing, such as "" or
                            // "abc", into 0 instead of aborting the record. A numeric string like
                            // "42" still parses to 42.
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override
                                        public Long deserialize(JsonElement aJsonElement, Type aType, JsonDeserializationContext aJsonDeserializationContext) throws JsonParseException {
                                            long value = 0;
                                            try {
                                                value = aJsonElement.getAsLong();
                                            } catch (NumberFormatException e) {
                                                // Swallowing the error keeps the record's other
                                                // fields and the rest of the list.
                                                CatalogueLog.d("PendingApprovalsApiManager: getPendingApprovals: deserialize: long.class: NumberFormatException: ");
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
                                                CatalogueLog.d("PendingApprovalsApiManager: getPendingApprovals: deserialize: int.class: NumberFormatException: ");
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
                                                // Unlike the long and int adapters, this one logs at
                                                // error level with the exception attached.
                                                CatalogueLog.e("PendingApprovalsApiManager: getPendingApprovals: deserialize: float.class: NumberFormatException: ", e);
                                            }
                                            return value;
                                        }
                                    })
                                    .create();
                            List<PendingApprovals> pendingApprovalsList = new ArrayList<>(results.length());
                            for (int i = 0; i < results.length(); i++) {
                                JSONObject jsonObject = results.getJSONObject(i);
                                // Each element is turned back into text for Gson. The same raw
                                // object is then passed to parseJson, which runs after Gson has
                                // set the exposed fields.
                                PendingApprovals pendingApproval = gson.fromJson(jsonObject.toString(), PendingApprovals.class);
                                pendingApproval.parseJson(jsonObject);
                                pendingApprovalsList.add(pendingApproval);
                            }
                            // The listener gets the list before SUCCESS is returned, so listener
                            // code runs on this thread inside this call.
                            aListener.onDoneApiCall(pendingApprovalsList);
                        } else {
                            // An empty "result" array counts as success with an empty list.
                            aListener.onDoneApiCall(new ArrayList<PendingApprovals>(0));
                        }
                        return SyncStatus.SUCCESS;
                    }

                } catch (JSONException | JsonParseException e) {
                    // Parse and body-read failures only return FAIL. The listener gets no call on
                    // these paths.
                    CatalogueLog.e("PendingApprovalsApiManager: getPendingApprovals: onResponse: ", e);
                    return SyncStatus.FAIL;
                } catch (IOException e) {
                    CatalogueLog.e("PendingApprovalsApiManager: getPendingApprovals: onResponse: ", e);
                    return SyncStatus.FAIL;
                }
            } else {
                CatalogueLog.d("PendingApprovalsApiManager: getPendingApprovals: response is not success");

                // Only a first 401 leads to a token refresh. Any other error status fails with no
                // retry.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");

                    // refreshLogin also blocks, and its SyncStatus alone decides between retrying
                    // and failing. The stored refresh token is passed as read.
                    SyncStatus status = LoginApiManager.refreshLogin(aContext, PrefManager.getSharedPref(aContext, "refresh_token"));
                    if (status == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");

                        // Returns the retry's own status. Example: a 401 is followed by a
                        // successful refresh; if the retry gets 401 again, mayRefresh is false, so
                        // the listener fails and FAIL comes back.
                        return getPendingApprovals(aContext, aListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");

                        aListener.onFailApiCall();
                        return SyncStatus.FAIL;
                    }
                } else {
                    aListener.onFailApiCall();
                    return SyncStatus.FAIL;
                }

            }
        } catch (IOException e) {
            // Transport errors and a null body end here with FAIL and no listener call.
            CatalogueLog.e("PendingApprovalsApiManager: getPendingApprovals: IOException: ", e);
            return SyncStatus.FAIL;
        } catch (NullPointerException e) {
            CatalogueLog.e("PendingApprovalsApiManager: getPendingApprovals: NullPointerException: ", e);
            return SyncStatus.FAIL;
        }
    }

    /**
     * update the state of pending approval
     *
     * @param aContext    the application context
     * @param aSysId      the sys id
     * @param aBody       the request body, with the state and the comments
     * @param aListener the listener to listen if done or failed
     */
    public static void updatePendingApprovalState(Context aContext, String aSysId, String aBody, final PutPendingApprovalApiListener aListener) {
        // Returns nothing, so the listener is the only report of the outcome.
        updatePendingApprovalState(aContext, aSysId, aBody, aListener, true);
    }

    /**
     * Same token check, 401 refresh and single retry as the fetch, but with no response parsing.
     * aBody is sent as given and not checked here.
     */
    private static void updatePendingApprovalState(Context aContext, String aSysId, String aBody, final PutPendingApprovalApiListener aListener, boolean mayRefresh) {
        CatalogueLog.d("PendingApprovalsApiManager: updatePendingApprovalState");

        final String accessToken = PrefManager.getSharedPref(aContext, "access_token");
        if (accessToken.isEmpty()) {
            aListener.onFailApiCall();
            return;
        }

        Retrofit client = RestClient.getInitializedRestAdapter(accessToken);
        PendingApprovalsApi api = client.create(PendingApprovalsApi.class);
        Call<ResponseBody> call = api.updatePendingApprovalState(aSysId, aBody);
        try {
            Response<ResponseBody> response = call.execute();
            // Any 2xx counts as done, and the response body is closed unread.
            if (response.isSuccessful()) {
                response.body().close();
                aListener.onDoneApiCall();
            } else {
                CatalogueLog.d("PendingApprovalsApiManager: updatePendingApprovalState: response is not success");

                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");

                    SyncStatus status = LoginApiManager.refreshLogin(aContext, PrefManager.getSharedPref(aContext, "refresh_token"));
                    if (status == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");

                        // The retry has refresh disabled, and its listener calls are the only
                        // outcome of this call.
                        updatePendingApprovalState(aContext, aSysId, aBody, aListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        aListener.onFailApiCall();
                    }
                } else {
                    aListener.onFailApiCall();
                }

            }
        } catch (IOException e) {
            CatalogueLog.e("updatePendingApprovalState: IOException: ", e);
            // Unlike the fetch, a transport error here does reach the listener.
            aListener.onFailApiCall();
        }
    }
}
