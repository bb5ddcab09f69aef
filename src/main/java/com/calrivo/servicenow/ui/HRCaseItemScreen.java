/*
 * Shows the items under one HR case, read first from the local database and then refreshed from
 * the server. onCreate finds the case from the "sys_id" extra, shows any cached items through
 * setData and, when online, starts FetchHRCaseItem; the refresh icon starts the same task again.
 * The task fetches on a worker thread, stores results through HRCaseItemManager, then reloads rows
 * from the database and hands them to setData, which sorts them and opens HRCaseVariableScreen for
 * a tapped row. isProgressRequire is set before each first fetch and after each success, and it
 * picks between a blocking dialog and the toolbar spinner.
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
import com.calrivo.servicenow.adapters.HRCaseCategoryItemAdapter;
import com.calrivo.servicenow.api.listeners.get.GetHRCaseItemApiListener;
import com.calrivo.servicenow.api.managers.HRCaseItemApiManager;
import com.calrivo.servicenow.db.managers.HRCaseItemManager;
import com.calrivo.servicenow.db.managers.HRCaseManager;
import com.calrivo.servicenow.db.models.HRCase;
import com.calrivo.servicenow.db.models.HRCaseItem;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HRCaseItemScreen extends HandleNotificationActivity {

    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;

    @BindView(R.id.hr_case_item_screen_list_view)
    ListView mListView;

    @BindView(R.id.hr_case_item_screen_empty_text_view)
    TextView mEmptyTextView;

    @BindView(R.id.toolbar_refresh_icon)
    ImageView mRefreshIcon;

    @BindView(R.id.toolbar_progress_icon)
    ProgressBar mProgressBar;

    /**
     * Case looked up in onCreate; its local id keys the database queries and its sys_id keys the
     * server request.
     */
    private HRCase mHRCase;
    /**
     * True only when the database held no items at the last check; FetchHRCaseItem then shows a
     * blocking dialog instead of the toolbar spinner. It defaults to false, so a refresh after an
     * offline start uses the spinner.
     */
    private boolean isProgressRequire;
    private CatalogueApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hr_case_item_screen);
        ButterKnife.bind(this);
        mApplication = (CatalogueApplication) getApplication();
        // Both extras come from the intent built in HRCaseScreen's row click; getExtras() must not
        // be null here.
        String hrCaseSysId = getIntent().getExtras().getString("sys_id");
        String hrCaseName = getIntent().getExtras().getString("hr_case_title");
        // A missing id is only logged; the lookup below decides whether the screen stays open.
        if (hrCaseSysId == null) {
            CatalogueLog.e("HRCaseItemScreen: hrCaseSysId is null");
        }

        mHRCase = HRCaseManager.getHRCaseFromSysId(hrCaseSysId);
        // Without a stored case there is nothing to list or fetch, so the activity closes before
        // any toolbar or list setup.
        if (mHRCase == null) {
            CatalogueLog.e("HRCaseItemScreen: onCreate: mHRCase is null");
            finish();
            return;
        }

        //set toolbar
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            // set custom title
            actionBar.setTitle(hrCaseName);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        Util.sendScreenName(mApplication.getDefaultTracker(), actionBar.getTitle().toString());

        List<HRCaseItem> hrCaseItems = HRCaseItemManager.getAllHRCaseItems(mHRCase.getId());
        // setData is skipped for an empty cache so the empty-state text does not appear before the
        // first fetch has answered.
        if (!hrCaseItems.isEmpty()) {
            setData(hrCaseItems);
        }
        if (mApplication.isNetConnected()) {
            // Example: zero cached items gives true, so the first fetch blocks with a dialog; five
            // cached items gives false, so the list stays usable while the toolbar spinner runs.
            isProgressRequire = hrCaseItems.isEmpty();
            new FetchHRCaseItem().execute();
        }
    }

    @OnClick(R.id.toolbar_refresh_icon)
    void onRefreshClicked() {
        // Reuses the current isProgressRequire; offline, a no-connection dialog is shown and no
        // fetch starts.
        if (mApplication.isNetConnected()) {
            new FetchHRCaseItem().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        }
    }

    /**
     * Sorts the list in place, case-insensitively by name, so "benefits" comes before "Leave". The
     * click listener indexes that same list, so a row position maps to the item the adapter was
     * given. An empty list hides the ListView and shows the empty-state text.
     */
    private void setData(final List<HRCaseItem> hrCaseItemList) {
        // sort the hr case items alphabetically according to their name.
        if (!hrCaseItemList.isEmpty()) {
            Collections.sort(hrCaseItemList, new Comparator<HRCaseItem>() {
                @Override
                public int compare(HRCaseItem hrc1, HRCaseItem hrc2) {
                    return hrc1.getName().compareToIgnoreCase(hrc2.getName());
                }
            });
        }

        if (!hrCaseItemList.isEmpty()) {
            mListView.setVisibility(View.VISIBLE);
            mEmptyTextView.setVisibility(View.GONE);

            // A new adapter on each call replaces the previous rows wholesale.
            HRCaseCategoryItemAdapter hrCaseCategoryItemAdapter = new HRCaseCategoryItemAdapter(HRCaseItemScreen.this);
            hrCaseCategoryItemAdapter.setHRCaseItemList(hrCaseItemList);
            mListView.setAdapter(hrCaseCategoryItemAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    HRCaseItem hrCaseItem = hrCaseItemList.get(position);
                    // Passes the item's sys_id, both descriptions and its name (as the title) to
                    // the variable screen.
                    Intent intent = new Intent(HRCaseItemScreen.this, HRCaseVariableScreen.class);
                    intent.putExtra("sys_id", hrCaseItem.getSysId());
                    intent.putExtra("catalogue_item_des", hrCaseItem.getDescription());
                    intent.putExtra("catalogue_item_short_des", hrCaseItem.getShortDescription());
                    intent.putExtra("hr_case_title", hrCaseItem.getName());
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
        // Up closes this screen; the item is still passed on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog cannot be dismissed by back or outside taps; its only button closes the activity,
     * so a failed fetch ends the screen even when cached items are on show.
     */
    private void showErrorDialog(int messageId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(HRCaseItemScreen.this);
        builder.setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        HRCaseItemScreen.this.finish();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Runs one server fetch per execute; each refresh builds a new instance because an AsyncTask
     * can run only once.
     */
    class FetchHRCaseItem extends AsyncTask<String, Void, SyncStatus> {
        /**
         * Starts null and is set by the API listener; any value other than SUCCESS is handled as a
         * failure in onPostExecute.
         */
        private SyncStatus syncStatus;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog path leaves the refresh icon visible; the other path swaps it for the
            // spinner, which onPostExecute swaps back.
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(HRCaseItemScreen.this);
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
            // Runs on the worker thread; on success the listener writes the items into the
            // database for this case.
            HRCaseItemApiManager.getHRCaseItems(HRCaseItemScreen.this, mHRCase.getSysId(), new GetHRCaseItemApiListener() {
                @Override
                public void onDoneApiCall(List<HRCaseItem> hrCaseItems) {
                    // got Data successfully from api, so insert it
                    syncStatus = SyncStatus.SUCCESS;
                    HRCaseItemManager.handleGetHRCaseItem(mHRCase.getId(), hrCaseItems);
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
            // A dialog that was shown is dismissed; otherwise the spinner is swapped back for the
            // refresh icon.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (syncStatus == SyncStatus.SUCCESS) {
                // Reads back from the database rather than using the server list directly, so the
                // screen shows what was stored.
                List<HRCaseItem> hrCaseItems = HRCaseItemManager.getAllHRCaseItems(mHRCase.getId());
                // check whether to start progress bar next time. if we already have data in db,
                //then we would not show progress bar again
                isProgressRequire = hrCaseItems.isEmpty();
                setData(hrCaseItems);
            } else if (!isFinishing()) {
                showErrorDialog(R.string.failed_to_fetch_hr_case_items_category_string);
            }
        }
    }
}
