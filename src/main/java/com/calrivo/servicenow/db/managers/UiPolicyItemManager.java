/*
 * Keeps the ui_policy_item table in step with the UI policy items received for one catalogue item,
 * matching rows by sys_id. handleGetUiPolicyItem compares the received items with the stored ones,
 * removes stored server items that no longer arrive, then inserts or updates each received item
 * through getUiPolicyItemFromSysId, save and update. delete only marks rows that have a sys_id and
 * removes the others outright, and getAllUiPolicyItems hides the marked rows. getContentValues and
 * fillAllUiPolicyItemDetails map between models and columns and must match the table.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.UiPolicyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class UiPolicyItemManager implements DBConstants{
    /**
     * Inserts a row with the given sync flag and stores the new row id on the model, or -1 if the
     * insert failed.
     */
    public static long save(UiPolicyItem uiPolicyItem, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        long uiPolicyId = -1;
        if (db != null) {
            uiPolicyItem.setSyncDirty(syncDirty);
            uiPolicyId = db.insert("ui_policy_item", null, getContentValues(uiPolicyItem));
            uiPolicyItem.setId(uiPolicyId);
        }
        return uiPolicyId;
    }

    /**
     * Which path runs depends on sys_id: a null or empty one drops the row, otherwise the row
     * stays and is marked deleted. Returns the number of rows changed, or -1 without a database.
     */
    public static int delete(UiPolicyItem uiPolicyItem) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        int count = -1;
        if (db != null) {
            if(uiPolicyItem.getSysId() == null || uiPolicyItem.getSysId().isEmpty()) {
                count = db.delete("ui_policy_item", "_id=" + uiPolicyItem.getId(), null);
            } else {
                // sync state 3 marks the row as deleted
                count = update(uiPolicyItem, SYNC_FLAG_DELETE);
            }
        }
        return count;
    }

    public static int update(UiPolicyItem uiPolicyItem, int syncDirty) {
        return update(uiPolicyItem, null, syncDirty);
    }

    /**
     * With null or empty args every column is rewritten; with args only sync_dirty plus sys_id,
     * catalogue_item_id or condition when named, and other names are ignored. For example, args
     * ["condition"] writes condition and sync_dirty only.
     */
    public static int update(UiPolicyItem uiPolicyItem, List<String> args, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        int count = -1;
        if (db != null) {
            uiPolicyItem.setSyncDirty(syncDirty);

            if (args == null || args.size() == 0) {
                ContentValues contentValues = getContentValues(uiPolicyItem);
                count = db.update("ui_policy_item", contentValues, "_id=" + uiPolicyItem.getId(), null);
            } else {
                ContentValues contentValues = new ContentValues(args.size());
                contentValues.put("sync_dirty", uiPolicyItem.getSyncDirty());
                for (int i = 0; i < args.size(); i++) {
                    String arg = args.get(i);
                    if ("sys_id".equals(arg)) {
                        contentValues.put("sys_id", uiPolicyItem.getSysId());
                    } else if ("catalogue_item_id".equals(arg)) {
                        contentValues.put("catalogue_item_id", uiPolicyItem.getCatalogueItemId());
                    } else if ("condition".equals(arg)) {
                        contentValues.put("condition", uiPolicyItem.getCondition());
                    }
                }
                count = db.update("ui_policy_item", contentValues, "_id=" + uiPolicyItem.getId(), null);
            }
        }
        return count;
    }

    public static boolean handleGetUiPolicyItem(List<UiPolicyItem> uiPolicyItemList, long catalogueItemId) {
        boolean isUpdate = false;
        if (uiPolicyItemList != null && !uiPolicyItemList.isEmpty()) {
            //compare current and new variable and isUpdate flag
            List<UiPolicyItem> tempList = getAllUiPolicyItems(catalogueItemId);
            if (!tempList.isEmpty()) {
                isUpdate = false;
                // Items are matched by sys_id, not by position. Only a changed condition on an
                // item found in both lists sets the flag here; a received sys_id that is not
                // stored, or a stored one missing from the list, does not.
                for (int i = 0; i < uiPolicyItemList.size(); i++) {
                    UiPolicyItem newUiPolicyItem = uiPolicyItemList.get(i);
                    for (int j = 0; j < tempList.size(); j++) {
                        UiPolicyItem oldUiPolicyItem = tempList.get(j);
                        // TextUtils.equals treats two nulls as equal, so a null sys_id on both
                        // sides counts as a match.
                        if (TextUtils.equals(newUiPolicyItem.getSysId(), oldUiPolicyItem.getSysId())) {
                            if (!TextUtils.equals(oldUiPolicyItem.getCondition(), newUiPolicyItem.getCondition())) {
                                isUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Nothing is stored, so any received list counts as a change.
                isUpdate = true;
            }
            //remove stored policy items that are no longer received
            HashMap<String, Integer> map = new HashMap<String, Integer>(0);
            for (int i = 0; i < uiPolicyItemList.size(); i++) {
                UiPolicyItem newUiPolicyItem = uiPolicyItemList.get(i);
                map.put(newUiPolicyItem.getSysId(), 1);
            }
            if (tempList != null && !tempList.isEmpty()) {
                for (int i = 0; i < tempList.size(); i++) {
                    UiPolicyItem tempUiPolicyItem = tempList.get(i);
                    String sysId = tempUiPolicyItem.getSysId();
                    // Stored rows without a sys_id are kept, since they did not come from the
                    // server.
                    if (sysId != null && !sysId.isEmpty()) {
                        if (map.containsKey(sysId)) {
                            continue;
                        }
                        // Clearing sys_id first makes delete take its outright-delete branch
                        // instead of only marking the row, so the stale row is removed.
                        tempUiPolicyItem.setSysId("");
                        delete(tempUiPolicyItem);
                    }
                }
            }
            // save to db
            for (int i = 0; i < uiPolicyItemList.size(); i++) {
                UiPolicyItem newUiPolicyItem = uiPolicyItemList.get(i);
                // The lookup uses sys_id alone, over every row of the table, so a match may belong
                // to another catalogue item or be marked deleted; the full update below moves it
                // to this catalogue item and resets its sync flag.
                UiPolicyItem oldUiPolicyItem = getUiPolicyItemFromSysId(newUiPolicyItem.getSysId());
                if(oldUiPolicyItem == null) {
                    newUiPolicyItem.setCatalogueItemId(catalogueItemId);
                    save(newUiPolicyItem, SYNC_FLAG_NONE);
                } else {
                    // Reusing the stored _id makes update rewrite that row in place, so actions
                    // stored with that ui_policy_item_id stay attached.
                    newUiPolicyItem.setId(oldUiPolicyItem.getId());
                    newUiPolicyItem.setCatalogueItemId(catalogueItemId);
                    update(newUiPolicyItem, SYNC_FLAG_NONE);
                }
            }
        } else {
            //remove all stored policy items that came from the server
            List<UiPolicyItem> tempList = getAllUiPolicyItems(catalogueItemId);
            // Only rows with a sys_id are removed here, and the flag stays false on this branch
            // even when rows were removed.
            if (tempList != null && !tempList.isEmpty()) {
                for (int i = 0; i < tempList.size(); i++) {
                    UiPolicyItem tempUiPolicyItem = tempList.get(i);
                    String sysId = tempUiPolicyItem.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        tempUiPolicyItem.setSysId("");
                        delete(tempUiPolicyItem);
                    }
                }
            }
        }
        return isUpdate;
    }

    /**
     * Rows marked deleted (sync_dirty 3) are left out, so soft-deleted items are neither compared
     * nor deleted again.
     */
    public static List<UiPolicyItem> getAllUiPolicyItems(long catalogueItemId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            String query = "select * from ui_policy_item where catalogue_item_id=" + catalogueItemId + " and sync_dirty!=3";
            Cursor cursor = db.rawQuery(query, null);
            List<UiPolicyItem> uiPolicyItemList;
            if (cursor.getCount() > 0) {
                uiPolicyItemList = new ArrayList<UiPolicyItem>(cursor.getCount());

                while (cursor.moveToNext()) {
                    UiPolicyItem.UiPolicyItemBuilder builder = UiPolicyItem.UiPolicyItemBuilder.anUiPolicyItem();
                    fillAllUiPolicyItemDetails(cursor, builder);
                    uiPolicyItemList.add(builder.build());
                }
            } else {
                uiPolicyItemList = new ArrayList<UiPolicyItem>(0);
            }
            cursor.close();
            return uiPolicyItemList;
        } else {
            return new ArrayList<UiPolicyItem>(0);
        }
    }

    /**
     * Unlike getAllUiPolicyItems, this returns a row even when it is marked deleted; returns null
     * if no row is found or there is no database.
     */
    public static UiPolicyItem get(long uiPolicyItemId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        UiPolicyItem uiPolicyItem = null;
        if (db != null) {
            String query = "select * from ui_policy_item where _id=" + uiPolicyItemId;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                UiPolicyItem.UiPolicyItemBuilder builder = UiPolicyItem.UiPolicyItemBuilder.anUiPolicyItem();
                fillAllUiPolicyItemDetails(cursor, builder);
                uiPolicyItem = builder.build();
            }
            cursor.close();
        }
        return uiPolicyItem;
    }

    public static UiPolicyItem getUiPolicyItemFromSysId(String sysId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        UiPolicyItem uiPolicyItem = null;
        if (db != null) {
            String query = "select * from ui_policy_item where sys_id=?";
            // String.valueOf turns a null sys_id into the text "null", so a null lookup only
            // matches a row whose sys_id is literally that text.
            Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sysId)});
            if (cursor.moveToFirst()) {
                UiPolicyItem.UiPolicyItemBuilder builder = UiPolicyItem.UiPolicyItemBuilder.anUiPolicyItem();
                fillAllUiPolicyItemDetails(cursor, builder);
                uiPolicyItem = builder.build();
            }
            cursor.close();
        }
        return uiPolicyItem;
    }

    /**
     * Reads by position, so it relies on select * returning the columns in the order listed; any
     * change to that order shifts the fields.
     */
    private static void fillAllUiPolicyItemDetails(Cursor cursor, UiPolicyItem.UiPolicyItemBuilder builder) {
        //index _id, catalogue_item_id, condition, sys_id, sync_dirty
        int index = 0;
        builder.setId(cursor.getLong(index++));
        builder.setCatalogueItemId(cursor.getLong(index++));
        builder.setCondition(cursor.getString(index++));
        builder.setSysId(cursor.getString(index++));
        builder.setSyncDirty(cursor.getInt(index++));
    }

    /**
     * _id is left out, so insert lets SQLite assign it and update leaves it as it is.
     */
    private static ContentValues getContentValues(UiPolicyItem uiPolicyItem) {
        ContentValues contentValues = new ContentValues(4);
        //fields catalogue_item_id, condition, sys_id, sync_dirty

        contentValues.put("catalogue_item_id", uiPolicyItem.getCatalogueItemId());
        contentValues.put("condition",uiPolicyItem.getCondition());
        contentValues.put("sys_id", uiPolicyItem.getSysId());
        contentValues.put("sync_dirty", uiPolicyItem.getSyncDirty());

        return contentValues;
    }
}
