/*
 * Shows the catalogue categories stored in the local database as an alphabetical list, and opens
 * the item screen for a tapped category. On creation, cached rows are shown at once. When the
 * network is up, a FetchCatalogue task asks the API for catalogues, has CatalogueManager store
 * them, then reloads and redisplays the list from the database. The shared isProgressRequire flag
 * picks how a fetch shows progress: a blocking dialog when nothing is cached yet, otherwise a
 * toolbar spinner that replaces the refresh icon.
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
import com.calrivo.servicenow.adapters.CatalogueCategoryAdapter;
import com.calrivo.servicenow.api.listeners.get.GetCatalogueApiListener;
import com.calrivo.servicenow.api.managers.CatalogueApiManager;
import com.calrivo.servicenow.db.managers.CatalogueManager;
import com.calrivo.servicenow.db.models.Catalogue;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * This class is used for showing the catalogue category list.
 */

public class CatalogueScreen extends HandleNotificationActivity {

    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;

    @BindView(R.id.catalogue_screen_list_view)
    ListView mListView;

    @BindView(R.id.toolbar_refresh_icon)
    ImageView mRefreshIcon;

    @BindView(R.id.toolbar_progress_icon)
    ProgressBar mProgressBar;

    /**
     * Held for the connectivity checks in onCreate and refresh, and for the analytics tracker.
     */
    private CatalogueApplication mApplication;

    /**
     * True when the database held no catalogues at the last load; FetchCatalogue reads it to
     * choose between the modal progress dialog and the toolbar spinner.
     */
    private boolean isProgressRequire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogue_screen);

        // Used to bind view by butterknife library
        ButterKnife.bind(this);

        mApplication = (CatalogueApplication) getApplication();

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);

            // Set custom title to header
            actionBar.setElevation(0f);
            actionBar.setTitle(R.string.catalogue_category_string);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Send screen name for analytics
        Util.sendScreenName(mApplication.getDefaultTracker(), actionBar.getTitle().toString());

        // Get all catalogues from DB
        List<Catalogue> catalogueList = CatalogueManager.getAllCatalogues();
        // An empty database leaves the list without an adapter until a fetch succeeds.
        if (!catalogueList.isEmpty()) {
            setData(catalogueList);
        }

        if (mApplication.isNetConnected()) {
            // Example: a first launch with 0 cached rows sets the flag to true, so the fetch
            // blocks behind a dialog; with 5 cached rows the list stays usable while only the
            // toolbar spinner runs.
            isProgressRequire = catalogueList.isEmpty();
            new FetchCatalogue().execute();
        }
    }

    @OnClick(R.id.toolbar_refresh_icon)
    void onRefreshClicked() {
        // A manual refresh reuses the flag left by the last load, so after any successful load
        // with data it shows the toolbar spinner.
        if (mApplication.isNetConnected()) {
            new FetchCatalogue().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(CatalogueScreen.this);
        }
    }

    /**
     * Sorts the given list in place, ignoring case, so "beta", "Alpha" becomes "Alpha", "beta",
     * then binds it through a new adapter. The click listener indexes this same sorted list
     * object, so a tapped position resolves to the category at that sorted index.
     */
    private void setData(final List<Catalogue> catalogueList) {
        // Sort list alphabetically
        Collections.sort(catalogueList, new Comparator<Catalogue>() {
            @Override
            public int compare(Catalogue catalogue1, Catalogue catalogue2) {
                return catalogue1.getTitle().compareToIgnoreCase(catalogue2.getTitle());
            }
        });

        CatalogueCategoryAdapter adapter = new CatalogueCategoryAdapter(CatalogueScreen.this);
        adapter.setCatalogueList(catalogueList);
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CatalogueLog.e("OnItemClickListener: position: " + position + ", Catalogue: " + catalogueList.get(position));

                Intent intent = new Intent(CatalogueScreen.this, CatalogueItemScreen.class);
                // The item screen receives the category's sys id and title as extras under these
                // two keys.
                intent.putExtra("sys_id", catalogueList.get(position).getSysId());
                intent.putExtra("catalogue_title", catalogueList.get(position).getTitle());
                startActivity(intent);
            }
        });
    }

    /**
     * This method is used to handle toolbar item click.
     *
     * @param item - it is of MenuItem type
     * @return - returns boolean value.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow just closes this screen; super is still called so any other handling runs.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method is used to show an error dialog
     * that closes the screen when confirmed.
     *
     * @param stringId - valid string id
     */
    private void showErrorDialog(int stringId) {

        // Not cancelable, so the only way out is OK, which finishes the activity.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(stringId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs one catalogue fetch: progress UI on the main thread, the API call off it, then UI
     * restore and list reload. An AsyncTask instance executes only once, so every fetch creates a
     * new one.
     */
    class FetchCatalogue extends AsyncTask<String, Void, SyncStatus> {

        private ProgressDialog progressDialog;

        /**
         * Starts as FAIL, so the task reports failure unless the success callback sets it.
         */
        private SyncStatus syncStatus = SyncStatus.FAIL;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(CatalogueScreen.this);
                progressDialog.setMessage(getString(R.string.loading_string));
                progressDialog.show();
                // The dialog is made non-cancelable only after show; it stays until onPostExecute
                // dismisses it.
                progressDialog.setCancelable(false);
            } else {
                mRefreshIcon.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected SyncStatus doInBackground(String... strings) {
            // The listener records the outcome in syncStatus and, on success, hands the list to
            // CatalogueManager for storage; the task returns the field's value as it stands once
            // getCatalogues returns.
            CatalogueApiManager.getCatalogues(CatalogueScreen.this, new GetCatalogueApiListener() {
                @Override
                public void onDoneApiCall(List<Catalogue> cataloguesList) {
                    syncStatus = SyncStatus.SUCCESS;
                    CatalogueManager.handleGetCatalogue(cataloguesList);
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

            // If the modal dialog was used it is dismissed; otherwise the spinner is swapped back
            // for the refresh icon.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }

            if (syncStatus == SyncStatus.SUCCESS) {
                // Reloading from the database, not the API list, shows what was stored and updates
                // the flag for the next fetch.
                List<Catalogue> catalogueList = CatalogueManager.getAllCatalogues();

                isProgressRequire = catalogueList.isEmpty();
                setData(catalogueList);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_catalogue_category_string);
            }
        }
    }
}
