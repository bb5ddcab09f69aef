/*
 * Checks the pending approvals screen that a signed-in approver opens from home. It covers row
 * order and labels, and shows that approving or rejecting with a comment updates the record and
 * drops its row. It also covers refusing an empty comment, reporting a failed update, and a tap
 * during a refresh opening the row that was on screen. Records are created and read back over the
 * instance's REST table paths through ListsScreens.instance, so the checks look at server state as
 * well as the screen. Every test expects to start from the same three requested approvals, with
 * setUp logging in before each one.
 */
package com.calrivo.servicenow;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrivo.servicenow.ui.PendingApprovalsActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.calrivo.servicenow.ListsScreens.column;
import static com.calrivo.servicenow.ListsScreens.idle;
import static com.calrivo.servicenow.ListsScreens.instance;
import static com.calrivo.servicenow.ListsScreens.latestDialogMessage;
import static com.calrivo.servicenow.ListsScreens.openFromHome;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Issue 9: Bob's pending approvals, listed and then approved or rejected from the home screen
 * against the instance stand-in; then the dialog's comment rule.
 */
@RunWith(RobolectricTestRunner.class)
public class ApprovalsJobsTest {

    /**
     * sys_id of the user setUp logs in as; the added item is opened by this user and the new
     * approval names them as approver.
     */
    private static final String BOB = "5137153cc611227c000bbd1bd8cd2005";
    /**
     * sys_id of the other user; the added item is requested for them.
     */
    private static final String ALICE = "6816f79cc0a8016401c5a33be04be441";
    /** Bob's requested approvals of HRC0010002 and RITM0010001. */
    private static final String HR_CASE_APPROVAL = "b1d4a9e0dbf11010f1e4a1b2c3d40005";
    private static final String LAPTOP_APPROVAL = "b1d4a9e0dbf11010f1e4a1b2c3d40001";

    @Before
    public void setUp() {
        TestLogin.loginAfterReset("bob.keller", "bob-pass");
    }

    @Test
    public void listsRequestedApprovalsNewestFirstWithWhomTheyAreFor() throws Exception {
        // An item Bob opened for Alice: its row names Alice, for whom it was opened.
        JSONObject item = instance("POST", "/api/now/table/sc_req_item", "{\"request\":\"d71f7935c0a8016700802b64c67c0001\","
                + "\"cat_item\":\"04b7e94b4f7b4200086eeed18110c7fd\",\"requested_for\":\"" + ALICE + "\",\"opened_by\":\"" + BOB
                + "\",\"short_description\":\"Desk chair\",\"opened_at\":\"2026-11-25 10:00:00\"}").getJSONObject("result");
        // The approval links to the new item through sysapproval and source_table, and its
        // requested state makes it one more pending row, which is why four rows are expected.
        instance("POST", "/api/now/table/sysapproval_approver", "{\"approver\":\"" + BOB + "\",\"sysapproval\":\""
                + item.getString("sys_id") + "\",\"source_table\":\"sc_req_item\",\"state\":\"requested\"}");

        ListView list = (ListView) openFromHome(PendingApprovalsActivity.class).findViewById(R.id.pending_approvals_screen_list_view);
        // The item's number exists only in the POST response, so it is read from item; it lands
        // third, between existing rows, rather than at either end.
        assertEquals(Arrays.asList("HRC0010002", "RITM0010004", item.getString("number"), "RITM0010001"),
                column(list.getAdapter(), R.id.pending_approval_adapter_sysapproval));
        // All four rows name the same requested-for user, including the item the approver opened,
        // so the column follows requested_for and not opened_by.
        assertEquals(Collections.nCopies(4, "Alice Morgan"), column(list.getAdapter(), R.id.pending_approval_adapter_opened_for));
        assertEquals("Desk chair", column(list.getAdapter(), R.id.pending_approval_adapter_short_des).get(2));
        // Row 0 comes from the HR case table, so the task type label is chosen per record.
        assertEquals("HR Case", column(list.getAdapter(), R.id.pending_approval_adapter_task_type).get(0));
    }

