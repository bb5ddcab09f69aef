package com.calrivo.servicenow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.calrivo.servicenow.dialog.SelectReferenceDialog;
import com.calrivo.servicenow.service.SyncService;
import com.calrivo.servicenow.ui.CatalogueItemScreen;
import com.calrivo.servicenow.ui.CatalogueScreen;
import com.calrivo.servicenow.ui.HRCaseItemScreen;
import com.calrivo.servicenow.ui.HRCaseScreen;
import com.calrivo.servicenow.ui.HRCaseVariableScreen;
import com.calrivo.servicenow.ui.HomeScreen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.util.List;

import static com.calrivo.servicenow.ListsScreens.column;
import static com.calrivo.servicenow.ListsScreens.idle;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Walks from the home grid through the catalogue's or the HR cases' category and item lists to an
 * item's variable form (CatalogueVariableScreen or HRCaseVariableScreen), reads, fills and submits
 * the form's rows, and runs the sync the submit asks for.
 */
final class FormScreens {

    private FormScreens() {
    }

    static HomeScreen home() {
        return Robolectric.buildActivity(HomeScreen.class).setup().get();
    }

    /** Clicks a row of the screen's list or grid and starts the activity it asks for. */
    static <T extends Activity> T open(Class<T> target, Activity from, int position) {
        ((AdapterView<?>) from.findViewById(listId(from))).performItemClick(null, position, 0);
        return ListsScreens.startRequested(target, from);
    }

    private static int listId(Activity from) {
        if (from instanceof HomeScreen) {
            return R.id.home_screen_grid_view;
        } else if (from instanceof CatalogueScreen) {
            return R.id.catalogue_screen_list_view;
        } else if (from instanceof CatalogueItemScreen) {
            return R.id.catalogue_item_screen_list_view;
        } else if (from instanceof HRCaseScreen) {
            return R.id.hr_case_screen_list_view;
        } else if (from instanceof HRCaseItemScreen) {
            return R.id.hr_case_item_screen_list_view;
        }
        throw new AssertionError("no list to open from on " + from.getClass().getSimpleName());
    }

    /** The form row whose label (or check box text) starts with the question. */
    static View row(Activity form, String question) {
        ViewGroup container = (ViewGroup) form.findViewById(form instanceof HRCaseVariableScreen
                ? R.id.hr_case_variable_screen_container_layout : R.id.variable_screen_container_layout);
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
    static View input(Activity form, String question) {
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

    static String label(Activity form, String question) {
        return ((TextView) ((ViewGroup) row(form, question)).getChildAt(0)).getText().toString().trim();
    }

    static View error(Activity form, String question) {
        ViewGroup row = (ViewGroup) row(form, question);
        return row.getChildAt(row.getChildCount() - 1);
    }

    /**
     * Taps submit and idles: the bound click re-enables Butter Knife's shared debounce through a
     * post, and later bound clicks are dropped until that post runs.
     */
    static void submit(Activity form) {
        form.findViewById(form instanceof HRCaseVariableScreen
                ? R.id.hr_case_variable_screen_submit_text_view : R.id.variable_screen_submit_text_view).performClick();
        idle();
    }

    static void select(Activity form, String question, int position) {
        ((Spinner) input(form, question)).setSelection(position);
        idle();
    }

    /**
     * Opens the reference search of the question (whose variable is named variable), searches
     * for search, checks the rows found and picks the first.
     */
    static void pickReference(AppCompatActivity form, String question, String variable, String search, List<String> found) {
        input(form, question).performClick();
        idle();
        SelectReferenceDialog dialog = (SelectReferenceDialog) form.getSupportFragmentManager()
                .findFragmentByTag("reference_dialog_" + variable);
        EditText searchText = (EditText) dialog.getDialog().findViewById(R.id.reference_search_dialog_edit_text);
        searchText.setText(search);
        searchText.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        ListView results = (ListView) dialog.getDialog().findViewById(R.id.reference_search_dialog_list_view);
        assertEquals(found, column(results.getAdapter(), android.R.id.text1));
        results.performItemClick(null, 0, 0);
        idle();
    }

    /** Clicks the attachment button and answers the file picker with a file. */
    static void attach(Activity form, String question, String name, String content) throws Exception {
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

    /** Runs the SyncService start the submit's broadcast asked for. */
    static void sync() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SyncService.class.getName(), intent.getComponent().getClassName());
        runSync(intent);
    }

    static void runSync(Intent intent) throws Exception {
        SyncService service = Robolectric.buildService(SyncService.class, intent).create().get();
        Method handle = SyncService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
    }
}
