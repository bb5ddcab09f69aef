package com.calrivo.servicenow;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrivo.servicenow.db.managers.AttachmentManager;
import com.calrivo.servicenow.db.managers.CatalogueItemInputManager;
import com.calrivo.servicenow.db.models.CatalogueItemInput;
import com.calrivo.servicenow.db.models.CatalogueVariable;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.db.models.VariableChoice;
import com.calrivo.servicenow.dialog.SelectReferenceDialog;
import com.calrivo.servicenow.enums.ViewType;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.ui.CatalogueItemScreen;
import com.calrivo.servicenow.ui.CatalogueScreen;
import com.calrivo.servicenow.ui.CatalogueVariableScreen;
import com.calrivo.servicenow.ui.HomeScreen;
import com.calrivo.servicenow.ui.MyRequestActivity;
import com.calrivo.servicenow.utils.PartialCondition;
import com.calrivo.servicenow.utils.PrefManager;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;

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

    private static final String LONDON_OFFICE = "25ab9d8d0a0a0bb300f7dabdc0ca7c1d";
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
        CatalogueScreen categories = open(CatalogueScreen.class, home(), 0);
        ListView list = (ListView) categories.findViewById(R.id.catalogue_screen_list_view);
        assertEquals(Arrays.asList("Hardware", "Office Supplies", "Software"), titles(list.getAdapter(), R.id.catalogue_category_adapter_title_tv));

        CatalogueItemScreen empty = open(CatalogueItemScreen.class, categories, 1);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.catalogue_item_screen_empty_text_view).getVisibility());

        CatalogueItemScreen items = open(CatalogueItemScreen.class, categories, 0);
        ListView itemList = (ListView) items.findViewById(R.id.catalogue_item_screen_list_view);
        assertEquals(Arrays.asList("Mobile Phone", "Standard Laptop"), titles(itemList.getAdapter(), R.id.catalogue_category_item_adapter_name_tv));
        CatalogueVariableScreen form = open(CatalogueVariableScreen.class, items, 1);
        assertEquals("Standard Laptop", form.getSupportActionBar().getTitle().toString());

        // Offline, the cached categories still show.
        offline();
        CatalogueScreen cached = open(CatalogueScreen.class, home(), 0);
        assertEquals(3, ((ListView) cached.findViewById(R.id.catalogue_screen_list_view)).getAdapter().getCount());
    }

    @Test
    public void theFormHasOneInputPerVariableTypeAndFollowsItsUiPolicies() {
        CatalogueVariableScreen form = laptopForm();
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
        assertTrue(((EditText) input(form, "BIOS password")).getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(5, ((RadioGroup) input(form, "How urgent")).getChildCount());

        // "model=performance^ORmodel=ultralight" shows the justification and makes it mandatory.
        View justification = row(form, "Business justification");
        assertEquals(View.GONE, justification.getVisibility());
        select(form, "Model", 2);
        assertEquals(View.VISIBLE, justification.getVisibility());
        assertTrue(label(form, "Business justification").endsWith("*"));
        select(form, "Model", 1);
        assertEquals(View.GONE, justification.getVisibility());
        ((CheckBox) input(form, "This replaces an existing laptop")).setChecked(true);
        assertEquals(View.VISIBLE, row(form, "Asset tag").getVisibility());

        // The stored form is shown offline.
        offline();
        CatalogueVariableScreen cached = Robolectric.buildActivity(CatalogueVariableScreen.class, form.getIntent()).setup().get();
        assertTrue(input(cached, "Delivery location") instanceof EditText);
    }

    @Test
    public void aReferenceSearchFillsTheInput() {
        CatalogueVariableScreen form = laptopForm();
        pickLondonOffice(form);
        EditText location = (EditText) input(form, "Delivery location");
        assertEquals("London Office", location.getText().toString());
        assertEquals(LONDON_OFFICE, ((Reference) location.getTag()).getSysId());
    }

    @Test
    public void submitSavesSyncsAndTheRequestShowsInMyRequests() throws Exception {
        CatalogueVariableScreen form = laptopForm();
        ((EditText) input(form, "Contact phone number")).setText("+44 20 7946 0000");
        select(form, "Model", 1);
        ((RadioButton) ((RadioGroup) input(form, "Memory")).getChildAt(1)).setChecked(true);
        ((RadioButton) ((RadioGroup) input(form, "How urgent")).getChildAt(3)).setChecked(true);
        pickLondonOffice(form);
        attach(form, "Attach a purchase quote", "quote.txt", "Quote: 1 laptop");

        shadowOf(app).clearStartedServices();
        submit(form);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(form.getString(R.string.catalogue_form_successful_submission_string), message.getText().toString());
        CatalogueItemInput saved = CatalogueItemInputManager.getDirtyItemInput().get(0);
        JSONObject data = new JSONObject(saved.getData());
        assertEquals("standard", data.getString("model"));
        assertEquals("16", data.getString("memory"));
        assertEquals("4", data.getString("urgency_scale"));
        assertEquals(LONDON_OFFICE, data.getString("delivery_location"));
        assertTrue(data.getString("needed_by").matches("\\d{4}-\\d{2}-\\d{2}"));
        assertFalse(data.has("business_justification"));
        assertEquals("text/plain", AttachmentManager.getDirtyAttachment().get(0).getMimeType());

        // The sync broadcast starts SyncService, which posts the form, then the file against it.
        Intent sync = shadowOf(app).getNextStartedService();
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        SyncService service = Robolectric.buildService(SyncService.class, sync).create().get();
        Method handle = SyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, sync);
        String sysId = CatalogueItemInputManager.get(saved.getId()).getSysId();
        assertNotNull(sysId);
        assertTrue(AttachmentManager.getDirtyAttachment().isEmpty());
        JSONArray files = table("sys_attachment?sysparm_query=table_sys_id=" + sysId);
        assertEquals("quote.txt", files.getJSONObject(0).getString("file_name"));
        String number = table("sc_req_item?sysparm_query=sys_id=" + sysId).getJSONObject(0).getString("number");

        MyRequestActivity requests = open(MyRequestActivity.class, home(), 1);
        ListView list = (ListView) requests.findViewById(R.id.request_screen_list_view);
        assertTrue(titles(list.getAdapter(), R.id.number).contains(number));
    }

    @Test
    public void anEmptyMandatoryInputShowsItsErrorAndNothingIsSaved() {
        CatalogueVariableScreen form = laptopForm();
        ((CheckBox) input(form, "This replaces an existing laptop")).setChecked(true);
        submit(form);

        assertEquals(View.VISIBLE, error(form, "Model").getVisibility());
        assertEquals(View.VISIBLE, error(form, "Contact phone number").getVisibility());
        // Mandatory through the policy "replaces_existing=true".
        assertEquals(View.VISIBLE, error(form, "Asset tag").getVisibility());
        assertTrue(CatalogueItemInputManager.getDirtyItemInput().isEmpty());

        ((EditText) input(form, "Contact phone number")).setText("123");
        submit(form);
        assertEquals(View.GONE, error(form, "Contact phone number").getVisibility());
    }

    @Test
    public void aPolicyConditionIsAndOfOrGroups() {
        final Map<String, String> values = new HashMap<>();
        PartialCondition.ValueSource source = values::get;
        List<PartialCondition> anyModel = PartialCondition.parse("model=performance^ORmodel=ultralight^EQ");
        List<PartialCondition> both = PartialCondition.parse("a=1^bISNOTEMPTY");
        values.put("model", "ultralight");
        assertTrue(PartialCondition.isMet(anyModel, source));
        values.put("model", "standard");
        assertFalse(PartialCondition.isMet(anyModel, source));
        values.put("a", "1");
        assertFalse(PartialCondition.isMet(both, source));
        values.put("b", "x");
        assertTrue(PartialCondition.isMet(both, source));
        assertTrue(PartialCondition.isMet(PartialCondition.parse(null), source));
    }

    @Test
    public void theValueReadForEachInputType() {
        Context context = RuntimeEnvironment.getApplication();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        Map<ViewType, View> inputs = new HashMap<>();
        for (ViewType type : ViewType.values()) {
            CatalogueVariable variable = new CatalogueVariable();
            variable.setType(type);
            variable.setQuestionText("Q");
            variable.setNoneRequired(true);
            variable.setVariableChoiceList(Arrays.asList(choice("Small", "s", 0), choice("Large", "l", 25)));
            inputs.put(type, Util.getVariableViewContainer(context, variable, params).getInputView());
            if (type == ViewType.SELECT_BOX) {
                ((Spinner) inputs.get(type)).setSelection(2);
                // The policy value of a priced choice is its value, not its label.
                assertEquals("l", Util.getVariableViewValueForUIPolicy(inputs.get(type), variable));
            }
        }
        ((RadioGroup) ((LinearLayout) inputs.get(ViewType.NUMERIC_SCALE)).getChildAt(0)).check(
                ((RadioGroup) ((LinearLayout) inputs.get(ViewType.NUMERIC_SCALE)).getChildAt(0)).getChildAt(2).getId());
        assertEquals("3", Util.getVariableViewValue(inputs.get(ViewType.NUMERIC_SCALE), ViewType.NUMERIC_SCALE));
        RadioGroup choices = (RadioGroup) inputs.get(ViewType.MULTIPLE_CHOICE);
        choices.check(choices.getChildAt(1).getId());
        assertEquals("l", Util.getVariableViewValue(choices, ViewType.MULTIPLE_CHOICE));
        assertEquals(context.getString(R.string.none_string), Util.getVariableViewValue(inputs.get(ViewType.YES_NO), ViewType.YES_NO));
        assertEquals("false", Util.getVariableViewValue(inputs.get(ViewType.CHECK_BOX), ViewType.CHECK_BOX));
        assertEquals("", Util.getVariableViewValue(inputs.get(ViewType.REFERENCE), ViewType.REFERENCE));
        ((EditText) inputs.get(ViewType.MULTI_LINE_TEXT)).setText("two\nlines");
        assertEquals("two\nlines", Util.getVariableViewValue(inputs.get(ViewType.MULTI_LINE_TEXT), ViewType.MULTI_LINE_TEXT));
        assertEquals(Util.getDefaultDate(), Util.getVariableViewValue(inputs.get(ViewType.DATE), ViewType.DATE));
        assertEquals(Util.getDefaultDateTime(), Util.getVariableViewValue(inputs.get(ViewType.DATE_AND_TIME), ViewType.DATE_AND_TIME));
        assertEquals("", Util.getVariableViewValue(inputs.get(ViewType.UI_PAGE), ViewType.UI_PAGE));
    }

    // ---- helpers ----

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void offline() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    private static HomeScreen home() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /** Clicks a row of the screen's list or grid and starts the activity it asks for. */
    private static <T extends Activity> T open(Class<T> target, Activity from, int position) {
        View list = from instanceof HomeScreen ? from.findViewById(R.id.home_screen_grid_view)
                : from.findViewById(from instanceof CatalogueScreen ? R.id.catalogue_screen_list_view : R.id.catalogue_item_screen_list_view);
        if (list instanceof GridView) {
            ((GridView) list).performItemClick(null, position, 0);
        } else {
            ((ListView) list).performItemClick(null, position, 0);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(target.getName(), intent.getComponent().getClassName());
        T screen = Robolectric.buildActivity(target, intent).setup().get();
        idle();
        return screen;
    }

    private static CatalogueVariableScreen laptopForm() {
        CatalogueScreen categories = open(CatalogueScreen.class, home(), 0);
        return open(CatalogueVariableScreen.class, open(CatalogueItemScreen.class, categories, 0), 1);
    }

    private static List<String> titles(ListAdapter adapter, int textId) {
        String[] titles = new String[adapter.getCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) adapter.getView(i, null, new LinearLayout(RuntimeEnvironment.getApplication()))
                    .findViewById(textId)).getText().toString();
        }
        return Arrays.asList(titles);
    }

    /** The form row whose label (or check box text) starts with the question. */
    private static View row(Activity form, String question) {
        ViewGroup container = (ViewGroup) form.findViewById(R.id.variable_screen_container_layout);
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            View first = child instanceof ViewGroup ? ((ViewGroup) child).getChildAt(0) : child;
            if (first instanceof TextView && ((TextView) first).getText().toString().startsWith(question)) {
                return child;
            }
        }
        throw new AssertionError("no input for " + question);
    }

    /** The input of a row: the view after the label, unwrapped down to a radio group or a button. */
    private static View input(Activity form, String question) {
        View row = row(form, question);
        if (row instanceof CheckBox) {
            return row;
        }
        View input = ((ViewGroup) row).getChildAt(1);
        while (input instanceof LinearLayout && !(input instanceof RadioGroup)) {
            input = ((ViewGroup) input).getChildAt(0);
        }
        return input;
    }

    private static String label(Activity form, String question) {
        return ((TextView) ((ViewGroup) row(form, question)).getChildAt(0)).getText().toString().trim();
    }

    private static View error(Activity form, String question) {
        ViewGroup row = (ViewGroup) row(form, question);
        return row.getChildAt(row.getChildCount() - 1);
    }

    /** The submit view's listener ignores further clicks until the main looper has run. */
    private static void submit(Activity form) {
        form.findViewById(R.id.variable_screen_submit_text_view).performClick();
        idle();
    }

    private static void select(Activity form, String question, int position) {
        ((Spinner) input(form, question)).setSelection(position);
        idle();
    }

    /** Searches the delivery location's reference table for "Lon" and picks the first row. */
    private static void pickLondonOffice(AppCompatActivity form) {
        input(form, "Delivery location").performClick();
        idle();
        SelectReferenceDialog dialog = (SelectReferenceDialog) form.getSupportFragmentManager()
                .findFragmentByTag("reference_dialog_delivery_location");
        EditText search = (EditText) dialog.getDialog().findViewById(R.id.reference_search_dialog_edit_text);
        search.setText("Lon");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView results = (ListView) dialog.getDialog().findViewById(R.id.reference_search_dialog_list_view);
        assertEquals(Arrays.asList("London Office"), titles(results.getAdapter(), android.R.id.text1));
        results.performItemClick(null, 0, 0);
        idle();
    }

    /** Clicks the attachment button and answers the file picker with a file. */
    private static void attach(Activity form, String question, String name, String content) throws Exception {
        input(form, question).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes("UTF-8"));
        }
        shadowOf(form).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        assertEquals(name, ((TextView) ((ViewGroup) ((ViewGroup) row(form, question)).getChildAt(1)).getChildAt(1)).getText().toString());
    }

    private static VariableChoice choice(String text, String value, float misc) {
        VariableChoice choice = new VariableChoice();
        choice.setText(text);
        choice.setValue(value);
        choice.setMisc(misc);
        return choice;
    }

    /** Reads records from the instance stand-in's table API. */
    private JSONArray table(String pathAndQuery) throws Exception {
        Request request = new Request.Builder().url("https://instance.example/api/now/table/" + pathAndQuery)
                .header("Authorization", "Bearer " + PrefManager.getSharedPref(app, "access_token"))
                .header("Accept", "application/json").build();
        String body = new OkHttpClient().newCall(request).execute().body().string();
        return new JSONObject(body).getJSONArray("result");
    }
}
