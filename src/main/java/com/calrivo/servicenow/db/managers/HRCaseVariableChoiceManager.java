/*
 * Stores and reads the choice rows of one HR case variable in the hr_case_variable_choices SQLite
 * table, using the database from CatalogueApplication.getDatabase(). When that database is null,
 * the query and write methods fall back to -1, null or an empty list. handleGetVariableChoice is
 * the sync entry point: it reads the stored choices through getAllVariableChoices and compares
 * them with the incoming list, then clears them with deleteAll and inserts each incoming choice
 * with save. Reads turn cursor rows into models through the builder filled by
 * fillAllHRCaseVariableChoiceDetails, and writes go the other way through getContentValues.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseVariableChoice;

import java.util.ArrayList;
import java.util.List;

public class HRCaseVariableChoiceManager implements DBConstants {

    /**
     * Writes the row id returned by insert back into the model, so the caller's object now carries
     * its database id. If the insert fails, that id is -1 and the model gets -1 too.
     */
    public static long save(HRCaseVariableChoice variableChoice) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        long id = -1L;
        if (db != null) {
            id = db.insert("hr_case_variable_choices", null, getContentValues(variableChoice));
            variableChoice.setId(id);
        }
        return id;
    }

    /**
     * Deletes by _id only and returns how many rows went, which is 0 when no row has that id. The
     * result is -1 when there is no database.
     */
    public static int delete(HRCaseVariableChoice variableChoice) {
        int rowsDeleted = -1;
        SQLiteDatabase db = CatalogueApplication.getDatabase();

        if (db != null) {
            rowsDeleted = db.delete("hr_case_variable_choices", "_id=" + variableChoice.getId(), null);
        }
        return rowsDeleted;
    }

    /**
     * Each delete call fetches the database again for itself. The database fetched here only
     * decides whether the loop runs at all.
     */
    public static void deleteAll(long variableId) {
        List<HRCaseVariableChoice> variableChoices = getAllVariableChoices(variableId);
        if (!variableChoices.isEmpty()) {
            SQLiteDatabase db = CatalogueApplication.getDatabase();
            if (db != null) {
                for (int i = 0; i < variableChoices.size(); i++) {
                    delete(variableChoices.get(i));
                }
            }
        }
    }

    /**
     * Returns true when the incoming choices are new (nothing stored yet), when the number of
     * choices differs, or when a choice differs in value, text, misc or order from the stored one
     * at the same position. Stored choices are always replaced by the incoming list. A null or
     * empty list deletes everything stored for the variable and returns false.
     */
    public static boolean handleGetVariableChoice(long variableId, List<HRCaseVariableChoice> variableChoices) {
        boolean isDiff = false;
        if (variableChoices != null && !variableChoices.isEmpty()) {
            List<HRCaseVariableChoice> existingVariableChoices = getAllVariableChoices(variableId);
            if (existingVariableChoices.isEmpty()) {
                isDiff = true;
            } else {
                // Both lists are in choice order, so each incoming choice is compared with the
                // stored choice at its position.
                isDiff = variableChoices.size() != existingVariableChoices.size();
                for (int k = 0; k < variableChoices.size(); k++) {
                    HRCaseVariableChoice tempVariableChoice = variableChoices.get(k);
                    for (int i = 0; i < existingVariableChoices.size(); i++) {
                        HRCaseVariableChoice dbVariableChoice = existingVariableChoices.get(i);
                        if (k == i) {
                            // Value and text are compared with equals, so the stored choice must
                            // have non-null value and text. Example: three incoming choices
                            // against two stored ones sets isDiff from the size check; the third
                            // incoming choice has no stored partner at index 2, so it is never
                            // compared.
                            if (!dbVariableChoice.getValue().equals(tempVariableChoice.getValue()) ||
                                    !dbVariableChoice.getText().equals(tempVariableChoice.getText()) ||
                                    (dbVariableChoice.getMisc() != tempVariableChoice.getMisc()) ||
                                    (dbVariableChoice.getOrder() != tempVariableChoice.getOrder())) {
                                isDiff = true;
                            }
                        }
                    }
                }
            }
            // Stored rows are replaced on every call, even when isDiff stays false, so the stored
            // choices get new _id values each time.
            deleteAll(variableId);
            for (int i = 0; i < variableChoices.size(); i++) {
                HRCaseVariableChoice variableChoice = variableChoices.get(i);
                // The owning variable id is assigned here, after the comparison above.
                variableChoice.setHRCaseVariableId(variableId);
                save(variableChoice);
            }
        } else {
            deleteAll(variableId);
        }
        return isDiff;
    }

    public static List<HRCaseVariableChoice> getAllVariableChoices(long variableId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        List<HRCaseVariableChoice> variableChoices;
        if (db != null) {
            // The variable id is concatenated into the SQL, and choice_order ASC gives the stored
            // list the order that the positional comparison relies on.
            Cursor cursor = db.rawQuery("select * from hr_case_variable_choices where variable_id=" + variableId + " ORDER BY choice_order ASC", null);

            // A positive count sizes the list exactly; an empty result or a missing database both
            // give an empty list, never null.
            if (cursor.getCount() > 0) {
                variableChoices = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    HRCaseVariableChoice.HRCaseVariableChoiceBuilder itemBuilder = HRCaseVariableChoice.HRCaseVariableChoiceBuilder.aHRCaseVariableChoice();
                    fillAllHRCaseVariableChoiceDetails(cursor, itemBuilder);
                    HRCaseVariableChoice item = itemBuilder.build();
                    variableChoices.add(item);
                }
            } else {
                variableChoices = new ArrayList<>(0);
            }
            cursor.close();
        } else {
            variableChoices = new ArrayList<>(0);
        }

        return variableChoices;
    }

    /**
     * Returns null when no row has this id or there is no database.
     */
    public static HRCaseVariableChoice get(long id) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseVariableChoice variableChoice = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_variable_choices where _id=" + id, null);

            if (cursor.moveToFirst()) {
                HRCaseVariableChoice.HRCaseVariableChoiceBuilder itemBuilder = HRCaseVariableChoice.HRCaseVariableChoiceBuilder.aHRCaseVariableChoice();
                fillAllHRCaseVariableChoiceDetails(cursor, itemBuilder);
                variableChoice = itemBuilder.build();
            }
            cursor.close();
        }
        return variableChoice;
    }

    /**
     * Because the query is select *, each INDEX_ constant must match the table's column position;
     * a shift in the schema would silently read the wrong fields.
     */
    private static void fillAllHRCaseVariableChoiceDetails(Cursor cursor, HRCaseVariableChoice.HRCaseVariableChoiceBuilder itemBuilder) {
        itemBuilder.setId(cursor.getLong(INDEX_HR_CASE_VARIABLE_CHOICE_ID));
        itemBuilder.setHRCaseVariableId(cursor.getLong(INDEX_HR_CASE_VARIABLE_CHOICE_VARIABLE_ID));
        itemBuilder.setText(cursor.getString(INDEX_HR_CASE_VARIABLE_CHOICE_TEXT));
        itemBuilder.setValue(cursor.getString(INDEX_HR_CASE_VARIABLE_CHOICE_VALUE));
        itemBuilder.setOrder(cursor.getInt(INDEX_HR_CASE_VARIABLE_CHOICE_ORDER));
        itemBuilder.setMisc(cursor.getFloat(INDEX_HR_CASE_VARIABLE_CHOICE_MISC));
    }

    private static ContentValues getContentValues(HRCaseVariableChoice variableChoice) {
        // _id is left out, so the row id returned by insert is what save assigns to the model.
        ContentValues values = new ContentValues(5);
        values.put("variable_id", variableChoice.getHRCaseVariableId());
        values.put("text", variableChoice.getText());
        values.put("value", variableChoice.getValue());
        values.put("choice_order", variableChoice.getOrder());
        values.put("misc", variableChoice.getMisc());
        return values;
    }
}
