/*
 * Fetches the items of one catalogue, chosen by the caller's catalogueId, and delivers them to a
 * GetCatalogueItemApiListener as CatalogueItem objects parsed by a lenient Gson. The items arrive
 * in the order the server's "result" array lists them. A public entry point forwards to a private
 * overload with a mayRefresh flag. On a first 401 that overload refreshes the login through
 * LoginApiManager and retries once with the flag cleared. The HTTP call is synchronous through
 * execute(), so the listener runs on the caller's thread before the method returns, and every
 * handled error reaches the caller only as onFailApiCall.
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
import com.calrivo.servicenow.api.interfaces.CatalogueCategoryItemApi;
import com.calrivo.servicenow.api.listeners.get.GetCatalogueItemApiListener;
import com.calrivo.servicenow.db.models.CatalogueItem;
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

/**
 * Holds only static methods and no fields; the only state it depends on is the tokens read from
 * preferences.
 */
public class CatalogueItemApiManager {

    /**
     * Starts with mayRefresh true and blocks on the network, so it belongs off Android's main
     * thread. catalogueId is passed to the service unchanged.
     */
    public static void getCatalogueItems(final Context context, String catalogueId, final GetCatalogueItemApiListener getCatalogueItemApiListener) {
        getCatalogueItems(context, catalogueId, getCatalogueItemApiListener, true);
    }

    /**
     * The retry after a token refresh calls this overload with mayRefresh false and the same
     * catalogueId and listener, so the recursion is at most one level deep.
     */
    private static void getCatalogueItems(final Context context, String catalogueId, final GetCatalogueItemApiListener getCatalogueItemApiListener, boolean mayRefresh) {
        CatalogueLog.d("CatalogueItemApiManager: getCatalogueItems: ");

        // The token is read on every attempt, so a retry picks up whatever token preferences hold
        // after the refresh. An empty token fails at once, before any request and without trying a
        // refresh.
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            getCatalogueItemApiListener.onFailApiCall();
            return;
        }
        CatalogueCategoryItemApi apiService =
                RestClient.getInitializedRestAdapter(accessToken).create(CatalogueCategoryItemApi.class);

        // The caller's catalogueId is the only request parameter.
        Call<ResponseBody> call = apiService.getCatalogueItem(catalogueId);
        try {
            // This is a synchronous call; a transport failure throws IOException into the outer
            // catch.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // Reads the entire body as text. A null body throws NullPointerException,
                    // which the outer handler catches, while read errors and JSON errors are
                    // caught just below.
                    JSONObject jsonObjectMain = new JSONObject(response.body().string());

                    // An "error" object in the body means failure even though the HTTP status was
                    // 2xx.
                    JSONObject jsonObjectError = jsonObjectMain.optJSONObject("error");
                    if (jsonObjectError == null) {
                        // A missing or non-array "result" throws JSONException and becomes
                        // onFailApiCall, not an empty list.
                        JSONArray jsonArrayResult = jsonObjectMain.getJSONArray("result");
                        int jsonArrayItemCount = jsonArrayResult.length();
                        // Gson is built only when there is at least one entry to parse.
                        if (jsonArrayItemCount > 0) {
                            // Unparsable numeric values fall back to zero instead of failing the whole item
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                @Override
                                public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    long valLong;
                                    try {
                                        // Long parsing is lenient: the string "42" yields 42,
                                        // while the string "x42" yields 0 and the item is still
                                        // kept.
                                        valLong = json.getAsLong();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.d("CatalogueItemApiManager: getCatalogueItems: deserialize: long.class: NumberFormatException: ");
                                        valLong = 0;
                                    }
                                    return valLong;
                                }
                            }).registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
                                @Override
                                public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    int valInt;
                                    try {
                                        // The same rule applies to int fields: "5" gives 5 and
                                        // "five" gives 0.
                                        valInt = json.getAsInt();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.d("CatalogueItemApiManager: getCatalogueItems: deserialize: int.class: NumberFormatException: ");
                                        valInt = 0;
                                    }
                                    return valInt;
                                }
                            }).registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                @Override
                                public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    float valFloat;
                                    try {
                                        // Float uses the same fallback but logs at error level
                                        // with the stack trace: "2.5" gives 2.5f and "abc" gives
                                        // 0f.
                                        valFloat = json.getAsFloat();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.e("CatalogueItemApiManager: getCatalogueItems: deserialize: float.class: NumberFormatException: ", e);
                                        valFloat = 0;
                                    }
                                    return valFloat;
                                }
                            }).create();

                            // Only @Expose fields of CatalogueItem are set, because this Gson
                            // skips every other field.
                            List<CatalogueItem> catalogueItemArrayList = new ArrayList<>(jsonArrayResult.length());
                            for (int index = 0; index < jsonArrayResult.length(); ++index) {
                                // A non-object entry or malformed JSON fails the whole call, so
                                // the listener never sees a partly parsed list.
                                JSONObject temporaryJsonObject = jsonArrayResult.getJSONObject(index);
                                CatalogueItem catalogueItem = gson.fromJson(temporaryJsonObject.toString(), CatalogueItem.class);
                                catalogueItemArrayList.add(catalogueItem);
                            }

                            // Unlike CatalogueApiManager, this class does no sorting, so items
                            // keep the server's order.
                            getCatalogueItemApiListener.onDoneApiCall(catalogueItemArrayList);
                        } else {
                            // An empty "result" array counts as success with an empty list.
                            getCatalogueItemApiListener.onDoneApiCall(new ArrayList<CatalogueItem>(0));
                        }
                    } else {
                        // An error object is present, so the call is reported as a failure and no
                        // detail is passed on.
                        getCatalogueItemApiListener.onFailApiCall();
                    }
                } catch (JSONException | JsonParseException e) {
                    CatalogueLog.e("CatalogueItemApiManager: getCatalogueItems: onResponse: ", e);
                    getCatalogueItemApiListener.onFailApiCall();
                } catch (IOException e) {
                    CatalogueLog.e("CatalogueItemApiManager: getCatalogueItems: onResponse: ", e);
                    getCatalogueItemApiListener.onFailApiCall();
                }
            } else {
                CatalogueLog.d("CatalogueItemApiManager: getCatalogueItems: response is not success");
                // Only a 401 on the first attempt leads here: the stored refresh_token is
                // exchanged through LoginApiManager.refreshLogin.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    Log.d("V-Portal", "refresh token: <redacted>");
                    SyncStatus status = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                    // Only SyncStatus.SUCCESS leads to a retry; every other status fails right
                    // away.
                    if (status == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        // The retry delivers its own result to the same listener; this call
                        // returns afterwards without calling the listener itself.
                        getCatalogueItems(context, catalogueId, getCatalogueItemApiListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        getCatalogueItemApiListener.onFailApiCall();
                    }
                } else {
                    // Any other non-2xx code, and a 401 on the retry, fails straight away.
                    getCatalogueItemApiListener.onFailApiCall();
                }
            }
        } catch (IOException e) {
            // Network errors from execute() become onFailApiCall instead of escaping to the
            // caller.
            CatalogueLog.e("CatalogueItemApiManager: getCatalogueItems: IOException: ", e);
            getCatalogueItemApiListener.onFailApiCall();
        } catch (NullPointerException e) {
            // Also covers a null response body from a successful response.
            CatalogueLog.e("CatalogueItemApiManager: getCatalogueItems: NullPointerException: ", e);
            getCatalogueItemApiListener.onFailApiCall();
        }
    }
}
