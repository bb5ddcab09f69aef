/*
 * Persists attachments that belong to an HR case input item in the hr_case_attachment table,
 * tracking each row's sync state in a sync_dirty column. Save and update stamp the caller's flag
 * onto the model before writing, and reads rebuild models from cursor rows through the builder.
 * getAllHRCaseAttachment serves the per-item view and hides rows with sync_dirty 3.
 * getDirtyHRCaseAttachment returns every row with a positive flag, including those, so a sync pass
 * still sees them. All methods return -1, null or an empty list when the database handle is
 * unavailable.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseAttachment;

import java.util.ArrayList;
import java.util.List;

public class HRCaseAttachmentManager implements DBConstants {
    public static long save(HRCaseAttachment hrCaseAttachment, int saveState) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // The flag is set on the model first because getContentValues reads it from there, so
            // the caller's object keeps the new state after the call.
            hrCaseAttachment.setSyncDirty(saveState);
            long id = db.insert("hr_case_attachment", null, getContentValues(hrCaseAttachment));
            // A failed insert yields -1, and that value is stored as the model's id too.
            hrCaseAttachment.setId(id);
            return id;
        }
        return -1;
    }

    public static int delete(HRCaseAttachment hrCaseAttachment) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Removes the row outright whatever its sync state, unlike the item managers, which
            // may only flag a row.
            return db.delete("hr_case_attachment", "_id=" + hrCaseAttachment.getId(), null);
        }
        return -1;
    }

    public static int update(HRCaseAttachment hrCaseAttachment, int saveState) {
        return update(hrCaseAttachment,null, saveState);
    }

    public static int update(HRCaseAttachment hrCaseAttachment,List<String> fieldName, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            hrCaseAttachment.setSyncDirty(syncDirty);
            if (fieldName == null || fieldName.size() == 0) {
                // Rewrites all five columns. _id is never among the values, so the row keeps its
                // key.
                return db.update("hr_case_attachment", getContentValues(hrCaseAttachment), "_id=" + hrCaseAttachment.getId(), null);
            } else {
                ContentValues contentValues = new ContentValues(fieldName.size());
                // Because sync_dirty is always added, the values are never empty even when no
                // listed name is recognized. For example, ["name","size"] writes sync_dirty and
                // name, and "size" is skipped.
                contentValues.put("sync_dirty", hrCaseAttachment.getSyncDirty());
                for (int i = 0; i < fieldName.size(); ++i) {
                    String field = fieldName.get(i);
                    if ("item_input_id".equals(field)) {
                        contentValues.put("item_input_id", hrCaseAttachment.getItemInputId());
                    } else if ("attachment_path".equals(field)) {
                        contentValues.put("attachment_path",hrCaseAttachment.getPath());
                    } else if ("name".equals(field)) {
                        contentValues.put("name",hrCaseAttachment.getName());
                    } else if ("mime_type".equals(field)) {
                        contentValues.put("mime_type",hrCaseAttachment.getMimeType());
                    }
                }
                return db.update("hr_case_attachment", contentValues, "_id=" + hrCaseAttachment.getId(), null);
            }
        }
        return -1;
    }

    public static List<HRCaseAttachment> getAllHRCaseAttachment(long hrCaseInputItemId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // For example, item 12 reads the rows with item_input_id=12 except those whose
            // sync_dirty is 3.
            Cursor cursor = db.rawQuery("select * from hr_case_attachment where item_input_id=" + hrCaseInputItemId + " and sync_dirty!=3", null);
            List<HRCaseAttachment> hrCaseAttachments;
            // getCount runs the query and sizes the list. Zero rows give an empty list rather than
            // null, so callers can iterate without a check.
            int totalRows = cursor.getCount();
            if (totalRows > 0) {
                hrCaseAttachments = new ArrayList<>(totalRows);
                while (cursor.moveToNext()) {
                    HRCaseAttachment.HRCaseAttachmentBuilder hrCaseAttachmentBuilder = HRCaseAttachment.HRCaseAttachmentBuilder.aHRCaseAttachment();
                    fillAllHRCaseAttachmentDetails(cursor, hrCaseAttachmentBuilder);
                    hrCaseAttachments.add(hrCaseAttachmentBuilder.build());
                }
            } else {
                hrCaseAttachments = new ArrayList<>(0);
            }
            // The cursor is closed before returning because the built models no longer depend on
            // it.
            cursor.close();
            return hrCaseAttachments;
        }
        return new ArrayList<>(0);
    }

    public static HRCaseAttachment get(long _id) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseAttachment hrCaseAttachment = null;
        if (db != null) {
            // Only the first matching row is read into a model, and null is returned when none
            // matches.
            Cursor cursor = db.rawQuery("select * from hr_case_attachment where _id=" + _id, null);
            if (cursor.moveToFirst()) {
                HRCaseAttachment.HRCaseAttachmentBuilder hrCaseAttachmentBuilder = HRCaseAttachment.HRCaseAttachmentBuilder.aHRCaseAttachment();
                fillAllHRCaseAttachmentDetails(cursor, hrCaseAttachmentBuilder);
                hrCaseAttachment = hrCaseAttachmentBuilder.build();
            }
            cursor.close();
        }
        return hrCaseAttachment;
    }

    public static List<HRCaseAttachment> getDirtyHRCaseAttachment() {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Any positive flag counts as dirty, so rows marked 3 appear here even though the
            // per-item query hides them.
            Cursor cursor = db.rawQuery("select * from hr_case_attachment where sync_dirty>0", null);
            List<HRCaseAttachment> hrCaseAttachments;
            int totalRows = cursor.getCount();
            if (totalRows > 0) {
                hrCaseAttachments = new ArrayList<>(totalRows);
                while (cursor.moveToNext()) {
                    HRCaseAttachment.HRCaseAttachmentBuilder hrCaseAttachmentBuilder = HRCaseAttachment.HRCaseAttachmentBuilder.aHRCaseAttachment();
                    fillAllHRCaseAttachmentDetails(cursor, hrCaseAttachmentBuilder);
                    hrCaseAttachments.add(hrCaseAttachmentBuilder.build());
                }
            } else {
                hrCaseAttachments = new ArrayList<>(0);
            }
            cursor.close();
            return hrCaseAttachments;
        }
        return new ArrayList<>(0);
    }

    /**
     * Column positions come from DBConstants and must match the column order of select * on this
     * table. A schema change needs both updated together.
     */
    private static void fillAllHRCaseAttachmentDetails(Cursor cursor, HRCaseAttachment.HRCaseAttachmentBuilder hrCaseAttachmentBuilder) {
        hrCaseAttachmentBuilder.setId(cursor.getLong(INDEX_HR_CASE_ATTACHMENT_ID));
        hrCaseAttachmentBuilder.setItemInputId(cursor.getLong(INDEX_HR_CASE_ATTACHMENT_ITEM_INPUT_ID));
        hrCaseAttachmentBuilder.setPath(cursor.getString(INDEX_HR_CASE_ATTACHMENT_PATH));
        hrCaseAttachmentBuilder.setName(cursor.getString(INDEX_HR_CASE_ATTACHMENT_NAME));
        hrCaseAttachmentBuilder.setMimeType(cursor.getString(INDEX_HR_CASE_ATTACHMENT_MIME_TYPE));
        hrCaseAttachmentBuilder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_ATTACHMENT_SYNC_DIRTY));

    }

    /**
     * _id is left out, so insert lets the database assign it and a full update never rewrites the
     * key.
     */
    private static ContentValues getContentValues(HRCaseAttachment hrCaseAttachment) {
        ContentValues contentValues = new ContentValues(5);
        contentValues.put("item_input_id", hrCaseAttachment.getItemInputId());
        contentValues.put("attachment_path", hrCaseAttachment.getPath());
        contentValues.put("name", hrCaseAttachment.getName());
        contentValues.put("mime_type", hrCaseAttachment.getMimeType());
        contentValues.put("sync_dirty", hrCaseAttachment.getSyncDirty());
        return contentValues;
    }
}
