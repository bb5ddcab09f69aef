/*
 * Fetches the HR case items of one category from the server and hands them to a listener as a
 * list. The public method starts a private worker that reads the stored access token, runs the
 * request synchronously, and on a 2xx reply parses each element of the "result" array with a
 * lenient Gson instance. A 401 reply triggers one token refresh through LoginApiManager and then
 * one retry. Any other failure, an error body or a caught exception ends in onFailApiCall.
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
import com.calrivo.servicenow.api.interfaces.HRCaseCategoryItemApi;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseItemApiListener;
import com.calrivo.servicenow.db.models.HRCaseItem;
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
 * HRCaseItemApiManager.java
 * class to handle server api calls for hr case category items.
 *
 */
public class HRCaseItemApiManager {

    /**
     * Passes mayRefresh as true so that a single 401 can still be answered by a token refresh and
     * a retry. The request runs on the calling thread, so on Android this must not be called from
     * the main thread.
     */
    public static void getHRCaseItems(Context context, String categorySysId, final GetHRCaseItemApiListener listener) {
        getHRCaseItems(context, categorySysId, listener, true);
    }

    /**
     * The mayRefresh flag limits the recursion. The retry after a refresh passes false, so a
     * second 401 goes straight to onFailApiCall instead of refreshing again.
     */
    private static void getHRCaseItems(Context context, String categorySysId, final GetHRCaseItemApiListener listener, boolean mayRefresh) {
        CatalogueLog.d("HRCaseItemApiManager: getHRCaseItems: ");

        // Because the retry enters this method again, it reads access_token afresh instead of
        // reusing the value read on the first attempt.
        String token = PrefManager.getSharedPref(context, "access_token");
        // An empty stored token fails at once: no request is sent and no refresh is tried.
        if(token.isEmpty()){
            listener.onFailApiCall();
            return;
        }


        HRCaseCategoryItemApi api = RestClient.getInitializedRestAdapter(token).create(HRCaseCategoryItemApi.class);
        Call<ResponseBody> caseCategoryItemCall = api.getHRCaseItem(categorySysId);

        try {
            // execute blocks until the reply arrives. Transport errors surface as IOException and
            // are caught at the end of the method.
            Response<ResponseBody> response = caseCategoryItemCall.execute();

            if(response.isSuccessful()){
                try{
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    List<HRCaseItem> caseItemList;
                    // A 2xx reply can still carry an "error" object in its body. Such a reply
                    // counts as a failure, not as an empty result.
                    JSONObject error = jsonObj.optJSONObject("error");

                    if(error == null){
                        JSONArray jsonArray = jsonObj.getJSONArray("result");

                        // if has result
                        if(jsonArray.length() > 0) {

                            // Only fields marked with Expose are filled. The three adapters apply
                            // to primitive long, int and float fields. They turn a value that
                            // cannot be parsed as a number, such as the string "abc", into 0
                            // instead of aborting the whole parse.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override public Long deserialize(JsonElement json, Type typeOfT,
                                                                          JsonDeserializationContext context) throws JsonParseException {
                                            long value;
                                            try {
                                                value = json.getAsLong();
                                            } catch (NumberFormatException numberFormatException) {
                                                CatalogueLog.d("HRCaseItemApiManager: getHRCaseItems: deserialize: long.class: NumberFormatException: ");
                                                value = 0;
                                            }
                                            return value;
                                        }
                                    })
                                    .registerTypeAdapter(int.class, new JsonDeserializer<Integer>() {
                                        @Override public Integer deserialize(JsonElement json, Type typeOfT,
                                                                             JsonDeserializationContext context) throws JsonParseException {
                                            int value;
                                            try {
                                                value = json.getAsInt();
                                            } catch (NumberFormatException numberFormatException) {
                                                CatalogueLog.d("HRCaseItemApiManager: getHRCaseItems: deserialize: int.class: NumberFormatException: ");
                                                value = 0;
                                            }
                                            return value;
                                        }
                                    })
                                    .registerTypeAdapter(float.class, new JsonDeserializer<Float>() {
                                        @Override public Float deserialize(JsonElement json, Type typeOfT,
                                                                           JsonDeserializationContext context) throws JsonParseException {
                                            float value;
                                            try {
                                                value = json.getAsFloat();
                                            } catch (NumberFormatException numberFormatException) {
                                                CatalogueLog.e("HRCaseItemApiManager: getHRCaseItems: deserialize: float.class: NumberFormatException: ", numberFormatException);
                                                value = 0;
                                            }
                                            return value;
                                        }
                                    })
                                    .create();

                            // parse json data
                            caseItemList = new ArrayList<>(jsonArray.length());
                            // Each element is turned back into a string and parsed on its own. A
                            // result of three objects yields a list of three items in the order
                            // the server sent them.
                            for(int i = 0; i < jsonArray.length(); i++){
                                String result = jsonArray.getJSONObject(i).toString();
                                HRCaseItem parsedCaseItem = gson.fromJson(result, HRCaseItem.class);

                                caseItemList.add(parsedCaseItem);
                            }

                            listener.onDoneApiCall(caseItemList);

                        } else {
                            // An empty result array is reported as success with an empty list, not
                            // with null.
                            listener.onDoneApiCall(new ArrayList<HRCaseItem>(0));
                        }

                    } else {
                        listener.onFailApiCall();
                    }

                } catch(JSONException | JsonParseException e) {
                    CatalogueLog.e("HRCaseItemApiManager: getHRCaseItems: onResponse: ", e);
                    listener.onFailApiCall();
                } catch(IOException e){
                    CatalogueLog.e("HRCaseItemApiManager: getHRCaseItems: onResponse: ", e);
                    listener.onFailApiCall();
                }

            } else {
                CatalogueLog.d("HRCaseItemApiManager: getHRCaseItems: response is not success");

                // Example: the first call gets 401 with mayRefresh true, and refreshLogin returns
                // SUCCESS. The retry then runs with mayRefresh false. If that retry also gets 401,
                // it takes the else branch and reports failure.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    String refreshToken = PrefManager.getSharedPref(context, "refresh_token");
                    Log.d("V-Portal", "refresh token: [hidden]");

                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, refreshToken);
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        getHRCaseItems(context, categorySysId, listener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        listener.onFailApiCall();
                    }

                } else { // if response not success, return fail listener
                    listener.onFailApiCall();
                }
            }

        } catch (IOException e) {
            CatalogueLog.e("HRCaseItemApiManager: getHRCaseItems: IOException: ", e);
            listener.onFailApiCall();
        } catch (NullPointerException e) {
            // A 2xx reply with a null body makes body().string() throw NullPointerException. It is
            // caught here and reported as a failure.
            CatalogueLog.e("HRCaseItemApiManager: getHRCaseItems: NullPointerException: ", e);
            listener.onFailApiCall();
        }
    }

}
