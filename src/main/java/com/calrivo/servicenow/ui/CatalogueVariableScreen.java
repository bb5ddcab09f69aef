/*
 * Shows one catalogue item's order form and saves it for sync. onCreate builds the form from the
 * database cache at once and, when online, starts FetchCatalogueVariable, which stores the
 * server's variables and UI policies and rebuilds the form from the database. buildForm resets the
 * shared name-keyed maps, asks Util for each active variable's views and wires the inputs so most
 * value changes rerun applyUiPolicies. applyUiPolicies evaluates every policy's parsed conditions
 * against the live values and shows, hides, requires or disables inputs. submitOnClicked reads
 * only visible inputs, checks mandatory ones, stores the values as JSON plus any picked files, and
 * broadcasts a sync request.
 */
package com.calrivo.servicenow.ui;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.api.listeners.get.GetCatalogueVariableApiListener;
import com.calrivo.servicenow.api.managers.CatalogueVariableApiManager;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.managers.AttachmentManager;
import com.calrivo.servicenow.db.managers.CatalogueItemInputManager;
import com.calrivo.servicenow.db.managers.CatalogueItemManager;
import com.calrivo.servicenow.db.managers.CatalogueVariableManager;
import com.calrivo.servicenow.db.managers.UiPolicyActionManager;
import com.calrivo.servicenow.db.managers.UiPolicyItemManager;
import com.calrivo.servicenow.db.managers.VariableChoiceManager;
import com.calrivo.servicenow.db.models.Attachment;
import com.calrivo.servicenow.db.models.CatalogueItem;
import com.calrivo.servicenow.db.models.CatalogueItemInput;
import com.calrivo.servicenow.db.models.CatalogueVariable;
import com.calrivo.servicenow.db.models.CatalogueVariableResponse;
import com.calrivo.servicenow.db.models.CatalogueVariableSet;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.db.models.UiPolicyAction;
import com.calrivo.servicenow.db.models.UiPolicyItem;
import com.calrivo.servicenow.db.models.VariableViewContainer;
import com.calrivo.servicenow.dialog.SelectReferenceDialog;
import com.calrivo.servicenow.enums.SyncStatus;
import com.calrivo.servicenow.enums.ViewType;
import com.calrivo.servicenow.listeners.ReferenceListener;
import com.calrivo.servicenow.utils.CatalogueLog;
import com.calrivo.servicenow.utils.DialogUtils;
import com.calrivo.servicenow.utils.PartialCondition;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The order form of one catalogue item: one input per variable, built by Util from the cached
 * variables, refreshed from the server when online. UI policies show, hide, require or disable
 * inputs as the values change. Submit saves the form and its files for SyncService to send.
 */
public class CatalogueVariableScreen extends HandleNotificationActivity {

    /**
     * Lets onActivityResult tell the file picker's reply apart from other results.
     */
    private static final int PICK_FILE_REQUEST = 1;
    /**
     * The variable name is appended, so each reference input's dialog has its own tag and can be
     * found again after recreation.
     */
    private static final String REFERENCE_DIALOG_TAG = "reference_dialog_";

    Toolbar mToolbar;
    LinearLayout mContainerLayout;
    RelativeLayout mBottomLayout;
    ImageView mRefreshIcon;
    ProgressBar mProgressBar;

    private CatalogueApplication mApplication;
    private CatalogueItem mCatalogueItem;
    private String mDescription;
    private String mShortDescription;
    /**
     * True when no cached form exists, so the fetch shows a blocking progress dialog instead of
     * the toolbar spinner.
     */
    private boolean isProgressRequire;
    /**
     * Set by the first build and never cleared. It decides whether a successful fetch must build,
     * and whether a failed one leaves anything to show.
     */
    private boolean isFormBuilt;

