package com.calrivo.servicenow.api.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.calrivo.servicenow.api.RestClient;
import com.calrivo.servicenow.api.interfaces.MyRequestApi;
import com.calrivo.servicenow.api.listeners.get.GetMyRequestApiListener;
import com.calrivo.servicenow.db.models.MyRequest;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Requested items of the signed-in user, read from the table API. The call blocks and ends in
 * exactly one listener callback.
 */
public class MyRequestApiManager {

    /**
     * Lists the requested items whose request was made for the signed-in user, with display
     * values. An empty list is a success; a 401 gets one token refresh and one retry.
     */
    public static void getMyRequests(final Context context, final GetMyRequestApiListener getMyRequestApiListener) {
        getMyRequests(context, getMyRequestApiListener, true);
    }

    private static void getMyRequests(Context context, GetMyRequestApiListener listener, boolean mayRefresh) {
        CatalogueLog.d("MyRequestApiManager: getMyRequests: ");
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            listener.onFailApiCall();
            return;
        }

        MyRequestApi api = RestClient.getInitializedRestAdapter(accessToken).create(MyRequestApi.class);
        // sysparm_display_value=true, because cat_item, request and opened_by are read as
        // {display_value, link} objects and approval is matched by its display text.
        Call<ResponseBody> call = api.getMyRequest(MyRequest.Json.URL_PARAM_CATALOGUE_SYSPRM_QUERY_VALUE, "true");

        List<MyRequest> items = null;
        boolean retry = false;
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                items = parseMyRequests(response.body().string());
            } else if (response.code() == 401 && mayRefresh) {
                CatalogueLog.d("MyRequestApiManager: getMyRequests: 401, try refresh token...");
                retry = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token")) == SyncStatus.SUCCESS;
            } else {
                CatalogueLog.d("MyRequestApiManager: getMyRequests: response is not success: " + response.code());
            }
        } catch (IOException | JSONException | JsonParseException | NullPointerException e) {
            // NullPointerException: no body, or a missing sys_updated_on.
            CatalogueLog.e("MyRequestApiManager: getMyRequests: ", e);
        }

        // The listener is called outside the try, so an exception it throws is not taken for a
        // failed call and reported a second time.
        if (retry) {
            getMyRequests(context, listener, false);
        } else if (items != null) {
            listener.onDoneApiCall(items);
        } else {
            listener.onFailApiCall();
        }
    }

    /**
     * Returns the items in "result", or null when the body carries an "error" object.
     */
    private static List<MyRequest> parseMyRequests(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        if (root.optJSONObject("error") != null) {
            CatalogueLog.d("MyRequestApiManager: getMyRequests: error: " + root.optJSONObject("error"));
            return null;
        }
        JSONArray results = root.getJSONArray("result");
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        List<MyRequest> items = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            JSONObject jsonObject = results.getJSONObject(i);
            MyRequest myRequest = gson.fromJson(jsonObject.toString(), MyRequest.class);
            // Sets updateOn from sys_updated_on, which Gson leaves alone.
            myRequest.parseJson(jsonObject);
            items.add(myRequest);
        }
        return items;
    }
}
