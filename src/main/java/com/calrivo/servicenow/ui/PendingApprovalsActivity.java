/*
 * Shows the locally stored pending approvals in a list, refreshes them from the server, and lets
 * the user approve or reject one with a required comment. onCreate shows stored rows first and,
 * when online, starts FetchPendingApprovalsData, whose success path rereads the rows through
 * PendingApprovalsManager and passes them to setData, which sorts them newest first and hands them
 * to the adapter. Tapping a row opens a dialog whose approve or reject button builds a JSON body
 * and runs UpdatePendingApprovalState, which on success chains another fetch so the list reflects
 * the change. The shared flag isProgressRequire decides whether a fetch blocks with a progress
 * dialog or only swaps the toolbar refresh icon for a spinner. While the screen is resumed, a
 * local broadcast receiver turns incoming notifications into alert dialogs.
 */
package com.calrivo.servicenow.ui;

import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.adapters.PendingApprovalsAdapter;
import com.calrivo.servicenow.api.listeners.get.GetPendingApprovalsApiListener;
import com.calrivo.servicenow.api.listeners.put.PutPendingApprovalApiListener;
import com.calrivo.servicenow.api.managers.PendingApprovalsApiManager;
import com.calrivo.servicenow.db.managers.PendingApprovalsManager;
import com.calrivo.servicenow.db.models.PendingApprovals;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingApprovalsActivity extends AppCompatActivity {

    @BindView(R.id.pending_approvals_screen_list_view)
    ListView mListView;
    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_refresh_icon)
    ImageView mRefreshIcon;
    @BindView(R.id.toolbar_progress_icon)
    ProgressBar mProgressBar;

    private CatalogueApplication mApplication;
    private PendingApprovalsAdapter mAdapter;
    /**
     * Last list loaded from the database or from a fetch; onCreate and both fetch callbacks
     * reassign it, and setData sorts it in place.
     */
    private List<PendingApprovals> mPendingApprovalsList;
    /**
     * True when nothing is on screen yet, so the next fetch shows a blocking progress dialog;
     * false makes it use the toolbar spinner instead. Example: opening with zero stored rows sets
     * it true, and a later fetch that stores three rows sets it false.
     */
    private boolean isProgressRequire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pending_approvals_list_screen);
        ButterKnife.bind(this);

        mApplication = (CatalogueApplication) getApplication();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.pending_approvals_string);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        // Reports the screen under the title just set on the action bar.
        Util.sendScreenName(mApplication.getDefaultTracker(), actionBar.getTitle().toString());

        mAdapter = new PendingApprovalsAdapter(PendingApprovalsActivity.this);
        mListView.setAdapter(mAdapter);

        // Stored rows are shown at once, so the screen has content before a fetch finishes or when
        // offline.
        mPendingApprovalsList = PendingApprovalsManager.getAllPendingApprovals();
        if (!mPendingApprovalsList.isEmpty()) {
            setData(mPendingApprovalsList);
        }

        // Online, a fetch always starts; it blocks with a progress dialog only when no stored rows
        // exist.
        if (mApplication.isNetConnected()) {
            isProgressRequire = mPendingApprovalsList.isEmpty();
            new FetchPendingApprovalsData().execute();
        } else {
            // Offline with nothing stored, the dialog closes the activity; with stored rows, those
            // stay on screen.
            if (mPendingApprovalsList.isEmpty()) {
                DialogUtils.showNoConnectionDialogWithCloseActivity(PendingApprovalsActivity.this);
            } else {
                setData(mPendingApprovalsList);
            }
        }
    }

    @OnItemClick(R.id.pending_approvals_screen_list_view)
    void listViewOnClicked(int pos) {
        // Positions index the list the adapter shows, which setData sorted and handed to it.
        final PendingApprovals pendingApprovals = mAdapter.getItem(pos);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the dialog, not a view group, hosts the layout.
        View customView = inflater.inflate(R.layout.pending_approval_action_dialog_layout, null);

        final TextView title = customView.findViewById(R.id.pending_approval_dialog_title_text_view);
        final TextView listMessage = customView.findViewById(R.id.pending_approval_dialog_message_text_view);
        final EditText comments = customView.findViewById(R.id.pending_approval_dialog_comment_edit_view);
        final TextView commentEmptyError = customView.findViewById(R.id.pending_approval_dialog_comment_error_text_view);
        final Button rejectBtn = customView.findViewById(R.id.pending_approval_dialog_reject_button);
        final Button approveBtn = customView.findViewById(R.id.pending_approval_dialog_approve_button);
        final Button cancelBtn = customView.findViewById(R.id.pending_approval_dialog_cancel_button);

        // Fills the message with the short description, opened-for value and the formatted
        // opened-at time; the text is rendered as HTML below.
        String message = String.format(getString(R.string.pending_approvals_dialog_message_string),
                pendingApprovals.getShortDescription(), pendingApprovals.getOpenedFor(),
                Util.getDateTimePendingApprovalFromLong(pendingApprovals.getOpenedAt()));

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(customView);
        // Not cancelable, so only the cancel, reject and approve buttons close the dialog.
        builder.setCancelable(false);

        listMessage.setText(Html.fromHtml(message));
        title.setText(R.string.pending_approvals_approve_reject_dialog_title_string);

        final AlertDialog dialog = builder.create();
        // The button listeners are attached after show and close over this dialog to dismiss it.
        dialog.show();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentText = comments.getText().toString();
                // A comment is required: an empty one shows the error text and keeps the dialog
                // open.
                if (TextUtils.isEmpty(commentText)) {
                    commentEmptyError.setVisibility(View.VISIBLE);
                } else {
                    commentEmptyError.setVisibility(View.GONE);
                    dialog.dismiss();
                    // Builds a body such as {"state":"rejected","comments":"text"} and sends it
                    // for this row's sys id after the dialog is dismissed.
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("state", "rejected");
                        jsonObject.put("comments", commentText);
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                    }
                    new UpdatePendingApprovalState(pendingApprovals.getSysId(), jsonObject.toString()).execute();
                }
            }
        });

        approveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String commentText = comments.getText().toString();
                if (TextUtils.isEmpty(commentText)) {
                    commentEmptyError.setVisibility(View.VISIBLE);
                } else {
                    commentEmptyError.setVisibility(View.GONE);
                    dialog.dismiss();
                    // Same body shape as reject, with state "approved".
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("state", "approved");
                        jsonObject.put("comments", commentText);
                    } catch (JSONException exc) {
                        exc.printStackTrace();
                    }
                    new UpdatePendingApprovalState(pendingApprovals.getSysId(), jsonObject.toString()).execute();
                }
            }
        });
    }

    @OnClick(R.id.toolbar_refresh_icon)
    void onRefreshClicked() {
        // isProgressRequire is left unchanged, so a refresh with rows already shown uses the
        // toolbar spinner; offline, the dialog closes the activity.
        if (mApplication.isNetConnected()) {
            new FetchPendingApprovalsData().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(PendingApprovalsActivity.this);
        }
    }

    /**
     * Sorts the given list in place, newest first, then passes it to the adapter, creating and
     * attaching one first if none is set.
     */
    private void setData(List<PendingApprovals> pendingApprovalsList) {
        Collections.sort(pendingApprovalsList, new StringDateComparator());
        if (mAdapter == null) {
            mAdapter = new PendingApprovalsAdapter(PendingApprovalsActivity.this);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.setPendingApprovalsList(pendingApprovalsList);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen; the event still goes to super.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * AsyncTask to perform network operations on a non-UI thread.
     */
    class FetchPendingApprovalsData extends AsyncTask<String, Void, SyncStatus> {

        /**
         * Starts as FAIL, so the task reports failure unless a success callback has run by the
         * time doInBackground returns.
         */
        private SyncStatus syncStatus = SyncStatus.FAIL;
        /**
         * Stays null when the spinner path is taken; onPostExecute uses that to decide which
         * indicator to undo.
         */
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(PendingApprovalsActivity.this);
                progressDialog.setMessage(getString(R.string.loading_string));
                progressDialog.show();
                progressDialog.setCancelable(false);
            } else {
                mRefreshIcon.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected SyncStatus doInBackground(String... uris) {
            // On success the fetched rows are stored through handleGetPendingApprovals and the
            // status flips to SUCCESS; doInBackground returns whatever syncStatus holds when this
            // call returns.
            PendingApprovalsApiManager.getPendingApprovals(PendingApprovalsActivity.this, new GetPendingApprovalsApiListener() {
                @Override
                public void onDoneApiCall(List<PendingApprovals> pendingApprovalsList) {
                    PendingApprovalsManager.handleGetPendingApprovals(pendingApprovalsList);
                    syncStatus = SyncStatus.SUCCESS;
                    mPendingApprovalsList = pendingApprovalsList;
                }

                @Override
                public void onFailApiCall() {
                    syncStatus = SyncStatus.FAIL;
                }
            });
            return syncStatus;
        }

        @Override
        protected void onPostExecute(SyncStatus result) {
            super.onPostExecute(result);
            // Undoes whichever indicator onPreExecute showed: dismisses a showing dialog,
            // otherwise restores the refresh icon and hides the spinner.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (result == SyncStatus.SUCCESS) {
                // Rereads from the database rather than using the response list, so the screen
                // shows what was stored, and recomputes isProgressRequire from that count.
                mPendingApprovalsList = PendingApprovalsManager.getAllPendingApprovals();
                isProgressRequire = mPendingApprovalsList.isEmpty();
                setData(mPendingApprovalsList);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_pending_approvals_string);
            }
        }
    }

    /**
     * AsyncTask to perform network operations on a non-UI thread.
     */
    class UpdatePendingApprovalState extends AsyncTask<String, Void, SyncStatus> {

        private String pendingApprovalSysId;
        private String requestBody;
        private SyncStatus syncStatus = SyncStatus.FAIL;
        private ProgressDialog progressDialog;

        /**
         * Keeps the row's sys id and the JSON body built in the approve or reject handler for the
         * update call.
         */
        public UpdatePendingApprovalState(String sysId, String body) {
            this.pendingApprovalSysId = sysId;
            this.requestBody = body;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Always blocks with a progress dialog while the update runs.
            progressDialog = new ProgressDialog(PendingApprovalsActivity.this);
            progressDialog.setMessage(getString(R.string.loading_string));
            progressDialog.show();
            progressDialog.setCancelable(false);
        }

        @Override
        protected SyncStatus doInBackground(String... urls) {
            // The listener only records the outcome; no local data changes here, since the
            // follow-up fetch refreshes the stored rows.
            PendingApprovalsApiManager.updatePendingApprovalState(PendingApprovalsActivity.this, pendingApprovalSysId, requestBody, new PutPendingApprovalApiListener() {
                @Override
                public void onDoneApiCall() {
                    syncStatus = SyncStatus.SUCCESS;
                }

                @Override
                public void onFailApiCall() {
                    syncStatus = SyncStatus.FAIL;
                }
            });
            return syncStatus;
        }

        @Override
        protected void onPostExecute(SyncStatus result) {
            super.onPostExecute(result);
            // Clearing isProgressRequire makes the chained fetch use the toolbar spinner instead
            // of opening a second progress dialog.
            if (progressDialog != null && progressDialog.isShowing()) {
                isProgressRequire = false;
                progressDialog.dismiss();
            }
            if (result == SyncStatus.SUCCESS) {
                // Success re-fetches so the approved or rejected row's new state reaches the list.
                new FetchPendingApprovalsData().execute();
            } else {
                // Failure shows the error dialog, which closes the screen when confirmed.
                showErrorDialog(R.string.failed_to_update_pending_approvals_string);
            }
        }
    }

    /**
     * Non-cancelable alert whose OK button finishes the activity, so each fetch or update failure
     * that reaches it ends the screen.
     */
    private void showErrorDialog(int userMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PendingApprovalsActivity.this);
        builder.setMessage(userMessage).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Sorts pending approvals by opened date, newest first.
     */
    class StringDateComparator implements Comparator<PendingApprovals> {
        /**
         * Orders by opened time descending. Example: openedAt 200 against 100 returns -1, so 200
         * comes first; equal times return 0 and keep no fixed order between them.
         */
        @Override
        public int compare(PendingApprovals lhs, PendingApprovals rhs) {
            if (lhs.getOpenedAt() > rhs.getOpenedAt()) {
                return -1;
            }
            return lhs.getOpenedAt() < rhs.getOpenedAt() ? 1 : 0;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so notification broadcasts are handled
        // only while this screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter("broadcast_notification"));
    }

    @Override
    public void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    /**
     * Gets invoked when a notification is broadcast locally
     */
    private final BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears every notification this app has posted, since the content is shown in a
            // dialog here, then plays the notification sound.
            NotificationManager cancelNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            cancelNotificationManager.cancelAll();
            Util.playNotificationSound(PendingApprovalsActivity.this);
            // A missing flag reads as false, so only broadcasts that set it get the simple OK
            // dialog; all others offer a button that opens NotificationScreen.
            if (intent.getBooleanExtra("notification_is_approvals", false)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(PendingApprovalsActivity.this);
                builder.setMessage(intent.getStringExtra("notification_message")).setTitle(intent.getStringExtra("notification_title")).setCancelable(false).setPositiveButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(PendingApprovalsActivity.this);
                builder.setMessage(intent.getStringExtra("notification_message")).setTitle(intent.getStringExtra("notification_title")).setCancelable(false).setPositiveButton(R.string.go_to_notification_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(PendingApprovalsActivity.this, NotificationScreen.class));
                    }
                }).setNegativeButton(R.string.ok_string, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
            }
        }
    };
}
