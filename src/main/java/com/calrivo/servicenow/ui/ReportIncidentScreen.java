/*
 * Collects an impact level and a short description for a new incident, checks them, stores the
 * incident locally and asks the rest of the app to sync. onCreate binds the views, fills the
 * impact spinner from a string array and adds a watcher that shows an over-limit message while the
 * user types. On submit, hasValidateForm copies both inputs into mImpact and mShortDescription,
 * and the builder reads those fields afterwards, so validation must run before the incident is
 * built. A successful save sends a local broadcast and shows a dialog whose OK button closes the
 * screen; a failure shows a dialog that leaves the form open.
 */
package com.calrivo.servicenow.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.managers.ReportIncidentValueManager;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.Impact;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

/**
 * This activity is for reporting an incident.
 */
public class ReportIncidentScreen extends HandleNotificationActivity {

    @BindView(R.id.tool_bar_view)
    Toolbar mToolbar;

    @BindView(R.id.incident_impact_spinner)
    Spinner mImpactSpinner;

    @BindView(R.id.incident_short_description_edit_text)
    EditText mShortDesEditText;

    @BindView(R.id.incident_impact_error_tv)
    TextView mImpactErrorTextView;

    @BindView(R.id.incident_short_des_error_tv)
    TextView mShortDesErrorTextView;

    @BindView(R.id.incident_impact_header_text_view)
    TextView mImpactHeaderTextView;

    @BindView(R.id.incident_short_description_header_tv)
    TextView mShortDescriptionHeaderTextView;

    /**
     * Filled by getAllFromValues on each submit, so it only holds the current input once
     * hasValidateForm has run.
     */
    private String mShortDescription;

    private Impact mImpact;

