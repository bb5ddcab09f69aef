/*
 * Walks the order-services path with Robolectric, from the home screen's categories to an item's
 * form built from catalogue variables. It checks the input view made for each variable type, the
 * UI policies that show, hide or require inputs, reference search, attachment and submission. A
 * submitted form is saved as dirty rows. sync() then sends the form and its file to the instance,
 * and the item number the instance assigns is looked for in My requests. Later tests cover
 * required-field errors, the policy condition parser, forms the instance changed after caching,
 * and the value read back from each input type.
 */
package com.calrivo.servicenow;

import android.app.Application;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.MotionEvent;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrivo.servicenow.db.managers.AttachmentManager;
import com.calrivo.servicenow.db.managers.CatalogueItemInputManager;
import com.calrivo.servicenow.db.managers.UiPolicyActionManager;
import com.calrivo.servicenow.db.managers.UiPolicyItemManager;
import com.calrivo.servicenow.db.models.CatalogueItemInput;
import com.calrivo.servicenow.db.models.CatalogueVariable;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.db.models.VariableChoice;
import com.calrivo.servicenow.dialog.SelectReferenceDialog;
import com.calrivo.servicenow.enums.ViewType;
import com.calrivo.servicenow.ui.CatalogueItemScreen;
import com.calrivo.servicenow.ui.CatalogueScreen;
import com.calrivo.servicenow.ui.CatalogueVariableScreen;
import com.calrivo.servicenow.ui.MyRequestActivity;
import com.calrivo.servicenow.utils.PartialCondition;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static com.calrivo.servicenow.FormScreens.attach;
import static com.calrivo.servicenow.FormScreens.error;
import static com.calrivo.servicenow.FormScreens.home;
import static com.calrivo.servicenow.FormScreens.input;
import static com.calrivo.servicenow.FormScreens.label;
import static com.calrivo.servicenow.FormScreens.open;
import static com.calrivo.servicenow.FormScreens.pickReference;
import static com.calrivo.servicenow.FormScreens.row;
import static com.calrivo.servicenow.FormScreens.select;
import static com.calrivo.servicenow.FormScreens.submit;
import static com.calrivo.servicenow.FormScreens.sync;
import static com.calrivo.servicenow.ListsScreens.column;
import static com.calrivo.servicenow.ListsScreens.idle;
import static com.calrivo.servicenow.ListsScreens.instance;
import static com.calrivo.servicenow.ListsScreens.offline;
import static com.calrivo.servicenow.ListsScreens.table;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Issue 5: order services. Browse from the home screen's order-services item to an item's form,
 * fill it (with a reference search and a file), submit, and the sync sends it to the instance
 * stand-in, where it shows in My requests. Then the rules the form rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class OrderServicesJobsTest {

    /**
     * The sys_id that picking London Office must store in the delivery location's Reference tag,
     * and later in the submitted data.
     */
    private static final String LONDON_OFFICE = "25ab9d8d0a0a0bb300f7dabdc0ca7c1d";
    /**
     * sys_id of the catalog UI policy whose actions one test replaces on the instance.
     */
    private static final String JUSTIFICATION_POLICY = "f1a2b3c4d5e6f708192a3b4c5d6e0002";
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // AsyncTasks run their background part at once; the result is posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        TestLogin.login("alice.morgan", "alice-pass");
    }

    @Test
    public void browseFromTheMenuToAnItemForm() {
        // Home item 0 is order services, and the categories are listed by title in this order.
        CatalogueScreen categories = open(CatalogueScreen.class, home(), 0);
        ListView list = (ListView) categories.findViewById(R.id.catalogue_screen_list_view);
        assertEquals(Arrays.asList("Hardware", "Office Supplies", "Software"), column(list.getAdapter(), R.id.catalogue_category_adapter_title_tv));

        // Position 1 is Office Supplies, which has no items, so the empty text shows.
        CatalogueItemScreen empty = open(CatalogueItemScreen.class, categories, 1);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.catalogue_item_screen_empty_text_view).getVisibility());

        // Position 0, Hardware, lists two items; item 1, Standard Laptop, opens a form titled with
        // its name.
        CatalogueItemScreen items = open(CatalogueItemScreen.class, categories, 0);
        ListView itemList = (ListView) items.findViewById(R.id.catalogue_item_screen_list_view);
        assertEquals(Arrays.asList("Mobile Phone", "Standard Laptop"), column(itemList.getAdapter(), R.id.catalogue_category_item_adapter_name_tv));
        CatalogueVariableScreen form = open(CatalogueVariableScreen.class, items, 1);
        assertEquals("Standard Laptop", form.getSupportActionBar().getTitle().toString());

        // Offline, the cached categories still show.
        offline();
        // Offline, the categories come from what the first load stored, so the count is still the
        // three listed above.
        CatalogueScreen cached = open(CatalogueScreen.class, home(), 0);
        assertEquals(3, ((ListView) cached.findViewById(R.id.catalogue_screen_list_view)).getAdapter().getCount());
    }

    @Test
    public void theFormHasOneInputPerVariableTypeAndFollowsItsUiPolicies() {
        CatalogueVariableScreen form = laptopForm();
        // Maps each label to the view class its variable type must produce; a wrong or missing
        // input fails with the label as the message.
        Map<String, Class<?>> expected = new HashMap<>();
        expected.put("Contact phone number", EditText.class);
        expected.put("Preferred contact method", Spinner.class);
        expected.put("Model", Spinner.class);
        expected.put("Memory", RadioGroup.class);
        expected.put("Include a docking station?", Spinner.class);
        expected.put("Add a spare battery", CheckBox.class);
        expected.put("Delivery location", EditText.class);
        expected.put("Needed by", Button.class);
        expected.put("Preferred delivery time", Button.class);
        expected.put("How urgent", RadioGroup.class);
        expected.put("Business justification", EditText.class);
        expected.put("Cost center", EditText.class);
        expected.put("Setup notes for IT", EditText.class);
        expected.put("BIOS password to set", EditText.class);
        expected.put("Attach a purchase quote", Button.class);
        for (Map.Entry<String, Class<?>> e : expected.entrySet()) {
            assertTrue(e.getKey(), e.getValue().isInstance(input(form, e.getKey())));
        }
        // The password input must both mask its text and carry the password variation. Masking
        // with TYPE_MASK_VARIATION drops the class bits, so TYPE_CLASS_TEXT |
        // TYPE_TEXT_VARIATION_PASSWORD compares equal to the variation alone.
        assertTrue(((EditText) input(form, "BIOS password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, ((EditText) input(form, "BIOS password")).getInputType() & InputType.TYPE_MASK_VARIATION);
        // The urgency scale offers five radio choices.
        assertEquals(5, ((RadioGroup) input(form, "How urgent")).getChildCount());

        // "model=performance^ORmodel=ultralight" shows the justification and makes it mandatory.
        View justification = row(form, "Business justification");
        assertEquals(View.GONE, justification.getVisibility());
        // Position 2 meets the policy's condition; position 1, which the submit test shows is
        // "standard", does not.
        select(form, "Model", 2);
        assertEquals(View.VISIBLE, justification.getVisibility());
        // The same policy makes the input mandatory, which adds a trailing asterisk to the label.
        assertTrue(label(form, "Business justification").endsWith("*"));
        select(form, "Model", 1);
        assertEquals(View.GONE, justification.getVisibility());
        ((CheckBox) input(form, "This replaces an existing laptop")).setChecked(true);
        // A second policy, driven by the checkbox, shows the asset tag row.
        assertEquals(View.VISIBLE, row(form, "Asset tag").getVisibility());

        // The stored form is shown offline.
        offline();
        // Rebuilds the form activity from its own intent with no connection, so its inputs must
        // come from the stored variables.
        CatalogueVariableScreen cached = Robolectric.buildActivity(CatalogueVariableScreen.class, form.getIntent()).setup().get();
        assertTrue(input(cached, "Delivery location") instanceof EditText);
    }

    @Test
    public void aReferenceSearchFillsTheInput() {
        CatalogueVariableScreen form = laptopForm();
        // The pick sets both the visible name and a Reference tag carrying the record's sys_id.
        pickLondonOffice(form);
        EditText location = (EditText) input(form, "Delivery location");
        assertEquals("London Office", location.getText().toString());
        assertEquals(LONDON_OFFICE, ((Reference) location.getTag()).getSysId());

        // In the search field, a finger lifted on the text leaves it; one lifted on the clear
        // icon at its right end empties it.
        location.performClick();
        // Idling lets the reference dialog fragment attach. It is found by a tag built from the
        // variable name.
        idle();
        EditText search = (EditText) ((SelectReferenceDialog) form.getSupportFragmentManager()
                .findFragmentByTag("reference_dialog_delivery_location")).getDialog().findViewById(R.id.reference_search_dialog_edit_text);
        search.setText("Lon");
        // An ACTION_UP at x = 10 lands on the text, well left of the clear icon, so the text
        // stays.
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, search.getHeight() / 2f, 0));
        assertEquals("Lon", search.getText().toString());
        // Centre of the right compound drawable, index 2 in left, top, right, bottom order. For
        // example, width 500, right padding 16 and an icon 48 wide give x = 500 - 16 - 24 = 460.
        float icon = search.getWidth() - search.getPaddingRight() - search.getCompoundDrawables()[2].getBounds().width() / 2f;
        search.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, icon, search.getHeight() / 2f, 0));
        assertEquals("", search.getText().toString());
    }

    @Test
    public void submitSavesSyncsAndTheRequestShowsInMyRequests() throws Exception {
        CatalogueVariableScreen form = laptopForm();
        ((EditText) input(form, "Contact phone number")).setText("+44 20 7946 0000");
        // Model position 1 stores "standard". Memory child 1 stores "16", and How urgent child 3,
        // the fourth of five choices, stores "4".
        select(form, "Model", 1);
        ((RadioButton) ((RadioGroup) input(form, "Memory")).getChildAt(1)).setChecked(true);
        ((RadioButton) ((RadioGroup) input(form, "How urgent")).getChildAt(3)).setChecked(true);
        pickLondonOffice(form);
        attach(form, "Attach a purchase quote", "quote.txt", "Quote: 1 laptop");

        // Clears the record of started services, so any start seen after this comes from the
        // submission.
        shadowOf(app).clearStartedServices();
        submit(form);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.catalogue_form_successful_submission_string), message.getText().toString());
        // The form is stored as a dirty row whose data is a JSON object keyed by variable name.
        CatalogueItemInput saved = CatalogueItemInputManager.getDirtyItemInput().get(0);
        JSONObject data = new JSONObject(saved.getData());
        assertEquals("standard", data.getString("model"));
        assertEquals("16", data.getString("memory"));
        assertEquals("4", data.getString("urgency_scale"));
        assertEquals(LONDON_OFFICE, data.getString("delivery_location"));
        // Needed by was left untouched and holds a default date in yyyy-MM-dd form.
        assertTrue(data.getString("needed_by").matches("\\d{4}-\\d{2}-\\d{2}"));
        // Standard does not meet the justification policy, so the hidden input is left out of the
        // data rather than sent empty.
        assertFalse(data.has("business_justification"));
        // The file is queued as a dirty attachment with type text/plain.
        assertEquals("text/plain", AttachmentManager.getDirtyAttachment().get(0).getMimeType());

        // The sync broadcast starts SyncService, which posts the form, then the file against it.
        sync();
        // After sync, the saved row carries the sys_id the instance gave the new item.
        String sysId = CatalogueItemInputManager.get(saved.getId()).getSysId();
        assertNotNull(sysId);
        // No dirty attachment remains once the file has been sent.
        assertTrue(AttachmentManager.getDirtyAttachment().isEmpty());
        // Reads the instance's tables directly: the attachment is filed against the item's sys_id,
        // and the item's number is then looked for in My requests, which is home item 1.
        JSONArray files = table("sys_attachment?sysparm_query=table_sys_id=" + sysId);
        assertEquals("quote.txt", files.getJSONObject(0).getString("file_name"));
        String number = table("sc_req_item?sysparm_query=sys_id=" + sysId).getJSONObject(0).getString("number");

        MyRequestActivity requests = open(MyRequestActivity.class, home(), 1);
        ListView list = (ListView) requests.findViewById(R.id.request_screen_list_view);
        assertTrue(column(list.getAdapter(), R.id.number).contains(number));
    }

    @Test
    public void anEmptyMandatoryInputShowsItsErrorAndNothingIsSaved() {
        CatalogueVariableScreen form = laptopForm();
        ((CheckBox) input(form, "This replaces an existing laptop")).setChecked(true);
        // Checking the box made Asset tag mandatory. A submit with Model, Contact phone number and
        // Asset tag empty shows each one's error and saves nothing.
        submit(form);

        assertEquals(View.VISIBLE, error(form, "Model").getVisibility());
        assertEquals(View.VISIBLE, error(form, "Contact phone number").getVisibility());
        // Mandatory through the policy "replaces_existing=true".
        assertEquals(View.VISIBLE, error(form, "Asset tag").getVisibility());
        assertTrue(CatalogueItemInputManager.getDirtyItemInput().isEmpty());

        ((EditText) input(form, "Contact phone number")).setText("123");
        // Filling only the phone, with 123, is enough to hide its error on the next submit.
        submit(form);
        assertEquals(View.GONE, error(form, "Contact phone number").getVisibility());
    }

    @Test
    public void aPolicyConditionIsAndOfOrGroups() {
        final Map<String, String> values = new HashMap<>();
        // A variable missing from the map reads as null through the method reference.
        PartialCondition.ValueSource source = values::get;
        // "^OR" joins alternatives inside one group, and a plain "^" starts a further group that
        // must also hold. The trailing "^EQ" does not stop ultralight from matching: ultralight
        // meets the second alternative, while standard meets neither.
        List<PartialCondition> anyModel = PartialCondition.parse("model=performance^ORmodel=ultralight^EQ");
        List<PartialCondition> both = PartialCondition.parse("a=1^bISNOTEMPTY");
        values.put("model", "ultralight");
        assertTrue(PartialCondition.isMet(anyModel, source));
        values.put("model", "standard");
        assertFalse(PartialCondition.isMet(anyModel, source));
        // With a=1 but b unset, the ISNOTEMPTY group fails, so the whole condition fails. Setting
        // b to x meets both groups.
        values.put("a", "1");
        assertFalse(PartialCondition.isMet(both, source));
        values.put("b", "x");
        assertTrue(PartialCondition.isMet(both, source));
        // A null condition string parses to a condition that is always met.
        assertTrue(PartialCondition.isMet(PartialCondition.parse(null), source));
    }

    @Test
    public void aFormTheInstanceChangedShowsTheChangeAndKeepsEachActionOnce() throws Exception {
        // Opens the form once so that it is stored before the instance's records change.
        laptopForm();
        try {
            // Each change alone shows when the form is opened again.
            instance("PUT", "/api/now/table/item_option_new/e9d1c0a4db7e1300f0e3a1b2c3d40110", "{\"question_text\":\"Old asset tag\"}");
            row(laptopForm(), "Old asset tag");
            // Replaces the model choices. Position 1 must read the new text, so the cached choices
            // were replaced rather than kept.
            instance("PUT", "/api/now/table/item_option_new/e9d1c0a4db7e1300f0e3a1b2c3d40103", "{\"choices\":["
                    + "{\"text\":\"Standard 13 inch\",\"value\":\"standard\",\"order\":100,\"misc\":0},"
                    + "{\"text\":\"Performance 15 inch\",\"value\":\"performance\",\"order\":200,\"misc\":250},"
                    + "{\"text\":\"Ultralight 13 inch\",\"value\":\"ultralight\",\"order\":300,\"misc\":120}]}");
            assertEquals("Standard 13 inch", ((Spinner) input(laptopForm(), "Model")).getItemAtPosition(1).toString());
            // Replaces the policy's actions with a single one that shows the justification without
            // making it required.
            instance("PUT", "/api/now/table/catalog_ui_policy/" + JUSTIFICATION_POLICY, "{\"actions\":[{\"variable\":"
                    + "\"business_justification\",\"visible\":\"true\",\"mandatory\":\"false\",\"disabled\":\"ignore\"}]}");
            CatalogueVariableScreen form = laptopForm();
            select(form, "Model", 2);
            // With position 2 selected, the justification shows, but its label has no asterisk.
            assertEquals(View.VISIBLE, row(form, "Business justification").getVisibility());
            assertFalse(label(form, "Business justification").endsWith("*"));
            // After several reloads of the same policy, exactly one action is stored for it, so a
            // refetch replaces actions instead of adding to them.
            assertEquals(1, UiPolicyActionManager.getAllUiPolicyActions(UiPolicyItemManager.getUiPolicyItemFromSysId(JUSTIFICATION_POLICY).getId()).size());
        } finally {
            // Restores the instance's records, so the changes above do not reach later tests.
            standin.StandIns.reset();
        }
    }

    @Test
    public void theValueReadForEachInputType() {
        Context context = RuntimeEnvironment.getApplication();
        // Zero-size layout parameters are enough, since only the built input views are read.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        Map<ViewType, View> inputs = new HashMap<>();
        // Builds one input per variable type, each with the same two choices (Small with misc 0,
        // Large with misc 25) and setNoneRequired(true).
        for (ViewType type : ViewType.values()) {
            CatalogueVariable variable = new CatalogueVariable();
            variable.setType(type);
            variable.setQuestionText("Q");
            variable.setNoneRequired(true);
            variable.setVariableChoiceList(Arrays.asList(choice("Small", "s", 0), choice("Large", "l", 25)));
            inputs.put(type, Util.getVariableViewContainer(context, variable, params).getInputView());
            // For a select box, position 0 holds the none entry, so position 2 is Large and the
            // value read for policies is "l".
            if (type == ViewType.SELECT_BOX) {
                ((Spinner) inputs.get(type)).setSelection(2);
                // The policy value of a priced choice is its value, not its label.
                assertEquals("l", Util.getVariableViewValueForUIPolicy(inputs.get(type), variable));
            }
        }
        ((RadioGroup) ((LinearLayout) inputs.get(ViewType.NUMERIC_SCALE)).getChildAt(0)).check(
                ((RadioGroup) ((LinearLayout) inputs.get(ViewType.NUMERIC_SCALE)).getChildAt(0)).getChildAt(2).getId());
        // The numeric scale is a LinearLayout whose first child holds the radio buttons; child
        // index 2 reads back as "3", one more than the index.
        assertEquals("3", Util.getVariableViewValue(inputs.get(ViewType.NUMERIC_SCALE), ViewType.NUMERIC_SCALE));
        // Multiple choice puts no none entry before its choices, so child 1 is Large and reads
        // "l".
        RadioGroup choices = (RadioGroup) inputs.get(ViewType.MULTIPLE_CHOICE);
        choices.check(choices.getChildAt(1).getId());
        assertEquals("l", Util.getVariableViewValue(choices, ViewType.MULTIPLE_CHOICE));
        // An unanswered yes/no reads as the none string, and an unchecked check box reads "false".
        assertEquals(context.getString(R.string.none_string), Util.getVariableViewValue(inputs.get(ViewType.YES_NO), ViewType.YES_NO));
        assertEquals("false", Util.getVariableViewValue(inputs.get(ViewType.CHECK_BOX), ViewType.CHECK_BOX));
        assertEquals("", Util.getVariableViewValue(inputs.get(ViewType.REFERENCE), ViewType.REFERENCE));
        ((EditText) inputs.get(ViewType.MULTI_LINE_TEXT)).setText("two\nlines");
        assertEquals("two\nlines", Util.getVariableViewValue(inputs.get(ViewType.MULTI_LINE_TEXT), ViewType.MULTI_LINE_TEXT));
        // Untouched date and date-time inputs read back Util's default values.
        assertEquals(Util.getDefaultDate(), Util.getVariableViewValue(inputs.get(ViewType.DATE), ViewType.DATE));
        assertEquals(Util.getDefaultDateTime(), Util.getVariableViewValue(inputs.get(ViewType.DATE_AND_TIME), ViewType.DATE_AND_TIME));
        assertEquals("", Util.getVariableViewValue(inputs.get(ViewType.UI_PAGE), ViewType.UI_PAGE));
    }

    // ---- helpers ----

    private static CatalogueVariableScreen laptopForm() {
        // Home item 0, then category 0 (Hardware), then item 1 (Standard Laptop).
        CatalogueScreen categories = open(CatalogueScreen.class, home(), 0);
        return open(CatalogueVariableScreen.class, open(CatalogueItemScreen.class, categories, 0), 1);
    }

    /** Searches the delivery location's reference table for "Lon" and picks the first row. */
    private static void pickLondonOffice(AppCompatActivity form) {
        // The arguments are the label, the variable name, the search text and the rows the search
        // must list.
        pickReference(form, "Delivery location", "delivery_location", "Lon", Arrays.asList("London Office"));
    }

    /**
     * A non-zero misc is what the select-box check in theValueReadForEachInputType calls a priced
     * choice.
     */
    private static VariableChoice choice(String text, String value, float misc) {
        VariableChoice choice = new VariableChoice();
        choice.setText(text);
        choice.setValue(value);
        choice.setMisc(misc);
        return choice;
    }
}
