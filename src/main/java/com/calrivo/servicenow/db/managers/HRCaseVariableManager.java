/*
 * Persists HR case variables for an HR case item in the hr_case_variable table; each one is keyed
 * locally by _id and matched across syncs by sys_id. Before writing, every write stamps the
 * caller's sync_dirty flag onto the model. handleGetVariable merges a fetched list for one item:
 * it compares the list with the stored rows by sys_id to report a change, hard-deletes stored rows
 * whose sys_id is absent, then inserts or updates each incoming variable. delete either removes a
 * row outright or, when the variable has a sys_id, only rewrites it with SYNC_FLAG_DELETE.
 * getAllHRCaseVariable hides rows whose sync_dirty is 3.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseVariable;
import com.calrivo.servicenow.enums.ViewType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HRCaseVariableManager implements DBConstants {

    /**
     * The flag is set on the model before the insert, because getContentValues reads sync_dirty
     * from the model.
     */
    public static long save(HRCaseVariable variable, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        long id = -1L;
        if (db != null) {
            variable.setSyncDirty(syncDirty);
            id = db.insert("hr_case_variable", null, getContentValues(variable));
            variable.setId(id);
        }
        return id;
    }

    /**
     * A variable with no sys_id is removed physically. One with a sys_id stays in the table and is
     * fully rewritten with SYNC_FLAG_DELETE, so the return value is then update's row count.
     */
    public static int delete(HRCaseVariable variable) {
        int rowsDeleted = -1;
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            if (variable.getSysId() == null || variable.getSysId().isEmpty()) {
                rowsDeleted = db.delete("hr_case_variable", "_id=" + variable.getId(), null);
            } else {
                rowsDeleted = update(variable, SYNC_FLAG_DELETE);
            }
        }
        return rowsDeleted;
    }

    public static int update(HRCaseVariable variable, int syncDirty) {
        return update(variable, null, syncDirty);
    }

    /**
     * A null or empty column list rewrites every column through getContentValues. Otherwise only
     * the named columns are written, and unknown names are ignored. Example: columns ["name"]
     * produces values holding just sync_dirty and name.
     */
    public static int update(HRCaseVariable variable, List<String> columns, int syncDirty) {
        int rowsUpdated = -1;
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            variable.setSyncDirty(syncDirty);
            if (columns == null || columns.size() == 0) {
                rowsUpdated = db.update("hr_case_variable", getContentValues(variable), "_id=" + variable.getId(), null);
            } else {
                ContentValues values = new ContentValues(columns.size());
                // sync_dirty is always written, so the caller's flag reaches the row even when the
                // list leaves it out. Listing "sync_dirty" only puts the same value again.
                values.put("sync_dirty", variable.getSyncDirty());
                for (int i = 0; i < columns.size(); i++) {
                    String col = columns.get(i);
                    if ("hr_case_item_id".equals(col)) {
                        values.put("hr_case_item_id", variable.getHRCaseItemId());
                    } else if ("sys_id".equals(col)) {
                        values.put("sys_id", variable.getSysId());
                    } else if ("name".equals(col)) {
                        values.put("name", variable.getName());
                    } else if ("question_text".equals(col)) {
                        values.put("question_text", variable.getQuestionText());
                    } else if ("type".equals(col)) {
                        values.put("type", ViewType.getId(variable.getType()));
                    } else if ("mandatory".equals(col)) {
                        values.put("mandatory", (variable.isMandatory() ? 1 : 0));
                    } else if ("none_required".equals(col)) {
                        values.put("none_required", (variable.isNoneRequired() ? 1 : 0));
                    } else if ("reference_table".equals(col)) {
                        values.put("reference_table", variable.getReferenceTable());
                    } else if ("variable_order".equals(col)) {
                        values.put("variable_order", variable.getOrder());
                    } else if ("reference_column_name".equals(col)) {
                        values.put("reference_column_name", variable.getReferenceColumnName());
                    } else if ("active".equals(col)) {
                        values.put("active", variable.getActive());
                    } else if ("default_value".equals(col)) {
                        values.put("default_value", variable.getDefaultValue());
                    } else if ("sync_dirty".equals(col)) {
                        values.put("sync_dirty", variable.getSyncDirty());
                    }
                }
                rowsUpdated = db.update("hr_case_variable", values, "_id=" + variable.getId(), null);
            }
        }
        return rowsUpdated;
    }

    /**
     * Returns true when nothing is stored for the item yet, or when a stored variable with the
     * same sys_id differs in a compared field. An incoming variable with no stored match, or a
     * stored one missing from the list, does not by itself set the result. A null or empty list
     * hard-deletes every stored variable that has a sys_id and returns false.
     */
    public static boolean handleGetVariable(long itemId, List<HRCaseVariable> variables) {
        boolean isDiff = false;
        if (variables != null && !variables.isEmpty()) {
            List<HRCaseVariable> existingVariables = getAllHRCaseVariable(itemId);
            if (existingVariables.isEmpty()) {
                isDiff = true;
            } else {
                for (int k = 0; k < variables.size(); k++) {
                    HRCaseVariable tempVariable = variables.get(k);
                    for (int i = 0; i < existingVariables.size(); i++) {
                        HRCaseVariable dbVariable = existingVariables.get(i);
                        // Incoming sys_ids must be non-null. Name is compared with equals, and
                        // order, active and type id are compared directly. Question text, default
                        // value, reference column and reference table count only when both sides
                        // are non-null, so stored "A" against incoming null is no difference.
                        // Mandatory and none_required are not compared.
                        if (tempVariable.getSysId().equals(dbVariable.getSysId())) {
                            if (!dbVariable.getName().equals(tempVariable.getName()) ||
                                    (dbVariable.getQuestionText() != null && tempVariable.getQuestionText() != null &&
                                            !dbVariable.getQuestionText().equals(tempVariable.getQuestionText())) ||
                                    (tempVariable.getOrder() != dbVariable.getOrder()) ||
                                    (tempVariable.getActive() != dbVariable.getActive()) ||
                                    (tempVariable.getType().getId() != dbVariable.getType().getId()) ||
                                    (dbVariable.getDefaultValue() != null && tempVariable.getDefaultValue() != null &&
                                            !dbVariable.getDefaultValue().equals(tempVariable.getDefaultValue())) ||
                                    (dbVariable.getReferenceColumnName() != null && tempVariable.getReferenceColumnName() != null &&
                                            !dbVariable.getReferenceColumnName().equals(tempVariable.getReferenceColumnName())) ||
                                    (dbVariable.getReferenceTable() != null && tempVariable.getReferenceTable() != null &&
                                            !dbVariable.getReferenceTable().equals(tempVariable.getReferenceTable()))) {
                                isDiff = true;
                            }
                        }
                    }
                }
            }
            // Holds the incoming sys_ids for a membership test; only the keys are used.
            HashMap<String, Integer> temp = new HashMap<>(0);
            for (int i = 0; i < variables.size(); i++) {
                temp.put(variables.get(i).getSysId(), 1);
            }
            if (existingVariables != null && !existingVariables.isEmpty()) {
                for (int i = 0; i < existingVariables.size(); i++) {
                    HRCaseVariable existing = existingVariables.get(i);
                    String sysId = existing.getSysId();
                    // Stored variables with a null or empty sys_id are not removed here.
                    if (sysId != null && !sysId.isEmpty() && !temp.containsKey(sysId)) {
                        // Clearing sys_id first sends delete down its physical-delete branch, so
                        // the row is removed instead of being marked.
                        existing.setSysId("");
                        HRCaseVariableManager.delete(existing);
                    }
                }
            }

            for (int i = 0; i < variables.size(); i++) {
                HRCaseVariable tempVariable = variables.get(i);
                // This lookup does not filter on sync_dirty, so a row marked for deletion is found
                // and updated, and its flag is overwritten with SYNC_FLAG_NONE.
                HRCaseVariable dbVariable = getVariableFromSysId(itemId, tempVariable.getSysId());
                if (dbVariable == null) {
                    tempVariable.setHRCaseItemId(itemId);
                    HRCaseVariableManager.save(tempVariable, SYNC_FLAG_NONE);
                } else {
                    // Taking over the stored _id makes update target the existing row. Because no
                    // columns are given, every column is replaced with the incoming values.
                    tempVariable.setId(dbVariable.getId());
                    tempVariable.setHRCaseItemId(itemId);
                    HRCaseVariableManager.update(tempVariable, SYNC_FLAG_NONE);
                }
            }
        } else {
            // An empty or null list works like an incoming list with no sys_ids: every stored
            // variable that has a sys_id is hard-deleted.
            List<HRCaseVariable> existingVariables = getAllHRCaseVariable(itemId);
            if (existingVariables != null && !existingVariables.isEmpty()) {
                for (int i = 0; i < existingVariables.size(); i++) {
                    HRCaseVariable existing = existingVariables.get(i);
                    String sysId = existing.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        existing.setSysId("");
                        HRCaseVariableManager.delete(existing);
                    }
                }
            }
        }
        return isDiff;
    }

    /**
     * The query has no ORDER BY, so the list comes back in whatever order SQLite returns. Rows
     * whose sync_dirty is 3 are left out.
     */
    public static List<HRCaseVariable> getAllHRCaseVariable(long itemId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        List<HRCaseVariable> variables;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_variable where hr_case_item_id=" + itemId +
                    " and sync_dirty!=3", null);

            if (cursor.getCount() > 0) {
                variables = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    HRCaseVariable.HRCaseVariableBuilder itemBuilder = HRCaseVariable.HRCaseVariableBuilder.aHRCaseVariable();
                    fillAllHRCaseVariableDetails(cursor, itemBuilder);
                    HRCaseVariable item = itemBuilder.build();
                    variables.add(item);
                }
            } else {
                variables = new ArrayList<>(0);
            }
            cursor.close();
        } else {
            variables = new ArrayList<>(0);
        }

        return variables;
    }


    public static HRCaseVariable get(long id) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseVariable variable = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_variable where _id=" + id, null);

            if (cursor.moveToFirst()) {
                HRCaseVariable.HRCaseVariableBuilder itemBuilder = HRCaseVariable.HRCaseVariableBuilder.aHRCaseVariable();
                fillAllHRCaseVariableDetails(cursor, itemBuilder);
                variable = itemBuilder.build();
            }
            cursor.close();
        }
        return variable;
    }

    /**
     * The sys_id is a bound argument. String.valueOf turns a null sys_id into the text "null",
     * which is then matched literally. Only the first matching row is returned, and
     * deletion-marked rows are included.
     */
    public static HRCaseVariable getVariableFromSysId(long itemId, String sysId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseVariable variable = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_variable where hr_case_item_id=" + itemId + " and sys_id=?",
                    new String[]{String.valueOf(sysId)});

            if (cursor.moveToFirst()) {
                HRCaseVariable.HRCaseVariableBuilder itemBuilder = HRCaseVariable.HRCaseVariableBuilder.aHRCaseVariable();
                fillAllHRCaseVariableDetails(cursor, itemBuilder);
                variable = itemBuilder.build();
            }
            cursor.close();
        }
        return variable;
    }

    /**
     * Type is stored as an int and mapped back through ViewType.from. The boolean columns count as
     * true only when they hold exactly 1.
     */
    private static void fillAllHRCaseVariableDetails(Cursor cursor, HRCaseVariable.HRCaseVariableBuilder itemBuilder) {
        itemBuilder.setId(cursor.getLong(INDEX_HR_CASE_VARIABLE_ID));
        itemBuilder.setHRCaseItemId(cursor.getLong(INDEX_HR_CASE_VARIABLE_HR_CASE_ITEM_ID));
        itemBuilder.setSysId(cursor.getString(INDEX_HR_CASE_VARIABLE_SYS_ID));
        itemBuilder.setName(cursor.getString(INDEX_HR_CASE_VARIABLE_NAME));
        itemBuilder.setQuestionText(cursor.getString(INDEX_HR_CASE_VARIABLE_QUESTION_TEXT));
        itemBuilder.setType(ViewType.from(cursor.getInt(INDEX_HR_CASE_VARIABLE_TYPE)));
        itemBuilder.setMandatory(cursor.getInt(INDEX_HR_CASE_VARIABLE_MANDATORY) == 1);
        itemBuilder.setNoneRequired(cursor.getInt(INDEX_HR_CASE_VARIABLE_NONE_REQUIRED) == 1);
        itemBuilder.setReferenceTable(cursor.getString(INDEX_HR_CASE_VARIABLE_REFERENCE));
        itemBuilder.setOrder(cursor.getInt(INDEX_HR_CASE_VARIABLE_ORDER));
        itemBuilder.setReferenceColumnName(cursor.getString(INDEX_HR_CASE_VARIABLE_REFERENCE_COLUMN_NAME));
        itemBuilder.setActive(cursor.getInt(INDEX_HR_CASE_VARIABLE_ACTIVE) == 1);
        itemBuilder.setDefaultValue(cursor.getString(INDEX_HR_CASE_VARIABLE_DEFAULT_VALUE));
        itemBuilder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_VARIABLE_SYNC_DIRTY));
    }

    /**
     * Thirteen columns are written and _id is left out. getType() must be non-null because its id
     * is read directly.
     */
    private static ContentValues getContentValues(HRCaseVariable variable) {
        ContentValues values = new ContentValues(13);
        values.put("hr_case_item_id", variable.getHRCaseItemId());
        values.put("sys_id", variable.getSysId());
        values.put("name", variable.getName());
        values.put("question_text", variable.getQuestionText());
        values.put("type", variable.getType().getId());
        values.put("mandatory", variable.isMandatory() ? 1 : 0);
        values.put("none_required", variable.isNoneRequired() ? 1 : 0);
        values.put("reference_table", variable.getReferenceTable());
        values.put("variable_order", variable.getOrder());
        values.put("reference_column_name", variable.getReferenceColumnName());
        values.put("active", variable.getActive() ? 1 : 0);
        values.put("default_value", variable.getDefaultValue());
        values.put("sync_dirty", variable.getSyncDirty());
        return values;
    }
}
