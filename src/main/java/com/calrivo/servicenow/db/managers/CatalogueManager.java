/*
 * Keeps the local catalogue_category table in step with catalogue lists fetched elsewhere, using
 * the shared database from CatalogueApplication. handleGetCatalogue drives the sync: it removes
 * local rows whose sys_id is missing from the incoming list, then looks up each incoming item by
 * sys_id and calls save or update with SYNC_FLAG_NONE. delete works two ways: a row that never got
 * a sys_id is removed outright, while a row that has one is kept and flagged, and getAllCatalogues
 * hides rows whose sync_dirty is 3. Each method returns -1, null or an empty list when no database
 * is available.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.Catalogue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatalogueManager implements DBConstants {

    /**
     * @return category row id
     */
    public static long save(Catalogue catalogue, int syncDirty) {
        // Stays -1 when there is no database; SQLiteDatabase.insert also returns -1 when the
        // insert fails, and that value is still written back as the object's id.
        long     catalogueId = -1;
        SQLiteDatabase db    = CatalogueApplication.getDatabase();
        if (db != null) {

            // The flag is set on the object first because getContentValues reads it from there, so
            // the caller's object ends up holding the stored flag.
            catalogue.setSyncDirty(syncDirty);

            ContentValues contentValues = getContentValues(catalogue);

            catalogueId = db.insert("catalogue_category", null, contentValues);
            catalogue.setId(catalogueId);

        }
        return catalogueId;
    }

    /**
     * @param catalogue category object
     */
    public static int delete(Catalogue catalogue) {
        int                   rowAffected = -1;
        SQLiteDatabase        db          = CatalogueApplication.getDatabase();
        if (db != null) {
            // A row with no sys_id exists only on this device, so it is deleted by _id; otherwise
            // every column is rewritten with SYNC_FLAG_DELETE and the row stays for a later sync.
            if (catalogue.getSysId() == null || catalogue.getSysId().isEmpty())
                rowAffected = db.delete("catalogue_category", "_id=" + catalogue.getId(), null);
            else {
                // 3: marked as deleted
                rowAffected = update(catalogue, SYNC_FLAG_DELETE);
            }
        }
        return rowAffected;
    }

    /**
     * updates all fields
     */
    public static int update(Catalogue catalogue, int syncDirty) {
        return update(catalogue, null, syncDirty);
    }

    /**
     * @param catalogue catalogue data fields
     * @param fields    list of fields to update
     */
    public static int update(Catalogue catalogue, List<String> fields, int syncDirty) {
        int                   rowAffected = -1;
        SQLiteDatabase        db          = CatalogueApplication.getDatabase();
        if (db != null) {
            catalogue.setSyncDirty(syncDirty);

            ContentValues contentValues = null;
            // A null or empty list writes every column; otherwise only sync_dirty and the named
            // columns are written and unmatched names are ignored, so ["title", "colour"] writes
            // title and sync_dirty only.
            if (fields == null || fields.size() == 0) {
                contentValues = getContentValues(catalogue);
            } else {

                contentValues = new ContentValues(fields.size());
                String field = null;
                //Always Synch Dirty
                    contentValues.put("sync_dirty", catalogue.getSyncDirty());
                // Fill Content Values
                for (int i = 0; i < fields.size(); i++) {
                    field = fields.get(i);

                    if ("sys_id".equals(field))
                        contentValues.put("sys_id", catalogue.getSysId());
                    else if ("title".equals(field))
                        contentValues.put("title", catalogue.getTitle());
                    else if ("description".equals(field))
                        contentValues.put("description", catalogue.getDescription());
                    else if ("icon".equals(field))
                        contentValues.put("icon", catalogue.getIcon());

                }
            }

            // Matches on the local _id, so the object must already carry the id from save or from
            // a read; an id with no row affects 0 rows.
            rowAffected = db.update("catalogue_category", contentValues, "_id=" + catalogue.getId(), null);

        }
        return rowAffected;
    }

    /**
     * Example: local rows with sys_ids "a", "b" and "" and an incoming list "a", "c": "b" is
     * removed, the "" row stays, "a" is updated onto its existing _id and "c" is inserted.
     */
    public static void handleGetCatalogue(List<Catalogue> tempCatalogueList) {
        Catalogue       catalogue;
        List<Catalogue> catalogueList;
        if (tempCatalogueList != null && !tempCatalogueList.isEmpty()) {
            HashMap<String, Integer> catalogueSysIdMap = new HashMap<>(0);
            int                      size              = tempCatalogueList.size();
            for (int i = 0; i < size; i++) {
                catalogueSysIdMap.put(tempCatalogueList.get(i).getSysId(), 1);
            }
            catalogueList = getAllCatalogues();
            // Delete not supported data from new Catalogue
            if (catalogueList != null && !catalogueList.isEmpty()) {
                int catalogueListSize = catalogueList.size();
                for (int i = 0; i < catalogueListSize; i++) {
                    catalogue = catalogueList.get(i);
                    String sysId = catalogue.getSysId();
                    // Skip logic for non-synchronised item
                    if (sysId != null && !sysId.isEmpty()) {
                        if (!catalogueSysIdMap.containsKey(sysId)) {
                            // Clearing the sys_id sends delete down its permanent branch, so rows
                            // missing from the incoming list are removed rather than flagged.
                            catalogue.setSysId("");
                            delete(catalogue);
                        }
                    }
                }
            }
            for (int i = 0; i < tempCatalogueList.size(); i++) {
                catalogue = tempCatalogueList.get(i);
                // This lookup does not filter on sync_dirty, so an incoming item can match a row
                // flagged as deleted, and the update below resets its flag to SYNC_FLAG_NONE.
                Catalogue dbCatalogue = getCatalogueFromSysId(catalogue.getSysId());
                if (dbCatalogue == null) {
                    // Insert catalogue. Get category Id
                    save(catalogue, SYNC_FLAG_NONE);
                } else {
                    // The local _id is copied because update matches on it and the incoming object
                    // does not carry it.
                    catalogue.setId(dbCatalogue.getId());
                    update(catalogue, SYNC_FLAG_NONE);
                }
            }
        } else {
            // A null or empty incoming list removes every local row that has a sys_id; rows
            // without one stay.
            catalogueList = getAllCatalogues();
            // Delete not supported data from new Catalogue
            if (catalogueList != null && !catalogueList.isEmpty()) {
                int catalogueListSize = catalogueList.size();
                for (int i = 0; i < catalogueListSize; i++) {
                    catalogue = catalogueList.get(i);
                    String sysId = catalogue.getSysId();
                    // Skip logic for non-synchronised item
                    if (sysId != null && !sysId.isEmpty()) {
                        catalogue.setSysId("");
                        delete(catalogue);
                    }
                }
            }
        }
    }

    /**
     * @return existing categories
     */
    public static List<Catalogue> getAllCatalogues() {
        List<Catalogue> list;
        SQLiteDatabase  db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Rows with sync_dirty 3, the value the delete path's comment calls marked as deleted,
            // are left out, so the pruning in handleGetCatalogue never touches them.
            String select = "select * from catalogue_category where sync_dirty!=3";
            Cursor cursor = db.rawQuery(select, null);
            // Never returns null: no rows or no database both give an empty list.
            if (cursor.getCount() > 0) {
                list = new ArrayList<>(cursor.getCount());
                Catalogue catalogue;
                while (cursor.moveToNext()) {
                    Catalogue.CatalogueBuilder catalogueBuilder = Catalogue.CatalogueBuilder.aCatalogue();
                    fillAllCatalogueDetails(cursor, catalogueBuilder);
                    catalogue = catalogueBuilder.build();
                    list.add(catalogue);
                }
            } else
                list = new ArrayList<>(0);
            cursor.close();
        } else
            list = new ArrayList<>(0);


        return list;
    }

    /**
     * @param catalogueId category unique id
     * @return catalogue, or null if not found
     */
    public static Catalogue get(long catalogueId) {
        Catalogue       catalogue = null;
        SQLiteDatabase  db        = CatalogueApplication.getDatabase();
        if (db != null) {
            String select = "select * from catalogue_category where _id=" + catalogueId;
            Cursor cursor = db.rawQuery(select, null);
            if (cursor.moveToFirst()) {
                Catalogue.CatalogueBuilder catalogueBuilder = Catalogue.CatalogueBuilder.aCatalogue();
                fillAllCatalogueDetails(cursor, catalogueBuilder);
                catalogue = catalogueBuilder.build();
            }
            cursor.close();
        }
        return catalogue;
    }

    /**
     * @param sysId sys_id of the catalogue
     * @return catalogue, or null if not found
     */
    public static Catalogue getCatalogueFromSysId(String sysId) {
        Catalogue       catalogue = null;
        SQLiteDatabase  db        = CatalogueApplication.getDatabase();
        if (db != null) {
            String select = "select * from catalogue_category where sys_id=?";
            // String.valueOf turns a null sysId into the text "null", so a null id never matches a
            // row whose sys_id is NULL; only the first matching row is read.
            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(sysId)});
            if (cursor.moveToFirst()) {
                Catalogue.CatalogueBuilder catalogueBuilder = Catalogue.CatalogueBuilder.aCatalogue();
                fillAllCatalogueDetails(cursor, catalogueBuilder);
                catalogue = catalogueBuilder.build();
            }
            cursor.close();
        }
        return catalogue;
    }

    /**
     * Reads by fixed column positions from DBConstants, so those indexes must follow the column
     * order that select * returns for catalogue_category.
     */
    private static void fillAllCatalogueDetails(Cursor cursor, Catalogue.CatalogueBuilder catalogueBuilder) {
        catalogueBuilder.setId(cursor.getLong(INDEX_CATALOGUE_ID));
        catalogueBuilder.setSysId(cursor.getString(INDEX_CATALOGUE_SYS_ID));
        catalogueBuilder.setTitle(cursor.getString(INDEX_CATALOGUE_TITLE));
        catalogueBuilder.setDescription(cursor.getString(INDEX_CATALOGUE_DESCRIPTION));
        catalogueBuilder.setIcon(cursor.getString(INDEX_CATALOGUE_ICON));
        catalogueBuilder.setSyncDirty(cursor.getInt(INDEX_CATALOGUE_SYNC_DIRTY));
    }

    /**
     * _id is left out, so insert lets the database assign it and a full update never changes it.
     */
    private static ContentValues getContentValues(Catalogue catalogue) {
        ContentValues contentValues = new ContentValues(5);
        contentValues.put("sys_id", catalogue.getSysId());
        contentValues.put("title", catalogue.getTitle());
        contentValues.put("description", catalogue.getDescription());
        contentValues.put("icon", catalogue.getIcon());
        contentValues.put("sync_dirty", catalogue.getSyncDirty());
        return contentValues;
    }
}
