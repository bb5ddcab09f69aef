/*
 * Builds Android form views for catalogue and HR case variables, reads the entered values back
 * from them, and supplies small helpers for dates, SQLite, analytics, the keyboard, HTML, a
 * notification sound and menu lookups. getVariableViewContainer picks a view shape for each
 * ViewType and wraps a label, input and error view in a VariableViewContainer.
 * getVariableViewValue later casts that same input view back by type, so the builders and the
 * reader must agree case by case. The UI policy readers differ only for select boxes, where they
 * turn a spinner position into a choice value. The code shares state through the caller's
 * LinearLayout.LayoutParams, which label building may change, through the application database and
 * through MenuProvider.MENU_ITEMS.
 */
package com.calrivo.servicenow.utils;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.MenuProvider;
import com.calrivo.servicenow.R;
import com.calrivo.servicenow.db.models.CatalogueVariable;
import com.calrivo.servicenow.db.models.HRCaseVariable;
import com.calrivo.servicenow.db.models.HRCaseVariableChoice;
import com.calrivo.servicenow.db.models.Reference;
import com.calrivo.servicenow.db.models.VariableChoice;
import com.calrivo.servicenow.db.models.VariableViewContainer;
import com.calrivo.servicenow.enums.ViewType;
import com.calrivo.servicenow.menu.ChatMenuItemData;
import com.calrivo.servicenow.menu.CreateHRCaseMenuItemData;
import com.calrivo.servicenow.menu.NotificationMenuItemData;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Every member is static and the class keeps no fields, so each call stands alone apart from the
 * objects passed in or reached through other classes.
 */
public class Util {

