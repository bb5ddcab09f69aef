/*
 * Stores the choices of one catalogue variable in variable_choices without a sync flag, so each
 * incoming set simply replaces the stored one. handleGetVariableChoice compares the incoming
 * choices with getAllVariableChoices by position, then deleteAll removes every stored row and save
 * inserts each new choice under the variable id. getContentValues and fillAllVariableChoiceDetails
 * map models to columns and back, and both must match the table.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.VariableChoice;

import java.util.ArrayList;
import java.util.List;

public class VariableChoiceManager implements DBConstants{
    /**
     * Inserts the choice and writes its new row id back onto the model, or -1 if the insert fails.
     */
    public static long save(VariableChoice variableChoice) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        long variableChoiceId = -1;
        if (db != null) {
            variableChoiceId = db.insert("variable_choices", null, getContentValues(variableChoice));
            variableChoice.setId(variableChoiceId);
        }
        return variableChoiceId;
    }

    /**
     * Removes one row by _id; returns the number of rows removed, or -1 without a database.
     */
    public static int delete(VariableChoice variableChoice) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        int count = -1;
        if (db != null) {
            count = db.delete("variable_choices", "_id=" + variableChoice.getId(), null);
        }
        return count;
    }

    /**
     * Deletes one row per stored choice through delete, which fetches the database again for each;
     * nothing happens when no choices are stored or there is no database.
     */
    public static void deleteAll(long variableId) {
        List<VariableChoice> variableChoiceList = getAllVariableChoices(variableId);
        if (!variableChoiceList.isEmpty()) {
            SQLiteDatabase db = CatalogueApplication.getDatabase();
            if (db != null) {
                for (int i = 0; i < variableChoiceList.size(); i++) {
                    delete(variableChoiceList.get(i));
                }
            }
        }
    }

    /**
     * The variable id comes first here, unlike the other handlers. Returns true when nothing is
     * stored, when the number of choices differs, or when a choice differs in value, text, misc or
     * order from the stored one at the same position. Stored choices are always replaced by the
     * incoming ones. A null or empty list only deletes them and returns false.
     */
    public static boolean handleGetVariableChoice(long currentVariableId, List<VariableChoice> newChoiceList) {
        boolean isUpdate = false;
        if (newChoiceList != null && !newChoiceList.isEmpty()) {
            //compare current and new variable and isUpdate flag
            List<VariableChoice> tempList = getAllVariableChoices(currentVariableId);
            if (!tempList.isEmpty()) {
                // Both lists are in choice order, so each new choice is compared with the stored
                // one at its position.
                isUpdate = newChoiceList.size() != tempList.size();
                for (int i = 0; i < newChoiceList.size(); i++) {
                    VariableChoice newVariableChoice = newChoiceList.get(i);
                    for (int j = 0; j < tempList.size(); j++) {
                        VariableChoice oldVariableChoice = tempList.get(j);
                        // Only the pair at the same index is compared, so the inner loop just
                        // finds position i.
                        if (i == j) {
                            // Value and text are compared with equals, while misc and order use
                            // !=; the ids are not compared.
                            if (!oldVariableChoice.getValue().equals(newVariableChoice.getValue())
                                    || !oldVariableChoice.getText().equals(newVariableChoice.getText())
                                    || oldVariableChoice.getMisc() != newVariableChoice.getMisc()
                                    || oldVariableChoice.getOrder() != newVariableChoice.getOrder()) {

                                isUpdate = true;
                            }
                        }
                    }
                }
            } else {
                isUpdate = true;
            }
            // delete old stuff for the variable
            deleteAll(currentVariableId);
            // save to db
            for (int i = 0; i < newChoiceList.size(); i++) {
                VariableChoice newVariableChoice = newChoiceList.get(i);
                // Each incoming model is changed in place: it takes the variable id here and its
                // new row id from save.
                newVariableChoice.setVariableId(currentVariableId);
                save(newVariableChoice);
            }
        } else {
            deleteAll(currentVariableId);
        }
        return isUpdate;
    }

    public static List<VariableChoice> getAllVariableChoices(long variableId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // This ORDER BY is what gives the stored list its choice order.
            String query = "select * from variable_choices where variable_id=" + variableId + " ORDER BY choice_order ASC";
            Cursor cursor = db.rawQuery(query, null);
            List<VariableChoice> variableChoiceList;
            if (cursor.getCount() > 0) {
                variableChoiceList = new ArrayList<VariableChoice>(cursor.getCount());

                while (cursor.moveToNext()) {
                    VariableChoice.VariableChoiceBuilder builder = VariableChoice.VariableChoiceBuilder.aVariableChoice();
                    fillAllVariableChoiceDetails(cursor, builder);
                    variableChoiceList.add(builder.build());
                }
            } else {
                variableChoiceList = new ArrayList<VariableChoice>(0);
            }
            cursor.close();
            return variableChoiceList;
        } else {
            return new ArrayList<VariableChoice>(0);
        }
    }

    /**
     * Returns null when no row has that _id or there is no database.
     */
    public static VariableChoice get(long variableChoiceId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        VariableChoice variableChoice = null;
        if (db != null) {
            String query = "select * from variable_choices where _id=" + variableChoiceId;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                VariableChoice.VariableChoiceBuilder builder = VariableChoice.VariableChoiceBuilder.aVariableChoice();
                fillAllVariableChoiceDetails(cursor, builder);
                variableChoice = builder.build();
            }
            cursor.close();
        }
        return variableChoice;
    }

    /**
     * Reads by position in the order _id, variable_id, text, value, choice_order, misc, so it
     * depends on select * returning the columns in that order.
     */
    private static void fillAllVariableChoiceDetails(Cursor cursor, VariableChoice.VariableChoiceBuilder builder) {
        int index = 0;
        builder.setId(cursor.getLong(index++));
        builder.setVariableId(cursor.getLong(index++));
        builder.setText(cursor.getString(index++));
        builder.setValue(cursor.getString(index++));
        builder.setOrder(cursor.getInt(index++));
        builder.setMisc(cursor.getFloat(index++));
    }

    /**
     * _id is left out, so SQLite assigns it on insert.
     */
    private static ContentValues getContentValues(VariableChoice variableChoice) {
        ContentValues contentValues = new ContentValues(5);

        contentValues.put("variable_id", variableChoice.getVariableId());
        contentValues.put("text",variableChoice.getText());
        contentValues.put("value", variableChoice.getValue());
        contentValues.put("choice_order", variableChoice.getOrder());
        contentValues.put("misc", variableChoice.getMisc());

        return contentValues;
    }
}
