package com.calrivo.servicenow;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.calrivo.servicenow.adapters.HomeScreenAdapter;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.ui.HomeScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Opens the incident, request, HR case and approval screens the way the app does (a tap on the
 * home grid), reads their rows and dialogs, waits for background work on the main looper, and
 * reads or writes records on the instance stand-in.
 */
final class ListsScreens {

    private ListsScreens() {
    }

    /** Taps the home grid item that opens target and starts the activity the tap asks for. */
    static <T extends Activity> T openFromHome(Class<T> target) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class).setup().get();
        GridView grid = (GridView) home.findViewById(R.id.home_screen_grid_view);
        HomeScreenAdapter adapter = (HomeScreenAdapter) grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).getActivity() == target) {
                grid.performItemClick(null, i, i);
                return startRequested(target, home);
            }
        }
        throw new AssertionError("no home item opens " + target.getSimpleName());
    }

    /** Starts the activity that from last asked for, which must be target. */
    static <T extends Activity> T startRequested(Class<T> target, Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(target, intent).setup().get();
        idle();
        return screen;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the background work has brought the condition about. */
    static void waitFor(String timedOut, long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            assertTrue(timedOut, System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    /** Takes the device off the network. */
    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The text of the view with this id in every row of the adapter. */
    static List<String> column(ListAdapter adapter, int viewId) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(text(row(adapter, i), viewId));
        }
        return out;
    }

    static View row(ListAdapter adapter, int position) {
        return adapter.getView(position, null, new LinearLayout(RuntimeEnvironment.getApplication()));
    }

    static String text(View parent, int viewId) {
        return ((TextView) parent.findViewById(viewId)).getText().toString();
    }

    /** The message of the latest dialog, which must be showing. */
    static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** One call to the instance stand-in as the signed-in user; returns its reply. */
    static JSONObject instance(String method, String path, String json) throws Exception {
        String token = PrefManager.getSharedPref(RuntimeEnvironment.getApplication(), "access_token");
        Request.Builder request = new Request.Builder().url("https://instance.example" + path)
                .header("Authorization", "Bearer " + token).header("Accept", "application/json");
        if (json != null) {
            request.method(method, RequestBody.create(MediaType.parse("application/json"), json));
        }
        try (Response response = new OkHttpClient().newCall(request.build()).execute()) {
            String body = response.body().string();
            assertEquals(body, true, response.isSuccessful());
            return new JSONObject(body);
        }
    }

    /** Reads records from the instance stand-in's table API. */
    static JSONArray table(String pathAndQuery) throws Exception {
        return instance("GET", "/api/now/table/" + pathAndQuery, null).getJSONArray("result");
    }
}
