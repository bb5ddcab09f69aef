/*
 * Stores the UI policy actions of each policy item in the hr_case_ui_policy_action table. These
 * rows carry no server id, so handleGetUiPolicyAction compares the incoming list with one policy
 * item's stored rows by position, then drops those rows and inserts the incoming list afresh,
 * returning whether anything changed. save, update and delete are the single-row writes it uses,
 * and the readers rebuild objects from "select *" rows through fillAllHRCaseUiPolicyActionDetails.
 * Each method returns -1, null or an empty list when getDatabase() gives null.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseUiPolicyAction;

import java.util.ArrayList;
import java.util.List;

public class HRCaseUiPolicyActionManager implements DBConstants{

    /**
     * Inserts the action as a new row with the given sync flag and stores the new _id on the
     * object; a failed insert gives -1, which is then kept as the id.
     */
    public static long save(HRCaseUiPolicyAction hrCaseUiPolicyAction, int syncDirty){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            hrCaseUiPolicyAction.setSyncDirty(syncDirty);
            long id = db.insert("hr_case_ui_policy_action", null, getContentValues(hrCaseUiPolicyAction));

            hrCaseUiPolicyAction.setId(id);
            return id;
        }
        return -1;
    }

    /**
     * Will delete record directly from local DB instead of updating the syncDirty flag.
     */
    public static int delete(HRCaseUiPolicyAction hrCaseUiPolicyAction){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null)
            return db.delete("hr_case_ui_policy_action", "_id=" + hrCaseUiPolicyAction.getId(), null);
        else
            return -1;
    }

    /**
     * Updates all fields and sets the syncDirty flag
     */
    public static int update(HRCaseUiPolicyAction hrCaseUiPolicyAction, int syncDirty){
        return update(hrCaseUiPolicyAction, null, syncDirty);
    }

    /**
     * Without a field list all six data columns are rewritten. With one, sync_dirty is always
     * written and only the five names checked below are added; any other name is ignored. The row
     * is chosen by _id and the result is the count of rows changed, 0 when none has that id.
     */
    public static int update(HRCaseUiPolicyAction hrCaseUiPolicyAction, List<String> fieldsToUpdate, int syncDirty){

        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            hrCaseUiPolicyAction.setSyncDirty(syncDirty);
            if(fieldsToUpdate==null || fieldsToUpdate.size()==0)
                return db.update("hr_case_ui_policy_action", getContentValues(hrCaseUiPolicyAction), "_id="+hrCaseUiPolicyAction.getId(), null);
            else{
                ContentValues cv = new ContentValues(fieldsToUpdate.size());
                cv.put("sync_dirty", hrCaseUiPolicyAction.getSyncDirty());

                for(int i=0;i<fieldsToUpdate.size();i++){
                    String fieldToUpdate = fieldsToUpdate.get(i);
                    // The "variable" column is filled from getVariableName.
                    if("hr_case_ui_policy_item_id".equals(fieldToUpdate))
                        cv.put("hr_case_ui_policy_item_id", hrCaseUiPolicyAction.getHRCaseUiPolicyItemId());
                    else if("mandatory".equals(fieldToUpdate))
                        cv.put("mandatory", hrCaseUiPolicyAction.getMandatory());
                    else if("disabled".equals(fieldToUpdate))
                        cv.put("disabled", hrCaseUiPolicyAction.getDisabled());
                    else if("visible".equals(fieldToUpdate))
                        cv.put("visible", hrCaseUiPolicyAction.getVisible());
                    else if("variable".equals(fieldToUpdate))
                        cv.put("variable", hrCaseUiPolicyAction.getVariableName());
                }


                return db.update("hr_case_ui_policy_action", cv, "_id="+hrCaseUiPolicyAction.getId(), null);
            }
        }


        return -1;
    }


    /**
     * @return true if no actions were stored, or the stored actions differ or were removed, and
     * need to be reloaded on screen
     */
    public static boolean handleGetUiPolicyAction(List<HRCaseUiPolicyAction> hrCaseUiPolicyActions, long hrCaseUiPolicyItemId){

        // The comparison runs against the rows stored before any insert. After it, the stored rows
        // are removed and every incoming action is inserted as a new row under
        // hrCaseUiPolicyItemId. A null or empty list removes every stored action for the item and
        // returns true if there were any.
        boolean reloadUiPolicies = false;

        if(hrCaseUiPolicyActions != null && !hrCaseUiPolicyActions.isEmpty()){

            // getAllUiPolicyActions skips rows whose sync_dirty is 3, so such rows are neither
            // compared nor deleted by this method.
            List<HRCaseUiPolicyAction> hrCaseUiPolicyActionsDb = getAllUiPolicyActions(hrCaseUiPolicyItemId); // stored actions for this policy item
            if(hrCaseUiPolicyActionsDb == null || hrCaseUiPolicyActionsDb.isEmpty()){
                reloadUiPolicies = true;
            }else{
                // Example: three stored actions and two incoming that match the first two gives
                // true from this line alone. Three stored and three incoming, equal position by
                // position, gives false. The loop below can only turn the flag true, never back to
                // false.
                reloadUiPolicies = hrCaseUiPolicyActions.size() != hrCaseUiPolicyActionsDb.size();

                for(int i=0;i<hrCaseUiPolicyActions.size();i++){
                    HRCaseUiPolicyAction hrCaseUiPolicyAction = hrCaseUiPolicyActions.get(i);

                    // The inner loop acts only when j equals i, so only the first min(n, m)
                    // positions are compared; extra entries on either side are covered by the size
                    // check above.
                    for(int j=0;j<hrCaseUiPolicyActionsDb.size();j++){

                        HRCaseUiPolicyAction hrCaseUiPolicyActionDb = hrCaseUiPolicyActionsDb.get(j);

                        // Actions have no id of their own. The stored ones are in the order they
                        // last arrived, so each incoming action is compared with the stored one at
                        // its position. A single difference is enough to return true.
                        if(i == j){
                            if(!hrCaseUiPolicyActionDb.getMandatory().equals(hrCaseUiPolicyAction.getMandatory()) ||
                                !hrCaseUiPolicyActionDb.getDisabled().equals(hrCaseUiPolicyAction.getDisabled()) ||
                                !hrCaseUiPolicyActionDb.getVisible().equals(hrCaseUiPolicyAction.getVisible()) ||
                                !hrCaseUiPolicyActionDb.getVariableName().equals(hrCaseUiPolicyAction.getVariableName()))
                                reloadUiPolicies = true;
                        }
                    }
                }
            }

            // The incoming actions replace the stored ones.
            if(hrCaseUiPolicyActionsDb != null){
                // delete() in this class always removes the row, so none of the fetched rows
                // survive this loop.
                for(int i=0;i<hrCaseUiPolicyActionsDb.size();i++)
                    delete(hrCaseUiPolicyActionsDb.get(i));
            }

            for(int i=0;i<hrCaseUiPolicyActions.size();i++){

                HRCaseUiPolicyAction hrCaseUiPolicyAction = hrCaseUiPolicyActions.get(i);
                // Setting the policy item id changes the caller's objects, and save then gives
                // each a fresh _id, so stored action ids change on every call that brings actions.
                hrCaseUiPolicyAction.setHRCaseUiPolicyItemId(hrCaseUiPolicyItemId);
                save(hrCaseUiPolicyAction, SYNC_FLAG_NONE);
            }



        }else{//delete any local entries

            List<HRCaseUiPolicyAction> hrCaseUiPolicyActionsDb = getAllUiPolicyActions(hrCaseUiPolicyItemId); // stored actions for this policy item
            if(hrCaseUiPolicyActionsDb != null && !hrCaseUiPolicyActionsDb.isEmpty()){
                for(int i=0;i<hrCaseUiPolicyActionsDb.size();i++)
                    delete(hrCaseUiPolicyActionsDb.get(i));
                // With nothing incoming the result is true only when rows were removed; an item
                // that had no stored actions gives false.
                reloadUiPolicies = true;
            }

        }

        return reloadUiPolicies;
    }

    public static List<HRCaseUiPolicyAction> getAllUiPolicyActions(long conditionItemId){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        List<HRCaseUiPolicyAction> list;
        if(db!=null){

            // The item id is joined into the SQL as a long, and rows whose sync_dirty is 3 are
            // left out.
            Cursor cursor = db.rawQuery("select * from hr_case_ui_policy_action where hr_case_ui_policy_item_id="+conditionItemId+" and sync_dirty!=3", null);
            if(cursor.getCount()>0){
                list = new ArrayList<>(cursor.getCount());

                while(cursor.moveToNext()){

                    HRCaseUiPolicyAction.HRCaseUiPolicyActionBuilder hrCaseUiPolicyActionBuilder = HRCaseUiPolicyAction.HRCaseUiPolicyActionBuilder.aHRCaseUiPolicyAction();
                    fillAllHRCaseUiPolicyActionDetails(cursor,hrCaseUiPolicyActionBuilder);
                    list.add(hrCaseUiPolicyActionBuilder.build());
                }
            }else
                list = new ArrayList<>(0);

            cursor.close();
            return list;
        }
        return new ArrayList<>(0);
    }

    public static HRCaseUiPolicyAction get(long id){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            // This read by _id does not filter on sync_dirty; the method returns null when no row
            // matches.
            Cursor cursor = db.rawQuery("select * from hr_case_ui_policy_action where _id="+id, null);
            HRCaseUiPolicyAction hrCaseUiPolicyAction = null;
            if(cursor.moveToFirst()){

                HRCaseUiPolicyAction.HRCaseUiPolicyActionBuilder hrCaseUiPolicyActionBuilder = HRCaseUiPolicyAction.HRCaseUiPolicyActionBuilder.aHRCaseUiPolicyAction();
                fillAllHRCaseUiPolicyActionDetails(cursor,hrCaseUiPolicyActionBuilder);
                hrCaseUiPolicyAction = hrCaseUiPolicyActionBuilder.build();
            }

            cursor.close();
            return hrCaseUiPolicyAction;
        }
        return null;
    }



    private static void fillAllHRCaseUiPolicyActionDetails(Cursor cursor, HRCaseUiPolicyAction.HRCaseUiPolicyActionBuilder hrCaseUiPolicyActionBuilder){
        // The INDEX_HR_CASE_UI_POLICY_ACTION_* constants are column positions, so they must follow
        // the column order that "select *" returns for this table.
        hrCaseUiPolicyActionBuilder.setId(cursor.getLong(INDEX_HR_CASE_UI_POLICY_ACTION_ID));
        hrCaseUiPolicyActionBuilder.setHRCaseUiPolicyItemId(cursor.getLong(INDEX_HR_CASE_UI_POLICY_ACTION_POLICY_ITEM_ID));
        hrCaseUiPolicyActionBuilder.setVisible(cursor.getString(INDEX_HR_CASE_UI_POLICY_ACTION_VISIBLE));
        hrCaseUiPolicyActionBuilder.setMandatory(cursor.getString(INDEX_HR_CASE_UI_POLICY_ACTION_MANDATORY));
        hrCaseUiPolicyActionBuilder.setVariableName(cursor.getString(INDEX_HR_CASE_UI_POLICY_ACTION_VARIABLE));
        hrCaseUiPolicyActionBuilder.setDisabled(cursor.getString(INDEX_HR_CASE_UI_POLICY_ACTION_DISABLED));
        hrCaseUiPolicyActionBuilder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_UI_POLICY_ACTION_SYNC_DIRTY));
    }

    private static ContentValues getContentValues(HRCaseUiPolicyAction hrCaseUiPolicyAction){
        // No _id is put here, so insert lets SQLite choose it and update by _id keeps the existing
        // one.
        ContentValues cv = new ContentValues(6);
        cv.put("hr_case_ui_policy_item_id", hrCaseUiPolicyAction.getHRCaseUiPolicyItemId());
        cv.put("visible", hrCaseUiPolicyAction.getVisible());
        cv.put("mandatory", hrCaseUiPolicyAction.getMandatory());
        cv.put("variable", hrCaseUiPolicyAction.getVariableName());
        cv.put("disabled", hrCaseUiPolicyAction.getDisabled());
        cv.put("sync_dirty", hrCaseUiPolicyAction.getSyncDirty());

        return cv;
    }

}