    /**
     * The form's variables and their views by variable name, in form order; UI policy actions
     * address variables by name.
     */
    private final Map<String, CatalogueVariable> mVariables = new LinkedHashMap<>();
    /**
     * Keyed like mVariables; buildForm puts both entries together, so a name found in one is in
     * the other.
     */
    private final Map<String, VariableViewContainer> mContainers = new HashMap<>();
    /**
     * The chosen file of each attachment input, by variable name.
     */
    private final Map<String, Attachment> mAttachments = new HashMap<>();
    /**
     * Variables made mandatory by a UI policy whose condition currently holds.
     */
    private final Set<String> mPolicyMandatory = new HashSet<>();
    /**
     * Empty until loadFromDb runs, so policy checks before then do nothing.
     */
    private List<UiPolicyItem> mUiPolicyItems = new ArrayList<>(0);
    /**
     * The attachment input that opened the file picker. If it is null or names no container when
     * the result comes back, the file is ignored.
     */
    private String mPickingVariableName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.variable_screen);
        ButterKnife.bind(this);
        mApplication = (CatalogueApplication) getApplication();

        // The extras are read without a null check; sys_id locates the cached item.
        String itemSysId = getIntent().getExtras().getString("sys_id");
        String title = getIntent().getExtras().getString("catalogue_title");
        mDescription = getIntent().getExtras().getString("catalogue_item_des");
        mShortDescription = getIntent().getExtras().getString("catalogue_item_short_des");

        mCatalogueItem = CatalogueItemManager.getCatalogueItemFromSysId(itemSysId);
        // Without a cached item there is no form to build, so the screen closes.
        if (mCatalogueItem == null) {
            CatalogueLog.e("CatalogueVariableScreen: onCreate: mCatalogueItem is null");
            finish();
            return;
        }
        setSupportActionBar(mToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setElevation(0);
            actionBar.setTitle(title);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(true);
        }
        Util.sendScreenName(mApplication.getDefaultTracker(), title);

        // A cached form shows at once, also offline.
        List<CatalogueVariable> variables = loadFromDb();
        if (!variables.isEmpty()) {
            buildForm(variables);
        }
        if (mApplication.isNetConnected()) {
            // The blocking dialog is used only when there is no cached form to look at meanwhile.
            isProgressRequire = variables.isEmpty();
            new FetchCatalogueVariable().execute();
        }
    }

    void onRefreshClicked() {
        // Offline, a no-connection dialog is shown instead of fetching.
        if (mApplication.isNetConnected()) {
            new FetchCatalogueVariable().execute();
        } else {
            DialogUtils.showNoConnectionDialogWithCloseActivity(this);
        }
    }

    void backOnClicked() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // Handled here, but the item is still passed on to super.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reads the item's variables (in order, with their choices) and UI policies (with their
     * actions and parsed conditions) from the database.
     */
    private List<CatalogueVariable> loadFromDb() {
        List<CatalogueVariable> variables = CatalogueVariableManager.getAllVariable(mCatalogueItem.getId());
        // Ascending by order, e.g. orders 300, 100, 200 become 100, 200, 300, which is the order
        // the inputs are added to the form.
        Collections.sort(variables, new Comparator<CatalogueVariable>() {
            @Override
            public int compare(CatalogueVariable lhs, CatalogueVariable rhs) {
                return lhs.getOrder() - rhs.getOrder();
            }
        });
        for (CatalogueVariable variable : variables) {
            variable.setVariableChoiceList(VariableChoiceManager.getAllVariableChoices(variable.getId()));
        }
        mUiPolicyItems = UiPolicyItemManager.getAllUiPolicyItems(mCatalogueItem.getId());
        for (UiPolicyItem policy : mUiPolicyItems) {
            policy.setUiPolicyActions(UiPolicyActionManager.getAllUiPolicyActions(policy.getId()));
            // Conditions are parsed once per load; applyUiPolicies only evaluates them.
            policy.setPartialConditions(PartialCondition.parse(policy.getCondition()));
        }
        return variables;
    }

    private void buildForm(List<CatalogueVariable> variables) {
        // A rebuild starts from nothing: old views, picked attachments and policy requirements are
        // all dropped. A fetch that rebuilds therefore also discards what the user entered.
        mContainerLayout.removeAllViews();
        mVariables.clear();
        mContainers.clear();
        mAttachments.clear();
        mPolicyMandatory.clear();

        // Short description and description go above the inputs; the long one is rendered as HTML.
        if (mShortDescription != null && !mShortDescription.isEmpty()) {
            TextView shortDesTextView = new TextView(this);
            shortDesTextView.setText(mShortDescription);
            mContainerLayout.addView(shortDesTextView);
        }
        if (mDescription != null && !mDescription.isEmpty()) {
            TextView desTextView = new TextView(this);
            desTextView.setText(Util.fromHtml(mDescription));
            mContainerLayout.addView(desTextView);
        }

        // One params object for the whole form, as Util writes the label margin into it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (CatalogueVariable variable : variables) {
            if (!variable.isActive()) {
                continue;
            }
            VariableViewContainer container = Util.getVariableViewContainer(this, variable, params);
            // The container wraps label, input and error text; an input without one, such as a
            // check box, is added on its own.
            View view = container.getContainerView() != null ? container.getContainerView() : container.getInputView();
            // Types Util builds nothing for (macros, lookups, list collectors) are left out.
            if (view == null) {
                continue;
            }
            mContainerLayout.addView(view);
            // Registered only after the null check, so skipped variables stay out of the maps.
            // Policy actions and submit then ignore them.
            mVariables.put(variable.getName(), variable);
            mContainers.put(variable.getName(), container);
            wireInput(variable, container.getInputView());
        }
        mBottomLayout.setVisibility(View.VISIBLE);
        isFormBuilt = true;
        // Run once after building, so hidden, required and disabled states match the starting
        // values before any input changes.
        applyUiPolicies();
    }

    /**
     * Attaches the pickers to date, reference and attachment inputs, and a UI policy check to
     * every input whose value can change.
     */
    private void wireInput(final CatalogueVariable variable, final View input) {
        // Each cast follows the view structure Util builds for that type. For example, a
        // NUMERIC_SCALE input is a LinearLayout whose first child is the RadioGroup.
        switch (variable.getType()) {
            case YES_NO:
            case SELECT_BOX:
                ((Spinner) input).setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        applyUiPolicies();
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                        applyUiPolicies();
                    }
                });
                break;
            case NUMERIC_SCALE:
                ((RadioGroup) ((LinearLayout) input).getChildAt(0)).setOnCheckedChangeListener(mRadioListener);
                break;
            case MULTIPLE_CHOICE:
                ((RadioGroup) input).setOnCheckedChangeListener(mRadioListener);
                break;
            case CHECK_BOX:
                ((CheckBox) input).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        applyUiPolicies();
                    }
                });
                break;
            case SINGLE_LINE_TEXT:
            case WIDE_SINGLE_LINE_TEXT:
            case MULTI_LINE_TEXT:
            case HTML:
            case MASKED:
                ((EditText) input).addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void afterTextChanged(Editable editable) {
                        applyUiPolicies();
                    }
                });
                break;
            case DATE:
            case DATE_AND_TIME:
                input.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both date types use a Button showing the date; only DATE_AND_TIME goes
                        // on to a time picker.
                        showDatePicker((Button) input, variable.getType() == ViewType.DATE_AND_TIME);
                    }
                });
                break;
            case REFERENCE:
                input.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showReferenceDialog(variable, (EditText) input);
                    }
                });
                // A dialog brought back after recreation has lost its listener.
                Fragment dialog = getSupportFragmentManager().findFragmentByTag(REFERENCE_DIALOG_TAG + variable.getName());
                if (dialog instanceof SelectReferenceDialog) {
                    ((SelectReferenceDialog) dialog).setListener(new FormReferenceListener((EditText) input));
                }
                break;
            case UI_PAGE:
                ((LinearLayout) input).getChildAt(0).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Kept so the result, which arrives in onActivityResult, can be matched to
                        // this input.
                        mPickingVariableName = variable.getName();
                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                        // Any type is accepted; CATEGORY_OPENABLE limits the picker to items that
                        // can be opened as a stream, which the copy needs.
                        intent.setType("*/*");
                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                        startActivityForResult(intent, PICK_FILE_REQUEST);
                    }
                });
                break;
            default:
                break;
        }
    }

    private final RadioGroup.OnCheckedChangeListener mRadioListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            applyUiPolicies();
        }
    };

    /**
     * Opens a date picker (then a time picker for date and time) starting from the button's
     * date, and writes the choice back in the pattern Util reads.
     */
    private void showDatePicker(final Button button, final boolean withTime) {
        final Calendar calendar = Calendar.getInstance();
        // The picker starts from the date already shown, parsed with the parser that matches the
        // input's type.
        calendar.setTimeInMillis(withTime ? Util.getDateTimeFromString(button.getText().toString())
                : Util.getDateFromString(button.getText().toString()));
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // month comes from the picker zero-based, as Calendar expects.
                calendar.set(year, month, day);
                if (!withTime) {
                    // Date-only picks are written in this format and read back by
                    // Util.getDateFromString in getSubmitValue.
                    button.setText(Util.getDateTimePendingApprovalFromLong(calendar.getTimeInMillis()));
                    applyUiPolicies();
                    return;
                }
                new TimePickerDialog(CatalogueVariableScreen.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                        calendar.set(Calendar.HOUR_OF_DAY, hour);
                        calendar.set(Calendar.MINUTE, minute);
                        button.setText(Util.getDateTimeFromLong(calendar.getTimeInMillis()));
                        applyUiPolicies();
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true).show();
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void showReferenceDialog(CatalogueVariable variable, EditText editText) {
        // Without a display column the rows are searched and shown by name.
        String column = variable.getReferenceColumnName() == null || variable.getReferenceColumnName().isEmpty()
                ? "name" : variable.getReferenceColumnName();
        SelectReferenceDialog dialog = SelectReferenceDialog.newInstance(variable.getReferenceTable(),
                column, variable.getQuestionText());
        dialog.setListener(new FormReferenceListener(editText));
        dialog.show(getSupportFragmentManager(), REFERENCE_DIALOG_TAG + variable.getName());
    }

    /**
     * Shows a picked reference by name and keeps it in the input's tag, where Util reads its
     * sys_id.
     */
    private class FormReferenceListener implements ReferenceListener {
        private final EditText mEditText;

        FormReferenceListener(EditText editText) {
            mEditText = editText;
        }

        @Override
        public void positiveButtonClick(Reference reference) {
            mEditText.setText(reference.getName());
            // The tag holds the whole Reference, so the display text and the submitted sys_id can
            // differ.
            mEditText.setTag(reference);
            applyUiPolicies();
        }

        @Override
        public void negativeButtonClick() {
        }
    }

    /**
     * Copies a picked file into the app's files, as SyncService reads attachments from a path,
     * and shows its name next to the attachment button.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, empty results and picks for a variable that is no longer on the
        // form.
        if (requestCode != PICK_FILE_REQUEST || resultCode != RESULT_OK || data == null || data.getData() == null
                || !mContainers.containsKey(mPickingVariableName)) {
            return;
        }
        Uri uri = data.getData();
        // Falls back to the URI's last path segment when the provider gives no display name.
        String name = uri.getLastPathSegment();
        Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
            cursor.close();
        }
        // Taken from the provider first, then guessed from the file name's extension, and finally
        // set to a generic binary type.
        String mimeType = getContentResolver().getType(uri);
        if (mimeType == null) {
            mimeType = URLConnection.guessContentTypeFromName(name);
        }
        if (mimeType == null) {
            mimeType = "application/octet-stream";
        }
        File dir = new File(getFilesDir(), "attachments");
        // The time prefix keeps two picks with the same file name from overwriting each other.
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        try {
            dir.mkdirs();
            InputStream in = getContentResolver().openInputStream(uri);
            OutputStream out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.close();
            in.close();
        } catch (IOException | NullPointerException e) {
            CatalogueLog.e("CatalogueVariableScreen: onActivityResult: copy failed", e);
            showDialog(R.string.catalogue_form_attachment_failed_string, false);
            return;
        }
        Attachment attachment = new Attachment();
        attachment.setPath(file.getAbsolutePath());
        attachment.setName(name);
        attachment.setMimeType(mimeType);
        // A new pick for the same variable replaces the earlier one.
        mAttachments.put(mPickingVariableName, attachment);
        LinearLayout input = (LinearLayout) mContainers.get(mPickingVariableName).getInputView();
        ((TextView) input.getChildAt(1)).setText(name);
    }

    /**
     * Checks every UI policy against the current values and applies its actions: when the
     * condition holds an action's "true"/"false" is applied as given, otherwise the opposite;
     * any other value leaves the variable as it is.
     */
    private void applyUiPolicies() {
        // Conditions see each variable's current view value; the "none" entry is mapped to "" so
        // it counts as empty.
        PartialCondition.ValueSource values = new PartialCondition.ValueSource() {
            @Override
            public String getValue(String variableName) {
                CatalogueVariable variable = mVariables.get(variableName);
                if (variable == null) {
                    // A condition on a variable not on the form reads as null.
                    return null;
                }
                String value = Util.getVariableViewValueForUIPolicy(mContainers.get(variableName).getInputView(), variable);
                return value.equals(getString(R.string.none_string)) ? "" : value;
            }
        };
        for (UiPolicyItem policy : mUiPolicyItems) {
            // Policies without actions or parsed conditions are skipped.
            if (policy.getUiPolicyActions() == null || policy.getPartialConditions() == null) {
                continue;
            }
            // Evaluated once per policy; every action of that policy uses the same result.
            boolean met = PartialCondition.isMet(policy.getPartialConditions(), values);
            for (UiPolicyAction action : policy.getUiPolicyActions()) {
                VariableViewContainer container = mContainers.get(action.getVariableName());
                // Actions on variables that are not on the form are ignored.
                if (container == null) {
                    continue;
                }
                Boolean visible = actionState(action.getVisible(), met);
                if (visible != null) {
                    // Hiding the container also hides its label and error text; hidden variables
                    // are left out of submit.
                    View view = container.getContainerView() != null ? container.getContainerView() : container.getInputView();
                    view.setVisibility(visible ? View.VISIBLE : View.GONE);
                }
                Boolean mandatory = actionState(action.getMandatory(), met);
                if (mandatory != null) {
                    setPolicyMandatory(action.getVariableName(), container, mandatory);
                }
                Boolean disabled = actionState(action.getDisabled(), met);
                if (disabled != null) {
                    setEnabled(container.getInputView(), !disabled);
                }
            }
        }
    }

    /**
     * For a "true" action the result follows the condition: met gives true, not met gives false.
     * "false" gives the reverse. Any other value, including null, gives null, and the caller
     * leaves that state unchanged.
     */
    private static Boolean actionState(String actionValue, boolean met) {
        if ("true".equals(actionValue)) {
            return met;
        } else if ("false".equals(actionValue)) {
            return !met;
        }
        return null;
    }

    /**
     * Marks the label of a variable that a policy makes mandatory and gives it an error view
     * when Util built none.
     */
    private void setPolicyMandatory(String name, VariableViewContainer container, boolean mandatory) {
        CatalogueVariable variable = mVariables.get(name);
        if (mandatory) {
            // Recorded for every variable so submit's check sees it, even when the label below
            // stays as it is.
            mPolicyMandatory.add(name);
        } else {
            mPolicyMandatory.remove(name);
        }
        // Variables mandatory by definition already carry Util's mark and error view, so only
        // their set entry changes.
        if (variable.isMandatory()) {
            return;
        }
        // The label is rebuilt from the question text each time, so switching back removes the
        // mandatory sign.
        if (container.getLabelView() != null) {
            container.getLabelView().setText(mandatory
                    ? Util.fromHtml(variable.getQuestionText() + getString(R.string.variable_form_view_mandatory_sign_string))
                    : variable.getQuestionText());
        }
        // The error view is created on first need and then reused; only a LinearLayout container
        // can take it.
        if (container.getErrorView() == null && container.getContainerView() instanceof LinearLayout) {
            container.setErrorView(Util.getErrorView(this));
            ((LinearLayout) container.getContainerView()).addView(container.getErrorView());
        }
        // A lifted requirement hides any error shown earlier. Errors are shown again only by
        // submit.
        if (!mandatory && container.getErrorView() != null) {
            container.getErrorView().setVisibility(View.GONE);
        }
    }

    /**
     * Recurses so children such as radio buttons and an attachment's button are disabled along
     * with their parent.
     */
    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                setEnabled(((ViewGroup) view).getChildAt(i), enabled);
            }
        }
    }

    /**
     * The value sent for a variable, or null for types that carry none (labels, breaks,
     * attachments, containers).
     */
    private String getSubmitValue(CatalogueVariable variable, View input) {
        switch (variable.getType()) {
            case SELECT_BOX:
                // The choice value of the selected entry, as UI policies see it.
                return Util.getVariableViewValueForUIPolicy(input, variable);
            case DATE:
                // Parses the shown date and formats it again, turning the display text into the
                // submitted format.
                return Util.getDateFromLong(Util.getDateFromString(((Button) input).getText().toString()));
            case DATE_AND_TIME:
                return Util.getDateTime(Util.getDateTimeFromString(((Button) input).getText().toString()));
            case YES_NO:
            case MULTI_LINE_TEXT:
            case HTML:
            case NUMERIC_SCALE:
            case CHECK_BOX:
            case SINGLE_LINE_TEXT:
            case WIDE_SINGLE_LINE_TEXT:
            case REFERENCE:
            case MASKED:
            case MULTIPLE_CHOICE: {
                String value = Util.getVariableViewValue(input, variable.getType());
                // The "none" entry is sent as "".
                return value.equals(getString(R.string.none_string)) ? "" : value;
            }
            default:
                return null;
        }
    }

    /**
     * Validates the visible mandatory inputs; if all are filled, saves the form and its files as
     * dirty rows and asks for a sync.
     */
    void submitOnClicked(View view) {
        // Closes the keyboard before validating.
        Util.hideSoftKeyboard(this, view);

        boolean isErrorOccurred = false;
        JSONObject data = new JSONObject();
        List<Attachment> attachments = new ArrayList<>();
        for (Map.Entry<String, CatalogueVariable> entry : mVariables.entrySet()) {
            CatalogueVariable variable = entry.getValue();
            VariableViewContainer container = mContainers.get(entry.getKey());
            View shown = container.getContainerView() != null ? container.getContainerView() : container.getInputView();
            // Hidden variables are neither checked nor sent, and their picked files are not saved.
            if (shown.getVisibility() != View.VISIBLE) {
                continue;
            }
            String value = getSubmitValue(variable, container.getInputView());
            Attachment attachment = mAttachments.get(entry.getKey());
            if (variable.getType() == ViewType.UI_PAGE && attachment != null) {
                attachments.add(attachment);
            }
            // Only inputs with an error view are checked, so a mandatory variable without one is
            // sent as it is.
            if (container.getErrorView() != null) {
                boolean mandatory = variable.isMandatory() || mPolicyMandatory.contains(entry.getKey());
                boolean empty = variable.getType() == ViewType.UI_PAGE
                        ? attachment == null : value == null || value.isEmpty();
                container.getErrorView().setVisibility(mandatory && empty ? View.VISIBLE : View.GONE);
                // The loop keeps going after an error so every error view updates in the same
                // pass.
                isErrorOccurred |= mandatory && empty;
            }
            // Types without a value (labels, breaks, attachments, containers) are not put into the
            // JSON.
            if (value != null) {
                try {
                    data.put(variable.getName(), value);
                } catch (JSONException e) {
                    CatalogueLog.e("CatalogueVariableScreen: submitOnClicked: ", e);
                }
            }
        }
        if (isErrorOccurred) {
            return;
        }

        CatalogueItemInput itemInput = CatalogueItemInput.CatalogueItemInputBuilder.aCatalogueItemInput()
                .setCatalogueItemId(mCatalogueItem.getId())
                .setData(data.toString())
                .build();
        // On -1 nothing else is saved and no dialog appears.
        long rowId = CatalogueItemInputManager.save(itemInput, DBConstants.SYNC_FLAG_CREATE);
        if (rowId != -1) {
            for (Attachment attachment : attachments) {
                // Each attachment is linked to the saved input's id and stored with the create
                // flag, so the sync can send it with that input.
                attachment.setItemInputId(itemInput.getId());
                AttachmentManager.save(attachment, DBConstants.SYNC_FLAG_CREATE);
            }
            // A local broadcast carrying action_sync asks the app to run a sync.
            Intent intent = new Intent("application_broadcast");
            intent.putExtra("action", "action_sync");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

            // OK on this dialog closes the screen.
            showDialog(R.string.catalogue_form_successful_submission_string, true);
        }
    }

    /**
     * Not cancelable; OK closes the screen when finishOnOk is set.
     */
    private void showDialog(int msg, final boolean finishOnOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(msg).setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
                if (finishOnOk) {
                    finish();
                }
            }
        });
        builder.create().show();
    }

    /**
     * Fetches the item's variables, variable sets and UI policies and stores them; the form is
     * rebuilt when they changed or none was built yet.
     */
    class FetchCatalogueVariable extends AsyncTask<String, Void, SyncStatus> {

        // The manager may end without calling back, which then counts as a failure.
        private SyncStatus syncStatus = SyncStatus.FAIL;
        /**
         * Set in the callback when any stored variable, choice, policy or action data differs, or
         * when the response was null.
         */
        private boolean changed;
        private ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (isProgressRequire) {
                progressDialog = new ProgressDialog(CatalogueVariableScreen.this);
                progressDialog.setMessage(getString(R.string.loading_string));
                progressDialog.show();
                // The dialog can't be cancelled, so the user waits for the fetch to finish.
                progressDialog.setCancelable(false);
            } else {
                mRefreshIcon.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected SyncStatus doInBackground(String... params) {
            // The status returned is whatever the callback has set by the time
            // getCatalogueVariable returns.
            CatalogueVariableApiManager.getCatalogueVariable(CatalogueVariableScreen.this, mCatalogueItem.getSysId(),
                    new GetCatalogueVariableApiListener() {
                        @Override
                        public void onDoneApiCall(CatalogueVariableResponse response) {
                            syncStatus = SyncStatus.SUCCESS;
                            long itemId = mCatalogueItem.getId();
                            // An empty result means the item has no form any more.
                            List<CatalogueVariable> variables = new ArrayList<>();
                            List<UiPolicyItem> policies = null;
                            if (response != null) {
                                // Variables from variable sets go into the same list as the item's
                                // own.
                                variables.addAll(response.getVariables());
                                for (CatalogueVariableSet set : response.getVariablesets()) {
                                    variables.addAll(set.getVariables());
                                }
                                policies = response.getUiPolicy();
                            }
                            // A null response still counts as a change, so the form is rebuilt
                            // from what the database now holds.
                            changed = CatalogueVariableManager.handleGetVariable(itemId, variables) || response == null;
                            for (CatalogueVariable variable : variables) {
                                // Each variable's choices are stored after the variables
                                // themselves.
                                changed |= VariableChoiceManager.handleGetVariableChoice(variable.getId(), variable.getVariableChoiceList());
                            }
                            // Called even when policies is null.
                            changed |= UiPolicyItemManager.handleGetUiPolicyItem(policies, itemId);
                            if (policies != null) {
                                for (UiPolicyItem policy : policies) {
                                    changed |= UiPolicyActionManager.handleGetUiPolicyAction(policy.getUiPolicyActions(), policy.getId());
                                }
                            }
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
            // Only one of the two progress indicators was shown, so only that one is reset.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            } else {
                mRefreshIcon.setVisibility(View.VISIBLE);
                mProgressBar.setVisibility(View.GONE);
            }
            if (syncStatus == SyncStatus.SUCCESS) {
                // The form is built from the database, not from the response. Building again
                // discards the values the user had entered.
                if (changed || !isFormBuilt) {
                    List<CatalogueVariable> variables = loadFromDb();
                    // After this, later refreshes use the blocking dialog only while the form is
                    // still empty.
                    isProgressRequire = variables.isEmpty();
                    buildForm(variables);
                }
            } else if (!isFinishing()) {
                // Without a cached form there is nothing to show, so OK closes the screen.
                showDialog(R.string.failed_to_fetch_catalogue_variable_string, !isFormBuilt);
            }
        }
    }
}
