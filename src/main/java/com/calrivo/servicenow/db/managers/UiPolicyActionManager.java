/*
 * Keeps the ui_policy_action table in step with the UI policy actions received for one policy
 * item, using static methods on the application's shared database. save and update turn a model
 * into column values with getContentValues, and the read methods rebuild models from cursors with
 * fillAllUiPolicyActionDetails, so both must match the table's columns. handleGetUiPolicyAction is
 * the sync entry point: it reads the stored actions, compares them with the received ones, removes
 * the stored rows one by one with delete and inserts the received list. When getDatabase gives no
 * database, each method returns -1, null or an empty list.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.UiPolicyAction;

import java.util.ArrayList;
import java.util.List;

public class UiPolicyActionManager implements DBConstants{
    /**
     * Inserts a new row with the given sync flag and writes the row id back onto the model; a
     * failed insert returns -1, and that -1 is stored as the id too.
     */
    public static long save(UiPolicyAction uiPolicyAction, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        long uiPolicyActionId = -1;
        if (db != null) {
            // Set before the values are built, so the flag is both written to the row and kept on
            // the model.
            uiPolicyAction.setSyncDirty(syncDirty);
            uiPolicyActionId = db.insert("ui_policy_action", null, getContentValues(uiPolicyAction));
            uiPolicyAction.setId(uiPolicyActionId);
        }
        return uiPolicyActionId;
    }

    /**
     * Removes the row outright by its _id and keeps no sync flag for it; returns the number of
     * rows removed, or -1 without a database.
     */
    public static int delete(UiPolicyAction uiPolicyAction) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        int count = -1;
        if (db != null) {
            count = db.delete("ui_policy_action", "_id=" + uiPolicyAction.getId(), null);
        }
        return count;
    }

    /**
     * Passing null args makes the other overload rewrite every column.
     */
    public static int update(UiPolicyAction uiPolicyAction, int syncDirty) {
        return update(uiPolicyAction, null, syncDirty);
    }

    /**
     * With null or empty args every column is rewritten; otherwise only sync_dirty plus the named
     * columns are written, and unknown names are skipped. For example, args ["visible"] writes
     * visible and sync_dirty and leaves mandatory, disabled and variable as stored. Returns the
     * number of rows changed, or -1 without a database.
     */
    public static int update(UiPolicyAction uiPolicyAction, List<String> args, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        int count = -1;
        if (db != null) {
            uiPolicyAction.setSyncDirty(syncDirty);

            if (args == null || args.size() == 0) {
                ContentValues contentValues = getContentValues(uiPolicyAction);
                count = db.update("ui_policy_action", contentValues, "_id=" + uiPolicyAction.getId(), null);
            } else {
                // The size is only a starting capacity; when every name matches, sync_dirty adds
                // one entry more than args holds.
                ContentValues contentValues = new ContentValues(args.size());
                contentValues.put("sync_dirty", uiPolicyAction.getSyncDirty());
                for (int i = 0; i < args.size(); i++) {
                    String arg = args.get(i);
                    if ("ui_policy_item_id".equals(arg)) {
                        contentValues.put("ui_policy_item_id", uiPolicyAction.getUiPolicyItemId());
                    } else if ("mandatory".equals(arg)) {
                        contentValues.put("mandatory", uiPolicyAction.getMandatory());
                    } else if ("disabled".equals(arg)) {
                        contentValues.put("disabled", uiPolicyAction.getDisabled());
                    } else if ("visible".equals(arg)) {
                        contentValues.put("visible", uiPolicyAction.getVisible());
                    } else if ("variable".equals(arg)) {
                        // The column is named variable, while the model value comes from
                        // getVariableName.
                        contentValues.put("variable", uiPolicyAction.getVariableName());
                    }
                }
                count = db.update("ui_policy_action", contentValues, "_id=" + uiPolicyAction.getId(), null);
            }
        }
        return count;
    }

    /**
     * Returns true when no stored actions exist for the item, when the number of actions differs,
     * or when an action differs in mandatory, disabled, visible or variable from the stored one at
     * the same position; the incoming actions then replace the stored ones. A null or empty list
     * instead deletes every stored action for the item, and returns true if there were any.
     */
    public static boolean handleGetUiPolicyAction(List<UiPolicyAction> uiPolicyActionList, long uiPolicyItemId) {
        boolean isUpdate = false;
        if (uiPolicyActionList != null && !uiPolicyActionList.isEmpty()) {
            //compare current and new variable and isUpdate flag
            List<UiPolicyAction> tempList = getAllUiPolicyActions(uiPolicyItemId);
            if (!tempList.isEmpty()) {
                // The stored actions are in the order they last arrived, so each new action is
                // compared with the stored one at its position.
                isUpdate = uiPolicyActionList.size() != tempList.size();
                for (int i = 0; i < uiPolicyActionList.size(); i++) {
                    UiPolicyAction newUiPolicyAction = uiPolicyActionList.get(i);
                    // The inner loop only acts when j equals i, so it amounts to reading tempList
                    // at position i when that position exists.
                    for (int j = 0; j < tempList.size(); j++) {
                        UiPolicyAction oldUiPolicyAction = tempList.get(j);
                        if (i == j) {
                            // Only these four fields count; the ids, the item id and the sync flag
                            // are not compared.
                            if (!oldUiPolicyAction.getMandatory().equals(newUiPolicyAction.getMandatory())
                                    || !oldUiPolicyAction.getDisabled().equals(newUiPolicyAction.getDisabled())
                                    || !oldUiPolicyAction.getVisible().equals(newUiPolicyAction.getVisible())
                                    || !oldUiPolicyAction.getVariableName().equals(newUiPolicyAction.getVariableName())) {

                                isUpdate = true;
                            }
                        }
                    }
                }
            } else {
                // Nothing is stored for the item, so any received list counts as a change.
                isUpdate = true;
            }
            // The incoming actions replace the stored ones.
            for (int i = 0; i < tempList.size(); i++) {
                delete(tempList.get(i));
            }
            // save to db
            for (int i = 0; i < uiPolicyActionList.size(); i++) {
                UiPolicyAction newUiPolicyAction = uiPolicyActionList.get(i);
                // Each incoming model is changed in place: it is tied to the item here and gets
                // its new row id from save.
                newUiPolicyAction.setUiPolicyItemId(uiPolicyItemId);
                save(newUiPolicyAction, SYNC_FLAG_NONE);
            }
        } else {
            // Stored rows are removed even when nothing arrived, so the item ends up with no
            // actions.
            List<UiPolicyAction> tempList = getAllUiPolicyActions(uiPolicyItemId);
            if (tempList != null && !tempList.isEmpty()) {
                for (int i = 0; i < tempList.size(); i++) {
                    UiPolicyAction uiPolicyAction = tempList.get(i);
                    delete(uiPolicyAction);
                }
                isUpdate = true;
            }
        }
        return isUpdate;
    }

    /**
     * Builds one model per row of the item whose sync_dirty is not 3; returns a new empty list
     * when there are no rows or no database.
     */
    public static List<UiPolicyAction> getAllUiPolicyActions(long uiPolicyItemId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // The id is a long joined into the SQL text, so no argument binding is used.
            String query = "select * from ui_policy_action where ui_policy_item_id=" + uiPolicyItemId + " and sync_dirty!=3";
            Cursor cursor = db.rawQuery(query, null);
            List<UiPolicyAction> uiPolicyActionList;
            if (cursor.getCount() > 0) {
                uiPolicyActionList = new ArrayList<UiPolicyAction>(cursor.getCount());

                while (cursor.moveToNext()) {
                    UiPolicyAction.UiPolicyActionBuilder builder = UiPolicyAction.UiPolicyActionBuilder.anUiPolicyAction();
                    fillAllUiPolicyActionDetails(cursor, builder);

                    uiPolicyActionList.add(builder.build());
                }
            } else {
                uiPolicyActionList = new ArrayList<UiPolicyAction>(0);
            }
            // Closed only after every row has been read into a model.
            cursor.close();
            return uiPolicyActionList;
        } else {
            return new ArrayList<UiPolicyAction>(0);
        }
    }

    /**
     * Looks up one action by _id without any sync_dirty filter; returns null if no row matches or
     * there is no database.
     */
    public static UiPolicyAction get(long uiPolicyActionId) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        UiPolicyAction uiPolicyAction = null;
        if (db != null) {
            String query = "select * from ui_policy_action where _id=" + uiPolicyActionId;
            Cursor cursor = db.rawQuery(query, null);
            if (cursor.moveToFirst()) {
                UiPolicyAction.UiPolicyActionBuilder builder = UiPolicyAction.UiPolicyActionBuilder.anUiPolicyAction();
                fillAllUiPolicyActionDetails(cursor, builder);
                uiPolicyAction = builder.build();
            }
            cursor.close();
        }
        return uiPolicyAction;
    }

    /**
     * Reads by column position rather than by name, so it relies on select * returning the columns
     * in the order listed below; an added or moved column would shift every later field.
     */
    private static void fillAllUiPolicyActionDetails(Cursor cursor, UiPolicyAction.UiPolicyActionBuilder builder) {
        //index _id, ui_policy_item_id, visible, mandatory, variable, disabled, sync_dirty
        int index = 0;
        builder.setId(cursor.getLong(index++));
        builder.setUiPolicyItemId(cursor.getLong(index++));
        builder.setVisible(cursor.getString(index++));
        builder.setMandatory(cursor.getString(index++));
        builder.setVariableName(cursor.getString(index++));
        builder.setDisabled(cursor.getString(index++));
        builder.setSyncDirty(cursor.getInt(index++));
    }

    /**
     * _id is left out, so SQLite assigns it on insert and update leaves it unchanged.
     */
    private static ContentValues getContentValues(UiPolicyAction uiPolicyAction) {
        ContentValues contentValues = new ContentValues(6);
        //fields ui_policy_item_id, visible, mandatory, variable, disabled, sync_dirty

        contentValues.put("ui_policy_item_id", uiPolicyAction.getUiPolicyItemId());
        contentValues.put("visible", uiPolicyAction.getVisible());
        contentValues.put("mandatory", uiPolicyAction.getMandatory());
        contentValues.put("variable", uiPolicyAction.getVariableName());
        contentValues.put("disabled", uiPolicyAction.getDisabled());
        contentValues.put("sync_dirty", uiPolicyAction.getSyncDirty());

        return contentValues;
    }
}
