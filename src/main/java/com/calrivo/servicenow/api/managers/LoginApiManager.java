package com.calrivo.servicenow.api.managers;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.calrivo.servicenow.api.RestClient;
import com.calrivo.servicenow.api.interfaces.LoginApi;
import com.calrivo.servicenow.api.listeners.get.GetUserLoginApiListener;
import com.calrivo.servicenow.api.listeners.put.PutLogoutApiListener;
import com.calrivo.servicenow.api.pojos.LoginApiResponse;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.PrefManager;

import java.io.IOException;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * OAuth log in, token refresh and log out. Each method blocks, so callers run it off the main
 * thread.
 */
public class LoginApiManager {

    private static final String CLIENT_ID = "calrivo-mobile-app";
    private static final String CLIENT_SECRET = "calrivo-mobile-app-secret";

    private static final String GRANT_TYPE_PASSWORD = "password";
    private static final String GRANT_TYPE_REFRESH_TOKEN = "refresh_token";

    /**
     * Asks for tokens with the user's name and password. Done carries the reply; wrong
     * credentials, an error reply or no access token in it end in onFailApiCall.
     */
    public static void login(Context context, String userName, String password, GetUserLoginApiListener listener) {
        CatalogueLog.d("LoginApiManager: login: " + userName);
        LoginApi api = RestClient.getInitializedRestAdapterWithOutAuthorizationHeader().create(LoginApi.class);
        Call<ResponseBody> call = api.postLoginValues(GRANT_TYPE_PASSWORD, CLIENT_ID, CLIENT_SECRET, userName, password);
        try {
            LoginApiResponse loginApiResponse = readTokens(call.execute());
            if (loginApiResponse != null) {
                listener.onDoneApiCall(loginApiResponse);
            } else {
                listener.onFailApiCall();
            }
        } catch (IOException e) {
            CatalogueLog.e("LoginApiManager: login: IOException: ", e);
            listener.onFailApiCall();
        } catch (NullPointerException e) {
            CatalogueLog.e("LoginApiManager: login: NullPointerException: ", e);
            listener.onFailApiCall();
        }
    }

    /**
     * Trades the refresh token for new tokens and stores them, so a caller that retries reads the
     * new access token. A missing token or a refused refresh returns FAIL and stores nothing.
     */
    public static SyncStatus refreshLogin(Context context, String refreshToken) {
        CatalogueLog.d("LoginApiManager: refreshLogin: ");
        if (refreshToken == null || refreshToken.isEmpty()) {
            return SyncStatus.FAIL;
        }
        LoginApi api = RestClient.getInitializedRestAdapterWithOutAuthorizationHeader().create(LoginApi.class);
        Call<ResponseBody> call = api.refreshLogin(GRANT_TYPE_REFRESH_TOKEN, CLIENT_ID, CLIENT_SECRET, refreshToken);
        try {
            LoginApiResponse loginApiResponse = readTokens(call.execute());
            if (loginApiResponse == null) {
                CatalogueLog.d("LoginApiManager: refreshLogin: refused");
                return SyncStatus.FAIL;
            }
            PrefManager.setSharedPref(context, "access_token", loginApiResponse.getAccessToken());
            // The server may keep the old refresh token, so only a returned one replaces it.
            String newRefreshToken = loginApiResponse.getRefreshToken();
            if (newRefreshToken != null && !newRefreshToken.isEmpty()) {
                PrefManager.setSharedPref(context, "refresh_token", newRefreshToken);
            }
            return SyncStatus.SUCCESS;
        } catch (IOException e) {
            CatalogueLog.e("LoginApiManager: refreshLogin: IOException: ", e);
            return SyncStatus.FAIL;
        } catch (NullPointerException e) {
            CatalogueLog.e("LoginApiManager: refreshLogin: NullPointerException: ", e);
            return SyncStatus.FAIL;
        }
    }

    /**
     * Tells the server the user with this sys_id logged out. A 401 gets one refresh and then the
     * call runs again.
     */
    public static void logout(Context context, String sysId, PutLogoutApiListener listener) {
        logout(context, sysId, listener, true);
    }

    private static void logout(Context context, String sysId, PutLogoutApiListener listener, boolean mayRefresh) {
        CatalogueLog.d("LoginApiManager: logout: ");
        String accessToken = PrefManager.getSharedPref(context, "access_token");
        if (accessToken.isEmpty()) {
            listener.onFailApiCall();
            return;
        }
        LoginApi api = RestClient.getInitializedRestAdapter(accessToken).create(LoginApi.class);
        Call<ResponseBody> call = api.logout(sysId);
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                listener.onDoneApiCall();
            } else if (response.code() == 401 && mayRefresh) {
                CatalogueLog.d("LoginApiManager: logout: is 401, try refresh token...");
                if (refreshLogin(context, PrefManager.getSharedPref(context, "refresh_token")) == SyncStatus.SUCCESS) {
                    logout(context, sysId, listener, false);
                } else {
                    listener.onFailApiCall();
                }
            } else {
                CatalogueLog.d("LoginApiManager: logout: response is not success: " + response.code());
                listener.onFailApiCall();
            }
        } catch (IOException e) {
            CatalogueLog.e("LoginApiManager: logout: IOException: ", e);
            listener.onFailApiCall();
        } catch (NullPointerException e) {
            CatalogueLog.e("LoginApiManager: logout: NullPointerException: ", e);
            listener.onFailApiCall();
        }
    }

    /**
     * @return the tokens of a successful reply, or null when the reply is an error or holds no
     * access token.
     */
    private static LoginApiResponse readTokens(Response<ResponseBody> response) throws IOException {
        if (!response.isSuccessful()) {
            CatalogueLog.d("LoginApiManager: token request refused: " + response.code());
            return null;
        }
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        LoginApiResponse loginApiResponse;
        try {
            loginApiResponse = gson.fromJson(response.body().string(), LoginApiResponse.class);
        } catch (JsonSyntaxException e) {
            CatalogueLog.e("LoginApiManager: token reply is not JSON: ", e);
            return null;
        }
        if (loginApiResponse == null || loginApiResponse.getAccessToken() == null
                || loginApiResponse.getAccessToken().isEmpty()) {
            return null;
        }
        return loginApiResponse;
    }
}
