/*
 * Lists HR case categories from the local database, then refreshes them from the server. onCreate
 * shows any cached cases via setData and, when online, starts FetchHRCase; the refresh icon runs
 * it again. The task fetches on a worker thread, stores results through HRCaseManager, then
 * reloads from the database into setData. Tapping a row opens HRCaseItemScreen with that case's
 * sys_id and title, which that screen reads to find the case. isProgressRequire picks between a
 * blocking dialog and the toolbar spinner.
 */
package com.calrivo.servicenow.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.adapters.HRCaseCategoryAdapter;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseApiListener;
import com.calrivo.servicenow.api.managers.HRCaseApiManager;
import com.calrivo.servicenow.db.managers.HRCaseManager;
import com.calrivo.servicenow.db.models.HRCase;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HRCaseScreen extends HandleNotificationActivity {

    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;

    @BindView(R.id.hr_case_screen_list_view)
    ListView mListView;

    @BindView(R.id.toolbar_refresh_icon)
    ImageView mRefreshIcon;

    @BindView(R.id.toolbar_progress_icon)
    ProgressBar mProgressBar;

    /**
     * True only when the database held no cases at the last check; it defaults to false, so a
     * refresh after an offline start uses the spinner.
     */
    private boolean isProgressRequire;
    private CatalogueApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_case_screen);
        ButterKnife.bind(this);
        mApplication = (CatalogueApplication) getApplication();
        //set toolbar
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            // set custom title
            actionBar.setTitle(R.string.hr_case_category_string);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        Util.sendScreenName(mApplication.getDefaultTracker(), actionBar.getTitle().toString());

        List<HRCase> hrCaseList = HRCaseManager.getAllHRCases();
        // There is no empty-state view here; with no cached cases the list has no adapter until a
        // fetch succeeds.
        if (!hrCaseList.isEmpty()) {
            setData(hrCaseList);
        }
        if (mApplication.isNetConnected()) {
            // Example: an empty cache gives true and a blocking dialog on the first fetch; any
            // cached case gives false and the toolbar spinner.
            isProgressRequire = hrCaseList.isEmpty();
            new FetchHRCase().execute();
        }
    }

    @OnClick(R.id.toolbar_refresh_icon)
    void onRefreshClicked() {
        // Reuses the last isProgressRequire; offline, a no-connection dialog is shown and no fetch
        // starts.
        if (mApplication.isNetConnected()) {
            new FetchHRCase().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        }
    }

    /**
     * Sorts in place, case-insensitively by title, with no empty check; an empty list just gives
     * an empty adapter. The listener reads from this same sorted list, so positions line up with
     * the list the adapter received.
     */
    private void setData(final List<HRCase> hrCases) {
        // sort the hr cases alphabetically according to their title.
        Collections.sort(hrCases, new Comparator<HRCase>() {
            @Override
            public int compare(HRCase hrc1, HRCase hrc2) {
                return hrc1.getTitle().compareToIgnoreCase(hrc2.getTitle());
            }
        });

        HRCaseCategoryAdapter hrCaseCategoryAdapter = new HRCaseCategoryAdapter(HRCaseScreen.this);
        hrCaseCategoryAdapter.setHRCaseList(hrCases);
        mListView.setAdapter(hrCaseCategoryAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HRCaseScreen.this, HRCaseItemScreen.class);
                // These two extras are the ones HRCaseItemScreen reads in onCreate to look up the
                // case and set its title.
                intent.putExtra("sys_id", hrCases.get(position).getSysId());
                intent.putExtra("hr_case_title", hrCases.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Not cancelable; OK closes the activity, so a failed fetch ends the screen even with cached
     * cases shown.
     */
    private void showErrorDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HRCaseScreen.this);
        builder.setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HRCaseScreen.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    class FetchHRCase extends AsyncTask<String, Void, SyncStatus> {
        /**
         * Starts as FAIL, so if neither listener callback has set it when doInBackground returns,
         * the result counts as a failure.
         */
        private SyncStatus syncStatus = SyncStatus.FAIL;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(HRCaseScreen.this);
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
            // On success the listener stores the cases in the database before the status is
            // returned.
            HRCaseApiManager.getHRCases(HRCaseScreen.this, new GetHRCaseApiListener() {
                @Override
                public void onDoneApiCall(List<HRCase> hrCases) {
                    // got Data successfully from api, so insert it
                    syncStatus = SyncStatus.SUCCESS;
                    HRCaseManager.handleGetHRCase(hrCases);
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
            // A shown dialog is dismissed; otherwise the spinner is swapped back for the refresh
            // icon.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (syncStatus == SyncStatus.SUCCESS) {
                // Reloaded from the database so the list reflects what was stored, and the
                // emptiness check below uses the same rows.
                List<HRCase> hrCases = HRCaseManager.getAllHRCases();
                // check whether to start progress bar next time. if we already have data in db,
                //then we would not show progress bar again
                isProgressRequire = hrCases.isEmpty();
                setData(hrCases);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_hr_case_category_string);
            }
        }
    }
}
