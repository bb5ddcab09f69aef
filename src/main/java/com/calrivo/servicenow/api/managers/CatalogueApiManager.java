/*
 * Fetches the catalogue list for one fixed catalogue id from the REST service, turns each entry of
 * the JSON "result" array into a Catalogue with a lenient Gson, sorts the entries by order and
 * hands them to a GetCatalogueApiListener. The public entry point delegates to a private overload
 * that carries a mayRefresh flag. On a 401 that overload refreshes the login once through
 * LoginApiManager and calls itself again with the flag cleared, so at most one refresh and one
 * retry happen. The request runs synchronously through execute(), so the listener runs on the
 * caller's thread before the method returns.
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
import com.calrivo.servicenow.api.interfaces.CatalogueCategoryApi;
import com.calrivo.servicenow.api.listeners.get.GetCatalogueApiListener;
import com.calrivo.servicenow.db.models.Catalogue;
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
 * Holds only static methods and no fields; the only state shared between calls is the tokens kept
 * in preferences.
 */
public class CatalogueApiManager {

    /**
     * Public entry point that starts with mayRefresh true, so a first 401 may trigger one token
     * refresh. It blocks on the network, so it belongs off Android's main thread.
     */
    public static void getCatalogues(final Context context, final GetCatalogueApiListener getCatalogueApiListener) {
        getCatalogues(context, getCatalogueApiListener, true);
    }

    /**
     * mayRefresh is true only on the first attempt. The retry after a refresh passes false, so a
     * second 401 cannot start another refresh, and the recursion is at most one level deep.
     */
    private static void getCatalogues(final Context context, final GetCatalogueApiListener getCatalogueApiListener, boolean mayRefresh) {
        CatalogueLog.d("CatalogueApiManager: getCatalogues: ");

        // The token is read again on every attempt. An empty token ends the call at once with
        // onFailApiCall, sends no request and tries no refresh, because the refresh path is
        // reached only through an HTTP 401.
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            getCatalogueApiListener.onFailApiCall();
            return;
        }
        // The adapter is rebuilt on each attempt from the token just read, so a retry uses
        // whatever token preferences hold at that point.
        CatalogueCategoryApi apiService =
                RestClient.getInitializedRestAdapter(accessToken).create(CatalogueCategoryApi.class);