    @Test
    public void approveAndRejectWithACommentChangeTheInstanceAndLeaveTheList() throws Exception {
        ListView list = (ListView) openFromHome(PendingApprovalsActivity.class).findViewById(R.id.pending_approvals_screen_list_view);

        // Row 0 is the HR case approval. Once it is gone, the list reads RITM0010004, RITM0010001,
        // so position 1 in the next step is the laptop approval.
        decide(list, 0, "Fine by me", R.id.pending_approval_dialog_approve_button);
        assertEquals(Arrays.asList("RITM0010004", "RITM0010001"), column(list.getAdapter(), R.id.pending_approval_adapter_sysapproval));
        JSONObject approved = approval(HR_CASE_APPROVAL);
        assertEquals("approved", approved.getString("state"));
        // The comment is searched for in the whole record's JSON, so the test does not depend on
        // which field stores it.
        assertTrue(approved.toString().contains("Fine by me"));

        decide(list, 1, "Not this quarter", R.id.pending_approval_dialog_reject_button);
        assertEquals(Arrays.asList("RITM0010004"), column(list.getAdapter(), R.id.pending_approval_adapter_sysapproval));
        assertEquals("rejected", approval(LAPTOP_APPROVAL).getString("state"));
    }

    @Test
    public void anEmptyCommentShowsItsErrorAndKeepsTheDialogOpen() throws Exception {
        ListView list = (ListView) openFromHome(PendingApprovalsActivity.class).findViewById(R.id.pending_approvals_screen_list_view);
        // A null view is enough for performItemClick to reach the list's item click listener for
        // row 0.
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View error = dialog.findViewById(R.id.pending_approval_dialog_comment_error_text_view);
        assertEquals(View.GONE, error.getVisibility());

        // Both buttons are pressed on the same dialog. Neither may close it, and the error view
        // must become visible after each press.
        for (int button : new int[]{R.id.pending_approval_dialog_approve_button, R.id.pending_approval_dialog_reject_button}) {
            dialog.findViewById(button).performClick();
            idle();
            assertEquals(View.VISIBLE, error.getVisibility());
            assertTrue(dialog.isShowing());
        }
        // The record is still requested and all three rows remain, so no update was sent.
        assertEquals("requested", approval(HR_CASE_APPROVAL).getString("state"));
        assertEquals(3, list.getAdapter().getCount());
    }

    @Test
    public void anUpdateWhoseCallFailsShowsTheFailure() throws Exception {
        ListView list = (ListView) openFromHome(PendingApprovalsActivity.class).findViewById(R.id.pending_approvals_screen_list_view);
        list.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pending_approval_dialog_comment_edit_view)).setText("Fine by me");
        // The call fails on the way out: the thread that sends it is interrupted.
        Thread.currentThread().interrupt();
        try {
            dialog.findViewById(R.id.pending_approval_dialog_approve_button).performClick();
        } finally {
            // Clears the interrupt flag even if the click throws, so idle() and later tests do not
            // run on an interrupted thread.
            Thread.interrupted();
        }
        idle();
        // The failure is reported through the string resource shown in a dialog message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.failed_to_update_pending_approvals_string),
                latestDialogMessage());
    }

    @Test
    public void aTapBeforeTheFetchEndsOpensTheApprovalShown() {
        // A first opening that runs normally gives the screen stored rows to show the next time it
        // opens.
        openFromHome(PendingApprovalsActivity.class);
        // Opened again, the screen shows the stored rows; its fetch then runs, and the tap comes
        // while the fetch's result waits on the main looper.
        List<Runnable> fetches = new ArrayList<>();
        // From here on the screen's AsyncTask background work is queued in fetches instead of
        // running, so the test decides when it runs.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        ListView list = (ListView) openFromHome(PendingApprovalsActivity.class).findViewById(R.id.pending_approvals_screen_list_view);
        // Records what row 0 showed before the fetch result can change the adapter.
        String shown = column(list.getAdapter(), R.id.pending_approval_adapter_short_des).get(0);
        // Runs only the background part of the fetch; its result waits on the main looper because
        // nothing idles it before the tap.
        fetches.remove(0).run();
        list.performItemClick(null, 0, 0);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pending_approval_dialog_message_text_view);
        // The dialog has to describe the row that was on screen at the moment of the tap.
        assertTrue(message.getText().toString().contains(shown));
    }

    /**
     * Opens the dialog for a row, types the comment, presses the button and runs pending
     * main-looper work, then requires the dialog to be closed.
     */
    private static void decide(ListView list, int position, String comment, int button) {
        list.performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.pending_approval_dialog_comment_edit_view)).setText(comment);
        dialog.findViewById(button).performClick();
        idle();
        assertTrue(!dialog.isShowing());
    }

    private static JSONObject approval(String sysId) throws Exception {
        // Reads the approval from the instance by sys_id, independent of what the screen shows.
        return instance("GET", "/api/now/table/sysapproval_approver/" + sysId, null).getJSONObject("result");
    }
}
