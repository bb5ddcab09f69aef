/*
 * Drives the HR case screens end to end under Robolectric. Each test starts from a logged-in user
 * and uses the FormScreens helpers to walk the home grid through HR categories and items to the
 * variable form, then checks the views, the local managers' dirty rows and, after a sync, the
 * remote tables. The order in setUp matters: the AsyncTask executor is replaced before login, so
 * from then on background parts run inline and their results wait on the main looper until idle()
 * runs them. Sync tests call SyncService.onHandleIntent directly on the test thread, so dirty rows
 * can be checked as soon as it returns.
 */
package com.calrivo.servicenow;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.InputType;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrivo.servicenow.db.managers.AttachmentManager;
import com.calrivo.servicenow.db.managers.HRCaseAttachmentManager;
import com.calrivo.servicenow.db.managers.HRCaseItemInputManager;
import com.calrivo.servicenow.db.managers.HRCaseItemManager;
import com.calrivo.servicenow.db.managers.HRCaseUiPolicyActionManager;
import com.calrivo.servicenow.db.managers.HRCaseUiPolicyItemManager;
import com.calrivo.servicenow.db.managers.ReportIncidentValueManager;
import com.calrivo.servicenow.db.models.Attachment;
import com.calrivo.servicenow.db.models.HRCaseAttachment;
import com.calrivo.servicenow.db.models.HRCaseItem;
import com.calrivo.servicenow.db.models.HRCaseItemInput;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.Impact;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.ui.HRCaseItemScreen;
import com.calrivo.servicenow.ui.HRCaseScreen;
import com.calrivo.servicenow.ui.HRCaseVariableScreen;
import com.calrivo.servicenow.ui.MyHRCaseActivity;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static com.calrivo.servicenow.FormScreens.attach;
import static com.calrivo.servicenow.FormScreens.error;
import static com.calrivo.servicenow.FormScreens.home;
import static com.calrivo.servicenow.FormScreens.input;
import static com.calrivo.servicenow.FormScreens.label;
import static com.calrivo.servicenow.FormScreens.open;
import static com.calrivo.servicenow.FormScreens.pickReference;
import static com.calrivo.servicenow.FormScreens.row;
import static com.calrivo.servicenow.FormScreens.runSync;
import static com.calrivo.servicenow.FormScreens.select;
import static com.calrivo.servicenow.FormScreens.submit;
import static com.calrivo.servicenow.FormScreens.sync;
import static com.calrivo.servicenow.ListsScreens.column;
import static com.calrivo.servicenow.ListsScreens.idle;
import static com.calrivo.servicenow.ListsScreens.instance;
import static com.calrivo.servicenow.ListsScreens.offline;
import static com.calrivo.servicenow.ListsScreens.row;
import static com.calrivo.servicenow.ListsScreens.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 6: create an HR case. Browse from the home screen's create-HR-case item to an HR item's
 * form, fill it (with a reference search and a file), submit, and the sync sends it to the
 * instance stand-in, which creates the HR case; the case then shows under View HR cases. Then
 * the rules these jobs rest on that the order tests do not cover.
 */
@RunWith(RobolectricTestRunner.class)
public class HRCaseJobsTest {

