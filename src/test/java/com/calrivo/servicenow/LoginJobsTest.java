/*
 * Exercises login, the home screen, token refresh, logout, push-token registration and the
 * background sync through Robolectric activities and services, against the instance at
 * instance.example. Results are read back from SharedPreferences through PrefManager, from the app
 * database, and from the instance's sys_user record, which is fetched with basic auth so the check
 * does not depend on the app's tokens. Happy paths come first, then the rules: empty fields, a
 * wrong password, no network, and refreshes that are refused or that yield tokens the instance
 * rejects. Helpers record listener callbacks through dynamic proxies, pop started activities and
 * drain started services.
 */
package com.calrivo.servicenow;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.calrivo.servicenow.adapters.HomeScreenAdapter;
import com.calrivo.servicenow.api.listeners.get.GetCatalogueItemApiListener;
import com.calrivo.servicenow.api.listeners.get.GetCatalogueVariableApiListener;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseApiListener;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseItemApiListener;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseVariableApiListener;
import com.calrivo.servicenow.api.listeners.get.GetIncidentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostAttachmentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostHRCaseAttachmentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostHRCaseVariableFormApiListener;
import com.calrivo.servicenow.api.listeners.post.PostIncidentApiListener;
import com.calrivo.servicenow.api.listeners.post.PostVariableFormApiListener;
import com.calrivo.servicenow.api.managers.CatalogueItemApiManager;
import com.calrivo.servicenow.api.managers.CatalogueVariableApiManager;
import com.calrivo.servicenow.api.managers.HRCaseApiManager;
import com.calrivo.servicenow.api.managers.HRCaseItemApiManager;
import com.calrivo.servicenow.api.managers.HRCaseVariableApiManager;
import com.calrivo.servicenow.api.managers.IncidentApiManager;
import com.calrivo.servicenow.api.managers.LoginApiManager;
import com.calrivo.servicenow.db.managers.ChatBotUserManager;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.service.NotificationInstanceIdService;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.ui.CatalogueScreen;
import com.calrivo.servicenow.ui.ChatActivity;
import com.calrivo.servicenow.ui.HRCaseScreen;
import com.calrivo.servicenow.ui.HomeScreen;
import com.calrivo.servicenow.ui.LoginScreen;
import com.calrivo.servicenow.ui.MyHRCaseActivity;
import com.calrivo.servicenow.ui.MyIncidentScreen;
import com.calrivo.servicenow.ui.MyRequestActivity;
import com.calrivo.servicenow.ui.NotificationScreen;
import com.calrivo.servicenow.ui.PendingApprovalsActivity;
import com.calrivo.servicenow.ui.ReportIncidentScreen;
import com.calrivo.servicenow.ui.ReportScreen;
import com.calrivo.servicenow.utils.PrefManager;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import static com.calrivo.servicenow.ListsScreens.idle;
import static com.calrivo.servicenow.ListsScreens.offline;
import static com.calrivo.servicenow.TestLogin.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 4: log in, the home screen, token refresh, log out, push registration and the joined
 * background sync, from LoginScreen against the instance stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    /**
     * sys_id of the test user: the prefs hold it after login, and chat-bot rows and the instance
     * record are keyed by it.
     */
    private static final String ALICE_SYS_ID = "6816f79cc0a8016401c5a33be04be441";

    private Application app;

    @Before
    public void setUp() {
        // Runs before every test, ahead of any login or request the test makes.
        standin.StandIns.start();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void logInStoresTheSessionAndOpensHomeThenTheSessionSkipsTheForm() throws Exception {
        LoginScreen login = TestLogin.login("alice.morgan", "alice-pass");

        assertEquals(HomeScreen.class.getName(), nextActivity(login));
        // A login stores the user's sys_id, first name, email and user name under these pref keys.
        assertEquals(Arrays.asList(ALICE_SYS_ID, "Alice", "alice.morgan@example.com", "alice.morgan"),
                Arrays.asList(pref("sysId"), pref("firstName"), pref("user_email_id"), pref("user_id")));
        assertFalse(pref("access_token").isEmpty());
        assertFalse(pref("refresh_token").isEmpty());
        // Login also writes a chat-bot user row keyed by sys_id and named by the user name.
        assertEquals("alice.morgan", ChatBotUserManager.getChatBotUsersByUserSysId(ALICE_SYS_ID).getName());
        assertTrue(startedServices().contains(SyncService.class.getName()));

        // With a stored session, a new LoginScreen finishes at once and forwards to HomeScreen
        // without waiting for the form.
        LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
        assertTrue(again.isFinishing());
        assertEquals(HomeScreen.class.getName(), nextActivity(again));
    }

    @Test
    public void homeGridTapsOpenEachItemsScreenAndTheToolbarOpensNotifications() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_screen_grid_view);
        HomeScreenAdapter adapter = (HomeScreenAdapter) grid.getAdapter();

        // The grid's order: each position must open exactly the class at the same index.
        List<Class<?>> expected = Arrays.<Class<?>>asList(CatalogueScreen.class, MyRequestActivity.class,
                ReportIncidentScreen.class, MyIncidentScreen.class, PendingApprovalsActivity.class, HRCaseScreen.class,
                MyHRCaseActivity.class, ReportScreen.class, ChatActivity.class);
        assertEquals(expected.size(), adapter.getCount());
        // nextActivity pops the start each tap queued, so every check sees only the activity that
        // tap asked for.
        for (int i = 0; i < expected.size(); i++) {
            grid.performItemClick(null, i, i);
            assertEquals(expected.get(i).getName(), nextActivity(home));
        }
        // Position 8 is the chat cell; its label must come from menu_chat_title.
        View chatCell = adapter.getView(8, null, grid);
        assertEquals(app.getString(R.string.menu_chat_title),
                ((TextView) chatCell.findViewById(R.id.home_screen_adapter_text_view)).getText().toString());

        shadowOf(home).clickMenuItem(R.id.home_screen_notifications_action);
        assertEquals(NotificationScreen.class.getName(), nextActivity(home));

        // All ten items were there when the database was created, so the chat and HR tables exist.
        assertEquals(10, MenuProvider.MENU_ITEMS.size());
        // sqlite_master lists the database's tables; the count of 2 proves both chat and HR tables
        // were created.
        Cursor tables = CatalogueApplication.getDatabase().rawQuery(
                "select count(*) from sqlite_master where name in (?, ?)", new String[]{"chat_bot_user", "hr_case_category"});
        tables.moveToFirst();
        assertEquals(2, tables.getInt(0));
        tables.close();
    }

    @Test
    public void anExpiredTokenIsRefreshedAndTheCallSucceeds() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        // Only the access token is spoiled; the refresh token from the login still works, so the
        // manager can refresh and retry.
        PrefManager.setSharedPref(app, "access_token", "expired-token");

        // "done" means the incident fetch succeeded after the refresh replaced the expired token.
        assertEquals("done", fetchIncidents());
        assertFalse(pref("access_token").isEmpty());
        assertNotEquals("expired-token", pref("access_token"));
    }

    @Test
    public void logOutTellsTheServerClearsTheSessionAndChatRowsAndShowsLogin() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        // Login sends the device's push token to the user's record on the instance.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), serverDeviceToken());
        final HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();

        shadowOf(home).clickMenuItem(R.id.home_screen_logout_action);
        // Logout finishes the home screen only after its background work, so the test polls for
        // that.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return home.isFinishing();
            }
        });

        assertEquals(LoginScreen.class.getName(), nextActivity(home));
        // Each session key must read back as the empty string after logout.
        for (String key : new String[]{"access_token", "refresh_token", "sysId", "firstName", "user_email_id", "user_id"}) {
            assertEquals(key, "", pref(key));
        }
        assertNull(ChatBotUserManager.getChatBotUsersByUserSysId(ALICE_SYS_ID));
        // Logout also clears the device token on the instance.
        assertEquals("", serverDeviceToken());
    }

    @Test
    public void aPushTokenThatCameBeforeTheLoginReachesTheUsersRecord() throws Exception {
        // Clears the record first, so a token left by an earlier login cannot satisfy the final
        // check.
        setServerDeviceToken("");

        // The token arrives while nobody is logged in: it is only kept.
        Robolectric.buildService(NotificationInstanceIdService.class).create().get().onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, pref("notification_token"));
        assertEquals("", serverDeviceToken());

        TestLogin.login("alice.morgan", "alice-pass");
        // The login picks up the stored token and writes it to the record.
        assertEquals(token, serverDeviceToken());
    }

    @Test
    public void syncStartsAtLaunchOnTheSyncBroadcastAndWhenTheNetworkComesBackAndMakesTheChatSocket() throws Exception {
        // Robolectric keeps earlier tests' starts in its list too; the last is this launch's.
        List<String> atLaunch = startedServices();
        assertEquals(SyncService.class.getName(), atLaunch.get(atLaunch.size() - 1));

        // A broadcast on the same action name with any other action extra must not start a sync;
        // the check also drains the list for the next assert.
        Intent other = new Intent("application_broadcast").putExtra("action", "something_else");
        LocalBroadcastManager.getInstance(app).sendBroadcast(other);
        idle();
        assertTrue(startedServices().isEmpty());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("application_broadcast").putExtra("action", "action_sync"));
        idle();
        // (LocalBroadcastManager is a singleton, so earlier tests' applications hear it as well.)
        assertTrue(startedServices().contains(SyncService.class.getName()));

        // NetworkChangeReceiver checks 10 s after the change; its static flag lets every other
        // connected check through, so one of two changes starts a sync.
        boolean synced = false;
        for (int i = 0; i < 2 && !synced; i++) {
            // Each loop posts a connectivity change, then advances the main looper 10 s so the
            // receiver's delayed check runs. At most two passes are needed.
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
            synced = startedServices().contains(SyncService.class.getName());
        }
        assertTrue(synced);

        // Runs a sync by hand; among its work it opens the chat socket and stores the chat
        // server's address in prefs.
        Robolectric.buildService(SyncService.class, new Intent(app, SyncService.class)).create().startCommand(0, 1);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((CatalogueApplication) app).getSocket() != null;
            }
        });
        assertEquals("http://chat-server.example:3000", pref("chat_server_url"));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void anEmptyFieldShowsAnErrorAndStays() {
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        // TestLogin.type fills both fields and tries to log in; an empty user name must set that
        // field's error.
        type(login, "", "alice-pass");
        assertEquals(app.getString(R.string.login_screen_empty_user_name_error_string),
                field(login, R.id.login_screen_user_name_edit_text).getError().toString());
        type(login, "alice.morgan", "");
        assertEquals(app.getString(R.string.login_screen_empty_password_error_string),
                field(login, R.id.login_screen_password_edit_text).getError().toString());
        // Drains any posted work so that an attempted login, had one started, would show up in the
        // checks below.
        idle();
        assertFalse(login.isFinishing());
        assertEquals("", pref("access_token"));
    }

    @Test
    public void aWrongPasswordShowsAnErrorAndStays() throws Exception {
        final LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(login, "alice.morgan", "not-her-password");
        final TextView error = (TextView) login.findViewById(R.id.login_screen_error_text_view);
        // The refusal arrives from a background call, so the test waits up to 20 s for the error
        // text to appear.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return error.getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(app.getString(R.string.login_screen_login_failed_string), error.getText().toString());
        assertFalse(login.isFinishing());
        // After a failure the button is enabled again for another try.
        assertTrue(login.findViewById(R.id.login_screen_login_button).isEnabled());
        assertEquals("", pref("access_token"));
        assertEquals("", pref("sysId"));
    }

    @Test
    public void offlineShowsTheNoConnectionDialogWhoseOkCloses() {
        // With no active network the app shows its no-connection dialog instead of calling the
        // instance.
        offline();
        LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
        type(login, "alice.morgan", "alice-pass");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_connection_message_string),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(login.isFinishing());
    }

    @Test
    public void aRefusedRefreshReturnsFailStoresNothingAndTheCallFails() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        PrefManager.setSharedPref(app, "access_token", "expired-token");
        PrefManager.setSharedPref(app, "refresh_token", "revoked-token");

        // A refused refresh returns FAIL without throwing.
        assertEquals(SyncStatus.FAIL, LoginApiManager.refreshLogin(app, "revoked-token"));
        assertEquals("fail", fetchIncidents());
        // Neither token is replaced when the refresh fails.
        assertEquals("expired-token", pref("access_token"));
        assertEquals("revoked-token", pref("refresh_token"));

        // The form managers report that failure too, once each.
        List<String> calls = new ArrayList<>();
        RequestBody file = RequestBody.create(MediaType.parse("text/plain"), "note");
        CatalogueVariableApiManager.getCatalogueVariable(app, "item", recorder(GetCatalogueVariableApiListener.class, calls));
        CatalogueVariableApiManager.submitVariableForm(app, "item", "{}", recorder(PostVariableFormApiListener.class, calls));
        CatalogueVariableApiManager.postAttachment(app, "text/plain", "ritm", "note.txt", file, recorder(PostAttachmentApiListener.class, calls));
        HRCaseApiManager.getHRCases(app, recorder(GetHRCaseApiListener.class, calls));
        HRCaseItemApiManager.getHRCaseItems(app, "category", recorder(GetHRCaseItemApiListener.class, calls));
        HRCaseVariableApiManager.getHRCaseVariable(app, "item", recorder(GetHRCaseVariableApiListener.class, calls));
        HRCaseVariableApiManager.submitHRCaseVariableForm(app, "item", "{}", recorder(PostHRCaseVariableFormApiListener.class, calls));
        HRCaseVariableApiManager.postHRCaseAttachment(app, "text/plain", "case", "note.txt", file, recorder(PostHRCaseAttachmentApiListener.class, calls));
        // Exactly one onFailApiCall per call: no success and no second callback.
        assertEquals(Collections.nCopies(8, "onFailApiCall"), calls);
    }

    @Test
    public void aRefreshedTokenTheInstanceStillRefusesEndsInOneFailure() throws Exception {
        TestLogin.login("alice.morgan", "alice-pass");
        PrefManager.setSharedPref(app, "access_token", "expired-token");
        // The refresh succeeds, but the instance refuses each token it brings.
        standin.StandIns.tokenLifetime(0);
        // The calls run on their own thread with a 60-second bound, so a manager that kept
        // refreshing and retrying fails the test with a timeout instead of hanging it.
        ExecutorService caller = Executors.newSingleThreadExecutor();
        try {
            List<String> calls = caller.submit(() -> {
                List<String> made = new ArrayList<>();
                CatalogueItemApiManager.getCatalogueItems(app, "catalogue", recorder(GetCatalogueItemApiListener.class, made));
                IncidentApiManager.getIncident(app, recorder(GetIncidentApiListener.class, made));
                IncidentApiManager.submitIncidentForm(app, "{}", recorder(PostIncidentApiListener.class, made));
                return made;
            }).get(60, TimeUnit.SECONDS);
            // Three calls, three failures: each manager gives up after one refresh and reports
            // once.
            assertEquals(Collections.nCopies(3, "onFailApiCall"), calls);
        } finally {
            // StandIns settings outlive the test, so the usual 1800-second lifetime is restored
            // even when an assert fails.
            standin.StandIns.tokenLifetime(1800);
            caller.shutdown();
        }
    }

    // ------------------------------------------------------------------ helpers

    /** A listener of the given type that records the name of each callback it gets. */
    static <T> T recorder(Class<T> type, List<String> calls) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            calls.add(method.getName());
            return null;
        }));
    }

    private static EditText field(LoginScreen login, int id) {
        return (EditText) login.findViewById(id);
    }

    private String fetchIncidents() {
        // A one-element array because the anonymous listener can only write to an effectively
        // final local.
        final String[] outcome = {null};
        IncidentApiManager.getIncident(app, new GetIncidentApiListener() {
            @Override
            public void onDoneApiCall(List<Incident> incidents) {
                outcome[0] = "done";
            }

            @Override
            public void onFailApiCall() {
                outcome[0] = "fail";
            }
        });
        // Read straight after getIncident returns, so the result is null unless the listener was
        // called before the return.
        return outcome[0];
    }

    /** Alice's device token as the instance holds it, read with her own credentials. */
    private static String serverDeviceToken() throws Exception {
        // Uses basic auth with the user's own password, so it works whatever tokens the app holds
        // or has cleared.
        Request request = new Request.Builder()
                .url("https://instance.example/api/now/table/sys_user?user_name=alice.morgan")
                .header("Authorization", Credentials.basic("alice.morgan", "alice-pass"))
                .header("Accept", "application/json")
                .build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        // optString yields "" when the field is absent, which is how a cleared token reads back.
        return new JSONObject(body).getJSONArray("result").getJSONObject(0).optString("u_user_device_token");
    }

    /** Sets Alice's device token on the instance, as another device of hers would. */
    private static void setServerDeviceToken(String token) throws Exception {
        // A PUT to the user's record by sys_id, made outside the app as a second device would; any
        // status but 200 fails the test.
        Request request = new Request.Builder()
                .url("https://instance.example/api/now/table/sys_user/" + ALICE_SYS_ID)
                .header("Authorization", Credentials.basic("alice.morgan", "alice-pass"))
                .put(RequestBody.create(MediaType.parse("application/json"),
                        new JSONObject().put("u_user_device_token", token).toString()))
                .build();
        assertEquals(200, new OkHttpClient().newCall(request).execute().code());
    }

    private String pref(String key) {
        // PrefManager returns "" for a key that is unset or cleared, as the asserts here expect.
        return PrefManager.getSharedPref(app, key);
    }

    private static String nextActivity(android.app.Activity activity) {
        // Pops the oldest queued activity start; it throws if the activity started nothing.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /** Class names of the services started since the last call. */
    private List<String> startedServices() {
        // Draining empties Robolectric's list, so the next call sees only starts made after this
        // one.
        List<String> names = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            names.add(intent.getComponent().getClassName());
        }
        return names;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Shared 20-second limit for the slow background flows of these tests.
        ListsScreens.waitFor("timed out", 20000, condition);
    }
}
