/*
 * Keeps the catalogue items of each HR case in hr_case_category_item, with a sys_id and a
 * sync_dirty flag per row. Writes stamp the flag on the model first, and delete only flags rows
 * that have a sys_id instead of removing them. handleGetHRCaseItem merges a server list into one
 * case's local rows: synced local rows absent from the server are removed, and server rows are
 * inserted or overwrite their local match by sys_id. Rows still lacking a sys_id are left alone.
 * Reads hide rows whose sync_dirty is 3.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HRCaseItemManager implements DBConstants {
    public static long save(HRCaseItem hrCaseItem, int saveState) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            hrCaseItem.setSyncDirty(saveState);
            // A failed insert gives -1, which is stored as the model's id as well.
            long id = db.insert("hr_case_category_item", null, getContentValues(hrCaseItem));
            hrCaseItem.setId(id);
            return id;
        }
        return -1;
    }

    public static int delete(HRCaseItem hrCaseItem) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Rows known to the server are only marked as deleted (sync_dirty 3)
            if (hrCaseItem.getSysId() != null && !hrCaseItem.getSysId().isEmpty()) {
                return update(hrCaseItem, SYNC_FLAG_DELETE);
            } else {
                // Reached for rows without a sys_id, including those that handleGetHRCaseItem
                // clears on purpose before deleting.
                return db.delete("hr_case_category_item", "_id=" + hrCaseItem.getId(), null);
            }
        }
        return -1;
    }

    public static int update(HRCaseItem hrCaseItem, int saveState) {
        return update(hrCaseItem, null, saveState);
    }

    public static int update(HRCaseItem hrCaseItem, List<String> fieldName, int saveState) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            hrCaseItem.setSyncDirty(saveState);
            if (fieldName == null || fieldName.size() == 0) {

                // Rewrites all seven columns, hr_case_id included. handleGetHRCaseItem relies on
                // this so that server data replaces every local column.
                return db.update("hr_case_category_item", getContentValues(hrCaseItem), "_id=" + hrCaseItem.getId(), null);
            } else {
                ContentValues contentValues = new ContentValues(fieldName.size());
                // Always added so the partial set is never empty. Unrecognized names are skipped,
                // so ["icon","foo"] writes only icon and sync_dirty.
                contentValues.put("sync_dirty", hrCaseItem.getSyncDirty());
                for (int i = 0; i < fieldName.size(); ++i) {
                    String field = fieldName.get(i);
                    if ("sys_id".equals(field)) {
                        contentValues.put("sys_id", hrCaseItem.getSysId());
                    } else if ("name".equals(field)) {
                        contentValues.put("name", hrCaseItem.getName());
                    } else if ("hr_case_id".equals(field)) {
                        contentValues.put("hr_case_id", hrCaseItem.getHRCaseId());
                    } else if ("short_description".equals(field)) {
                        contentValues.put("short_description", hrCaseItem.getShortDescription());
                    } else if ("item_description".equals(field)) {
                        contentValues.put("item_description", hrCaseItem.getDescription());
                    } else if ("icon".equals(field)) {
                        contentValues.put("icon", hrCaseItem.getIcon());
                    }
                }
                return db.update("hr_case_category_item", contentValues, "_id=" + hrCaseItem.getId(), null);
            }
        }
        return -1;
    }

    public static void handleGetHRCaseItem(long hrCaseId, List<HRCaseItem> serverItems) {
        if (serverItems != null && !serverItems.isEmpty()) {
            // Only the keys matter: they form the set of sys_ids the server sent, and the value 1
            // carries nothing.
            Map<String, Integer> serverSysIds = new HashMap<>(0);
            for (int i = 0; i < serverItems.size(); ++i) {
                HRCaseItem hrCaseItem = serverItems.get(i);
                serverSysIds.put(hrCaseItem.getSysId(), 1);
            }

            // Only this case's rows are compared. Rows flagged 3 are not returned, so the merge
            // neither removes nor changes them.
            List<HRCaseItem> dbItems = getAllHRCaseItems(hrCaseId);
            if (dbItems != null && !dbItems.isEmpty()) {
                for (int i = 0; i < dbItems.size(); ++i) {
                    HRCaseItem dbHrCaseItem = dbItems.get(i);
                    String sysId = dbHrCaseItem.getSysId();
                    // Rows without a sys_id are kept even though the server does not list them.
                    if (sysId != null && !sysId.isEmpty() && !serverSysIds.containsKey(sysId)) {
                        // Clearing sys_id first makes delete take its physical-removal branch, so
                        // the row is dropped rather than kept with sync_dirty 3.
                        dbHrCaseItem.setSysId("");
                        delete(dbHrCaseItem);
                    }
                }
            }

            // For example, the server sends A and B while the case holds A, C and a row with no
            // sys_id. C is removed above, A is updated in place, B is inserted, and the row
            // without a sys_id stays.
            for (int i = 0; i < serverItems.size(); ++i) {
                HRCaseItem hrCaseItem = serverItems.get(i);
                // The lookup matches sys_id across all cases, so an item found under another case
                // is moved to hrCaseId by the update below.
                HRCaseItem dbHrCaseItem = getHRCaseItemFromSysId(hrCaseItem.getSysId());
                if (dbHrCaseItem == null) {
                    hrCaseItem.setHRCaseId(hrCaseId);
                    // Both inserted and updated server rows are written with SYNC_FLAG_NONE.
                    save(hrCaseItem, SYNC_FLAG_NONE);
                } else {
                    hrCaseItem.setHRCaseId(hrCaseId);
                    // Copying the local _id makes the update hit the existing row instead of the
                    // server model's own id.
                    hrCaseItem.setId(dbHrCaseItem.getId());
                    update(hrCaseItem, SYNC_FLAG_NONE);
                }
            }
        } else {
            // With a null or empty server list, every local row of the case that has a sys_id is
            // removed, and rows without one stay.
            List<HRCaseItem> dbItems = getAllHRCaseItems(hrCaseId);
            if (dbItems != null && !dbItems.isEmpty()) {
                for (int i = 0; i < dbItems.size(); ++i) {
                    HRCaseItem dbHrCaseItem = dbItems.get(i);
                    String sysId = dbHrCaseItem.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        dbHrCaseItem.setSysId("");
                        delete(dbHrCaseItem);
                    }
                }
            }
        }
    }

    public static List<HRCaseItem> getAllHRCaseItems(long hrCaseId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // For example, hr_case_id 4 returns that case's items except those with sync_dirty 3.
            Cursor cursor = db.rawQuery("select * from hr_case_category_item where hr_case_id=" + hrCaseId + " and sync_dirty!=3", null);
            List<HRCaseItem> hrCaseItems;
            int totalRows = cursor.getCount();
            if (totalRows > 0) {
                hrCaseItems = new ArrayList<>(totalRows);
                while (cursor.moveToNext()) {
                    HRCaseItem.HRCaseItemBuilder hrCaseItemBuilder = HRCaseItem.HRCaseItemBuilder.aHRCaseItem();
                    fillAllHRCaseItemDetails(cursor, hrCaseItemBuilder);
                    hrCaseItems.add(hrCaseItemBuilder.build());
                }
            } else {
                hrCaseItems = new ArrayList<>(0);
            }
            cursor.close();
            return hrCaseItems;
        }
        return new ArrayList<>(0);
    }

    public static HRCaseItem get(long _id) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseItem hrCaseItem = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_category_item where _id=" + _id, null);
            if (cursor.moveToFirst()) {
                HRCaseItem.HRCaseItemBuilder hrCaseItemBuilder = HRCaseItem.HRCaseItemBuilder.aHRCaseItem();
                fillAllHRCaseItemDetails(cursor, hrCaseItemBuilder);
                hrCaseItem = hrCaseItemBuilder.build();
            }
            cursor.close();
        }
        return hrCaseItem;
    }

    public static HRCaseItem getHRCaseItemFromSysId(String sysId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseItem hrCaseItem = null;
        if (db != null) {
            // A null sysId becomes the text "null" and matches no NULL sys_id. Only the first
            // matching row is built.
            Cursor cursor = db.rawQuery("select * from hr_case_category_item where sys_id=?", new String[]{String.valueOf(sysId)});
            if (cursor.moveToFirst()) {
                HRCaseItem.HRCaseItemBuilder hrCaseItemBuilder = HRCaseItem.HRCaseItemBuilder.aHRCaseItem();
                fillAllHRCaseItemDetails(cursor, hrCaseItemBuilder);
                hrCaseItem = hrCaseItemBuilder.build();
            }
            cursor.close();
        }
        return hrCaseItem;
    }

    /**
     * Column positions come from DBConstants and must match the column order that select * returns
     * for this table.
     */
    private static void fillAllHRCaseItemDetails(Cursor cursor, HRCaseItem.HRCaseItemBuilder builder) {
        builder.setId(cursor.getLong(INDEX_HR_CASE_ITEM_ID));
        builder.setHRCaseId(cursor.getLong(INDEX_HR_CASE_ITEM_HR_CASE_ID));
        builder.setSysId(cursor.getString(INDEX_HR_CASE_ITEM_SYS_ID));
        builder.setName(cursor.getString(INDEX_HR_CASE_ITEM_NAME));
        builder.setShortDescription(cursor.getString(INDEX_HR_CASE_ITEM_SHORT_DESCRIPTION));
        builder.setDescription(cursor.getString(INDEX_HR_CASE_ITEM_DESCRIPTION));
        builder.setIcon(cursor.getString(INDEX_HR_CASE_ITEM_ICON));
        builder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_ITEM_SYNC_DIRTY));
    }

    /**
     * _id is omitted, so insert lets the database assign it and a full update keeps the row's key.
     */
    private static ContentValues getContentValues(HRCaseItem hrCaseItem) {
        ContentValues contentValues = new ContentValues(7);
        contentValues.put("hr_case_id", hrCaseItem.getHRCaseId());
        contentValues.put("sys_id", hrCaseItem.getSysId());
        contentValues.put("name", hrCaseItem.getName());
        contentValues.put("short_description", hrCaseItem.getShortDescription());
        contentValues.put("item_description", hrCaseItem.getDescription());
        contentValues.put("icon", hrCaseItem.getIcon());
        contentValues.put("sync_dirty", hrCaseItem.getSyncDirty());
        return contentValues;
    }
}
