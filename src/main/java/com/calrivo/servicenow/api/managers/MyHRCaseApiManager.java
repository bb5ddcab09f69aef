package com.calrivo.servicenow.api.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.calrivo.servicenow.api.RestClient;
import com.calrivo.servicenow.api.interfaces.MyHRCaseApi;
import com.calrivo.servicenow.api.listeners.get.GetMyHRCaseApiListener;
import com.calrivo.servicenow.db.models.HRCaseRequest;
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
 * HR cases opened by the signed-in user, read from the table API. The call blocks and ends in
 * exactly one listener callback.
 */
public class MyHRCaseApiManager {

    /**
     * Lists the HR cases whose opened_by is the stored user sys_id, with display values. An empty
     * list is a success; a 401 gets one token refresh and one retry.
     */
    public static void getMyHRCase(final Context context, final GetMyHRCaseApiListener getMyHRCaseApiListener) {
        getMyHRCase(context, getMyHRCaseApiListener, true);
    }

    private static void getMyHRCase(Context context, GetMyHRCaseApiListener listener, boolean mayRefresh) {
        CatalogueLog.d("MyHRCaseApiManager: getMyHRCase: ");
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            listener.onFailApiCall();
            return;
        }

        MyHRCaseApi api = RestClient.getInitializedRestAdapter(accessToken).create(MyHRCaseApi.class);
        // opened_by is a plain field parameter, not a sysparm_query, so the stored sys_id is sent
        // rather than javascript:gs.getUserID().
        Call<ResponseBody> call = api.getMyHRCase(PrefManager.getSharedPref(context, "sysId"), "true");

        List<HRCaseRequest> items = null;
        boolean retry = false;
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                items = parseHRCases(response.body().string());
            } else if (response.code() == 401 && mayRefresh) {
                CatalogueLog.d("MyHRCaseApiManager: getMyHRCase: 401, try refresh token...");
                retry = LoginApiManager.refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token")) == SyncStatus.SUCCESS;
            } else {
                CatalogueLog.d("MyHRCaseApiManager: getMyHRCase: response is not success: " + response.code());
            }
        } catch (IOException | JSONException | JsonParseException | NullPointerException e) {
            // NullPointerException: no body, or a missing or unparsable sys_updated_on.
            CatalogueLog.e("MyHRCaseApiManager: getMyHRCase: ", e);
        }

        // The listener is called outside the try, so an exception it throws is not taken for a
        // failed call and reported a second time.
        if (retry) {
            getMyHRCase(context, listener, false);
        } else if (items != null) {
            listener.onDoneApiCall(items);
        } else {
            listener.onFailApiCall();
        }
    }

    /**
     * Returns the cases in "result", or null when the body carries an "error" object.
     */
    private static List<HRCaseRequest> parseHRCases(String body) throws JSONException {
        JSONObject root = new JSONObject(body);
        if (root.optJSONObject("error") != null) {
            CatalogueLog.d("MyHRCaseApiManager: getMyHRCase: error: " + root.optJSONObject("error"));
            return null;
        }
        JSONArray results = root.getJSONArray("result");
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        List<HRCaseRequest> items = new ArrayList<>(results.length());
        for (int i = 0; i < results.length(); i++) {
            JSONObject jsonObject = results.getJSONObject(i);
            HRCaseRequest hrCaseRequest = gson.fromJson(jsonObject.toString(), HRCaseRequest.class);
            // Sets updateOn from sys_updated_on, which Gson leaves alone.
            hrCaseRequest.parseJson(jsonObject);
            items.add(hrCaseRequest);
        }
        return items;
    }
}
