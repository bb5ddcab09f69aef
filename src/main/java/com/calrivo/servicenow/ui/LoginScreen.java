/*
 * Runs the login in two phases: attemptLogin validates the form on the main thread, then LoginTask
 * calls the login API and then the user-detail API from doInBackground. Each API listener records
 * its outcome in mResult, which is read right after each call, so the flow depends on the listener
 * having run by the time the manager returns. Tokens stored after the first call are removed if
 * the second yields no user. On success the user's values are saved, the device is registered when
 * notifications are enabled, SyncService starts and onLoggedIn routes onward.
 */
package com.calrivo.servicenow.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.api.listeners.get.GetUserDetailApiListener;
import com.calrivo.servicenow.api.listeners.get.GetUserLoginApiListener;
import com.calrivo.servicenow.api.listeners.put.PutDeviceRegistrationApiListener;
import com.calrivo.servicenow.api.managers.LoginApiManager;
import com.calrivo.servicenow.api.managers.UserApiManager;
import com.calrivo.servicenow.api.pojos.LoginApiResponse;
import com.calrivo.servicenow.db.managers.ChatBotUserManager;
import com.calrivo.servicenow.db.models.ChatBotUser;
import com.calrivo.servicenow.db.models.UserApiValues;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

import java.util.List;

/**
 * The launcher. It takes a user name and password, gets the tokens and the user's record, stores
 * what the other screens read, and opens the home screen. A stored session skips it. Opened with
 * "login_request_code" 105 (by ChatActivity), it just closes after logging in.
 */
public class LoginScreen extends AppCompatActivity {

    /**
     * This extra is read by onLoggedIn; any value other than 105, including the default 0 when the
     * extra is absent, sends the user on to HomeScreen.
     */
    public static final String EXTRA_LOGIN_REQUEST_CODE = "login_request_code";
    public static final int LOGIN_REQUEST_CODE_RETURN = 105;

    /**
     * Codes returned by doInBackground; only RESULT_SUCCESS leads on to onLoggedIn, and the other
     * two codes choose which error text is shown.
     */
    private static final int RESULT_SUCCESS = 0;
    private static final int RESULT_LOGIN_FAILED = 1;
    private static final int RESULT_USER_DETAIL_FAILED = 2;

    private EditText mUserNameEditText;
    private EditText mPasswordEditText;
    private TextView mErrorTextView;
    private Button mLoginButton;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both values must be non-empty to skip the form, so a token without a sysId, or a sysId
        // without a token, still shows the login screen. The skip path finishes before
        // setContentView, so the view fields stay null on that path.
        if (!PrefManager.getSharedPref(this, "access_token").isEmpty()
                && !PrefManager.getSharedPref(this, "sysId").isEmpty()) {
            onLoggedIn();
            return;
        }

