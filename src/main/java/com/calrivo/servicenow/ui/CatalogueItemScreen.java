/*
 * Shows the items of one catalogue, found by the "sys_id" extra, as a list sorted by name, and
 * opens CatalogueVariableScreen with the sys_id, descriptions and name of a tapped item. onCreate
 * first shows the items already stored locally and then, when online, runs FetchCatalogueItem.
 * That task calls the API in the background, stores the returned items, and on success reloads
 * them from local storage and rebuilds the list. isProgressRequire picks between a blocking
 * progress dialog, used when nothing is stored yet, and the toolbar spinner. A failed fetch shows
 * a dialog whose OK button finishes the screen.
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.adapters.CatalogueCategoryItemAdapter;
import com.calrivo.servicenow.api.listeners.get.GetCatalogueItemApiListener;
import com.calrivo.servicenow.api.managers.CatalogueItemApiManager;
import com.calrivo.servicenow.db.managers.CatalogueItemManager;
import com.calrivo.servicenow.db.managers.CatalogueManager;
import com.calrivo.servicenow.db.models.Catalogue;
import com.calrivo.servicenow.db.models.CatalogueItem;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CatalogueItemScreen extends HandleNotificationActivity {

    @BindView(R.id.catalogue_item_screen_empty_text_view) TextView mEmptyTextView;
    @BindView(R.id.catalogue_item_screen_list_view) ListView mListView;
    @BindView(R.id.toolbar_refresh_icon) ImageView mRefreshIcon;
    @BindView(R.id.toolbar_progress_icon) ProgressBar mProgressBar;
    @BindView(R.id.tool_bar_view) Toolbar mToolbar;

    private Catalogue mCatalogue;
    private CatalogueApplication mApplication;
    /**
     * True when no stored items exist, so the next fetch shows a non-cancelable dialog instead of
     * the toolbar spinner; it is set in onCreate and after each successful fetch, and a refresh
     * click reuses the last value.
     */
    private boolean isProgressRequire;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.catalogue_item_screen);
        ButterKnife.bind(this);
        mApplication = (CatalogueApplication) getApplication();

        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        String catalogueSysId = getIntent().getExtras().getString("sys_id");
        String catalogueTitle = getIntent().getExtras().getString("catalogue_title");

        // A null sys_id is only logged; the lookup still runs, and if no catalogue is found the
        // screen finishes before any view or toolbar is set up.
        if (null == catalogueSysId) {
            CatalogueLog.e("CatalogueItemScreen: catalogueSysId is null");
        }
        mCatalogue = CatalogueManager.getCatalogueFromSysId(catalogueSysId);
        if (mCatalogue == null) {
            CatalogueLog.e("CatalogueItemScreen: onCreate: mCatalogue is null");
            finish();
            return;
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(catalogueTitle);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        Util.sendScreenName(mApplication.getDefaultTracker(),actionBar.getTitle().toString());
        // Stored items are shown at once; with none, the list views keep their layout state until
        // a fetch succeeds.
        List<CatalogueItem> catalogueItemList = CatalogueItemManager.getAllCatalogueItems(mCatalogue.getId());
        if (!catalogueItemList.isEmpty()) {
            setData(catalogueItemList);
        }
        // Offline, no fetch runs and isProgressRequire stays false.
        if(mApplication.isNetConnected()){
            isProgressRequire = catalogueItemList.isEmpty();
            new FetchCatalogueItem().execute();
        }
    }

    @OnClick(R.id.toolbar_refresh_icon)
    void onRefreshClicked(){
        // Offline, no fetch starts and the no-connection dialog is shown instead.
        if(mApplication.isNetConnected()){
            new FetchCatalogueItem().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        }
    }

    private void setData(final List<CatalogueItem> catalogueItemList) {
        if (!catalogueItemList.isEmpty()) {
            // Sorts the caller's list in place by name, ignoring case, so "apple" comes before
            // "Banana"; the click handler below indexes this same sorted list.
            Collections.sort(catalogueItemList, new Comparator<CatalogueItem>() {
                @Override
                public int compare(CatalogueItem catalogueItem, CatalogueItem t1) {
                    return catalogueItem.getName().compareToIgnoreCase(t1.getName());
                }
            });
        }
        // An empty list hides the list view and shows the empty-state text instead.
        if (!catalogueItemList.isEmpty()) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);
            CatalogueCategoryItemAdapter adapter = new CatalogueCategoryItemAdapter(this);
            adapter.setCatalogueItemList(catalogueItemList);
            mListView.setAdapter(adapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Position i is read from the sorted list handed to setData.
                    CatalogueItem item = catalogueItemList.get(i);
                    Intent intent = new Intent(CatalogueItemScreen.this, CatalogueVariableScreen.class);
                    intent.putExtra("sys_id", item.getSysId());
                    intent.putExtra("catalogue_item_des", item.getDescription());
                    intent.putExtra("catalogue_item_short_des", item.getShortDescription());
                    intent.putExtra("catalogue_title", item.getName());
                    startActivity(intent);
                }
            });
        } else {
            mEmptyTextView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be cancelled, so its OK button, which finishes the activity, is the only
     * way to dismiss it.
     */
    private void showErrorDialog(int msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(CatalogueItemScreen.this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                finish();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs one fetch-and-store cycle: onPreExecute shows progress, doInBackground calls the API
     * and saves the result, and onPostExecute restores the toolbar and either rebuilds the list or
     * reports failure.
     */
    class FetchCatalogueItem extends AsyncTask<String, Void, SyncStatus> {

        /**
         * Written by the API callbacks and returned at the end of doInBackground.
         */
        private SyncStatus syncStatus;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(isProgressRequire) {
                progressDialog = new ProgressDialog(CatalogueItemScreen.this);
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
            // syncStatus is returned as soon as getCatalogueItems returns, so it only holds a
            // value if a callback ran before then; otherwise it is null, and onPostExecute treats
            // null like FAIL.
            CatalogueItemApiManager.getCatalogueItems(CatalogueItemScreen.this, mCatalogue.getSysId(), new GetCatalogueItemApiListener() {
                @Override
                public void onDoneApiCall(List<CatalogueItem> catalogueItemList) {
                    syncStatus = SyncStatus.SUCCESS;
                    // Stores the fetched items under the catalogue's local id, on the background
                    // thread, before the UI rereads them.
                    CatalogueItemManager.handleGetCatalogueItem(mCatalogue.getId(), catalogueItemList);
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
            // If no dialog is showing, the toolbar spinner is swapped back for the refresh icon.
            if(progressDialog!=null && progressDialog.isShowing()){
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (syncStatus == SyncStatus.SUCCESS) {
                // The list is rebuilt from local storage rather than from the API response, so it
                // shows what handleGetCatalogueItem stored, and an empty result turns the blocking
                // dialog back on for the next refresh.
                List<CatalogueItem> catalogueItems = CatalogueItemManager.getAllCatalogueItems(mCatalogue.getId());
                isProgressRequire = catalogueItems.isEmpty();
                setData(catalogueItems);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_catalogue_category_items_string);
            }
        }
    }


}
