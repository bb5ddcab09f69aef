/*
 * Keeps the hr_case_category SQLite table in step with the HRCase objects read from the server,
 * using the database handle from CatalogueApplication. save, update and delete each write one row
 * and set its sync_dirty column, and the readers rebuild HRCase objects from "select *" rows
 * through fillAllHRCaseDetails. handleGetHRCase ties these together: it removes stored rows whose
 * sys_id the server list no longer has, then inserts or updates each incoming case matched by
 * sys_id. Each method returns -1, null or an empty list when getDatabase() gives null.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HRCaseManager implements DBConstants{

    /**
     * Stores the case as a new row with the given sync flag and writes the generated _id back into
     * the object; SQLiteDatabase.insert gives -1 on failure, and that -1 then becomes the object's
     * id.
     */
    public static long save(HRCase hrCase, int syncDirty){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            hrCase.setSyncDirty(syncDirty);
            long id = db.insert("hr_case_category", null, getContentValues(hrCase));

            hrCase.setId(id);
            return id;
        }
        return -1;
    }

    /**
     * A row with a non-empty sys_id is kept and rewritten in full with SYNC_FLAG_DELETE through
     * update; any other row is removed by _id. Returns the number of rows changed.
     */
    public static int delete(HRCase hrCase){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null) {
            if (hrCase.getSysId() != null && !hrCase.getSysId().isEmpty())//the case will not be removed instead it will be flagged as deleted
                return update(hrCase, SYNC_FLAG_DELETE);//deleted
            else
                return db.delete("hr_case_category", "_id=" + hrCase.getId(), null);
        }else
            return -1;
    }

    /**
     * Updates all fields and sets the syncDirty flag
     */
    public static int update(HRCase hrCase, int syncDirty){
        return update(hrCase, null, syncDirty);
    }

    /**
     * With no field list every column is rewritten. With one, sync_dirty is always written and
     * only the four names checked below are added, so any other name is ignored. The row is found
     * by _id, so the object must carry the id from save or a reader; the result is 0 when no row
     * has it.
     */
    public static int update(HRCase hrCase, List<String> fieldsToUpdate, int syncDirty){

        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            hrCase.setSyncDirty(syncDirty);
            if(fieldsToUpdate==null || fieldsToUpdate.size()==0)
                return db.update("hr_case_category", getContentValues(hrCase), "_id="+hrCase.getId(), null);
            else{
                ContentValues cv = new ContentValues(fieldsToUpdate.size());
                cv.put("sync_dirty", hrCase.getSyncDirty());

                for(int i=0;i<fieldsToUpdate.size();i++){
                    String fieldToUpdate = fieldsToUpdate.get(i);
                    if("sys_id".equals(fieldToUpdate))
                        cv.put("sys_id", hrCase.getSysId());
                    else if("title".equals(fieldToUpdate))
                        cv.put("title", hrCase.getTitle());
                    else if("description".equals(fieldToUpdate))
                        cv.put("description", hrCase.getDescription());
                    else if("icon".equals(fieldToUpdate))
                        cv.put("icon", hrCase.getIcon());
                }


                return db.update("hr_case_category", cv, "_id="+hrCase.getId(), null);
            }
        }


        return -1;
    }


    /**
     * Example: stored A and B, server sends A and C. B is removed, A is updated in place under its
     * old _id, and C is inserted with SYNC_FLAG_NONE.
     */
    public static void handleGetHRCase(List<HRCase> hrCases){
        if(hrCases != null && !hrCases.isEmpty()){
            // The map is used only as a set of the incoming sys_ids; the stored value is never
            // read.
            HashMap<String, Integer> sysIds = new HashMap<>(0);
            for(int i=0;i<hrCases.size();i++)
                sysIds.put(hrCases.get(i).getSysId(), 1);

            List<HRCase> hrCasesDb = getAllHRCases(); // all hrCases in tablet
            if(hrCasesDb != null && !hrCasesDb.isEmpty()){//reset sysIds of entries no longer on the server and flag them as deleted
                for(int i=0;i<hrCasesDb.size();i++) {
                    HRCase hrCaseDb = hrCasesDb.get(i);

                    String sysId = hrCaseDb.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        if (!sysIds.containsKey(sysId)) {
                            // Clearing the sys_id first makes delete() take its branch that
                            // removes the row by _id instead of flagging it.
                            hrCaseDb.setSysId("");
                            delete(hrCaseDb);
                        }
                    }
                }
            }

            for(int i=0;i<hrCases.size();i++){
                HRCase hrCase = hrCases.get(i);

                // This lookup does not skip flagged rows, so a match is rewritten with
                // SYNC_FLAG_NONE, which clears any flag it had.
                HRCase hrCaseDb = getHRCaseFromSysId(hrCase.getSysId());
                if(hrCaseDb == null)//not stored yet, so insert it
                    save(hrCase, SYNC_FLAG_NONE);
                else{
                    // Copying the stored _id makes update's "_id=" clause hit the existing row.
                    hrCase.setId(hrCaseDb.getId());
                    update(hrCase, SYNC_FLAG_NONE);
                }

            }

        }else{//delete any local entries
            // Stored rows with a null or empty sys_id are left in place by this pass.
            List<HRCase> hrCasesDb = getAllHRCases(); // all hrCases in tablet
            if(hrCasesDb != null && !hrCasesDb.isEmpty()){
                for(int i=0;i<hrCasesDb.size();i++) {
                    HRCase hrCaseDb = hrCasesDb.get(i);

                    String sysId = hrCaseDb.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        hrCaseDb.setSysId("");
                        delete(hrCaseDb);
                    }
                }
            }
        }
    }

    public static List<HRCase> getAllHRCases(){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        List<HRCase> list;
        if(db!=null){

            // Rows whose sync_dirty is 3 are left out of the result.
            Cursor cursor = db.rawQuery("select * from hr_case_category where sync_dirty!=3", null);
            if(cursor.getCount()>0){
                list = new ArrayList<>(cursor.getCount());

                while(cursor.moveToNext()){

                    HRCase.HRCaseBuilder hrCaseBuilder = HRCase.HRCaseBuilder.aHRCase();
                    fillAllHRCaseDetails(cursor, hrCaseBuilder);
                    list.add(hrCaseBuilder.build());
                }
            }else
                list = new ArrayList<>(0);

            cursor.close();
            return list;
        }
        return new ArrayList<>(0);
    }

    public static HRCase get(long id){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            Cursor cursor = db.rawQuery("select * from hr_case_category where _id="+id, null);
            HRCase hrCase = null;
            if(cursor.moveToFirst()){

                HRCase.HRCaseBuilder hrCaseBuilder = HRCase.HRCaseBuilder.aHRCase();
                fillAllHRCaseDetails(cursor, hrCaseBuilder);
                hrCase = hrCaseBuilder.build();
            }

            cursor.close();
            return hrCase;
        }
        return null;
    }

    public static HRCase getHRCaseFromSysId(String sysId){
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if(db!=null){

            Cursor cursor = db.rawQuery("select * from hr_case_category where sys_id=?", new String[]{String.valueOf(sysId)});
            HRCase hrCase = null;
            if(cursor.moveToFirst()){

                HRCase.HRCaseBuilder hrCaseBuilder = HRCase.HRCaseBuilder.aHRCase();
                fillAllHRCaseDetails(cursor, hrCaseBuilder);
                hrCase = hrCaseBuilder.build();
            }

            cursor.close();
            return hrCase;
        }
        return null;
    }

    private static void fillAllHRCaseDetails(Cursor cursor, HRCase.HRCaseBuilder hrCaseBuilder){
        // The INDEX_HR_CASE_* constants are column positions, so they must follow the column order
        // that "select *" returns for this table.
        hrCaseBuilder.setId(cursor.getLong(INDEX_HR_CASE_ID));
        hrCaseBuilder.setSysId(cursor.getString(INDEX_HR_CASE_SYS_ID));
        hrCaseBuilder.setTitle(cursor.getString(INDEX_HR_CASE_TITLE));
        hrCaseBuilder.setDescription(cursor.getString(INDEX_HR_CASE_DESCRIPTION));
        hrCaseBuilder.setIcon(cursor.getString(INDEX_HR_CASE_ICON));
        hrCaseBuilder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_SYNC_DIRTY));
    }

    private static ContentValues getContentValues(HRCase hrCase){
        // No _id is put here, so insert lets SQLite choose it and update leaves the existing one
        // alone.
        ContentValues cv = new ContentValues(5);
        cv.put("sys_id", hrCase.getSysId());
        cv.put("title", hrCase.getTitle());
        cv.put("description", hrCase.getDescription());
        cv.put("icon", hrCase.getIcon());
        cv.put("sync_dirty", hrCase.getSyncDirty());


        return cv;
    }

}