    /**
     * Returns a container which holds the label, input view and error view (if mandatory) for a catalogue variable,
     * built from its question text, type and other parameters.
     */
    public static VariableViewContainer getVariableViewContainer(Context context,
                                                                 CatalogueVariable variable,
                                                                 LinearLayout.LayoutParams inputLayoutParams) {

        // The container is returned for every variable, even for types that build no views, so
        // callers always get an object back. Which of its label, input, error and container views
        // are set depends on the switch case below.
        VariableViewContainer variableViewContainer = new VariableViewContainer();

        // getLabelView may return null, and every case checks for null before adding the label.
        // For non-mandatory variables it also sets topMargin on inputLayoutParams, and that layout
        // object is then used to add the label here.
        TextView labelTextView = getLabelView(context, variable, inputLayoutParams);
        variableViewContainer.setLabelView(labelTextView);

        // Only mandatory variables get an error view. When it is null the cases skip it, so
        // optional variables add no empty row.
        TextView errorTextView = null;
        if (variable.isMandatory()) {
            errorTextView = getErrorView(context);
        }
        variableViewContainer.setErrorView(errorTextView);

        // Each case fixes the class and nesting of the input view, and getVariableViewValue casts
        // the view back on the same type, so a change to a view here needs the matching change
        // there. Most cases stack the label, the input and the error view in a new vertical
        // LinearLayout, which becomes the container view.
        switch (variable.getType()) {
            case YES_NO: {
                Spinner spinner = new Spinner(context);

                // Position 0 is the none entry, followed by yes and no. getVariableViewValue
                // returns the selected item's text, so the value read back is the localized
                // resource string, not a fixed token.
                String[] mappingArr = {
                        context.getResources().getString(R.string.none_string),
                        context.getResources().getString(R.string.yes_string),
                        context.getResources().getString(R.string.no_string)
                };
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mappingArr);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);

                variableViewContainer.setInputView(spinner);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(spinner);
                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case MULTI_LINE_TEXT: {
                EditText editText = new EditText(context);
                editText.setSingleLine(false);
                // IME_FLAG_NO_ENTER_ACTION keeps the Enter key from being replaced by an editor
                // action, so Enter adds a line break in this multi-line field.
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                // The field is three lines tall and longer text scrolls inside it. START gravity
                // puts the text at the leading edge instead of the default position.
                editText.setLines(3);
                editText.setVerticalScrollBarEnabled(true);
                editText.setGravity(Gravity.START);
                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case HTML: {
                // HTML variables get the same plain multi-line field as MULTI_LINE_TEXT. The text
                // is read back as typed, and nothing here interprets it as markup.
                EditText editText = new EditText(context);
                editText.setSingleLine(false);
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                editText.setLines(3);
                editText.setVerticalScrollBarEnabled(true);
                editText.setGravity(Gravity.START);
                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case NUMERIC_SCALE: {

                // The outer layout, not the RadioGroup, is the input view. getVariableViewValue
                // walks this layout's children and casts each one to RadioGroup, so nothing else
                // may be added to it.
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.VERTICAL);

                // The scale always has five buttons. The format string gets i + 1, so the buttons
                // receive 1 through 5 (i = 0 gives 1, i = 4 gives 5). The value read back is the
                // checked button's text, not its position.
                RadioButton[] radioButton = new RadioButton[5];
                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setOrientation(RadioGroup.HORIZONTAL);
                for (int i = 0; i < radioButton.length; i++) {
                    radioButton[i] = new RadioButton(context);
                    radioButton[i].setText(String.format(context.getString(R.string.variable_form_radio_text_string), (i + 1)));
                    radioGroup.addView(radioButton[i]);
                }
                inputLayout.addView(radioGroup);
                variableViewContainer.setInputView(inputLayout);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case CHECK_BOX: {
                // The check box carries the question text itself, which is why getLabelView
                // returns null for CHECK_BOX. No container view is set here, and the value reads
                // back as the string "true" or "false".
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(variable.getQuestionText());
                variableViewContainer.setInputView(checkBox);
                break;
            }

            case SINGLE_LINE_TEXT: {
                // The value is the typed text. SINGLE_LINE_TEXT and WIDE_SINGLE_LINE_TEXT build
                // identical views in this method.
                EditText editText = new EditText(context);
                editText.setSingleLine(true);
                editText.setLines(1);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case WIDE_SINGLE_LINE_TEXT: {
                EditText editText = new EditText(context);
                editText.setSingleLine(true);
                editText.setLines(1);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case DATE: {
                // The button starts out showing today's date from getDefaultDate, and
                // getVariableViewValue returns the button's text. An untouched field therefore
                // reads back as the current date in the "dd MMM, yyyy" pattern, which
                // getDateFromString parses.
                Button btnDate = new Button(context);
                btnDate.setText(getDefaultDate());
                btnDate.setGravity(Gravity.CENTER_VERTICAL);
                variableViewContainer.setInputView(btnDate);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(btnDate);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case DATE_AND_TIME: {
                // Works like DATE but uses the "dd MMM, yyyy HH:mm" pattern, which
                // getDateTimeFromString parses and getDateTimeFromLong produces.
                Button btnDateTime = new Button(context);
                btnDateTime.setText(getDefaultDateTime());
                btnDateTime.setGravity(Gravity.CENTER_VERTICAL);
                variableViewContainer.setInputView(btnDateTime);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(btnDateTime);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case REFERENCE: {
                // The field takes no focus and so no typing, and it shows a search icon on its
                // right. Its value is not its text: getVariableViewValue reads the sys id from a
                // Reference stored in the view's tag, and returns an empty string while no tag is
                // set.
                EditText editText = new EditText(context);
                editText.setLines(1);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editText.setSingleLine(true);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setClickable(false);
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case LABEL: {

                // A label variable shows its question text in bold above a one-pixel black rule.
                // getLabelView returns null for LABEL, so the text is not shown twice. The text
                // view is stored as the input view, but getVariableViewValue has no LABEL case and
                // returns an empty string for it.
                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                TextView txtView = new TextView(context);
                txtView.setText(variable.getQuestionText());
                txtView.setTypeface(null, Typeface.BOLD);

                containerLayout.addView(txtView);

                variableViewContainer.setInputView(txtView);

                View view = new View(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
                containerLayout.addView(view);

                // The small_margin bottom padding puts space between the rule and the next
                // variable.
                containerLayout.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.small_margin));

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case MASKED: {
                EditText editText = new EditText(context);
                // The password variation is set first. The cap-sentences flag is then ORed into
                // the current input type so the variation is kept, and the transformation method
                // masks the characters on screen.
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setLines(1);
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editText.setSingleLine(true);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case MULTIPLE_CHOICE: {
                // Here the RadioGroup itself becomes the input view, unlike NUMERIC_SCALE where
                // the wrapping layout does; getVariableViewValue casts each to match.
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.HORIZONTAL);

                // There is one button per choice, in list order. An empty choice list gives an
                // empty group, which reads back as an empty string.
                RadioButton[] radioButton = new RadioButton[variable.getVariableChoiceList().size()];
                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setOrientation(RadioGroup.VERTICAL);
                for (int i = 0; i < variable.getVariableChoiceList().size(); i++) {
                    radioButton[i] = new RadioButton(context);
                    VariableChoice choice = variable.getVariableChoiceList().get(i);
                    // A positive misc amount is formatted into the label along with the choice
                    // text; zero or less shows the text alone. The tag holds the choice value and
                    // is what getVariableViewValue returns, so the label wording never changes the
                    // value.
                    if (choice.getMisc() > 0) {
                        radioButton[i].setText(String.format(context.getString(R.string.variable_form_misc_info_string),
                                choice.getText(), choice.getMisc()));
                    } else {
                        radioButton[i].setText(choice.getText());
                    }
                    radioButton[i].setTag(variable.getVariableChoiceList().get(i).getValue());
                    radioGroup.addView(radioButton[i]);
                }
                inputLayout.addView(radioGroup);

                variableViewContainer.setInputView(radioGroup);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case SELECT_BOX: {
                Spinner spinner = new Spinner(context);
                // The spinner gets normal_margin padding at both top and bottom. Its entries come
                // from getDisplayChoiceText and may include leading entries before the choices.
                // getVariableViewValue returns the selected label, while
                // getVariableViewValueForUIPolicy maps the position back to a choice value.
                spinner.setPadding(0, (int) context.getResources().getDimension(R.dimen.normal_margin), 0,
                        (int) context.getResources().getDimension(R.dimen.normal_margin));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                        variable.getDisplayChoiceText(context));
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);

                variableViewContainer.setInputView(spinner);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(spinner);
                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case BREAK: {
                // The only view is a full-width black line one pixel high. No container view is
                // set, and getVariableViewValue has no BREAK case.
                View view = new View(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));

                variableViewContainer.setInputView(view);
                break;
            }
            case UI_PAGE: {
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.HORIZONTAL);

                // One params object with width 0 and weight 1 is used for both children, so the
                // button and the name split the row's width equally.
                LinearLayout.LayoutParams newBtnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                Button selectFileBtn = new Button(context);
                selectFileBtn.setText(R.string.variable_form_ui_page_button_label_string);
                selectFileBtn.setLines(1);
                selectFileBtn.setSingleLine(true);
                // The button text is cut at its end, while the attachment name below is cut in the
                // middle so that both ends of a long name stay visible.
                selectFileBtn.setEllipsize(TextUtils.TruncateAt.END);
                inputLayout.addView(selectFileBtn, newBtnParams);

                TextView attachmentNameTxtView = new TextView(context);
                attachmentNameTxtView.setGravity(Gravity.CENTER);
                attachmentNameTxtView.setSingleLine(true);
                attachmentNameTxtView.setLines(1);
                attachmentNameTxtView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                attachmentNameTxtView.setText(R.string.variable_form_ui_page_no_selected_attachment_string);
                inputLayout.addView(attachmentNameTxtView, newBtnParams);

                // The whole row is the input view. getVariableViewValue has no UI_PAGE case, so
                // this variable's value reads as an empty string.
                variableViewContainer.setInputView(inputLayout);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }
            case CONTAINER_START: {
                // No input view is set, and the horizontal layout added to the container starts
                // empty. getLabelView returns null for CONTAINER_START, so the container holds
                // only this layout and, for mandatory variables, the error view.
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);
                break;
            }

            // These types build no views. The returned container holds only the error view for
            // mandatory variables, because getLabelView gives null for them.
            case CONTAINER_SPLIT:
            case CONTAINER_END:
                break;

        }

        // Types with no case in the switch also arrive here with no input or container view.
        return variableViewContainer;

    }

    /**
     * Returns the label view for a catalogue variable, or null if the variable's type has no label.
     */
    private static TextView getLabelView(Context context, CatalogueVariable variable, LinearLayout.LayoutParams inputLayoutParams) {

        // The type list returns null for types that draw no label or show the question text inside
        // their own view (LABEL, CHECK_BOX). A null question text gives no label for any type.
        ViewType type = variable.getType();

        if (variable.getQuestionText() == null ||
                type == ViewType.MACRO ||
                type == ViewType.CONTAINER_START ||
                type == ViewType.CONTAINER_END ||
                type == ViewType.CONTAINER_SPLIT ||
                type == ViewType.LABEL ||
                (type == ViewType.CHECK_BOX) ||
                (type == ViewType.BREAK)) {
            return null;
        }

        TextView labelTextView;

        // A non-mandatory label is plain text and sets topMargin on the caller's params object.
        // Because the object is the caller's, the margin stays on it and applies to every later
        // label added with the same object, mandatory ones included.
        if (!variable.isMandatory()) {
            labelTextView = new TextView(context);
            labelTextView.setText(variable.getQuestionText());
            inputLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.small_margin);
            return labelTextView;
        } else {
            // A mandatory label is the question text followed by the mandatory-sign string, parsed
            // as HTML so markup renders styled. Since the question text goes through the parser
            // too, characters such as < in it are read as markup.
            StringBuilder mandatoryText = new StringBuilder();
            mandatoryText.append(variable.getQuestionText());
            mandatoryText.append(context.getString(R.string.variable_form_view_mandatory_sign_string));

            labelTextView = new TextView(context);
            // API N and later use the overload with a mode flag; older versions only have the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                labelTextView.setText(Html.fromHtml(mandatoryText.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                labelTextView.setText(Html.fromHtml(mandatoryText.toString()));
            }
            return labelTextView;
        }

    }

    /**
     * Returns the label view for an HR case variable, or null if the variable's type has no label.
     */
    private static TextView getLabelView(Context context, HRCaseVariable variable, LinearLayout.LayoutParams inputLayoutParams) {

        // Applies the same null rules as the catalogue overload to the HRCaseVariable getters.
        ViewType type = variable.getType();

        if (variable.getQuestionText() == null ||
                type == ViewType.MACRO ||
                type == ViewType.CONTAINER_START ||
                type == ViewType.CONTAINER_END ||
                type == ViewType.CONTAINER_SPLIT ||
                type == ViewType.LABEL ||
                (type == ViewType.CHECK_BOX) ||
                (type == ViewType.BREAK)) {
            return null;
        }

        TextView labelTextView;

        // As in the catalogue overload, this margin stays on the caller's params object and also
        // applies to any later labels added with it.
        if (!variable.isMandatory()) {
            labelTextView = new TextView(context);
            labelTextView.setText(variable.getQuestionText());
            inputLayoutParams.topMargin = (int) context.getResources().getDimension(R.dimen.small_margin);
            return labelTextView;
        } else {
            StringBuilder mandatoryText = new StringBuilder();
            mandatoryText.append(variable.getQuestionText());
            mandatoryText.append(context.getString(R.string.variable_form_view_mandatory_sign_string));

            labelTextView = new TextView(context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                labelTextView.setText(Html.fromHtml(mandatoryText.toString(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                labelTextView.setText(Html.fromHtml(mandatoryText.toString()));
            }
            return labelTextView;
        }

    }

    /**
     * Returns a container which holds the label, input view and error view (if mandatory) for an HR case variable.
     */
    public static VariableViewContainer getVariableViewContainer(Context context,
                                                                 HRCaseVariable variable,
                                                                 LinearLayout.LayoutParams inputLayoutParams) {

        // Builds the same views as the catalogue builder, case for case, from HRCaseVariable data.
        // One value reader serves both, so a view shape changed in one builder must be changed in
        // the other.
        VariableViewContainer variableViewContainer = new VariableViewContainer();

        TextView labelTextView = getLabelView(context, variable, inputLayoutParams);
        variableViewContainer.setLabelView(labelTextView);

        TextView errorTextView = null;
        if (variable.isMandatory()) {
            errorTextView = getErrorView(context);
        }
        variableViewContainer.setErrorView(errorTextView);

        switch (variable.getType()) {
            case YES_NO: {
                Spinner spinner = new Spinner(context);

                // The entries are none, yes and no, and the selected string is what gets read
                // back.
                String[] mappingArr = {
                        context.getResources().getString(R.string.none_string),
                        context.getResources().getString(R.string.yes_string),
                        context.getResources().getString(R.string.no_string)
                };
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, mappingArr);
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);

                variableViewContainer.setInputView(spinner);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(spinner);
                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case MULTI_LINE_TEXT: {
                EditText editText = new EditText(context);
                editText.setSingleLine(false);
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                editText.setLines(3);
                editText.setVerticalScrollBarEnabled(true);
                editText.setGravity(Gravity.START);
                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case HTML: {
                EditText editText = new EditText(context);
                editText.setSingleLine(false);
                editText.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
                editText.setInputType(InputType.TYPE_CLASS_TEXT |
                        InputType.TYPE_TEXT_FLAG_CAP_SENTENCES |
                        InputType.TYPE_TEXT_FLAG_MULTI_LINE);

                editText.setLines(3);
                editText.setVerticalScrollBarEnabled(true);
                editText.setGravity(Gravity.START);
                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case NUMERIC_SCALE: {

                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.VERTICAL);

                // The scale always has five buttons, given 1 through 5. The outer layout is the
                // input view because the value reader expects a layout of RadioGroups.
                RadioButton[] radioButton = new RadioButton[5];
                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setOrientation(RadioGroup.HORIZONTAL);
                for (int i = 0; i < radioButton.length; i++) {
                    radioButton[i] = new RadioButton(context);
                    radioButton[i].setText(String.format(context.getString(R.string.variable_form_radio_text_string), (i + 1)));
                    radioGroup.addView(radioButton[i]);
                }
                inputLayout.addView(radioGroup);
                variableViewContainer.setInputView(inputLayout);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case CHECK_BOX: {
                // No container view is set, because the check box shows its own text and no
                // separate label is built for it.
                CheckBox checkBox = new CheckBox(context);
                checkBox.setText(variable.getQuestionText());
                variableViewContainer.setInputView(checkBox);

                break;
            }

            case SINGLE_LINE_TEXT: {
                EditText editText = new EditText(context);
                editText.setSingleLine(true);
                editText.setLines(1);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case WIDE_SINGLE_LINE_TEXT: {
                EditText editText = new EditText(context);
                editText.setSingleLine(true);
                editText.setLines(1);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case DATE: {
                Button btnDate = new Button(context);
                // The current date is the starting text and is what gets read back if the user
                // never changes it.
                btnDate.setText(getDefaultDate());
                btnDate.setGravity(Gravity.CENTER_VERTICAL);
                variableViewContainer.setInputView(btnDate);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(btnDate);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case DATE_AND_TIME: {
                Button btnDateTime = new Button(context);
                btnDateTime.setText(getDefaultDateTime());
                btnDateTime.setGravity(Gravity.CENTER_VERTICAL);
                variableViewContainer.setInputView(btnDateTime);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(btnDateTime);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case REFERENCE: {
                // Typing is disabled. The value comes from a Reference in the view's tag, not from
                // the shown text.
                EditText editText = new EditText(context);
                editText.setLines(1);
                editText.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editText.setSingleLine(true);
                editText.setFocusable(false);
                editText.setFocusableInTouchMode(false);
                editText.setClickable(false);
                editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_menu_search, 0);

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case LABEL: {

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                TextView txtView = new TextView(context);
                txtView.setText(variable.getQuestionText());
                txtView.setTypeface(null, Typeface.BOLD);

                containerLayout.addView(txtView);

                variableViewContainer.setInputView(txtView);

                View view = new View(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));
                containerLayout.addView(view);

                containerLayout.setPadding(0, 0, 0, (int) context.getResources().getDimension(R.dimen.small_margin));

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case MASKED: {
                EditText editText = new EditText(context);
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                editText.setLines(1);
                editText.setInputType(editText.getInputType() | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
                editText.setSingleLine(true);
                editText.setTransformationMethod(PasswordTransformationMethod.getInstance());

                variableViewContainer.setInputView(editText);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);
                containerLayout.addView(editText);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case MULTIPLE_CHOICE: {
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.HORIZONTAL);

                // The choices are HRCaseVariableChoice objects. Each button's tag holds its choice
                // value, which is what gets read back.
                RadioButton[] radioButton = new RadioButton[variable.getVariableChoiceList().size()];
                RadioGroup radioGroup = new RadioGroup(context);
                radioGroup.setOrientation(RadioGroup.VERTICAL);
                for (int i = 0; i < variable.getVariableChoiceList().size(); i++) {
                    radioButton[i] = new RadioButton(context);
                    HRCaseVariableChoice choice = variable.getVariableChoiceList().get(i);
                    if (choice.getMisc() > 0) {
                        radioButton[i].setText(String.format(context.getString(R.string.variable_form_misc_info_string),
                                choice.getText(), choice.getMisc()));
                    } else {
                        radioButton[i].setText(choice.getText());
                    }
                    radioButton[i].setTag(variable.getVariableChoiceList().get(i).getValue());
                    radioGroup.addView(radioButton[i]);
                }
                inputLayout.addView(radioGroup);

                variableViewContainer.setInputView(radioGroup);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case SELECT_BOX: {
                Spinner spinner = new Spinner(context);
                // The spinner shows getDisplayChoiceText entries. The HR UI policy overload
                // converts the selected position back to a choice value.
                spinner.setPadding(0, (int) context.getResources().getDimension(R.dimen.normal_margin), 0,
                        (int) context.getResources().getDimension(R.dimen.normal_margin));
                ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
                        variable.getDisplayChoiceText(context));
                dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(dataAdapter);

                variableViewContainer.setInputView(spinner);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(spinner);
                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }

            case BREAK: {
                View view = new View(context);
                view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                view.setBackgroundColor(ContextCompat.getColor(context, android.R.color.black));

                variableViewContainer.setInputView(view);
                break;
            }
            case UI_PAGE: {
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout.LayoutParams newBtnParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);

                Button selectFileBtn = new Button(context);
                selectFileBtn.setText(R.string.variable_form_ui_page_button_label_string);
                selectFileBtn.setLines(1);
                selectFileBtn.setSingleLine(true);
                selectFileBtn.setEllipsize(TextUtils.TruncateAt.END);
                inputLayout.addView(selectFileBtn, newBtnParams);

                TextView attachmentNameTxtView = new TextView(context);
                attachmentNameTxtView.setGravity(Gravity.CENTER);
                attachmentNameTxtView.setSingleLine(true);
                attachmentNameTxtView.setLines(1);
                attachmentNameTxtView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                attachmentNameTxtView.setText(R.string.variable_form_ui_page_no_selected_attachment_string);
                inputLayout.addView(attachmentNameTxtView, newBtnParams);

                variableViewContainer.setInputView(inputLayout);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);

                break;
            }
            case CONTAINER_START: {
                LinearLayout inputLayout = new LinearLayout(context);
                inputLayout.setOrientation(LinearLayout.HORIZONTAL);

                LinearLayout containerLayout = new LinearLayout(context);
                containerLayout.setOrientation(LinearLayout.VERTICAL);

                if (labelTextView != null)
                    containerLayout.addView(labelTextView, inputLayoutParams);

                containerLayout.addView(inputLayout);

                if (errorTextView != null)
                    containerLayout.addView(errorTextView);

                variableViewContainer.setContainerView(containerLayout);
                break;
            }

            // These are the last labels of the switch, so no break is needed. These types get no
            // input or container view.
            case CONTAINER_SPLIT:
            case CONTAINER_END:

        }

        return variableViewContainer;

    }

    /**
     * Returns the entered value of a View (Spinner, EditText, etc.) for the given variable type.
     */
    public static String getVariableViewValue(View view, ViewType type) {

        // Each case casts the view to the class the builders made for that type, so a mismatched
        // view throws ClassCastException. Types with no case here, and a NUMERIC_SCALE with
        // nothing checked, give an empty string.
        switch (type) {
            case YES_NO: {
                Spinner spinner = (Spinner) view;
                // The YES_NO value is the adapter's displayed string: the localized none, yes or
                // no text.
                return spinner.getSelectedItem().toString();
            }
            case NUMERIC_SCALE: {
                LinearLayout linearLayout = (LinearLayout) view;

                // The first child RadioGroup with a checked button gives the value. With nothing
                // checked, getCheckedRadioButtonId returns -1, findViewById returns null for it,
                // and the loop goes on until the method falls through to the empty string.
                for (int i = 0; i < linearLayout.getChildCount(); i++) {

                    RadioGroup radioGroup = (RadioGroup) linearLayout.getChildAt(i);

                    RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                    if (radioButton != null) {
                        return radioButton.getText().toString();
                    }
                }
                break;
            }

            case MULTI_LINE_TEXT: {
                EditText editText = (EditText) view;
                return editText.getText().toString();
            }

            case HTML: {
                EditText editText = (EditText) view;
                return editText.getText().toString();
            }

            case CHECK_BOX: {
                CheckBox checkBox = (CheckBox) view;
                // A check box always gives a value, the literal "true" or "false", so it is never
                // empty.
                return checkBox.isChecked() ? "true" : "false";
            }

            case SINGLE_LINE_TEXT: {
                EditText editText = (EditText) view;
                return editText.getText().toString();
            }

            case WIDE_SINGLE_LINE_TEXT: {
                EditText editText = (EditText) view;
                return editText.getText().toString();
            }

            case DATE: {
                Button btnDate = (Button) view;
                // The date is returned as the button shows it, in "dd MMM, yyyy" form, not as
                // milliseconds.
                return btnDate.getText().toString();
            }

            case DATE_AND_TIME: {
                Button btnDateTime = (Button) view;
                return btnDateTime.getText().toString();
            }

            case REFERENCE: {
                // With no Reference in the tag the result is an empty string, not null.
                Reference reference = (Reference) view.getTag();
                return reference != null ? reference.getSysId() : "";
            }

            case MASKED: {
                EditText editText = (EditText) view;
                return editText.getText().toString();
            }

            case MULTIPLE_CHOICE: {
                RadioGroup radioGroup = (RadioGroup) view;

                // The value is the checked button's tag, which holds the choice value. With
                // nothing checked, findViewById returns null and the result is an empty string.
                RadioButton radioButton = radioGroup.findViewById(radioGroup.getCheckedRadioButtonId());

                return radioButton != null ? radioButton.getTag().toString() : "";
            }

            case SELECT_BOX: {
                Spinner spinner = (Spinner) view;
                // For select boxes this returns the displayed label, which may include the misc
                // text. getVariableViewValueForUIPolicy returns the choice value instead.
                return spinner.getSelectedItem().toString();
            }
        }
        return "";
    }

    /**
     * Returns the entered value of a View (Spinner, EditText, etc.) of a catalogue variable for UI policy checks.
     */
    public static String getVariableViewValueForUIPolicy(View view, CatalogueVariable variable) {

        // All types except SELECT_BOX are passed on unchanged to getVariableViewValue.
        switch (variable.getType()) {
            case SELECT_BOX: {
                Spinner spinner = (Spinner) view;
                // Only select boxes differ for UI policy. The selected position gives the choice
                // value (a label may carry the misc suffix); a leading entry gives the default
                // value, or null for the none entry, and null becomes an empty string.
                int choice = spinner.getSelectedItemPosition() - (spinner.getCount() - variable.getVariableChoiceList().size());
                // Example: with four spinner entries and three choices there is one leading entry.
                // Position 0 gives choice -1 and so the default value; position 3 gives choice 2,
                // the third choice's value.
                String val = choice >= 0 ? variable.getVariableChoiceList().get(choice).getValue() : variable.getDefaultValue();
                return val == null ? "" : val;
            }
        }

        return getVariableViewValue(view, variable.getType());
    }

    /**
     * Returns the entered value of a View (Spinner, EditText, etc.) of an HR case variable for UI policy checks.
     */
    public static String getVariableViewValueForUIPolicy(View view, HRCaseVariable variable) {

        // Same mapping as the catalogue overload, using HRCaseVariable's choice list and default
        // value.
        switch (variable.getType()) {
            case SELECT_BOX: {
                Spinner spinner = (Spinner) view;
                // Example: three entries and three choices means no leading entries, so position 0
                // maps straight to the first choice and the default value is never used.
                int choice = spinner.getSelectedItemPosition() - (spinner.getCount() - variable.getVariableChoiceList().size());
                String val = choice >= 0 ? variable.getVariableChoiceList().get(choice).getValue() : variable.getDefaultValue();
                return val == null ? "" : val;
            }
        }

        return getVariableViewValue(view, variable.getType());
    }

    /**
     * The view uses the error_color color and the error_string text and starts as GONE, so it
     * takes no layout space until it is made visible.
     */
    public static TextView getErrorView(Context context) {
        TextView errorView;
        errorView = new TextView(context);
        errorView.setTextColor(ContextCompat.getColor(context, R.color.error_color));
        errorView.setText(R.string.error_string);
        errorView.setVisibility(View.GONE);
        return errorView;
    }

    public static String getDefaultDate() {
        // Uses the current time in the default time zone. The pattern gives a two-digit day, the
        // month's short name in the device locale and a four-digit year. A new formatter per call
        // means none is shared between threads.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy");
        return df.format(c.getTime());
    }

    public static String getDefaultDateTime() {
        // HH is the 24-hour clock, so hours run from 00 to 23. This pattern matches what
        // getDateTimeFromString parses.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd MMM, yyyy HH:mm");
        return df.format(c.getTime());
    }

    public static long getDateFromString(String date) {
        // Parses the DATE button pattern back to epoch milliseconds at local midnight. Month names
        // follow the default locale, so the string must have been made under the same locale. A
        // parse error is printed.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy");

        Date parsedDate = null;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate.getTime();
    }

    public static long getDateTimeFromString(String date) {
        // Parses the DATE_AND_TIME pattern to milliseconds, to the minute, with the seconds at
        // zero.
        SimpleDateFormat format = new SimpleDateFormat("dd MMM, yyyy HH:mm");

        Date parsedDate = null;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedDate.getTime();
    }

    public static String getDateFromLong(long date) {
        // SimpleDateFormat.format(Object) takes the boxed long as epoch milliseconds. The output
        // is fully numeric, such as four-digit year, month and day joined by hyphens, in the local
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(date);
    }

    public static String getDateTime(long date) {
        // Numeric date with a 24-hour time to the minute. Unlike the button patterns, it uses no
        // month name, so the output does not depend on the locale's month names.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(date);
    }

    public static String getDateTimeFromLong(long date) {
        // Produces the DATE_AND_TIME button pattern, so getDateTimeFromString can read its output
        // back to the same minute.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy HH:mm");
        return sdf.format(date);
    }

    public static long getDateTimeForMyIncidentFromString(String date) {
        // Expects numeric date and 24-hour time with seconds, read in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date parsedDate = null;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Unparseable input returns 0, as getDateTimeForMyRequestFromString does.
        if (parsedDate != null)
            return parsedDate.getTime();
        else
            return 0;
    }

    public static long getDateTimeForMyRequestFromString(String date) {
        // Uses the same pattern and the same 0 fallback as getDateTimeForMyIncidentFromString.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date parsedDate = null;
        try {
            parsedDate = format.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parsedDate != null)
            return parsedDate.getTime();
        else
            return 0;
    }

    public static String getDateTimePendingApprovalFromLong(long date) {
        // Formats with the getDefaultDate pattern and drops the time of day.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, yyyy");
        return sdf.format(date);
    }

    public static void createDynamicTableForIncidentFormValues() {
        // Gets the shared database from CatalogueApplication and runs the statement directly.
        final SQLiteDatabase db = CatalogueApplication.getDatabase();

        final StringBuilder createTableSQLCommand = new StringBuilder();
        final String tableName = "input_incident";

        // With IF NOT EXISTS, calling this again does nothing, but an existing table keeps its old
        // columns. The table has an autoincrement _id, impact as an integer, short_description as
        // text, and sync_dirty, which is set to 0 when an insert leaves it out.
        createTableSQLCommand.append("CREATE TABLE IF NOT EXISTS ")
                .append(tableName)
                .append(" (")
                .append(BaseColumns._ID)
                .append(" integer primary key autoincrement, ").append("impact").append(" integer, ")
                .append("short_description").append(" text, ")


                .append("sync_dirty").append(" integer default ").append(0)
                .append(");"
                );

        // Writes the whole CREATE statement to standard output each time this runs.
        System.out.println("createDynamicTableForIncidentFormValues: "
                + "Create Table Stmt : " + createTableSQLCommand);

        // execSQL runs one statement with no result and throws SQLException if the SQL fails.
        db.execSQL(createTableSQLCommand.toString());
    }

    public static void sendScreenName(Tracker tracker, String screenName) {
        // The screen name is set before sending because the screen view hit takes the tracker's
        // current name. The name also stays on the tracker for any later hits it sends.
        tracker.setScreenName(screenName);
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public static void hideSoftKeyboard(Context context, View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // The view is used only for its window token. A flags value of 0 hides the keyboard even
        // when it was opened explicitly.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static Spanned fromHtml(String htmlStr) {
        // Uses the same version split as getLabelView: the mode-flag overload from API N, and the
        // single-argument form before it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(htmlStr, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(htmlStr);
        }
    }

    /**
     * Play a notification sound
     *
     * @param context application's context.
     */
    public static void playNotificationSound(Context context) {
        // Plays the user's default notification sound on the notification stream.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, notification);
            // The stream type is set before prepare, because MediaPlayer applies it only while
            // being prepared. prepare is synchronous and blocks the calling thread while the sound
            // loads.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            mediaPlayer.prepare();
            // The listener releases the player when playback ends, so callers need not keep a
            // reference. Each catch below also releases it and prints the exception without
            // rethrowing, so a failure makes no sound and reaches no caller.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    mediaPlayer.release();
                }
            });
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (SecurityException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayer.release();
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayer.release();
        }
    }

    /**
     * Checks menu items to find notifications item (if it exist returns true).
     *
     * @return true if notifications menu item is enabled. Otherwise returns false.
     */
    public static boolean isNotificationsItemEnabled() {
        // Scans MenuProvider.MENU_ITEMS in order and returns true at the first
        // NotificationMenuItemData. An empty list returns false. Enabled here means only that such
        // an item is in the list.
        for (int i = 0; i < MenuProvider.MENU_ITEMS.size(); i++) {
            if (MenuProvider.MENU_ITEMS.get(i) instanceof NotificationMenuItemData) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks menu items to find chat item (if it exist returns true).
     *
     * @return true if chat menu item is enabled. Otherwise returns false.
     */
    public static boolean isChatItemEnabled() {
        // Same scan for a ChatMenuItemData entry, returning false when none is present.
        for (int i = 0; i < MenuProvider.MENU_ITEMS.size(); i++) {
            if (MenuProvider.MENU_ITEMS.get(i) instanceof ChatMenuItemData) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks menu items to find HR case item (if it exist returns true).
     *
     * @return true if HR case menu item is enabled. Otherwise returns false.
     */
    public static boolean isHrCaseEnabled() {
        // Same scan for a CreateHRCaseMenuItemData entry. The HR case feature counts as enabled
        // only when that menu item is in the list.
        for (int i = 0; i < MenuProvider.MENU_ITEMS.size(); i++) {
            if (MenuProvider.MENU_ITEMS.get(i) instanceof CreateHRCaseMenuItemData) {
                return true;
            }
        }
        return false;
    }
}