        setContentView(R.layout.login_screen);
        Toolbar toolbar = findViewById(R.id.login_screen_tool_bar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.login_screen_title_string);
        }
        mUserNameEditText = findViewById(R.id.login_screen_user_name_edit_text);
        mPasswordEditText = findViewById(R.id.login_screen_password_edit_text);
        mErrorTextView = findViewById(R.id.login_screen_error_text_view);
        mLoginButton = findViewById(R.id.login_screen_login_button);
        mProgressBar = findViewById(R.id.login_screen_progress_bar);

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * The checks run in the order user name, password, connectivity, and the first one that fails
     * returns with nothing sent. The user name is trimmed but the password is not, so "  alice "
     * is sent as "alice" while a password of spaces only passes the empty check and is sent as
     * typed.
     */
    private void attemptLogin() {
        mErrorTextView.setVisibility(View.GONE);
        String userName = mUserNameEditText.getText().toString().trim();
        String password = mPasswordEditText.getText().toString();
        if (TextUtils.isEmpty(userName)) {
            mUserNameEditText.setError(getString(R.string.login_screen_empty_user_name_error_string));
            mUserNameEditText.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordEditText.setError(getString(R.string.login_screen_empty_password_error_string));
            mPasswordEditText.requestFocus();
            return;
        }
        if (!((CatalogueApplication) getApplication()).isNetConnected()) {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
            return;
        }
        // The keyboard is hidden only after the input has been accepted, so it stays open while
        // any of the errors above is shown.
        Util.hideSoftKeyboard(this, mPasswordEditText);
        new LoginTask(userName, password).execute();
    }

    /**
     * Opens the home screen, or only closes this one when the caller asked to come back.
     */
    private void onLoggedIn() {
        // Example: started by ChatActivity with the extra 105, the screen only finishes and
        // returns to its caller; launched normally, the extra reads 0, so HomeScreen is started
        // first.
        if (getIntent().getIntExtra(EXTRA_LOGIN_REQUEST_CODE, 0) != LOGIN_REQUEST_CODE_RETURN) {
            startActivity(new Intent(this, HomeScreen.class));
        }
        finish();
    }

    /**
     * Logs in and stores the session off the main thread; the managers block.
     */
    class LoginTask extends AsyncTask<String, Void, Integer> {

        private final String mUserName;
        private final String mPassword;
        /**
         * Starts as the failure of the first step, so if the login listener never runs, the task
         * reports a failed login; each later step overwrites it only with its own outcome.
         */
        private int mResult = RESULT_LOGIN_FAILED;

        LoginTask(String userName, String password) {
            mUserName = userName;
            mPassword = password;
        }

        @Override
        protected void onPreExecute() {
            mLoginButton.setEnabled(false);
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... params) {
            final CatalogueApplication context = (CatalogueApplication) getApplication();
            LoginApiManager.login(context, mUserName, mPassword, new GetUserLoginApiListener() {
                @Override
                public void onDoneApiCall(LoginApiResponse loginApiResponse) {
                    PrefManager.setSharedPref(context, "access_token", loginApiResponse.getAccessToken());
                    PrefManager.setSharedPref(context, "refresh_token", loginApiResponse.getRefreshToken());
                    // The login has succeeded but the user detail is still missing, so the result
                    // becomes the user-detail failure until that step sets success.
                    mResult = RESULT_USER_DETAIL_FAILED;
                }

                @Override
                public void onFailApiCall() {
                    mResult = RESULT_LOGIN_FAILED;
                }
            });
            // This returns before the user lookup; no tokens were stored on this path.
            if (mResult == RESULT_LOGIN_FAILED) {
                return mResult;
            }

            // The user table is queried by user_name, so the login name is passed.
            UserApiManager.getUserDetailResponse(context, mUserName, new GetUserDetailApiListener() {
                @Override
                public void onDoneApiCall(List<UserApiValues> userApiValuesArrayList) {
                    // An empty list leaves mResult at RESULT_USER_DETAIL_FAILED, the same as a
                    // failed call; when several records match, only the first is used.
                    if (userApiValuesArrayList.isEmpty()) {
                        CatalogueLog.e("LoginScreen: no user record for " + mUserName);
                        return;
                    }
                    storeUser(context, userApiValuesArrayList.get(0));
                    mResult = RESULT_SUCCESS;
                }

                @Override
                public void onFailApiCall() {
                    CatalogueLog.e("LoginScreen: getUserDetailResponse failed");
                }
            });
            if (mResult != RESULT_SUCCESS) {
                // Without the user's record there is no session, so the tokens are dropped too.
                PrefManager.setSharedPref(context, "access_token", null);
                PrefManager.setSharedPref(context, "refresh_token", null);
                return mResult;
            }

            // The registration result is only logged and never changes mResult, so the login still
            // succeeds when registration fails or is skipped.
            if (Util.isNotificationsItemEnabled()) {
                registerDevice(context);
            }
            return mResult;
        }

        @Override
        protected void onPostExecute(Integer result) {
            mLoginButton.setEnabled(true);
            mProgressBar.setVisibility(View.GONE);
            if (result == RESULT_SUCCESS) {
                // SyncService is started only here; the stored-session path in onCreate goes
                // straight to onLoggedIn without starting it.
                startService(new Intent(LoginScreen.this, SyncService.class));
                onLoggedIn();
            } else {
                mErrorTextView.setText(result == RESULT_LOGIN_FAILED
                        ? R.string.login_screen_login_failed_string : R.string.login_screen_user_detail_failed_string);
                mErrorTextView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Runs on the LoginTask worker thread inside the user-detail listener, before mResult becomes
     * success. The four keys written here are among those that HomeScreen's log out clears along
     * with the tokens.
     */
    private static void storeUser(CatalogueApplication context, UserApiValues user) {
        PrefManager.setSharedPref(context, "sysId", user.getSysId());
        PrefManager.setSharedPref(context, "firstName", user.getFirstName());
        PrefManager.setSharedPref(context, "user_email_id", user.getEmail());
        PrefManager.setSharedPref(context, "user_id", user.getUserName());

        // ChatActivity finds the signed-in user's chat row by sys_id and sends its name as
        // user_name.
        if (Util.isChatItemEnabled() && ChatBotUserManager.getChatBotUsersByUserSysId(user.getSysId()) == null) {
            ChatBotUserManager.save(ChatBotUser.ChatBotUserBuilder.aChatBotUser()
                    .setUserSysId(user.getSysId()).setName(user.getUserName()).build());
        }
    }

    /**
     * Sends this install's push token to the user's record. The token usually arrives before the
     * login, when NotificationInstanceIdService has no user to send it for.
     */
    private static void registerDevice(CatalogueApplication context) {
        // A token already stored is reused without asking Firebase; only when none is stored is
        // the current instance token read and saved.
        if (PrefManager.getSharedPref(context, "notification_token").isEmpty()) {
            String token = FirebaseInstanceId.getInstance().getToken();
            if (token == null) {
                // onTokenRefresh sends it once it arrives, now that sysId is stored.
                return;
            }
            PrefManager.setSharedPref(context, "notification_token", token);
        }
        // Reached only once a token is stored, and called with the sysId that storeUser has just
        // written.
        UserApiManager.putDeviceRegistration(context, PrefManager.getSharedPref(context, "sysId"),
                new PutDeviceRegistrationApiListener() {
                    @Override
                    public void onDoneApiCall() {
                        CatalogueLog.d("LoginScreen: putDeviceRegistration: onDoneApiCall");
                    }

                    @Override
                    public void onFailApiCall() {
                        CatalogueLog.e("LoginScreen: putDeviceRegistration: onFailApiCall");
                    }
                });
    }
}