    /**
     * Positions in the home grid that open clicks: 5 leads to HRCaseScreen and 6 to
     * MyHRCaseActivity, the activities the tests expect open to return from those clicks.
     */
    private static final int CREATE_HR_CASE = 5;
    private static final int VIEW_HR_CASES = 6;
    /**
     * sys_id that the first item of the first category must pass to the form through the "sys_id"
     * intent extra.
     */
    private static final String HEALTH_PLAN_ITEM = "7a5370019f22120047a2d126c42e7001";
    /**
     * sys_id of the single row the HR contact search returns; it is checked both on the EditText's
     * tag and in the saved variables.
     */
    private static final String BOB = "5137153cc611227c000bbd1bd8cd2005";
    /**
     * sys_id of the UI policy that reacts to include_dependents; it is used both in the remote PUT
     * path and to look up the local policy row.
     */
    private static final String DEPENDENTS_POLICY = "f1a2b3c4d5e6f708192a3b4c5d6e0011";
    /**
     * The Robolectric application, which supplies the cache dir for files, the context for
     * SyncService intents and the shadow that records started services.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run their background part at once; the result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestLogin.login("alice.morgan", "alice-pass");
    }

    @Test
    public void browseFromTheMenuToAnHRItemForm() {
        HRCaseScreen categories = open(HRCaseScreen.class, home(), CREATE_HR_CASE);
        ListView list = (ListView) categories.findViewById(R.id.hr_case_screen_list_view);
        // "Internal" is served too, but is not in hard_code_hr_case_sys_id.
        assertEquals(Arrays.asList("Benefits", "Payroll"), column(list.getAdapter(), R.id.hr_case_category_adapter_title_tv));
        // The icon of the first category row is loaded asynchronously, so the test polls it before
        // asserting.
        ImageView icon = (ImageView) row(list.getAdapter(), 0).findViewById(R.id.hr_case_category_adapter_image);
        waitFor(icon);
        // waitFor gives up after 100 rounds of 50 ms, about five seconds; if the drawable is still
        // null by then, this assertion fails with its message.
        assertNotNull("the icon is loaded from the demo-instance host", icon.getDrawable());

        HRCaseItemScreen items = open(HRCaseItemScreen.class, categories, 0);
        ListView itemList = (ListView) items.findViewById(R.id.hr_case_item_screen_list_view);
        assertEquals(Arrays.asList("Enroll in health plan", "Update beneficiary"),
                column(itemList.getAdapter(), R.id.hr_case_category_item_adapter_name_tv));

        // Position 0 of the item list must start the form with that item's sys_id and descriptions
        // in the extras, and its name as the action bar title.
        HRCaseVariableScreen form = open(HRCaseVariableScreen.class, items, 0);
        Bundle extras = form.getIntent().getExtras();
        assertEquals(HEALTH_PLAN_ITEM, extras.getString("sys_id"));
        assertEquals("Choose or change your health plan", extras.getString("catalogue_item_short_des"));
        assertEquals("Enrol yourself and your dependents in a company health plan.", extras.getString("catalogue_item_des"));
        assertEquals("Enroll in health plan", form.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, form.findViewById(R.id.hr_case_variable_screen_bottom_layout).getVisibility());
    }

    @Test
    public void theFormFollowsItsUiPolicyAndSearchesReferences() {
        HRCaseVariableScreen form = healthPlanForm();
        // input unwraps each row down to its widget, so these checks show how each variable type
        // is rendered: a choice as a Spinner, a date and an attachment as Buttons.
        assertTrue(input(form, "Health plan") instanceof Spinner);
        assertTrue(input(form, "Coverage start date") instanceof Button);
        assertTrue(input(form, "Attach a supporting document") instanceof Button);
        // From the item's variable set.
        assertTrue(input(form, "Employee ID") instanceof EditText);
        // Masking with TYPE_MASK_VARIATION keeps only the variation bits, so the check holds
        // whatever input class and flags are set alongside the password variation.
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) input(form, "Last 4 digits")).getInputType() & InputType.TYPE_MASK_VARIATION);

        // "include_dependents=true" shows the dependents' names and makes them mandatory.
        View names = row(form, "Names of dependents");
        // The row view is kept, and the same object is checked again after the box is ticked, so
        // the policy must change this view's visibility in place.
        assertEquals(View.GONE, names.getVisibility());
        ((CheckBox) input(form, "Include dependents")).setChecked(true);
        assertEquals(View.VISIBLE, names.getVisibility());
        // label trims the text, so a trailing asterisk is the only mandatory marker checked here.
        assertTrue(label(form, "Names of dependents").endsWith("*"));

        pickBob(form);
        EditText contact = (EditText) input(form, "HR contact");
        assertEquals("Bob Keller", contact.getText().toString());
        // The chosen Reference is stored as the EditText's tag, and its sys_id, not the shown
        // name, is what the submit saves as hr_contact.
        assertEquals(BOB, ((Reference) contact.getTag()).getSysId());

        // The stored form is shown offline.
        offline();
        // Reusing the first form's intent rebuilds the same item's form with the network off, so
        // it can only come from what was stored during the online visit.
        HRCaseVariableScreen cached = Robolectric.buildActivity(HRCaseVariableScreen.class, form.getIntent()).setup().get();
        assertTrue(input(cached, "HR contact") instanceof EditText);
    }

    @Test
    public void anEmptyMandatoryInputShowsItsErrorAndNothingIsSaved() {
        HRCaseVariableScreen form = healthPlanForm();
        ((CheckBox) input(form, "Include dependents")).setChecked(true);
        // Include dependents is ticked first, so that Names of dependents is mandatory too when
        // the empty form is submitted.
        submit(form);

        assertEquals(View.VISIBLE, error(form, "Health plan").getVisibility());
        assertEquals(View.VISIBLE, error(form, "Employee ID").getVisibility());
        assertEquals(View.VISIBLE, error(form, "Names of dependents").getVisibility());
        // A failed validation writes no dirty input row at all, not even a partial one.
        assertTrue(HRCaseItemInputManager.getDirtyItemInput().isEmpty());

        ((EditText) input(form, "Names of dependents")).setText("Sam Morgan");
        // A second submit works because submit idles, which runs the posted debounce reset; only
        // the filled row's error is expected to clear.
        submit(form);
        assertEquals(View.GONE, error(form, "Names of dependents").getVisibility());
    }

    @Test
    public void submitSavesSyncsAndTheCaseShowsUnderViewHRCases() throws Exception {
        HRCaseVariableScreen form = healthPlanForm();
        ((EditText) input(form, "Employee ID")).setText("E-1042");
        select(form, "Health plan", 1);
        pickBob(form);
        attach(form, "Attach a supporting document", "enrolment.txt", "Enrolment form");

        // Clearing the started-service queue means sync() reads the service start caused by this
        // submit and not one queued earlier in the test.
        shadowOf(app).clearStartedServices();
        submit(form);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.hr_case_form_successful_submission_string), message.getText().toString());
        // The dirty input holds the form as JSON whose "variables" object maps variable names to
        // string values.
        HRCaseItemInput saved = HRCaseItemInputManager.getDirtyItemInput().get(0);
        JSONObject variables = new JSONObject(saved.getData()).getJSONObject("variables");
        assertEquals("E-1042", variables.getString("employee_id"));
        assertEquals("basic", variables.getString("plan"));
        assertEquals(BOB, variables.getString("hr_contact"));
        // An unticked check box is saved as the string "false", and the hidden dependents' names
        // are left out entirely, as the next lines show.
        assertEquals("false", variables.getString("include_dependents"));
        // No date is entered by the test, so the coverage start must be filled in by the form, in
        // yyyy-MM-dd form.
        assertTrue(variables.getString("coverage_start").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertFalse(variables.has("dependent_names"));
        assertEquals("text/plain", HRCaseAttachmentManager.getDirtyHRCaseAttachment().get(0).getMimeType());

        // The sync broadcast starts SyncService: submit_producer creates the case, then the file
        // is posted against it.
        sync();
        // Reading the input back by id shows that the sync stored the created case's sys_id on it
        // and cleared its dirty state.
        String caseSysId = HRCaseItemInputManager.get(saved.getId()).getSysId();
        assertNotNull(caseSysId);
        assertTrue(HRCaseItemInputManager.getDirtyItemInput().isEmpty());
        assertTrue(HRCaseAttachmentManager.getDirtyHRCaseAttachment().isEmpty());
        // The remote attachment is looked up by the case's sys_id, which proves the file was
        // posted against the new case.
        JSONObject file = table("sys_attachment?sysparm_query=table_sys_id=" + caseSysId).getJSONObject(0);
        assertEquals("enrolment.txt", file.getString("file_name"));
        assertEquals("hr_case", file.getString("table_name"));
        // The case number comes from the remote hr_case record and must then appear in the View HR
        // cases list.
        String number = table("hr_case?sysparm_query=sys_id=" + caseSysId).getJSONObject(0).getString("number");

        MyHRCaseActivity cases = open(MyHRCaseActivity.class, home(), VIEW_HR_CASES);
        ListView list = (ListView) cases.findViewById(R.id.my_hr_case_screen_list_view);
        assertTrue(column(list.getAdapter(), R.id.number).contains(number));
    }

    @Test
    public void aFormTheInstanceRejectsStaysDirtyAndItsFileWaits() throws Exception {
        // submit_producer answers 404 for an item the instance does not have.
        HRCaseItem item = HRCaseItem.HRCaseItemBuilder.aHRCaseItem().setSysId("no_such_item").setName("Gone").build();
        HRCaseItemManager.save(item, 0);
        HRCaseItemInput input = HRCaseItemInput.HRCaseItemInputBuilder.aHRCaseItemInput()
                .setHRCaseItemId(item.getId()).setData("{\"variables\":{}}").build();
        // The input and the attachment are saved with flag 1, and both are still listed as dirty
        // after the failed sync.
        HRCaseItemInputManager.save(input, 1);
        File path = new File(app.getCacheDir(), "note.txt");
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write("note".getBytes("UTF-8"));
        }
        HRCaseAttachment attachment = new HRCaseAttachment();
        attachment.setItemInputId(input.getId());
        attachment.setPath(path.getAbsolutePath());
        attachment.setName("note.txt");
        attachment.setMimeType("text/plain");
        HRCaseAttachmentManager.save(attachment, 1);

        // The sync runs with a plain intent, without any form submit.
        runSync(new Intent(app, SyncService.class));
        // Both rows are tried again on the next sync.
        assertEquals(1, HRCaseItemInputManager.getDirtyItemInput().size());
        assertEquals(1, HRCaseAttachmentManager.getDirtyHRCaseAttachment().size());
    }

    @Test
    public void aFormTheInstanceChangedShowsTheChangeAndKeepsEachActionOnce() throws Exception {
        // The first visit stores the form locally before the remote records are changed.
        healthPlanForm();
        try {
            // Each change alone shows when the form is opened again.
            instance("PUT", "/api/now/table/item_option_new/e9d1c0a4db7e1300f0e3a1b2c3d41101", "{\"choices\":["
                    + "{\"text\":\"Basic health plan\",\"value\":\"basic\",\"order\":100,\"misc\":0},"
                    + "{\"text\":\"Plus plan\",\"value\":\"plus\",\"order\":200,\"misc\":45},"
                    + "{\"text\":\"Family plan\",\"value\":\"family\",\"order\":300,\"misc\":120}]}");
            // After the PUT, the reopened form shows the new choice text at position 1, the
            // position the submit test selects for the basic plan.
            assertEquals("Basic health plan", ((Spinner) input(healthPlanForm(), "Health plan")).getItemAtPosition(1).toString());
            instance("PUT", "/api/now/table/catalog_ui_policy/" + DEPENDENTS_POLICY, "{\"actions\":[{\"variable\":"
                    + "\"dependent_names\",\"visible\":\"true\",\"mandatory\":\"false\",\"disabled\":\"ignore\"}]}");
            HRCaseVariableScreen form = healthPlanForm();
            ((CheckBox) input(form, "Include dependents")).setChecked(true);
            assertEquals(View.VISIBLE, row(form, "Names of dependents").getVisibility());
            assertFalse(label(form, "Names of dependents").endsWith("*"));
            // After refetching, the policy still has exactly one stored action, so reopening the
            // form does not add a second copy of it.
            assertEquals(1, HRCaseUiPolicyActionManager.getAllUiPolicyActions(HRCaseUiPolicyItemManager.getUiPolicyItemFromSysId(DEPENDENTS_POLICY).getId()).size());
        } finally {
            // The reset runs even when an assertion above fails.
            standin.StandIns.reset();
        }
    }

    @Test
    public void attachmentsWhoseFilesAreGoneWaitAndTheSyncGoesOn() throws Exception {
        // The file is never created, so both attachments point to a missing path.
        String gone = new File(app.getCacheDir(), "gone.txt").getAbsolutePath();
        Attachment catalogueFile = new Attachment();
        catalogueFile.setPath(gone);
        catalogueFile.setName("gone.txt");
        catalogueFile.setMimeType("text/plain");
        AttachmentManager.save(catalogueFile, 1);
        HRCaseAttachment hrCaseFile = new HRCaseAttachment();
        hrCaseFile.setPath(gone);
        hrCaseFile.setName("gone.txt");
        hrCaseFile.setMimeType("text/plain");
        HRCaseAttachmentManager.save(hrCaseFile, 1);
        // The incident table is created before an incident is saved into it.
        Util.createDynamicTableForIncidentFormValues();
        ReportIncidentValueManager.save(Incident.IncidentBuilder.anIncident().setImpact(Impact.LOW).setShortDescription("Printer jam").build(), 1);

        runSync(new Intent(app, SyncService.class));
        // Attachments whose files are missing stay dirty, while the incident in the same sync is
        // still sent.
        assertEquals(1, AttachmentManager.getDirtyAttachment().size());
        assertEquals(1, HRCaseAttachmentManager.getDirtyHRCaseAttachment().size());
        assertTrue(ReportIncidentValueManager.getDirtyIncident().isEmpty());
    }

    // ---- helpers ----

    private static HRCaseVariableScreen healthPlanForm() {
        // Follows the browse test's path: first category, then first item, which gives the health
        // plan form.
        HRCaseScreen categories = open(HRCaseScreen.class, home(), CREATE_HR_CASE);
        return open(HRCaseVariableScreen.class, open(HRCaseItemScreen.class, categories, 0), 0);
    }

    /** Lets Picasso fetch on its own threads and deliver on the main looper. */
    private static void waitFor(ImageView image) {
        // Each round sleeps and then idles, so results posted to the main looper are delivered
        // between checks.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            SystemClock.sleep(50);
            idle();
        }
    }

    /** Searches the HR contact's reference table for "Bob" and picks the only row. */
    private static void pickBob(AppCompatActivity form) {
        // pickReference asserts that the search finds exactly this one name and then clicks row 0.
        pickReference(form, "HR contact", "hr_contact", "Bob", Arrays.asList("Bob Keller"));
    }
}
