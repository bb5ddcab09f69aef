/*
 * Lists HR case records from the local store, newest update first, and refreshes them from the
 * server in a background task. onCreate shows any stored cases at once. It then starts
 * FetchMyHRCaseData when the network is up, or shows the no-connection dialog from DialogUtils
 * when nothing is stored and there is no network. The task saves server results through
 * MyHRCaseManager, rereads the store on success and passes the list to setData, which sorts it and
 * gives it to the one adapter; on failure an error dialog finishes the activity. The shared flag
 * isProgressRequire picks the progress style for the next fetch: a blocking dialog when the list
 * was empty, the toolbar spinner otherwise.
 */
package com.calrivo.servicenow.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.adapters.MyHRCaseAdapter;
import com.calrivo.servicenow.api.listeners.get.GetMyHRCaseApiListener;
import com.calrivo.servicenow.api.managers.MyHRCaseApiManager;
import com.calrivo.servicenow.db.managers.MyHRCaseManager;
import com.calrivo.servicenow.db.models.HRCaseRequest;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyHRCaseActivity extends HandleNotificationActivity {

    @BindView(R.id.my_hr_case_screen_list_view)
    ListView mListView;

    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_refresh_icon)
    ImageView mRefreshIcon;

    @BindView(R.id.toolbar_progress_icon)
    ProgressBar mProgressBar;

    /**
     * Created once in onCreate and reused; setData builds a new adapter only when this is null, so
     * each fetch replaces just the adapter's list.
     */
    private MyHRCaseAdapter mAdapter;
    private CatalogueApplication mApplication;
    /**
     * Holds the last list read from the store. During a fetch it briefly holds the server's list
     * instead, and onPostExecute replaces it with a fresh store read on success.
     */
    private List<HRCaseRequest> mHrCaseRequestList;
    /**
     * True makes the next fetch block the screen with a ProgressDialog; false swaps the refresh
     * icon for the toolbar spinner. It is set from whether the list is empty before the first
     * fetch and after each successful one.
     */
    private boolean isProgressRequire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_hr_case_list_screen);
        // Must follow setContentView, because the bound views are looked up in the layout just
        // set; the view fields stay null until then.
        ButterKnife.bind(this);

        mApplication = (CatalogueApplication) getApplication();

        setSupportActionBar(mToolbar);
        final ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setElevation(0);
            mActionBar.setTitle(R.string.my_hr_case_text_string);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(true);
        }

        Util.sendScreenName(mApplication.getDefaultTracker(), mActionBar.getTitle().toString());

        mAdapter = new MyHRCaseAdapter(this);
        mListView.setAdapter(mAdapter);
        // Cached cases are read first, so the screen has content before the network answers, or
        // when there is none.
        mHrCaseRequestList = MyHRCaseManager.getAllRequests();
        if (!mHrCaseRequestList.isEmpty()) {
            setData(mHrCaseRequestList);
        }
        // Online, a fetch starts, with a blocking dialog only if nothing is cached. Offline with
        // an empty cache, the no-connection dialog shows. Offline with a cache, the cached list is
        // sorted and shown again.
        if (mApplication.isNetConnected()) {
            isProgressRequire = mHrCaseRequestList.isEmpty();
            new FetchMyHRCaseData().execute();
        } else if (mHrCaseRequestList.isEmpty()) {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        } else {
            setData(mHrCaseRequestList);
        }

    }

    @OnItemClick(R.id.my_hr_case_screen_list_view)
    void listViewOnClicked(int position) {
        // position indexes the list the adapter shows, which a fetch replaces only in setData.
        HRCaseRequest hrCaseRequest = mAdapter.getItem(position);
        // The format string gets three arguments in this order: case number, update time as
        // date-time text, and the opener's display value; the result is parsed as HTML.
        String message = String.format(getResources().getString(R.string.my_hr_case_item_text_string),
                hrCaseRequest.getNumber(), Util.getDateTimeFromLong(hrCaseRequest.getUpdateOn()),
                hrCaseRequest.getOpenedBy().getDisplayValue());
        AlertDialog.Builder builder = new AlertDialog.Builder(MyHRCaseActivity.this);
        // Not cancelable, so only OK closes it; OK just dismisses and leaves the screen open,
        // unlike showErrorDialog.
        builder.setMessage(Html.fromHtml(message)).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    @OnClick(R.id.toolbar_refresh_icon)
    void onRefreshClicked() {
        // Refresh keeps the current isProgressRequire, so with cases on screen it uses the toolbar
        // spinner rather than the blocking dialog.
        if (mApplication.isNetConnected()) {
            new FetchMyHRCaseData().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        }
    }

    /**
     * Sorts the caller's list in place, newest update first, so mHrCaseRequestList is reordered as
     * well, then hands it to the adapter.
     */
    private void setData(List<HRCaseRequest> hrCaseRequestList) {
        Collections.sort(hrCaseRequestList, new StringDateComparator());
        if (mAdapter == null) {
            mAdapter = new MyHRCaseAdapter(this);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.setRequestList(hrCaseRequestList);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow finishes the activity; the call still falls through to super
            // afterwards.
            case android.R.id.home: {
                finish();
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Here OK finishes the activity, so a failed fetch always ends the screen once the user
     * confirms.
     */
    private void showErrorDialog(int errorMessegeResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyHRCaseActivity.this);
        builder.setMessage(errorMessegeResId).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs one server fetch: onPreExecute shows progress on the UI thread, doInBackground calls
     * the API off it, and onPostExecute restores the UI and reloads the list. Each instance runs
     * once, so every refresh creates a new one.
     */
    class FetchMyHRCaseData extends AsyncTask<String, Void, SyncStatus> {

        private ProgressDialog progressDialog;
        /**
         * Starts as FAIL, so doInBackground reports failure unless onDoneApiCall has set SUCCESS
         * by the time getMyHRCase returns.
         */
        private SyncStatus syncStatus = SyncStatus.FAIL;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread inside execute, so the flag value set just before execute in
            // onCreate is the one read here.
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(MyHRCaseActivity.this);
                progressDialog.setMessage(getString(R.string.loading_string));
                progressDialog.show();
                progressDialog.setCancelable(false);
            } else {
                mRefreshIcon.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected SyncStatus doInBackground(String... params) {
            MyHRCaseApiManager.getMyHRCase(MyHRCaseActivity.this, new GetMyHRCaseApiListener() {
                @Override
                public void onDoneApiCall(List<HRCaseRequest> hrCaseRequestList) {
                    // The cases are saved through MyHRCaseManager before success is marked, so
                    // onPostExecute can read them back from the store.
                    MyHRCaseManager.handleGetRequest(hrCaseRequestList);
                    syncStatus = SyncStatus.SUCCESS;
                    mHrCaseRequestList = hrCaseRequestList;
                }

                @Override
                public void onFailApiCall() {
                    syncStatus = SyncStatus.FAIL;
                }
            });
            return syncStatus;
        }

        @Override
        protected void onPostExecute(SyncStatus syncStatus) {
            super.onPostExecute(syncStatus);
            // Undoes whichever indicator onPreExecute showed: the dialog if one was created and is
            // still showing, otherwise the spinner goes back to the refresh icon.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (syncStatus == SyncStatus.SUCCESS) {
                // Rereads the store rather than using the server list, so the screen shows what
                // MyHRCaseManager kept.
                MyHRCaseActivity.this.mHrCaseRequestList = MyHRCaseManager.getAllRequests();
                // An empty result makes the next refresh block with the dialog again.
                isProgressRequire = mHrCaseRequestList.isEmpty();
                setData(mHrCaseRequestList);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_my_request_string);
            }
        }
    }

    /**
     * Compares the long times directly instead of subtracting them, so times far apart cannot
     * overflow an int result.
     */
    class StringDateComparator implements Comparator<HRCaseRequest> {
        public int compare(HRCaseRequest hrCase1, HRCaseRequest hrCase2) {
            // Newest first. For update times 200 and 100, this returns -1, so the case at 200
            // sorts ahead. Equal times give 0.
            return hrCase1.getUpdateOn() > hrCase2.getUpdateOn() ? -1 : (hrCase1.getUpdateOn() < hrCase2.getUpdateOn() ? 1 : 0);
        }
    }
}