        // The request always asks for this one fixed id; the caller cannot choose another.
        Call<ResponseBody> call = apiService.getCatalogue("e0d08b13c3330100c8b837659bba8fb4");
        try {
            // execute() is synchronous: it either returns the response or throws IOException,
            // which the outer catch turns into onFailApiCall.
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                try {
                    // body().string() reads the whole body as text. A read failure lands in the
                    // inner IOException catch, a null body lands in the outer NullPointerException
                    // catch, and text that is not a JSON object lands in the JSONException catch.
                    JSONObject jsonObjectMain = new JSONObject(response.body().string());

                    // optJSONObject returns null when there is no "error" key or when it is not an
                    // object. Only a body without an error object is parsed; an error object is
                    // reported as a failure even under an HTTP 2xx status.
                    JSONObject jsonObjectError = jsonObjectMain.optJSONObject("error");
                    if (jsonObjectError == null) {
                        // getJSONArray throws JSONException if "result" is absent or is not an
                        // array, which ends in onFailApiCall rather than an empty list.
                        JSONArray jsonArrayResult = jsonObjectMain.getJSONArray("result");
                        int jsonArrayItemCount = jsonArrayResult.length();
                        // An empty result array counts as success: the listener gets an empty list
                        // and no Gson is built.
                        if (jsonArrayItemCount > 0) {
                            // Unparsable numeric values fall back to zero instead of failing the whole item
                            Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                @Override
                                public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    long valLong;
                                    try {
                                        // Example: a field sent as the string "12" parses to 12,
                                        // while "abc" throws NumberFormatException and becomes 0,
                                        // and the catalogue is still kept.
                                        valLong = json.getAsLong();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.d("CatalogueApiManager: getCatalogues: deserialize: long.class: NumberFormatException: ");
                                        valLong = 0;
                                    }
                                    return valLong;
                                }
                            }).registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
                                @Override
                                public Integer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    int valInt;
                                    try {
                                        // The same fallback applies to primitive int fields: "7"
                                        // gives 7 and "seven" gives 0.
                                        valInt = json.getAsInt();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.d("CatalogueApiManager: getCatalogues: deserialize: int.class: NumberFormatException: ");
                                        valInt = 0;
                                    }
                                    return valInt;
                                }
                            }).registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                @Override
                                public Float deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                                    float valFloat;
                                    try {
                                        // Float fields use the same fallback but log at error
                                        // level with the exception: "1.5" gives 1.5f and "n/a"
                                        // gives 0f.
                                        valFloat = json.getAsFloat();
                                    } catch (NumberFormatException e) {
                                        CatalogueLog.e("CatalogueApiManager: getCatalogues: deserialize: float.class: NumberFormatException: ", e);
                                        valFloat = 0;
                                    }
                                    return valFloat;
                                }
                            }).create();

                            // The list is sized to the result count, so the loop below adds
                            // entries without growing it.
                            List<Catalogue> catalogueArrayList = new ArrayList<>(jsonArrayResult.length());
                            for (int index = 0; index < jsonArrayResult.length(); ++index) {
                                // Each entry is re-serialised to a string and parsed by Gson,
                                // which fills only fields marked @Expose in Catalogue. A
                                // non-object entry throws JSONException and malformed JSON throws
                                // JsonParseException. Either one fails the whole call, so no
                                // partial list is delivered.
                                JSONObject temporaryJsonObject = jsonArrayResult.getJSONObject(index);
                                Catalogue catalogue = gson.fromJson(temporaryJsonObject.toString(), Catalogue.class);
                                catalogueArrayList.add(catalogue);
                            }
                            if (!catalogueArrayList.isEmpty()) {
                                // Collections.sort is stable, so catalogues with equal order keep
                                // the order the server returned them in.
                                Collections.sort(catalogueArrayList, new Comparator<Catalogue>() {
                                    @Override
                                    public int compare(Catalogue o1, Catalogue o2) {
                                        // The sort is ascending by order. With orders 200 and 100
                                        // this returns 100, a positive result, so the catalogue
                                        // with order 100 comes first.
                                        return (int) (o1.getOrder() - o2.getOrder());
                                    }
                                });
                                // The sorted list itself goes to the listener; this class keeps no
                                // reference to it.
                                getCatalogueApiListener.onDoneApiCall(catalogueArrayList);
                            } else {
                                getCatalogueApiListener.onDoneApiCall(new ArrayList<>(0));
                            }
                        } else {
                            // This branch is reached for an empty "result" array.
                            getCatalogueApiListener.onDoneApiCall(new ArrayList<>(0));
                        }
                    } else {
                        // The server sent an error object inside a successful HTTP response.
                        getCatalogueApiListener.onFailApiCall();
                    }
                } catch (JSONException | JsonParseException e) {
                    CatalogueLog.e("CatalogueApiManager: getCatalogues: onResponse: ", e);
                    getCatalogueApiListener.onFailApiCall();
                } catch (IOException e) {
                    CatalogueLog.e("CatalogueApiManager: getCatalogues: onResponse: ", e);
                    getCatalogueApiListener.onFailApiCall();
                }
            } else {
                CatalogueLog.d("CatalogueApiManager: getCatalogues: response is not success");
                // A 401 on the first attempt triggers one refresh using the stored refresh_token.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    Log.d("V-Portal", "refresh token: <redacted>");
                    // refreshLogin finishes before any retry, and its SyncStatus decides the
                    // outcome: any value other than SUCCESS fails without retrying.
                    SyncStatus status = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token"));
                    if (status == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        // The retry is a full new attempt with mayRefresh false, and its own
                        // success or failure is what the listener receives. This frame makes no
                        // listener call of its own.
                        getCatalogues(context, getCatalogueApiListener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        getCatalogueApiListener.onFailApiCall();
                    }
                } else {
                    // Any other non-2xx code, and a 401 on the retry, fails straight away.
                    getCatalogueApiListener.onFailApiCall();
                }
            }
        } catch (IOException e) {
            // A network failure from execute() is reported through the listener instead of being
            // thrown to the caller.
            CatalogueLog.e("CatalogueApiManager: getCatalogues: IOException: ", e);
            getCatalogueApiListener.onFailApiCall();
        } catch (NullPointerException e) {
            // Catches a null response body, among other null dereferences inside the try.
            CatalogueLog.e("CatalogueApiManager: getCatalogues: NullPointerException: ", e);
            getCatalogueApiListener.onFailApiCall();
        }
    }
}
