/*
 * Manages the form input values of HR case items in the hr_case_input_item table. Each row is
 * linked to an item through hr_case_item_id and carries a sys_id and a sync_dirty flag. Deletion
 * depends on the sys_id: with one, the row becomes an update to SYNC_FLAG_DELETE; without one, the
 * row is removed. Every write stamps the flag on the model before building values. Per-item reads
 * skip rows with sync_dirty 3, while getDirtyItemInput gathers all positively flagged rows.
 * handleSaveServerResponse lets callers write chosen fields back together with a new flag.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseItemInput;

import java.util.ArrayList;
import java.util.List;

public class HRCaseItemInputManager implements DBConstants {
    public static long save(HRCaseItemInput hrCaseItemInput, int saveState) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            hrCaseItemInput.setSyncDirty(saveState);
            // A failed insert gives -1, which is also stored as the model's id.
            long id = db.insert("hr_case_input_item", null, getContentValues(hrCaseItemInput));
            hrCaseItemInput.setId(id);
            return id;
        }
        return -1;
    }

    public static int delete(HRCaseItemInput hrCaseItemInput) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Rows known to the server are only marked as deleted (sync_dirty 3)
            if (hrCaseItemInput.getSysId() != null && !hrCaseItemInput.getSysId().isEmpty()) {
                // Returns update's row count, so the caller gets a row count whether the row was
                // flagged or removed.
                return update(hrCaseItemInput, SYNC_FLAG_DELETE);
            } else {
                // With a null or empty sys_id, the row is removed at once rather than flagged.
                return db.delete("hr_case_input_item", "_id=" + hrCaseItemInput.getId(), null);
            }
        }
        return -1;
    }

    public static int update(HRCaseItemInput hrCaseItemInput, int saveState) {
        return update(hrCaseItemInput, null, saveState);
    }

    public static int update(HRCaseItemInput hrCaseItemInput, List<String> fieldName, int saveState) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Set before either branch because both the full values and the partial set read the
            // flag from the model.
            hrCaseItemInput.setSyncDirty(saveState);
            if (fieldName == null || fieldName.size() == 0) {

                return db.update("hr_case_input_item", getContentValues(hrCaseItemInput), "_id=" + hrCaseItemInput.getId(), null);
            } else {
                ContentValues contentValues = new ContentValues(fieldName.size());
                // Put first so the partial set always holds the flag. Listing "sync_dirty" in
                // fieldName just puts the same value again. For example, ["sys_id"] with saveState
                // 0 writes sys_id and sync_dirty=0.
                contentValues.put("sync_dirty", hrCaseItemInput.getSyncDirty());
                for (int i = 0; i < fieldName.size(); ++i) {
                    String field = fieldName.get(i);
                    if ("hr_case_item_id".equals(field)) {
                        contentValues.put("hr_case_item_id", hrCaseItemInput.getHRCaseItemId());
                    } else if ("data".equals(field)) {
                        contentValues.put("data", hrCaseItemInput.getData());
                    } else if ("sys_id".equals(field)) {
                        contentValues.put("sys_id", hrCaseItemInput.getSysId());
                    } else if ("sync_dirty".equals(field)) {
                        contentValues.put("sync_dirty", hrCaseItemInput.getSyncDirty());
                    }
                }
                return db.update("hr_case_input_item", contentValues, "_id=" + hrCaseItemInput.getId(), null);
            }
        }
        return -1;
    }

    public static List<HRCaseItemInput> getAllItemInput(long hrCaseItemId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // For example, item 7 returns its inputs except those with sync_dirty 3.
            // getDirtyItemInput still returns those excluded rows.
            Cursor cursor = db.rawQuery("select * from hr_case_input_item where hr_case_item_id=" + hrCaseItemId + " and sync_dirty!=3", null);
            List<HRCaseItemInput> hrCaseInput;
            int totalRows = cursor.getCount();
            if (totalRows > 0) {
                hrCaseInput = new ArrayList<>(totalRows);
                while (cursor.moveToNext()) {
                    HRCaseItemInput.HRCaseItemInputBuilder hrCaseItemInputBuilder = HRCaseItemInput.HRCaseItemInputBuilder.aHRCaseItemInput();
                    fillAllItemInputDetails(cursor, hrCaseItemInputBuilder);
                    hrCaseInput.add(hrCaseItemInputBuilder.build());
                }
            } else {
                hrCaseInput = new ArrayList<>(0);
            }
            cursor.close();
            return hrCaseInput;
        }
        return new ArrayList<>(0);
    }

    public static HRCaseItemInput get(long _id) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseItemInput hrCaseItemInput = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_input_item where _id=" + _id, null);
            if (cursor.moveToFirst()) {
                HRCaseItemInput.HRCaseItemInputBuilder hrCaseItemInputBuilder = HRCaseItemInput.HRCaseItemInputBuilder.aHRCaseItemInput();
                fillAllItemInputDetails(cursor, hrCaseItemInputBuilder);
                hrCaseItemInput = hrCaseItemInputBuilder.build();
            }
            cursor.close();
        }
        return hrCaseItemInput;
    }

    public static HRCaseItemInput getItemInputFromSysId(String sysId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseItemInput hrCaseItemInput = null;
        if (db != null) {
            // A null sysId becomes the text "null" through String.valueOf and matches no NULL
            // sys_id. With duplicates, only the first row is returned.
            Cursor cursor = db.rawQuery("select * from hr_case_input_item where sys_id=?", new String[]{String.valueOf(sysId)});
            if (cursor.moveToFirst()) {
                HRCaseItemInput.HRCaseItemInputBuilder hrCaseItemInputBuilder = HRCaseItemInput.HRCaseItemInputBuilder.aHRCaseItemInput();
                fillAllItemInputDetails(cursor, hrCaseItemInputBuilder);
                hrCaseItemInput = hrCaseItemInputBuilder.build();
            }
            cursor.close();
        }
        return hrCaseItemInput;
    }

    /**
     * The row count from update is discarded, so a missing database writes nothing and gives no
     * signal.
     */
    public static void handleSaveServerResponse(HRCaseItemInput hrCaseItemInput,List<String> fields,int saveState){
        update(hrCaseItemInput, fields, saveState);
    }

    public static List<HRCaseItemInput> getDirtyItemInput() {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        // The list starts empty and grows per row, so no rows or no database both give an empty
        // list, never null.
        List<HRCaseItemInput> hrCaseInput = new ArrayList<>(0);
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_input_item where sync_dirty>0", null);
            while (cursor.moveToNext()) {
                HRCaseItemInput.HRCaseItemInputBuilder hrCaseItemInputBuilder = HRCaseItemInput.HRCaseItemInputBuilder.aHRCaseItemInput();
                fillAllItemInputDetails(cursor, hrCaseItemInputBuilder);
                hrCaseInput.add(hrCaseItemInputBuilder.build());
            }
            cursor.close();
        }
        return hrCaseInput;
    }

    /**
     * Column positions come from DBConstants and must match the column order that select * returns
     * for this table.
     */
    private static void fillAllItemInputDetails(Cursor cursor, HRCaseItemInput.HRCaseItemInputBuilder builder) {
        builder.setId(cursor.getLong(INDEX_HR_CASE_ITEM_INPUT_ID));
        builder.setHRCaseItemId(cursor.getLong(INDEX_HR_CASE_ITEM_INPUT_HR_CASE_ITEM_ID));
        builder.setSysId(cursor.getString(INDEX_HR_CASE_ITEM_INPUT_SYS_ID));
        builder.setData(cursor.getString(INDEX_HR_CASE_ITEM_INPUT_DATA));
        builder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_ITEM_INPUT_SYNC_DIRTY));
    }

    /**
     * _id is left out, so insert lets the database assign it and a full update never changes the
     * key.
     */
    private static ContentValues getContentValues(HRCaseItemInput hrCaseItemInput) {
        ContentValues contentValues = new ContentValues(4);
        contentValues.put("hr_case_item_id", hrCaseItemInput.getHRCaseItemId());
        contentValues.put("sys_id", hrCaseItemInput.getSysId());
        contentValues.put("data", hrCaseItemInput.getData());
        contentValues.put("sync_dirty", hrCaseItemInput.getSyncDirty());
        return contentValues;
    }
}
