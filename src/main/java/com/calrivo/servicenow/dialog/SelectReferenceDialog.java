/*
 * Shows a dialog in which the user types text, searches a remote table by one column and picks one
 * matching record. newInstance puts the table, column and title into the fragment arguments, and
 * onCreate reads them back. onCreateView binds the views; a search action on the keyboard starts
 * FetchReference. The background lookup stores its results in mReferenceList, and onPostExecute
 * fills the list with their names. Tapping a row passes that Reference to the ReferenceListener
 * and closes the dialog, so setListener must be called before a row can be tapped.
 */
package com.calrivo.servicenow.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnItemClick;
import butterknife.OnTouch;
import butterknife.Unbinder;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.api.listeners.get.GetReferenceApiListener;
import com.calrivo.servicenow.api.managers.VariableChoiceApiManager;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.listeners.ReferenceListener;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectReferenceDialog extends DialogFragment {

    @BindView(R.id.reference_search_dialog_list_view)
    ListView mListView;
    @BindView(R.id.reference_search_dialog_title)
    TextView mTitleTextView;
    @BindView(R.id.reference_search_dialog_no_result_tv)
    TextView mNoResultTextView;
    @BindView(R.id.reference_search_dialog_edit_text)
    EditText mEditText;
    private CatalogueApplication mApplication;
    private Unbinder mUnbinder;
    /**
     * Filled by the API callback inside doInBackground, then read on the UI thread by
     * onPostExecute and listViewItemClick. It stays null until a search succeeds.
     */
    private List<Reference> mReferenceList;
    /**
     * Used with no null check in listViewItemClick, so it must be set through setListener before
     * the user taps a result.
     */
    private ReferenceListener mListener;
    private String mReferenceTableName;
    private String mReferenceColumnName;
    private String mReferenceTitle;

    //Public API
    public void setListener(ReferenceListener listener) {
        mListener = listener;
    }

    /**
     * The values go into the arguments Bundle, so Android can restore them when it recreates the
     * fragment. The keys must match the ones read in onCreate.
     */
    public static SelectReferenceDialog newInstance(String referenceTableName,
                                                    String referenceColumnName, String title) {
        SelectReferenceDialog fragment = new SelectReferenceDialog();
        Bundle args = new Bundle();
        args.putString("table_name", referenceTableName);
        args.putString("table_column_name", referenceColumnName);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs in onCreate, before the dialog is built. The style is applied at that point,
        // and STYLE_NO_TITLE hides the system title, since the layout supplies its own.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.CustomDialog);
        mApplication = (CatalogueApplication) getActivity().getApplication();
        mReferenceTableName = getArguments().getString("table_name");
        mReferenceColumnName = getArguments().getString("table_column_name");
        mReferenceTitle = getArguments().getString("title");
    }


    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Integer division comes first. For example, a 1080 x 1920 screen gives 1080/5*4 = 864
            // wide and 1920/4*3 = 1440 high, i.e. about 80% and 75% of the screen.
            int width = (getResources().getDisplayMetrics().widthPixels / 5) * 4;
            int height = (getResources().getDisplayMetrics().heightPixels / 4) * 3;
            dialog.getWindow().setLayout(width, height);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.reference_search_dialog, container, false);
        mUnbinder = ButterKnife.bind(this, layout);
        mTitleTextView.setText(String.format(getString(R.string.variable_form_reference_dialog_title_string),
                mReferenceTitle));
        mEditText.setHint(mReferenceTitle);
        return layout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Forces the soft keyboard open so the user can type at once. This is done here because
        // the dialog and its window exist by this point.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @OnTouch(R.id.reference_search_dialog_edit_text)
    boolean onTouch(View view, MotionEvent motionEvent) {
        // Right compound drawable acts as a clear button
        Rect bounds = mEditText.getCompoundDrawables()[2].getBounds();
        // The layout must give the edit text a right compound drawable, since index 2 is the right
        // slot of the left, top, right, bottom array. Events other than ACTION_UP are consumed
        // here. On ACTION_UP past the computed edge, the icon's left side in the edit text's own
        // pixels, the text is cleared; otherwise the event goes on to the edit text.
        if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
            if (motionEvent.getX() >= (mEditText.getWidth() -
                    mEditText.getPaddingRight() - bounds.width())) {
                mEditText.setText("");
                return true;
            }
            return mEditText.onTouchEvent(motionEvent);
        }
        return true;
    }

    @OnClick(R.id.dialog_cancel_layout)
    void cancelLayout() {
        // Closes the dialog without calling the listener, so the caller gets neither a positive
        // nor a negative callback.
        getDialog().dismiss();
    }

    @OnItemClick(R.id.reference_search_dialog_list_view)
    void listViewItemClick(int position) {
        // The position indexes mReferenceList directly. This works because the adapter is built
        // from getReferenceForDisplay in the same order. A null element sends negativeButtonClick
        // instead of a selection.
        Reference reference = mReferenceList.get(position);
        if (reference != null) {
            mListener.positiveButtonClick(reference);
        } else {
            mListener.negativeButtonClick();
        }

        getDialog().dismiss();
    }

    @OnEditorAction(R.id.reference_search_dialog_edit_text)
    boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the search action is handled; any other action returns true and is consumed. Empty
        // text starts no request. With no network, a dialog is shown that also closes the
        // activity.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            Util.hideSoftKeyboard(getActivity(), v);
            if (!mEditText.getText().toString().isEmpty()) {
                if (mApplication.isNetConnected()) {
                    // A new task is made for each search because an AsyncTask instance can run
                    // only once.
                    new FetchReference().execute(mEditText.getText().toString());
                } else {
                    DialogUtils.showNoConnectionDialogWithCloseActivity(getActivity());
                }
            }
            return false;
        }
        return true;
    }

    /**
     * Runs one search off the UI thread, showing a modal progress dialog while it runs.
     */
    class FetchReference extends AsyncTask<String, Void, SyncStatus> {

        private ProgressDialog progressDialog;
        private SyncStatus syncStatus;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //show dialog
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getString(R.string.loading_string));
            progressDialog.show();
            // The spinner cannot be cancelled by the user, so it stays up until onPostExecute
            // dismisses it.
            progressDialog.setCancelable(false);
        }

        @Override
        protected SyncStatus doInBackground(String... params) {
            // Asks only for sys_id and the search column, filtered by a LIKE on that column. For
            // example, column "name" and text "abc" give sysparm_fields "sys_id,name" and
            // sysparm_query "nameLIKEabc".
            Map<String, String> query = new HashMap<>(1);
            query.put("sysparm_fields", "sys_id"
                    + "," + mReferenceColumnName);
            query.put("sysparm_query",
                    mReferenceColumnName + "LIKE" + params[0]);
            VariableChoiceApiManager.getReference(getActivity(), mReferenceTableName, query,
                    new GetReferenceApiListener() {
                        @Override
                        public void onDoneApiCall(List<Reference> referenceList) {
                            syncStatus = SyncStatus.SUCCESS;
                            mReferenceList = referenceList;
                        }

                        @Override
                        public void onFailApiCall() {
                            syncStatus = SyncStatus.FAIL;
                        }
                    });
            // Returns whatever a callback set before getReference returned. If neither callback
            // has run by then, this is null, which onPostExecute treats like a failure and shows
            // the error dialog.
            return syncStatus;
        }

        @Override
        protected void onPostExecute(SyncStatus syncStatus) {
            super.onPostExecute(syncStatus);
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (syncStatus == SyncStatus.SUCCESS) {
                // An empty result shows the no-result text and hides the list. Otherwise the list
                // is shown with one row per Reference, labelled by its name.
                if (getReferenceForDisplay().isEmpty()) {
                    mNoResultTextView.setVisibility(View.VISIBLE);
                    mListView.setVisibility(View.GONE);
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mNoResultTextView.setVisibility(View.GONE);
                    //create an ArrayAdapter from the display names
                    ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_list_item_1, android.R.id.text1,
                            getReferenceForDisplay());
                    mListView.setAdapter(adapter);
                }
            } else {
                showErrorDialog(R.string.failed_to_fetch_reference_string);
            }
        }
    }

    /**
     * Maps each Reference to its name in the same order, so list row i matches mReferenceList
     * index i.
     */
    private List<String> getReferenceForDisplay() {
        List<String> returnList = new ArrayList<>(mReferenceList.size());
        for (int i = 0; i < mReferenceList.size(); i++) {
            String name = mReferenceList.get(i).getName();
            returnList.add(name);
        }
        return returnList;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound view fields and detaches their listeners. Those fields must
        // not be used after this point.
        mUnbinder.unbind();
    }

    /**
     * Shows a modal alert with a single OK button that only closes the alert.
     */
    private void showErrorDialog(int errorStringRes) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(errorStringRes)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

}
