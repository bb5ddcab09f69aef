/*
 * Drives the my-requests and my-HR-cases screens through Robolectric after a fresh login, checking
 * row order, approval text, indicator colours and the detail dialog that a tap opens. The same
 * screens are then checked in three further cases: offline, with recycled row views, and with a
 * tap that lands while a background fetch's result is still queued. Two helpers wrap
 * MyRequestApiManager and MyHRCaseApiManager and record each listener callback as a string, so a
 * test can count outcomes. Two more read a row's indicator colour from its GradientDrawable.
 * Records posted with instance(...) before a screen opens show up as new rows in its next fetch.
 */
package com.calrivo.servicenow;

import android.app.Application;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.calrivo.servicenow.api.listeners.get.GetMyHRCaseApiListener;
import com.calrivo.servicenow.api.listeners.get.GetMyRequestApiListener;
import com.calrivo.servicenow.api.managers.MyHRCaseApiManager;
import com.calrivo.servicenow.api.managers.MyRequestApiManager;
import com.calrivo.servicenow.db.managers.MyRequestsManager;
import com.calrivo.servicenow.db.models.HRCaseRequest;
import com.calrivo.servicenow.db.models.MyRequest;
import com.calrivo.servicenow.ui.MyHRCaseActivity;
import com.calrivo.servicenow.ui.MyRequestActivity;
import com.calrivo.servicenow.utils.PrefManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
import static com.calrivo.servicenow.ListsScreens.offline;
import static com.calrivo.servicenow.ListsScreens.openFromHome;
import static com.calrivo.servicenow.ListsScreens.row;
import static com.calrivo.servicenow.ListsScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 8: my requests and my HR cases, from the home screen against the instance stand-in; then
 * the offline rule and the branches of MyRequestApiManager and MyHRCaseApiManager.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsJobsTest {

    /**
     * Used as opened_for when posting an HR case, so the case joins the logged-in user's list as
     * its newest row, as the row checks below expect.
     */
    private static final String ALICE = "6816f79cc0a8016401c5a33be04be441";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        TestLogin.loginAfterReset("alice.morgan", "alice-pass");
    }

    @Test
    public void myRequestsListsNewestFirstWithApprovalColoursAndDetails() {
        MyRequestActivity screen = openFromHome(MyRequestActivity.class);
        // The adapter is read straight after the screen opens, so the fetched rows must already be
        // bound by then.
        ListAdapter rows = ((ListView) screen.findViewById(R.id.request_screen_list_view)).getAdapter();
        // RITM0010005 is requested for Bob.
        assertEquals(Arrays.asList("RITM0010004", "RITM0010006", "RITM0010001", "RITM0010002", "RITM0010003"),
                column(rows, R.id.number));
        // Approval text lines up with the numbers above, position by position. The colour checks
        // below use positions 0, 1, 3 and 4, so Requested, Not yet requested, Approved and
        // Rejected each get their own colour, and position 2 repeats Requested.
        assertEquals(Arrays.asList("Requested", "Not yet requested", "Requested", "Approved", "Rejected"),
                column(rows, R.id.approval));
        assertEquals(Color.parseColor("#FFB400"), indicator(rows, 0));
        assertEquals(Color.parseColor("#5CE1ED"), indicator(rows, 1));
        assertEquals(Color.parseColor("#06D323"), indicator(rows, 3));
        assertEquals(Color.parseColor("#FF0000"), indicator(rows, 4));

        ((ListView) screen.findViewById(R.id.request_screen_list_view)).performItemClick(null, 0, 0);
        // Tapping position 0 must show that row's details. Each listed part must appear in the
        // message, and passing details as the assert message prints the whole dialog text when a
        // part is missing.
        String details = latestDialogMessage();
        for (String part : new String[]{"RITM0010004", "Mobile Phone", "REQ0010004", "Alice Morgan", "Waiting for Approval"}) {
            assertTrue(details, details.contains(part));
        }
    }

    @Test
    public void myHRCasesListsNewestFirstWithDetails() {
        MyHRCaseActivity screen = openFromHome(MyHRCaseActivity.class);
        ListView list = (ListView) screen.findViewById(R.id.my_hr_case_screen_list_view);
        // HRC0010003 was opened by Bob.
        assertEquals(Arrays.asList("HRC0010002", "HRC0010001"), column(list.getAdapter(), R.id.number));
        assertEquals(Arrays.asList("Requested", "Not yet requested"), column(list.getAdapter(), R.id.approval));
        assertEquals(Color.parseColor("#FFB400"), indicator(list.getAdapter(), 0));

        // Taps position 1, the older case, to show that the dialog follows the tapped row rather
        // than always the first.
        list.performItemClick(null, 1, 1);
        String details = latestDialogMessage();
        assertTrue(details, details.contains("HRC0010001") && details.contains("Alice Morgan"));
    }

    @Test
    public void offlineWithNothingStoredShowsTheNoConnectionDialogThatCloses() {
        // With no connection and nothing stored from an earlier fetch, the screen has no rows to
        // fall back on.
        offline();
        MyRequestActivity screen = openFromHome(MyRequestActivity.class);
        assertEquals(app.getString(R.string.no_connection_message_string), latestDialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the main looper, so the click's handler has finished the activity before
        // isFinishing is read.
        idle();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void managersRefreshOnceOn401AndReportEachOutcomeOnce() throws Exception {
        // An expired access token with a good refresh token: one refresh, one retry, one list.
        PrefManager.setSharedPref(app, "access_token", "expired-token");
        // "done 5" is one success callback carrying all five requests the list screen shows. The
        // list is read right after the call with no idling, so the listener must already have run.
        // A second report or a retry that reported would leave two entries.
        assertEquals(Arrays.asList("done 5"), requests());
        // The refresh stored a new access token in place of the expired one.
        assertNotEquals("expired-token", PrefManager.getSharedPref(app, "access_token"));
        // Expires the token again, because the call above replaced it, so the HR path must also
        // refresh; "done 2" matches its two rows.
        PrefManager.setSharedPref(app, "access_token", "expired-token");
        assertEquals(Arrays.asList("done 2"), hrCases());

        // A reply the manager cannot read (an item whose catalogue item is empty, sent as "" and
        // not as an object) fails once.
        instance("POST", "/api/now/table/sc_req_item",
                "{\"request\":\"d71f7935c0a8016700802b64c67c0001\",\"cat_item\":\"\",\"approval\":\"requested\"}");
        // One unreadable item makes the whole call report a single failure rather than a shorter
        // list.
        assertEquals(Arrays.asList("fail"), requests());

        // The instance refuses the refresh token: one failure, no loop.
        PrefManager.setSharedPref(app, "access_token", "expired-token");
        // Both managers meet the same refused refresh token, and each must report exactly one
        // failure instead of retrying the refresh.
        PrefManager.setSharedPref(app, "refresh_token", "refused-token");
        assertEquals(Arrays.asList("fail"), requests());
        assertEquals(Arrays.asList("fail"), hrCases());
    }

    @Test
    public void eachRowKeepsItsOwnApprovalAndAnUnlistedOneShowsNone() throws Exception {
        // The newest of each list, so its first row: an approval state the lists do not name.
        instance("POST", "/api/now/table/sc_req_item", "{\"request\":\"d71f7935c0a8016700802b64c67c0001\","
                + "\"cat_item\":\"04b7e94b4f7b4200086eeed18110c7fd\",\"approval\":\"cancelled\"}");
        // "cancelled" is outside the approval states the lists name.
        instance("POST", "/api/now/table/hr_case", "{\"opened_for\":\"" + ALICE + "\",\"approval\":\"cancelled\"}");
        ListView requests = (ListView) openFromHome(MyRequestActivity.class).findViewById(R.id.request_screen_list_view);
        ListView hrCases = (ListView) openFromHome(MyHRCaseActivity.class).findViewById(R.id.my_hr_case_screen_list_view);
        for (ListView list : new ListView[]{requests, hrCases}) {
            ListAdapter rows = list.getAdapter();
            // Position 1 holds a requested row in both lists, because the new record pushed every
            // row down by one.
            View requested = row(rows, 1);
            // Another row is bound before the recycling step, so the adapter has bound a different
            // state since position 1.
            row(rows, 2);
            assertEquals(Color.parseColor("#FFB400"), dot(requested));
            // Passing the position-1 view as convertView makes the adapter rebind it for the
            // cancelled row. The text must clear to empty and the dot must take the colour for an
            // unnamed state, not keep the requested one.
            View recycled = rows.getView(0, requested, list);
            assertEquals("", text(recycled, R.id.approval));
            assertEquals(Color.parseColor("#9E9E9E"), dot(recycled));
        }
    }

    @Test
    public void aTapBeforeTheFetchEndsOpensTheRowShown() {
        openFromHome(MyRequestActivity.class);
        openFromHome(MyHRCaseActivity.class);
        // Opened again, each screen shows its stored rows; its fetch then runs, and the tap comes
        // while the fetch's result waits on the main looper.
        List<Runnable> fetches = new ArrayList<>();
        // From here the background part of each AsyncTask is only collected in fetches, so the
        // test decides when each fetch runs.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        MyRequestActivity requests = openFromHome(MyRequestActivity.class);
        // Each open queues one fetch, and the earlier one has already been removed, so index 0 is
        // the fetch of the screen just opened.
        fetches.remove(0).run();
        ((ListView) requests.findViewById(R.id.request_screen_list_view)).performItemClick(null, 0, 0);
        assertTrue(latestDialogMessage().contains("RITM0010004"));
        MyHRCaseActivity hrCases = openFromHome(MyHRCaseActivity.class);
        fetches.remove(0).run();
        ((ListView) hrCases.findViewById(R.id.my_hr_case_screen_list_view)).performItemClick(null, 0, 0);
        assertTrue(latestDialogMessage().contains("HRC0010002"));
    }

    @Test
    public void aPartialUpdateKeepsEachRequestsDisplayValues() {
        openFromHome(MyRequestActivity.class);
        // Takes the first stored request after one screen load has filled the store, changes only
        // its approval in memory, and writes it back naming four fields.
        MyRequest stored = MyRequestsManager.getAllRequests().get(0);
        stored.setApproval("approved");
        MyRequestsManager.update(stored, Arrays.asList("approval", "short_description", "opened_by_value", "request_display_value"), 0);
        // Rows are matched by id, so the check does not depend on list order after the update.
        for (MyRequest read : MyRequestsManager.getAllRequests()) {
            if (read.getId() == stored.getId()) {
                assertEquals("approved", read.getApproval());
                // The other named fields were not changed in memory, so their display values must
                // read back as they were stored.
                assertEquals(stored.getShortDescription().getDisplayValue(), read.getShortDescription().getDisplayValue());
                assertEquals(stored.getRequest().getDisplayValue(), read.getRequest().getDisplayValue());
                assertEquals(stored.getOpenedBy().getDisplayValue(), read.getOpenedBy().getDisplayValue());
            }
        }
    }

    /**
     * Colour of the indicator in the row built for a position.
     */
    private static int indicator(ListAdapter rows, int position) {
        return dot(row(rows, position));
    }

    /**
     * Reads the default colour of the GradientDrawable behind the approval image; a background of
     * another drawable type fails the cast.
     */
    private static int dot(View row) {
        GradientDrawable dot = (GradientDrawable) row.findViewById(R.id.approval_image).getBackground();
        return dot.getColor().getDefaultColor();
    }

    /**
     * Returns the manager's callbacks in order: "done n" with the list size, or "fail". More than
     * one entry means the listener fired more than once.
     */
    private List<String> requests() {
        final List<String> calls = new ArrayList<>();
        MyRequestApiManager.getMyRequests(app, new GetMyRequestApiListener() {
            @Override
            public void onDoneApiCall(List<MyRequest> myRequestList) {
                calls.add("done " + myRequestList.size());
            }

            @Override
            public void onFailApiCall() {
                calls.add("fail");
            }
        });
        return calls;
    }

    /**
     * The HR-case counterpart of requests(), using the same "done n" and "fail" strings.
     */
    private List<String> hrCases() {
        final List<String> calls = new ArrayList<>();
        MyHRCaseApiManager.getMyHRCase(app, new GetMyHRCaseApiListener() {
            @Override
            public void onDoneApiCall(List<HRCaseRequest> hrCaseRequestList) {
                calls.add("done " + hrCaseRequestList.size());
            }

            @Override
            public void onFailApiCall() {
                calls.add("fail");
            }
        });
        return calls;
    }
}
