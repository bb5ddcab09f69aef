/*
 * Handles three server calls for HR case item variables: fetching an item's variable definitions,
 * submitting form data for an item, and uploading a file attachment to the hr_case table. Each
 * public method starts a private worker with mayRefresh true. The worker reads the stored access
 * token and runs the request synchronously. On a 401 it refreshes the token once through
 * LoginApiManager and calls itself again with mayRefresh false. Fetching works in two passes: Gson
 * fills the exposed fields, parseJson then reads each variable's full JSON, and only after that
 * are sets, variables and choices sorted by order.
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
import com.calrivo.servicenow.api.listeners.get.GetHRCaseVariableApiListener;
import com.calrivo.servicenow.api.listeners.post.PostHRCaseAttachmentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostHRCaseVariableFormApiListener;
import com.calrivo.servicenow.api.pojos.HRCaseVariableSubmitApiResponse;
import com.calrivo.servicenow.db.models.HRCaseVariable;
import com.calrivo.servicenow.db.models.HRCaseVariableChoice;
import com.calrivo.servicenow.db.models.HRCaseVariableResponse;
import com.calrivo.servicenow.db.models.HRCaseVariableSet;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * HRCaseVariableApiManager.java
 * class to handle server api calls for hr case category item variables.
 *
 */
public class HRCaseVariableApiManager {

    /**
     * Fetches the variable definitions of one item. It blocks the calling thread while the request
     * runs, so on Android it must not run on the main thread. mayRefresh starts as true.
     */
    public static void getHRCaseVariable(Context context, String itemSysId, final GetHRCaseVariableApiListener listener) {
        getHRCaseVariable(context, itemSysId, listener, true);
    }

