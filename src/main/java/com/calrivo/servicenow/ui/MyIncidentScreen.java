/*
 * Lists incidents from the local store, most recently opened first, and refreshes them from the
 * server in a background task. onCreate shows any stored incidents. It then starts FetchIncident
 * when online, or shows the no-connection dialog from DialogUtils when there is no network and
 * nothing is stored. On success the task saves the server list through MyIncidentsManager, rereads
 * the store and calls setData, which sorts the list and sets a new adapter; on failure an error
 * dialog finishes the activity. The shared flag isProgressRequire chooses a blocking dialog or the
 * toolbar spinner for each fetch.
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
import com.calrivo.servicenow.adapters.MyIncidentsAdapter;
import com.calrivo.servicenow.api.listeners.get.GetIncidentApiListener;
import com.calrivo.servicenow.api.managers.IncidentApiManager;
import com.calrivo.servicenow.db.managers.MyIncidentsManager;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyIncidentScreen extends HandleNotificationActivity {

    @BindView(R.id.my_incidents_screen_list_view)
    ListView mListView;

    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;

    @BindView(R.id.toolbar_refresh_icon)
    ImageView mRefreshIcon;

    @BindView(R.id.toolbar_progress_icon)
    ProgressBar mProgressBar;

    private CatalogueApplication mApplication;
    /**
     * The same object that setData sorts and gives to the adapter, so listViewOnClicked can index
     * it by row position.
     */
    private List<Incident> mIncidentList;
    /**
     * True makes the next fetch block with a ProgressDialog; false shows the toolbar spinner
     * instead. It is set from whether the list is empty before the first fetch and after each
     * successful one.
     */
    private boolean isProgressRequire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_incidents_screen);
        // Must follow setContentView, because the bound views are looked up in the layout just
        // set.
        ButterKnife.bind(this);

        mApplication = (CatalogueApplication) getApplication();

        setSupportActionBar(mToolbar);
        final ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setElevation(0);
            mActionBar.setTitle(R.string.my_incidents_text_string);
            mActionBar.setDisplayShowHomeEnabled(false);
            mActionBar.setDisplayShowTitleEnabled(true);
        }

        Util.sendScreenName(mApplication.getDefaultTracker(), mActionBar.getTitle().toString());

        // Cached incidents are read first, so the list shows before, or without, a network answer.
        mIncidentList = MyIncidentsManager.getAllIncidents();
        if (!mIncidentList.isEmpty()) {
            setData(mIncidentList);
        }

        // Online, a fetch starts, blocking only if the cache is empty. Offline with no cache, the
        // no-connection dialog shows. Offline with a cache, the cached list is sorted and shown
        // again.
        if(mApplication.isNetConnected()) {
            isProgressRequire = mIncidentList.isEmpty();
            new FetchIncident().execute();
        } else if (mIncidentList.isEmpty()) {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        } else {
            setData(mIncidentList);
        }

    }

    @OnItemClick(R.id.my_incidents_screen_list_view)
    void listViewOnClicked(int position) {
        // Reads mIncidentList, not the adapter. It matches the rows because every setData call
        // here passes this same list, sorted in place before it is shown.
        Incident incident = mIncidentList.get(position);
        // The format string gets the incident number, the opening time as date-time text and the
        // short description, in that order; the result is parsed as HTML.
        String message = String.format(getResources().getString(R.string.incident_item_text_string),
                incident.getNumber(), Util.getDateTimeFromLong(incident.getOpenedAt()), incident.getShortDescription());
        AlertDialog.Builder builder = new AlertDialog.Builder(MyIncidentScreen.this);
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
        // Refresh keeps the current isProgressRequire, so with incidents on screen it uses the
        // toolbar spinner.
        if(mApplication.isNetConnected()) {
            new FetchIncident().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        }
    }

    /**
     * Builds a new adapter on every call and sets it on the list, so each successful refresh
     * replaces the adapter rather than updating one. The sort is in place, which also reorders the
     * caller's list.
     */
    private void setData(List<Incident> incidentList) {
        MyIncidentsAdapter adapter = new MyIncidentsAdapter(this);
        Collections.sort(incidentList, new StringDateComparator());
        adapter.setIncidentList(incidentList);
        mListView.setAdapter(adapter);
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
     * OK finishes the activity, so a failed fetch ends the screen once the user confirms.
     */
    private void showErrorDialog(int errorMessegeResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MyIncidentScreen.this);
        builder.setMessage(errorMessegeResId).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs one server fetch: progress is shown on the UI thread, the API is called in the
     * background, then the UI is restored and the list reloaded. Each refresh creates a new
     * instance, since a task runs only once.
     */
    class FetchIncident extends AsyncTask<String, Void, SyncStatus> {

        private ProgressDialog progressDialog;
        /**
         * Starts as FAIL, so doInBackground reports failure unless onDoneApiCall has set SUCCESS
         * by the time getIncident returns.
         */
        private SyncStatus syncStatus = SyncStatus.FAIL;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Read on the UI thread during execute, so the value set just before execute in
            // onCreate applies.
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(MyIncidentScreen.this);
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
            IncidentApiManager.getIncident(MyIncidentScreen.this, new GetIncidentApiListener() {
                @Override
                public void onDoneApiCall(List<Incident> incidentList) {
                    syncStatus = SyncStatus.SUCCESS;
                    // The server list is not kept in a field; it is saved here, and onPostExecute
                    // reads it back from the store.
                    MyIncidentsManager.handleGetIncident(incidentList);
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
            // Hides whichever indicator onPreExecute showed: the dialog if it exists and is
            // showing, otherwise the spinner goes back to the refresh icon.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (syncStatus == SyncStatus.SUCCESS) {
                // Reloads from the store, so the screen shows what MyIncidentsManager saved.
                MyIncidentScreen.this.mIncidentList = MyIncidentsManager.getAllIncidents();
                // An empty result makes the next refresh use the blocking dialog again.
                isProgressRequire = mIncidentList.isEmpty();
                setData(mIncidentList);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_incident_string);
            }
        }
    }

    /**
     * Compares the long times directly instead of subtracting them, so widely separated times
     * cannot overflow an int result.
     */
    class StringDateComparator implements Comparator<Incident> {
        public int compare(Incident incident1, Incident incident2) {
            // Newest first. For opening times 200 and 100, this returns -1, so the incident at 200
            // sorts ahead. Equal times give 0.
            return incident1.getOpenedAt() > incident2.getOpenedAt() ? -1 : (incident1.getOpenedAt() < incident2.getOpenedAt() ? 1 : 0);
        }
    }
}