    /**
     * Kept for its default tracker, which receives the screen name.
     */
    private CatalogueApplication mApplication;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.incidents_form_screen);
        // Binding has to follow setContentView because the bound views are looked up in the
        // inflated layout; every @BindView field is null until this call.
        ButterKnife.bind(this);

        //Read Resources from resource file
        int shortDesTextLimit = getResources().getInteger(R.integer.incident_from_short_description_text_limit);

        mApplication = (CatalogueApplication) getApplication();

        // The Html.fromHtml overload with a flags argument exists only from API 24 (N), so older
        // releases use the single-argument form to render the same two strings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            mImpactHeaderTextView.setText(Html.fromHtml(getString(R.string.incident_form_impact_text_string),
                    Html.FROM_HTML_MODE_LEGACY));

            // The header string takes the character limit as a format argument, so the user sees
            // the same number that the watcher below enforces.
            mShortDescriptionHeaderTextView.setText(Html.fromHtml(String.format(getString(R.string.incident_form_describe_your_issue_text_string),
                    shortDesTextLimit), Html.FROM_HTML_MODE_LEGACY));
        } else {
            mImpactHeaderTextView.setText(Html.fromHtml(getString(R.string.incident_form_impact_text_string)));

            mShortDescriptionHeaderTextView.setText(Html.fromHtml(String.format(getString(R.string.incident_form_describe_your_issue_text_string),
                    shortDesTextLimit)));
        }

        mShortDesEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit. Example: with a limit of 100 and 103 characters typed, the
                // error is shown and formatted with 3, the count of excess characters; once the
                // text is back to 100 or fewer, a visible error is hidden.
                if (s.length() > shortDesTextLimit) {
                    mShortDesErrorTextView.setVisibility(View.VISIBLE);
                    mShortDesErrorTextView.setText(String.format(getString(R.string.incident_form_short_description_limit_error_text_string),
                            s.length() - shortDesTextLimit));
                } else if (mShortDesErrorTextView.getVisibility() == View.VISIBLE) {
                    // hasValidateForm reads this view's visibility to decide whether a non-empty
                    // description is too long, so the visibility must follow the current length.
                    mShortDesErrorTextView.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(R.string.incident_form_report_incident_text_string);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }

        // Reports the toolbar title set above as the screen name to the application's tracker.
        Util.sendScreenName(mApplication.getDefaultTracker(), actionBar.getTitle().toString());

        //Fetch impact from resource file and set in adapter.
        String[] impact = getResources().getStringArray(R.array.incident_impact_array);
        // Spinner positions match indexes in the impact string array; on submit, Impact.from turns
        // the selected position back into an Impact.
        ArrayAdapter<String> impactArrayAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_spinner_item, impact);
        impactArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mImpactSpinner.setAdapter(impactArrayAdapter);
        // Starts on the third array entry, so a form submitted without touching the spinner uses
        // that position's impact.
        mImpactSpinner.setSelection(2);
    }

    /**
     * Called on submit clicked for incident form screen.
     *
     * @param view current view
     */
    @OnClick(R.id.incident_submit_text_view)
    void submitOnClicked(View view) {

        //Hide keyboard
        Util.hideSoftKeyboard(this, view);

        //Whether the form has errors
        boolean isErrorOccurred = hasValidateForm();

        // hasValidateForm returns true when it finds an error, so the incident is built and saved
        // only when both fields pass.
        if (!isErrorOccurred) {

            // A missing or empty stored sysId stops the submission before anything is written and
            // shows the same dialog as a failed save.
            String sysId = PrefManager.getSharedPref(this, "sysId");

            if (sysId == null || sysId.isEmpty()) {
                showErrorDialog(R.string.failed_to_submit_form_string);
                return;
            }

            Util.createDynamicTableForIncidentFormValues();

            // Uses the values captured during validation rather than reading the views again.
            Incident incident = Incident.IncidentBuilder.anIncident()
                    .setImpact(mImpact)
                    .setShortDescription(mShortDescription)
                    .build();

            // A result of -1 shows the error dialog and sends no broadcast, so the form stays open
            // as it was.
            long rowId = ReportIncidentValueManager.save(incident, DBConstants.SYNC_FLAG_CREATE);

            if (rowId != -1) {
                // The intent goes through LocalBroadcastManager, so it reaches only receivers
                // registered inside this app; the extra asks them to run a sync.
                Intent intent = new Intent("application_broadcast");
                intent.putExtra("action", "action_sync");
                LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

                // The success dialog finishes the activity when OK is pressed.
                showSuccessDialog(getString(R.string.incident_form_incident_successful_submission_string));
            } else {
                showErrorDialog(R.string.failed_to_submit_form_string);
            }
        }
    }

    /**
     * Up navigation finishes the activity, and the call still goes on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        //if back icon clicked then close this screen
        if (item.getItemId() == android.R.id.home) {
            //Finish activity
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This method validates whole form. All fields have been validated one by one and error string has been displayed accordingly.
     */
    private boolean hasValidateForm() {

        //Whether the form has errors
        boolean isErrorOccurred = false;

        //Get all form values
        getAllFromValues();

        // Returns true if any field fails. Both checks run every time, so each error view is
        // updated in one pass; an impact that maps to UNKNOWN shows the impact error, and any
        // other value hides it.
        if (mImpact == Impact.UNKNOWN) {
            isErrorOccurred = true;
            mImpactErrorTextView.setVisibility(View.VISIBLE);
        } else {
            mImpactErrorTextView.setVisibility(View.GONE);
        }

        // A non-empty description counts as an error only while the watcher's over-limit message
        // is visible; an empty one shows the generic error string instead.
        if (!TextUtils.isEmpty(mShortDescription)) {

            if (mShortDesErrorTextView.getVisibility() == View.VISIBLE) {
                isErrorOccurred = true;
            } else {
                mShortDesErrorTextView.setVisibility(View.GONE);
            }

        } else {
            isErrorOccurred = true;
            mShortDesErrorTextView.setVisibility(View.VISIBLE);
            // This replaces any over-limit text. Because the watcher hides a visible message
            // whenever the text is within the limit, the first edit after this hides it again.
            mShortDesErrorTextView.setText(R.string.error_string);
        }

        return isErrorOccurred;
    }

    /**
     * Get all form values
     */
    private void getAllFromValues() {
        // Both reads happen here, and hasValidateForm calls this first so later steps see the same
        // snapshot.
        mImpact = Impact.from(mImpactSpinner.getSelectedItemPosition());
        mShortDescription = mShortDesEditText.getText().toString();
    }

    /**
     * The dialog cannot be cancelled by back or an outside tap, and its OK button only dismisses
     * it, so the form and its input stay as they were.
     */
    private void showErrorDialog(int errorId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(errorId)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Back and outside taps cannot dismiss this dialog, so OK, which finishes the activity, is the
     * only way out of it.
     */
    private void showSuccessDialog(String successMessage) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(successMessage)
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
}