    /**
     * The retry after a successful refresh passes mayRefresh false, so each public call makes at
     * most one refresh and one retry.
     */
    private static void getHRCaseVariable(Context context, String itemSysId, final GetHRCaseVariableApiListener listener, boolean mayRefresh) {
        CatalogueLog.d("HRCaseVariableApiManager: getHRCaseVariable: ");

        // The retry enters this method again, so it reads access_token afresh instead of reusing
        // the value read on the first attempt.
        String token = PrefManager.getSharedPref(context, "access_token");
        // An empty stored token fails immediately, with no request and no refresh.
        if(token.isEmpty()){
            listener.onFailApiCall();
            return;
        }

        HRCaseVariableApi api = RestClient.getInitializedRestAdapter(token).create(HRCaseVariableApi.class);
        Call<ResponseBody> caseVariableCall = api.getVariable(itemSysId);

        try {
            // execute blocks until the reply arrives. A transport failure throws IOException,
            // which the outer catch at the end reports as a failure.
            Response<ResponseBody> response = caseVariableCall.execute();

            if(response.isSuccessful()){
                try{
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    // A 2xx reply whose body holds an "error" object is reported as a failure, not
                    // as data.
                    JSONObject error = jsonObj.optJSONObject("error");

                    if(error == null){
                        JSONArray jsonArray = jsonObj.getJSONArray("result");

                        // if has result
                        if(jsonArray.length() > 0) {

                            // This Gson instance fills only Expose-marked fields. Primitive long,
                            // int and float fields whose value cannot be parsed as a number, for
                            // example "abc", become 0 instead of failing the whole parse.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override public Long deserialize(JsonElement json, Type typeOfT,
                                                                          JsonDeserializationContext context) throws JsonParseException {
                                            long value;
                                            try {
                                                value = json.getAsLong();
                                            } catch (NumberFormatException numberFormatException) {
                                                CatalogueLog.d("HRCaseVariableApiManager: getHRCaseVariable: deserialize: long.class: NumberFormatException: ");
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
                                                CatalogueLog.d("HRCaseVariableApiManager: getHRCaseVariable: deserialize: int.class: NumberFormatException: ");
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
                                                CatalogueLog.e("HRCaseVariableApiManager: getHRCaseVariable: deserialize: float.class: NumberFormatException: ", numberFormatException);
                                                value = 0;
                                            }
                                            return value;
                                        }
                                    })
                                    .create();

                            // parse json data
                            String result = jsonArray.getJSONObject(0).toString();
                            // Only the first element of "result" is used. Both its "variables" and
                            // "variablesets" arrays must be present, or getJSONArray throws
                            // JSONException and the call reports failure.
                            JSONArray jsonArrayResultVariable = jsonArray.getJSONObject(0).getJSONArray("variables");
                            JSONArray jsonArrayResultVariableSet = jsonArray.getJSONObject(0).getJSONArray("variablesets");

                            // GSON -> only known attributes
                            HRCaseVariableResponse parsedCaseVariable = gson.fromJson(result, HRCaseVariableResponse.class);

                            // parse variables
                            for(int ii = 0; ii < jsonArrayResultVariable.length(); ii++) {

                                // Pairs the Gson-built variable with the raw JSON object at the
                                // same index, which relies on Gson keeping the server's order.
                                // This is why all sorting waits until both parse loops are done:
                                // sorting first would pair a variable with the wrong JSON object.
                                HRCaseVariable parsedVariable = parsedCaseVariable.getVariables().get(ii);

                                // JSON -> all attributes
                                parsedVariable.parseJson(jsonArrayResultVariable.getJSONObject(ii));

                                // parse & sort choices
                                List<HRCaseVariableChoice> variableChoiceList = parsedVariable.getVariableChoiceList();
                                // The choice list is read after parseJson has run on the variable.
                                // Sorting is ascending by order, so orders 30, 10, 20 become 10,
                                // 20, 30. A null or empty list is left alone.
                                if (variableChoiceList != null && !variableChoiceList.isEmpty()) {
                                    Collections.sort(parsedVariable.getVariableChoiceList(), new Comparator<HRCaseVariableChoice>() {
                                        @Override
                                        public int compare(HRCaseVariableChoice lhs, HRCaseVariableChoice rhs) {
                                            return lhs.getOrder() - rhs.getOrder();
                                        }
                                    });
                                }
                            }

                            // parse set variables
                            for(int ii = 0; ii < jsonArrayResultVariableSet.length(); ii++) {

                                // Uses the same index pairing as the top-level loop, one level
                                // deeper. Set ii in the Gson result is matched with set ii in the
                                // JSON, and variable iii inside it with JSON variable iii.
                                HRCaseVariableSet parsedVariableSet = parsedCaseVariable.getVariablesets().get(ii);
                                JSONArray jsonArrayResultVariableSetVariables = jsonArrayResultVariableSet.getJSONObject(ii).getJSONArray("variables");

                                for(int iii = 0; iii < jsonArrayResultVariableSetVariables.length(); iii++) {

                                    JSONObject jsonObject = jsonArrayResultVariableSetVariables.getJSONObject(iii);
                                    HRCaseVariable parsedVariable = parsedVariableSet.getVariables().get(iii);

                                    // JSON -> all attributes
                                    parsedVariable.parseJson(jsonObject);

                                    // parse & sort choices
                                    List<HRCaseVariableChoice> variableChoiceList = parsedVariable.getVariableChoiceList();
                                    // Choices of a variable inside a set get the same ascending
                                    // sort by order as top-level choices.
                                    if (!variableChoiceList.isEmpty()) {
                                        Collections.sort(parsedVariable.getVariableChoiceList(), new Comparator<HRCaseVariableChoice>() {
                                            @Override
                                            public int compare(HRCaseVariableChoice lhs, HRCaseVariableChoice rhs) {
                                                return lhs.getOrder() - rhs.getOrder();
                                            }
                                        });
                                    }
                                }
                            }

                            // sort top level
                            Collections.sort(parsedCaseVariable.getVariablesets(), new Comparator<HRCaseVariableSet>() {
                                @Override
                                public int compare(HRCaseVariableSet lhs, HRCaseVariableSet rhs) {
                                    // Sets are ordered ascending by their order value. A negative
                                    // result puts lhs first, so sets with orders 2 and 1 come out
                                    // as 1, 2.
                                    return lhs.getOrder() - rhs.getOrder();
                                }
                            });
                            Collections.sort(parsedCaseVariable.getVariables(), new Comparator<HRCaseVariable>() {
                                @Override
                                public int compare(HRCaseVariable lhs, HRCaseVariable rhs) {
                                    // Top-level variables are sorted the same way, independently
                                    // of the sets.
                                    return lhs.getOrder() - rhs.getOrder();
                                }
                            });

                            // sort inner level
                            for(int vSet1 = 0; vSet1 < parsedCaseVariable.getVariablesets().size(); vSet1++) {
                                // Each set's variables are sorted separately, so a variable is
                                // only compared with others in its own set.
                                Collections.sort(parsedCaseVariable.getVariablesets().get(vSet1).getVariables(), new Comparator<HRCaseVariable>() {
                                    @Override
                                    public int compare(HRCaseVariable lhs, HRCaseVariable rhs) {
                                        return lhs.getOrder() - rhs.getOrder();
                                    }
                                });
                            }

                            // The listener receives the parsed response with every list in it
                            // already sorted.
                            listener.onDoneApiCall(parsedCaseVariable);

                        } else {
                            // Unlike the category item fetch, which passes an empty list, an empty
                            // result here is reported as success with null. The listener must
                            // handle a null response.
                            listener.onDoneApiCall(null);
                        }

                    } else {
                        listener.onFailApiCall();
                    }

                } catch(JSONException | JsonParseException e) {
                    CatalogueLog.e("HRCaseVariableApiManager: getHRCaseVariable: onResponse: ", e);
                    listener.onFailApiCall();
                } catch(IOException e){
                    CatalogueLog.e("HRCaseVariableApiManager: getHRCaseVariable: onResponse: ", e);
                    listener.onFailApiCall();
                }

            } else {
                CatalogueLog.d("HRCaseVariableApiManager: getHRCaseVariable: : response is not success");

                // Example: a 401 with mayRefresh true calls refreshLogin. On SUCCESS the worker
                // reruns with false. A second 401 then falls to the else branch and fails.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    String refreshToken = PrefManager.getSharedPref(context, "refresh_token");
                    Log.d("V-Portal", "refresh token: [hidden]");

                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, refreshToken);
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        getHRCaseVariable(context, itemSysId, listener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        listener.onFailApiCall();
                    }

                } else { // if response not success, return fail listener
                    listener.onFailApiCall();
                }
            }

        } catch (IOException e) {
            CatalogueLog.e("HRCaseVariableApiManager: getHRCaseVariable: IOException: ", e);
            listener.onFailApiCall();
        } catch (NullPointerException e) {
            // A 2xx reply with a null body makes body().string() throw NullPointerException. It is
            // reported here as a failure.
            CatalogueLog.e("HRCaseVariableApiManager: getHRCaseVariable: NullPointerException: ", e);
            listener.onFailApiCall();
        }
    }

    /**
     * Submits form data for one item. formDataJson goes to the API as a string without being
     * checked here, and the call blocks the calling thread.
     */
    public static void submitHRCaseVariableForm(Context context, String itemSysId, String formDataJson, final PostHRCaseVariableFormApiListener listener) {
        submitHRCaseVariableForm(context, itemSysId, formDataJson, listener, true);
    }

    /**
     * Follows the same single-retry rule as the fetch: the retry after a successful refresh passes
     * mayRefresh false.
     */
    private static void submitHRCaseVariableForm(Context context, String itemSysId, String formDataJson, final PostHRCaseVariableFormApiListener listener, boolean mayRefresh) {
        CatalogueLog.d("submitHRCaseVariableForm: " + formDataJson);

        String token = PrefManager.getSharedPref(context, "access_token");
        // With no stored token, nothing is sent and the listener is told of failure at once.
        if(token.isEmpty()){
            listener.onFailApiCall();
            return;
        }

        HRCaseVariableApi api = RestClient.getInitializedRestAdapter(token).create(HRCaseVariableApi.class);
        // The same formDataJson string is reused unchanged if the call is retried after a token
        // refresh.
        Call<ResponseBody> caseVariableSubmitCall = api.postHRCaseItem(itemSysId, formDataJson);

        try {
            Response<ResponseBody> response = caseVariableSubmitCall.execute();

            if(response.isSuccessful()){
                try{
                    JSONObject jsonObj = new JSONObject(response.body().string());
                    JSONObject error = jsonObj.optJSONObject("error");

                    // Success on a 2xx reply needs two things: no "error" object, and a "result"
                    // that is a JSON object rather than an array. A missing or differently typed
                    // "result" throws JSONException and is reported as failure.
                    if(error == null){

                            // Uses the same lenient Gson setup as the fetch: only Expose-marked
                            // fields are filled, and unparseable primitive numbers are read as 0.
                            Gson gson = new GsonBuilder()
                                    .excludeFieldsWithoutExposeAnnotation()
                                    .registerTypeAdapter(long.class, new JsonDeserializer<Long>() {
                                        @Override public Long deserialize(JsonElement json, Type typeOfT,
                                                                          JsonDeserializationContext context) throws JsonParseException {
                                            long value;
                                            try {
                                                value = json.getAsLong();
                                            } catch (NumberFormatException numberFormatException) {
                                                CatalogueLog.d("HRCaseVariableApiManager: submitHRCaseVariableForm: deserialize: long.class: NumberFormatException: ");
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
                                                CatalogueLog.d("HRCaseVariableApiManager: submitHRCaseVariableForm: deserialize: int.class: NumberFormatException: ");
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
                                                CatalogueLog.e("HRCaseVariableApiManager: submitHRCaseVariableForm: deserialize: float.class: NumberFormatException: ", numberFormatException);
                                                value = 0;
                                            }
                                            return value;
                                        }
                                    })
                                    .create();

                            // parse json data
                                String result = jsonObj.getJSONObject("result").toString();
                                // Only the "result" object is mapped into
                                // HRCaseVariableSubmitApiResponse, and that object is what the
                                // listener receives.
                                HRCaseVariableSubmitApiResponse submitResponse = gson.fromJson(result, HRCaseVariableSubmitApiResponse.class);

                            listener.onDoneApiCall(submitResponse);

                    } else {
                        listener.onFailApiCall();
                    }

                } catch(JSONException | JsonParseException e) {
                    // This block does not catch an IOException while reading the body. Such an
                    // error passes to the outer handler, which also reports failure.
                    e.printStackTrace();
                    listener.onFailApiCall();
                }

            } else {
                CatalogueLog.d("HRCaseVariableApiManager: submitHRCaseVariableForm: response is not success");

                // A 401 refreshes the token once and resends the same form. Any other error
                // status, or a 401 on the retry, fails.
                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    String refreshToken = PrefManager.getSharedPref(context, "refresh_token");
                    Log.d("V-Portal", "refresh token: [hidden]");

                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, refreshToken);
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        submitHRCaseVariableForm(context, itemSysId, formDataJson, listener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        listener.onFailApiCall();
                    }

                } else { // if response not success, return fail listener
                    listener.onFailApiCall();
                }
            }

        } catch (IOException e) {
            CatalogueLog.e("HRCaseVariableApiManager: submitHRCaseVariableForm: IOException: ", e);
            listener.onFailApiCall();
        } catch (NullPointerException e) {
            CatalogueLog.e("HRCaseVariableApiManager: submitHRCaseVariableForm: IOException: ", e);
            listener.onFailApiCall();
        }
    }

    /**
     * Uploads one file as an attachment. The response body is closed unread, and any 2xx status
     * counts as success.
     */
    public static void postHRCaseAttachment(Context context, String contentType, String tableSysId,
                             String fileName, RequestBody file, final PostHRCaseAttachmentApiListener listener) {
        // Uploads one file attachment. mayRefresh starts as true, and the call blocks the calling
        // thread until the upload finishes.
        postHRCaseAttachment(context, contentType, tableSysId, fileName, file, listener, true);
    }

    private static void postHRCaseAttachment(Context context, String contentType, String tableSysId,
                             String fileName, RequestBody file, final PostHRCaseAttachmentApiListener listener, boolean mayRefresh) {
        CatalogueLog.d("postHRCaseAttachment: tableSysId: " + tableSysId);

        String token = PrefManager.getSharedPref(context, "access_token");
        // An empty stored token fails before anything is uploaded.
        if(token.isEmpty()){
            listener.onFailApiCall();
            return;
        }

        HRCaseVariableApi api = RestClient.getInitializedRestAdapter(token).create(HRCaseVariableApi.class);
        // Every attachment sent through this method belongs to an HR case, so it targets the
        // "hr_case" table.
        String table = "hr_case";
        // Sends the content type, tableSysId, the fixed table name, the file name and the file
        // body in one request.
        Call<ResponseBody> attachmentCall = api.postAttachment(contentType, tableSysId, table, fileName, file);

        try {
            Response<ResponseBody> response = attachmentCall.execute();

            if(response.isSuccessful()){
                // The body is closed even though nothing reads it, which releases the connection.
                // A null body here throws NullPointerException, which the catch below turns into a
                // failure.
                response.body().close();
                // onDoneApiCall takes no argument, so the caller learns only that the upload
                // succeeded.
                listener.onDoneApiCall();

            } else {
                CatalogueLog.d("HRCaseVariableApiManager: postHRCaseAttachment: response is not success");

                if (response.code() == 401 && mayRefresh) {
                    Log.d("V-Portal", "-- is 401, try refresh token...");
                    String refreshToken = PrefManager.getSharedPref(context, "refresh_token");
                    Log.d("V-Portal", "refresh token: [hidden]");

                    SyncStatus syncStatus = LoginApiManager.refreshLogin(context, refreshToken);
                    if (syncStatus == SyncStatus.SUCCESS) {
                        CatalogueLog.d("refresh token success, retry same...");
                        // The retry passes the same RequestBody object again, along with the other
                        // original arguments.
                        postHRCaseAttachment(context, contentType, tableSysId, fileName, file, listener, false);
                    } else {
                        CatalogueLog.d("refresh token failed, return FAIL");
                        listener.onFailApiCall();
                    }

                } else { // if response not success, return fail listener
                    // Reached for any non-401 error status, and for a 401 on the retry, where
                    // mayRefresh is false.
                    listener.onFailApiCall();
                }
            }

        } catch (IOException e) {
            CatalogueLog.e("HRCaseVariableApiManager: postHRCaseAttachment: IOException: ", e);
            listener.onFailApiCall();
        } catch (NullPointerException e) {
            CatalogueLog.e("HRCaseVariableApiManager: postHRCaseAttachment: IOException: ", e);
            listener.onFailApiCall();
        }
    }
}
