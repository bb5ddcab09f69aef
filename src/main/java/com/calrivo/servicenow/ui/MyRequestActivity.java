/*
 * Shows the user's requests as a list, first from what the local store already holds and then,
 * when the network is up, from a server fetch run in FetchMyRequestData. A successful fetch hands
 * the results to MyRequestsManager, and the screen rereads the store, so the list shown is the one
 * read back from the store. setData sorts that list newest first by update time and gives it to
 * the adapter. isProgressRequire, set in onCreate and after each successful fetch, picks between a
 * blocking progress dialog and the toolbar spinner. Tapping a row opens a details dialog, and a
 * failed fetch shows an error whose OK button closes the screen.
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
import com.calrivo.servicenow.adapters.MyRequestAdapter;
import com.calrivo.servicenow.api.listeners.get.GetMyRequestApiListener;
import com.calrivo.servicenow.api.managers.MyRequestApiManager;
import com.calrivo.servicenow.db.managers.MyRequestsManager;
import com.calrivo.servicenow.db.models.MyRequest;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyRequestActivity extends HandleNotificationActivity {

    /**
     * Requests last read from the local store; replaced on every load and sorted in place by
     * setData.
     */
    private List<MyRequest> mMyRequestList;
    private MyRequestAdapter mAdapter;
    @BindView(R.id.request_screen_list_view)
    ListView mListView;
    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;
    @BindView(R.id.toolbar_refresh_icon)
    ImageView mRefreshIcon;
    @BindView(R.id.toolbar_progress_icon)
    ProgressBar mProgressBar;
    private CatalogueApplication mApplication;
    /**
     * True when there are no requests to show, so the next fetch blocks the screen with a progress
     * dialog instead of only swapping the refresh icon for the toolbar spinner. Refresh clicks
     * reuse whatever value it last held.
     */
    private boolean isProgressRequire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_list_screen);
        ButterKnife.bind(this);

        mApplication = (CatalogueApplication) getApplication();
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.my_reques_string);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        Util.sendScreenName(mApplication.getDefaultTracker(), actionBar.getTitle().toString());
        mAdapter = new MyRequestAdapter(this);
        mListView.setAdapter(mAdapter);
        // Cached rows are shown at once, before any network work, so an offline user still sees
        // the last stored data.
        mMyRequestList = MyRequestsManager.getAllRequests();
        if (!mMyRequestList.isEmpty()) {
            setData(mMyRequestList);
        }
        if (mApplication.isNetConnected()) {
            // With an empty cache there is nothing to look at, so the fetch uses the modal dialog;
            // with cached rows it runs behind the toolbar spinner.
            isProgressRequire = mMyRequestList.isEmpty();
            new FetchMyRequestData().execute();
        } else {
            if (mMyRequestList.isEmpty()) {
                // Offline with an empty cache there is nothing to show, so the user only gets the
                // no-connection dialog.
                DialogUtils.showNoConnectionDialogWithCloseActivity(this);
            } else {
                setData(mMyRequestList);
            }
        }
    }

    @OnItemClick(R.id.request_screen_list_view)
    void listViewOnClicked(int position) {
        // The position is looked up in the list the adapter shows. That is the list last passed
        // to setData, which sorted it newest first.
        MyRequest myRequest = mAdapter.getItem(position);

        // The format resource receives six values in this order: number, short description, update
        // time converted from its long form, request, opened-by and stage. The result is parsed as
        // HTML below, so the resource may carry markup.
        String message = String.format(getResources().getString(R.string.my_incidents_item_text_string),
                myRequest.getNumber(), myRequest.getShortDescription().getDisplayValue(),
                Util.getDateTimeFromLong(myRequest.getUpdateOn()), myRequest.getRequest().getDisplayValue(),
                myRequest.getOpenedBy().getDisplayValue(), myRequest.getStage());

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(Html.fromHtml(message))
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        dialog.dismiss();

                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    @OnClick(R.id.toolbar_refresh_icon)
    void onRefreshClicked() {
        // Unlike onCreate, a refresh leaves isProgressRequire as it was, so the choice of progress
        // UI follows the state left by the last load.
        if (mApplication.isNetConnected()) {
            new FetchMyRequestData().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        }
    }

    /**
     * Runs one server fetch per instance; an AsyncTask can be executed only once, which is why
     * each caller creates a new one.
     */
    class FetchMyRequestData extends AsyncTask<String, Void, SyncStatus> {

        /**
         * Starts as FAIL from the constructor and is changed only by the API listener, so if
         * neither callback has run when getMyRequests returns, doInBackground reports FAIL.
         */
        private SyncStatus syncStatus;
        private ProgressDialog progressDialog;

        public FetchMyRequestData() {
            syncStatus = SyncStatus.FAIL;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The choice made here decides the cleanup in onPostExecute: a created dialog gets
            // dismissed, otherwise the refresh icon is restored.
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(MyRequestActivity.this);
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
            // Runs on the background thread; the listener stores the fetched requests through
            // MyRequestsManager before marking success, so onPostExecute can reread them from the
            // store.
            MyRequestApiManager.getMyRequests(MyRequestActivity.this, new GetMyRequestApiListener() {
                @Override
                public void onDoneApiCall(List<MyRequest> myRequests) {
                    MyRequestsManager.handleGetRequest(myRequests);
                    syncStatus = SyncStatus.SUCCESS;
                    mMyRequestList = myRequests;
                }

                @Override
                public void onFailApiCall() {
                    syncStatus = SyncStatus.FAIL;
                }
            });
            return syncStatus;
        }

        @Override
        protected void onPostExecute(SyncStatus resultStatus) {
            super.onPostExecute(resultStatus);
            // A dialog that was shown is dismissed; in the spinner case progressDialog stays null
            // and the toolbar icons are swapped back.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);

            }
            if (resultStatus == SyncStatus.SUCCESS) {
                // The list is reread from the store rather than taken from the listener, so what
                // is shown matches what handleGetRequest kept; a still-empty result keeps the
                // modal dialog for the next refresh.
                mMyRequestList = MyRequestsManager.getAllRequests();
                isProgressRequire = mMyRequestList.isEmpty();
                setData(mMyRequestList);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_my_request_string);
            }
        }
    }

    /**
     * Sorts the given list in place with StringDateComparator and hands it to the adapter,
     * creating the adapter first if onCreate has not yet done so.
     */
    private void setData(List<MyRequest> myRequests) {
        Collections.sort(myRequests, new StringDateComparator());
        if (mAdapter == null) {
            mAdapter = new MyRequestAdapter(this);
            mListView.setAdapter(mAdapter);
        }
        mAdapter.setRequestList(myRequests);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's up arrow just closes this screen; the event still goes on to the
            // superclass.
            case android.R.id.home:
                finish();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * OK finishes the activity, so a failed fetch ends the screen even when cached rows were on
     * display.
     */
    private void showErrorDialog(int errorMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Orders requests by update time, largest first. With update times 500 and 300, compare
     * returns -1 and the 500 row goes on top. Equal times return 0 and, as Collections.sort is
     * stable, keep their existing order.
     */
    class StringDateComparator implements Comparator<MyRequest> {
        @Override
        public int compare(MyRequest lhs, MyRequest rhs) {
            return lhs.getUpdateOn() > rhs.getUpdateOn() ? -1 : (lhs.getUpdateOn() < rhs.getUpdateOn() ? 1 : 0);
        }
    }
}
