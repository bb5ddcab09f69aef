/*
 * Drives the incident report form and the my-incidents list through Robolectric, opening each from
 * the home grid as a freshly logged-in user, and checks the result in the app's input_incident
 * table and on the instance. setUp logs in and drains the queued service starts, so each test sees
 * only the starts it causes. The first test follows a report from the form to a saved row, through
 * a SyncService run that posts it, and back to the number the instance assigns. The other tests
 * check the list's order and details dialog, the form's refusals, and that a fetch failing after
 * the user leaves shows no dialog.
 */
package com.calrivo.servicenow;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.ui.MyIncidentScreen;
import com.calrivo.servicenow.ui.ReportIncidentScreen;
import com.calrivo.servicenow.utils.PrefManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.calrivo.servicenow.ListsScreens.column;
import static com.calrivo.servicenow.ListsScreens.idle;
import static com.calrivo.servicenow.ListsScreens.instance;
import static com.calrivo.servicenow.ListsScreens.latestDialogMessage;
import static com.calrivo.servicenow.ListsScreens.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 7: report an incident (saved, then posted by SyncService) and list my incidents, from the
 * home screen against the instance stand-in; then the form's rules.
 */
@RunWith(RobolectricTestRunner.class)
public class IncidentJobsTest {

    /**
     * sys_id the instance must record as both caller and opener of an incident reported by the
     * logged-in user.
     */
    private static final String ALICE = "6816f79cc0a8016401c5a33be04be441";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestLogin.loginAfterReset("alice.morgan", "alice-pass");
        // The loop body is empty on purpose: each call removes one queued start. Without the
        // drain, the launch sync's intent would be returned where a test expects the form's sync
        // request or expects no start at all.
        while (shadowOf(app).getNextStartedService() != null) {
            // the launch sync is not under test here
        }
    }

    @Test
    public void reportIsSavedThenSyncedAndTheInstanceNumbersIt() throws Exception {
        ReportIncidentScreen form = openFromHome(ReportIncidentScreen.class);
        Spinner impact = (Spinner) form.findViewById(R.id.incident_impact_spinner);
        // The spinner opens on Medium; the form must offer a default impact.
        assertEquals("Medium", impact.getSelectedItem());
        // The instance later reports impact "1" for this pick.
        impact.setSelection(1);
        ((EditText) form.findViewById(R.id.incident_short_description_edit_text)).setText("Projector in room 4 flickers");
        form.findViewById(R.id.incident_submit_text_view).performClick();
        // Runs the save and the confirmation dialog that the click posts to the main looper.
        idle();
        assertEquals(app.getString(R.string.incident_form_incident_successful_submission_string), latestDialogMessage());
        // A saved report has no number yet, and sync_dirty "1" marks it as still to be posted.
        assertEquals(Arrays.asList(null, "1"), incidentRow());

        // The save asked for a sync; SyncService posts the incident and keeps the number it gets.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        // Creating and starting the service by hand runs the sync that the save only asked for.
        Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1);
        // Polls every 50 ms for up to 15 s. The loop never idles the main looper, so the number
        // must be written by work that does not wait on it.
        long end = System.currentTimeMillis() + 15000;
        while (incidentRow().get(0) == null) {
            assertTrue("sync timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        String number = incidentRow().get(0);
        // After a successful post the row is no longer dirty.
        assertEquals("0", incidentRow().get(1));

        // sysparm_exclude_reference_link=true makes reference fields such as caller_id come back
        // as plain sys_id strings, which the equality checks below need.
        JSONObject created = instance("GET", "/api/now/table/incident?sysparm_exclude_reference_link=true&sysparm_query=number=" + number, null)
                .getJSONArray("result").getJSONObject(0);
        assertEquals("Projector in room 4 flickers", created.getString("short_description"));
        assertEquals("1", created.getString("impact"));
        assertEquals(ALICE, created.getString("caller_id"));
        assertEquals(ALICE, created.getString("opened_by"));
        // opened_at must be set, in the instance's "yyyy-MM-dd HH:mm:ss" form.
        assertTrue(created.getString("opened_at").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void myIncidentsListsTheCallersIncidentsNewestFirstWithDetails() {
        MyIncidentScreen screen = openFromHome(MyIncidentScreen.class);
        ListView list = (ListView) screen.findViewById(R.id.my_incidents_screen_list_view);
        // INC0010004 is Bob's.
        assertEquals(Arrays.asList("INC0010002", "INC0010001", "INC0010003"),
                column(list.getAdapter(), R.id.my_incident_adapter_number_tv));

        // Position 0 holds INC0010002, the newest, so its details dialog must name that number and
        // its description.
        list.performItemClick(null, 0, 0);
        String details = latestDialogMessage();
        assertTrue(details, details.contains("INC0010002") && details.contains("VPN disconnects every hour"));
    }

    @Test
    public void formRefusesNoImpactAnEmptyAndAnOverLongDescription() {
        ReportIncidentScreen form = openFromHome(ReportIncidentScreen.class);
        Spinner impact = (Spinner) form.findViewById(R.id.incident_impact_spinner);
        EditText description = (EditText) form.findViewById(R.id.incident_short_description_edit_text);
        TextView impactError = (TextView) form.findViewById(R.id.incident_impact_error_tv);
        TextView descriptionError = (TextView) form.findViewById(R.id.incident_short_des_error_tv);
        int limit = app.getResources().getInteger(R.integer.incident_from_short_description_text_limit);
        // Remembered so the test can prove that no submission below opened a new dialog.
        Dialog before = ShadowDialog.getLatestDialog();

        // Position 0 counts as no impact chosen, so a valid description alone does not pass.
        impact.setSelection(0);
        description.setText("Keyboard is missing keys");
        submit(form);
        assertEquals(View.VISIBLE, impactError.getVisibility());

        // Any position other than 0 clears the impact error; the empty description is now the only
        // fault.
        impact.setSelection(3);
        description.setText("");
        submit(form);
        assertEquals(View.GONE, impactError.getVisibility());
        assertEquals(View.VISIBLE, descriptionError.getVisibility());
        assertEquals(app.getString(R.string.error_string), descriptionError.getText().toString());

        // Builds limit + 5 characters by replacing the NUL chars of a fresh array. For a limit of
        // 100 that is 105 'x's, 5 over.
        description.setText(new String(new char[limit + 5]).replace('\0', 'x'));
        // The over-limit message is set while the text changes, before any submit, and carries the
        // excess (5).
        assertEquals(app.getString(R.string.incident_form_short_description_limit_error_text_string, 5),
                descriptionError.getText().toString());
        submit(form);
        assertEquals(View.VISIBLE, descriptionError.getVisibility());

        // Nothing was saved, confirmed or sent for syncing.
        assertEquals(0, count("select * from input_incident"));
        assertSame(before, ShadowDialog.getLatestDialog());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void leavingWhileAFetchFailsShowsNoDialog() {
        openFromHome(MyIncidentScreen.class);
        PrefManager.setSharedPref(app, "access_token", "expired-token");
        PrefManager.setSharedPref(app, "refresh_token", "refused-token");
        // Opened again, the screen shows its stored rows; the user leaves while its fetch runs,
        // and the fetch fails.
        List<Runnable> fetches = new ArrayList<>();
        // Queues AsyncTask work instead of running it, so the fetch can be held until after the
        // screen has finished.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        MyIncidentScreen screen = openFromHome(MyIncidentScreen.class);
        screen.finish();
        // The first queued task is the fetch of the screen opened again; it now fails against a
        // finished activity.
        fetches.remove(0).run();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Passes if no dialog was ever made or the latest one is not showing.
        assertTrue(dialog == null || !dialog.isShowing());
    }

    /**
     * Clicks submit and drains the main looper, so validation, saving and any dialog happen before
     * the caller's asserts.
     */
    private static void submit(ReportIncidentScreen form) {
        form.findViewById(R.id.incident_submit_text_view).performClick();
        idle();
    }

    /** number and sync_dirty of the one reported incident. */
    private static java.util.List<String> incidentRow() {
        try (Cursor c = CatalogueApplication.getDatabase().rawQuery("select number, sync_dirty from input_incident", null)) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            return Arrays.asList(c.getString(0), c.getString(1));
        }
    }

    /**
     * Number of rows the query returns; used to prove the table stayed empty.
     */
    private static int count(String sql) {
        try (Cursor c = CatalogueApplication.getDatabase().rawQuery(sql, null)) {
            return c.getCount();
        }
    }
}
