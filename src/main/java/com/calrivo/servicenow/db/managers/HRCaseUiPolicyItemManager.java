/*
 * Keeps the hr_case_ui_policy_item rows of each case item in step with the server, matching rows
 * by sys_id. handleGetUiPolicyItem first decides whether UI policies need reloading by comparing
 * conditions, then removes stored items the server no longer lists and inserts or updates the rest
 * through save and update, setting each one's case item id. delete flags rows that have a sys_id
 * instead of removing them, and the readers rebuild objects from "select *" rows through
 * fillAllUiPolicyItemDetails. Each method returns -1, null or an empty list when getDatabase()
 * gives null.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseUiPolicyItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HRCaseUiPolicyItemManager implements DBConstants{

    /**
     * Inserts the item with the given flag and writes the new _id back to the object, or -1 when
     * the insert fails.
     */
    public static long save(HRCaseUiPolicyItem hrCaseUiPolicyItem, int syncDirty){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            hrCaseUiPolicyItem.setSyncDirty(syncDirty);
            long id = db.insert("hr_case_ui_policy_item", null, getContentValues(hrCaseUiPolicyItem));

            hrCaseUiPolicyItem.setId(id);
            return id;
        }
        return -1;
    }

    /**
     * A row with a non-empty sys_id is rewritten in full with SYNC_FLAG_DELETE rather than
     * removed; any other row is removed by _id. Returns the count of rows changed.
     */
    public static int delete(HRCaseUiPolicyItem hrCaseUiPolicyItem){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null) {
            if (hrCaseUiPolicyItem.getSysId() != null && !hrCaseUiPolicyItem.getSysId().isEmpty())//the item will not be removed instead it will be flagged as deleted
                return update(hrCaseUiPolicyItem, SYNC_FLAG_DELETE);//deleted
            else
                return db.delete("hr_case_ui_policy_item", "_id=" + hrCaseUiPolicyItem.getId(), null);
        }else
            return -1;
    }

    /**
     * Updates all fields and sets the syncDirty flag
     */
    public static int update(HRCaseUiPolicyItem hrCaseUiPolicyItem, int syncDirty){
        return update(hrCaseUiPolicyItem, null, syncDirty);
    }

    /**
     * Without a field list all four data columns are rewritten. With one, sync_dirty is always
     * written and only "sys_id", "hr_case_item_id" and "condition" are added as named; other names
     * are ignored. The row is chosen by _id.
     */
    public static int update(HRCaseUiPolicyItem hrCaseUiPolicyItem, List<String> fieldsToUpdate, int syncDirty){

        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            hrCaseUiPolicyItem.setSyncDirty(syncDirty);
            if(fieldsToUpdate==null || fieldsToUpdate.size()==0)
                return db.update("hr_case_ui_policy_item", getContentValues(hrCaseUiPolicyItem), "_id="+hrCaseUiPolicyItem.getId(), null);
            else{
                ContentValues cv = new ContentValues(fieldsToUpdate.size());
                cv.put("sync_dirty", hrCaseUiPolicyItem.getSyncDirty());

                for(int i=0;i<fieldsToUpdate.size();i++){
                    String fieldToUpdate = fieldsToUpdate.get(i);
                    if("sys_id".equals(fieldToUpdate))
                        cv.put("sys_id", hrCaseUiPolicyItem.getSysId());
                    else if("hr_case_item_id".equals(fieldToUpdate))
                        cv.put("hr_case_item_id", hrCaseUiPolicyItem.getHRCaseItemId());
                    else if("condition".equals(fieldToUpdate))
                        cv.put("condition", hrCaseUiPolicyItem.getCondition());
                }


                return db.update("hr_case_ui_policy_item", cv, "_id="+hrCaseUiPolicyItem.getId(), null);
            }
        }


        return -1;
    }


    /**
     * @return true if no items were stored or a stored item has a different condition
     */
    public static boolean handleGetUiPolicyItem(List<HRCaseUiPolicyItem> hrCaseUiPolicyItems, long hrCaseItemId){

        // Only an empty stored list, or a condition change on a sys_id present on both sides, sets
        // this flag; an item that is only added or only dropped on the server leaves it false.
        // Example: stored {A:"x", B:"y"} and incoming {A:"x", C:"z"} gives false, yet below B is
        // removed and C inserted.
        boolean reloadUiPolicies = false;

        if(hrCaseUiPolicyItems != null && !hrCaseUiPolicyItems.isEmpty()){

            List<HRCaseUiPolicyItem> hrCaseUiPolicyItemsDb = getAllUiPolicyItems(hrCaseItemId); // stored policy items for this case item
            if(hrCaseUiPolicyItemsDb != null && !hrCaseUiPolicyItemsDb.isEmpty()){

                //if even one policy item has different condition text then reload UI policies

                for(int i=0;i<hrCaseUiPolicyItems.size();i++){
                    HRCaseUiPolicyItem uiPolicyItem = hrCaseUiPolicyItems.get(i);

                    for(int j=0;j<hrCaseUiPolicyItemsDb.size();j++){

                        HRCaseUiPolicyItem uiPolicyItemDb = hrCaseUiPolicyItemsDb.get(j);
                        if(uiPolicyItem.getSysId().equals(uiPolicyItemDb.getSysId())){//for each UiPolicyItem
                            if(!uiPolicyItemDb.getCondition().equals(uiPolicyItem.getCondition()))
                                reloadUiPolicies = true;
                        }
                    }
                }
            }else
                reloadUiPolicies = true;


            // The map is used only as a set of the incoming sys_ids; the stored value is never
            // read.
            HashMap<String, Integer> sysIds = new HashMap<>(0);
            for(int i=0;i<hrCaseUiPolicyItems.size();i++)
                sysIds.put(hrCaseUiPolicyItems.get(i).getSysId(), 1);


            if(hrCaseUiPolicyItemsDb != null && !hrCaseUiPolicyItemsDb.isEmpty()){//reset sysIds of entries no longer on the server and flag them as deleted
                for(int i=0;i<hrCaseUiPolicyItemsDb.size();i++) {
                    HRCaseUiPolicyItem hrCaseUiPolicyItemDb = hrCaseUiPolicyItemsDb.get(i);

                    String sysId = hrCaseUiPolicyItemDb.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        if (!sysIds.containsKey(sysId)) {
                            // Clearing the sys_id first makes delete() remove the row by _id
                            // instead of flagging it.
                            hrCaseUiPolicyItemDb.setSysId("");
                            delete(hrCaseUiPolicyItemDb);
                        }
                    }
                }
            }

            for(int i=0;i<hrCaseUiPolicyItems.size();i++){
                HRCaseUiPolicyItem hrCaseUiPolicyItem = hrCaseUiPolicyItems.get(i);

                // This lookup searches the whole table, not only this case item's rows, and does
                // not skip flagged rows. A match is rewritten with SYNC_FLAG_NONE and the current
                // hrCaseItemId, so a row stored under another case item moves to this one.
                HRCaseUiPolicyItem hrCaseUiPolicyItemDb = getUiPolicyItemFromSysId(hrCaseUiPolicyItem.getSysId());
                if(hrCaseUiPolicyItemDb == null){//not stored yet, so insert it
                    hrCaseUiPolicyItem.setHRCaseItemId(hrCaseItemId);
                    save(hrCaseUiPolicyItem, SYNC_FLAG_NONE);
                }else{
                    hrCaseUiPolicyItem.setId(hrCaseUiPolicyItemDb.getId());
                    hrCaseUiPolicyItem.setHRCaseItemId(hrCaseItemId);
                    update(hrCaseUiPolicyItem, SYNC_FLAG_NONE);
                }

            }

        }else{//delete any local entries

            // With an empty or null list, stored items with a sys_id are removed, and the result
            // stays false even when rows go; items without a sys_id stay.
            List<HRCaseUiPolicyItem> hrCaseUiPolicyItemsDb = getAllUiPolicyItems(hrCaseItemId); // stored policy items for this case item
            if(hrCaseUiPolicyItemsDb != null && !hrCaseUiPolicyItemsDb.isEmpty()){
                for(int i=0;i<hrCaseUiPolicyItemsDb.size();i++) {
                    HRCaseUiPolicyItem hrCaseUiPolicyItemDb = hrCaseUiPolicyItemsDb.get(i);

                    String sysId = hrCaseUiPolicyItemDb.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        hrCaseUiPolicyItemDb.setSysId("");
                        delete(hrCaseUiPolicyItemDb);
                    }
                }
            }
        }

        return reloadUiPolicies;
    }

    public static List<HRCaseUiPolicyItem> getAllUiPolicyItems(long itemId){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        List<HRCaseUiPolicyItem> list;
        if(db!=null){

            // The case item id is joined into the SQL as a long, and rows whose sync_dirty is 3
            // are left out.
            Cursor cursor = db.rawQuery("select * from hr_case_ui_policy_item where hr_case_item_id="+itemId+" and sync_dirty!=3", null);
            if(cursor.getCount()>0){
                list = new ArrayList<>(cursor.getCount());

                while(cursor.moveToNext()){

                    HRCaseUiPolicyItem.HRCaseUiPolicyItemBuilder hrCaseUiPolicyItemBuilder = HRCaseUiPolicyItem.HRCaseUiPolicyItemBuilder.aHRCaseUiPolicyItem();
                    fillAllUiPolicyItemDetails(cursor, hrCaseUiPolicyItemBuilder);
                    list.add(hrCaseUiPolicyItemBuilder.build());
                }
            }else
                list = new ArrayList<>(0);

            cursor.close();
            return list;
        }
        return new ArrayList<>(0);
    }

    public static HRCaseUiPolicyItem get(long id){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            Cursor cursor = db.rawQuery("select * from hr_case_ui_policy_item where _id="+id, null);
            HRCaseUiPolicyItem hrCaseUiPolicyItem = null;
            if(cursor.moveToFirst()){

                HRCaseUiPolicyItem.HRCaseUiPolicyItemBuilder hrCaseUiPolicyItemBuilder = HRCaseUiPolicyItem.HRCaseUiPolicyItemBuilder.aHRCaseUiPolicyItem();
                fillAllUiPolicyItemDetails(cursor, hrCaseUiPolicyItemBuilder);
                hrCaseUiPolicyItem = hrCaseUiPolicyItemBuilder.build();
            }

            cursor.close();
            return hrCaseUiPolicyItem;
        }
        return null;
    }

    public static HRCaseUiPolicyItem getUiPolicyItemFromSysId(String sysId){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            // String.valueOf binds a null sys_id as the text "null"; only the first matching row
            // is read, with no sync_dirty filter.
            Cursor cursor = db.rawQuery("select * from hr_case_ui_policy_item where sys_id=?", new String[]{String.valueOf(sysId)});
            HRCaseUiPolicyItem hrCaseUiPolicyItem = null;
            if(cursor.moveToFirst()){

                HRCaseUiPolicyItem.HRCaseUiPolicyItemBuilder hrCaseUiPolicyItemBuilder = HRCaseUiPolicyItem.HRCaseUiPolicyItemBuilder.aHRCaseUiPolicyItem();
                fillAllUiPolicyItemDetails(cursor, hrCaseUiPolicyItemBuilder);
                hrCaseUiPolicyItem = hrCaseUiPolicyItemBuilder.build();
            }

            cursor.close();
            return hrCaseUiPolicyItem;
        }
        return null;
    }

    private static void fillAllUiPolicyItemDetails(Cursor cursor, HRCaseUiPolicyItem.HRCaseUiPolicyItemBuilder hrCaseUiPolicyItemBuilder){
        // The INDEX_HR_CASE_UI_POLICY_ITEM_* constants are column positions, so they must follow
        // the column order that "select *" returns for this table.
        hrCaseUiPolicyItemBuilder.setId(cursor.getLong(INDEX_HR_CASE_UI_POLICY_ITEM_ID));
        hrCaseUiPolicyItemBuilder.setHRCaseItemId(cursor.getLong(INDEX_HR_CASE_UI_POLICY_ITEM_HR_CASE_ITEM_ID));
        hrCaseUiPolicyItemBuilder.setCondition(cursor.getString(INDEX_HR_CASE_UI_POLICY_ITEM_CONDITION));
        hrCaseUiPolicyItemBuilder.setSysId(cursor.getString(INDEX_HR_CASE_UI_POLICY_ITEM_SYS_ID));
        hrCaseUiPolicyItemBuilder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_UI_POLICY_ITEM_SYNC_DIRTY));
    }

    private static ContentValues getContentValues(HRCaseUiPolicyItem hrCaseUiPolicyItem){
        // No _id is put here, so insert lets SQLite choose it and update by _id keeps the existing
        // one.
        ContentValues cv = new ContentValues(4);
        cv.put("hr_case_item_id", hrCaseUiPolicyItem.getHRCaseItemId());
        cv.put("condition", hrCaseUiPolicyItem.getCondition());
        cv.put("sys_id", hrCaseUiPolicyItem.getSysId());
        cv.put("sync_dirty", hrCaseUiPolicyItem.getSyncDirty());

        return cv;
    }

}
