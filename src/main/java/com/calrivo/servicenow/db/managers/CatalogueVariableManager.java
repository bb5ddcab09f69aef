/*
 * Stores the variables of each catalogue item in catalogue_variable, one row per variable with a
 * local _id and a catalogue_item_id linking it to its item. handleGetVariable syncs one item's
 * variables with an incoming list in three passes: it compares rows that share a sys_id to decide
 * whether anything changed, removes local synced variables missing from the list, then inserts or
 * updates each incoming variable with SYNC_FLAG_NONE. delete removes a variable with no sys_id
 * outright and otherwise rewrites it with SYNC_FLAG_DELETE, which hides it from getAllVariable.
 * Booleans are stored as 1 or 0 and the type as a ViewType id, and fillAllVariableDetails turns
 * both back when reading.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.CatalogueVariable;
import com.calrivo.servicenow.enums.ViewType;
import com.calrivo.servicenow.utils.CatalogueLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CatalogueVariableManager implements DBConstants {



    /**
     *
     * @return category Item row id
     */
    public static long save( CatalogueVariable catalogueVariable, int syncDirty)
    {
        // Stays -1 when there is no database; SQLiteDatabase.insert also returns -1 when the
        // insert fails, and that value is still written back as the object's id.
        long                  rowId = -1;
        SQLiteDatabase db    = CatalogueApplication.getDatabase();
        if( db!=null)
        {

            // Set on the object before getContentValues, which reads the flag from there.
            catalogueVariable.setSyncDirty( syncDirty );

            ContentValues contentValues = getContentValues(catalogueVariable);

            rowId = db.insert("catalogue_variable", null, contentValues);

            catalogueVariable.setId( rowId );

        }
        return rowId;
    }

    /**
     *
     * @param catalogueVariable category Item object
     */
    public static int delete( CatalogueVariable catalogueVariable )
    {
        CatalogueLog.e("CatalogueVariableManager: delete");
        int                   rowAffected = -1;
        SQLiteDatabase db          = CatalogueApplication.getDatabase();
        if( db!=null)
        {
            // A variable with no sys_id exists only on this device and is removed by _id; one with
            // a sys_id is kept and rewritten in full with SYNC_FLAG_DELETE. Returns the rows
            // affected, or -1 without a database.
            if( catalogueVariable.getSysId()==null || catalogueVariable.getSysId().isEmpty() ) {
                //Delete Permanently
                rowAffected = db.delete("catalogue_variable", "_id=" + catalogueVariable.getId(), null);
            }
            else
            {
                // 3: marked as deleted
                rowAffected = update( catalogueVariable, SYNC_FLAG_DELETE );
            }
        }
        return rowAffected;

    }

    /**
     * updates all fields
     */
    public static int update(CatalogueVariable catalogueVariable, int syncDirty) {
        return update( catalogueVariable, null, syncDirty);
    }

    /**
     *
     * @param catalogueVariable category Item data fields
     * @param fields list of fields to update
     */
    public static int update( CatalogueVariable catalogueVariable, List<String> fields, int syncDirty)
    {
        int                   rowAffected = -1;
        SQLiteDatabase db          = CatalogueApplication.getDatabase();
        if( db!=null)
        {
            catalogueVariable.setSyncDirty( syncDirty );

            ContentValues contentValues = null;
            // A null or empty list writes all 13 columns; otherwise only sync_dirty and the named
            // columns are written, so ["name", "colour"] writes name and sync_dirty and ignores
            // the unknown name.
            if( fields==null || fields.size()==0) {
                contentValues = getContentValues( catalogueVariable );
            }
            else
            {
                contentValues = new ContentValues( fields.size() );
                String field = null;
                // Always synch dirty
                    contentValues.put("sync_dirty", catalogueVariable.getSyncDirty() );
                // Fill Content Values
                for (int i=0; i<fields.size(); i++) {
                    field = fields.get(i);

                    // Each recognised name maps to one column; mandatory and none_required are
                    // written as 1 or 0 and type as its ViewType id, the same forms
                    // fillAllVariableDetails reads back.
                    if ( "catalogue_item_id".equals(field) )
                        contentValues.put("catalogue_item_id", catalogueVariable.getCatalogueItemId());
                    else if ( "sys_id".equals(field) )
                        contentValues.put( "sys_id", catalogueVariable.getSysId());
                    else if ( "name".equals(field) )
                        contentValues.put( "name", catalogueVariable.getName());
                    else if ( "question_text".equals(field) )
                        contentValues.put( "question_text", catalogueVariable.getQuestionText());
                    else if ( "type".equals(field) )
                        contentValues.put( "type", ViewType.getId( catalogueVariable.getType() ));
                    else if ( "mandatory".equals(field) )
                        contentValues.put( "mandatory", (catalogueVariable.isMandatory()?1:0) );
                    else if ( "none_required".equals(field) )
                        contentValues.put( "none_required", (catalogueVariable.isNoneRequired()?1:0) );
                    else if ( "reference_table".equals(field) )
                        contentValues.put( "reference_table", catalogueVariable.getReferenceTable() );
                    else if ( "variable_order".equals(field) )
                        contentValues.put( "variable_order", catalogueVariable.getOrder() );
                    else if ( "reference_column_name".equals(field) )
                        contentValues.put( "reference_column_name", catalogueVariable.getReferenceColumnName());
                    else if ( "active".equals(field) )
                        contentValues.put( "active", catalogueVariable.getActive());
                    else if ( "default_value".equals(field) )
                        contentValues.put( "default_value", catalogueVariable.getDefaultValue());
                    else if ( "sync_dirty".equals(field) )
                        contentValues.put( "sync_dirty", catalogueVariable.getSyncDirty() );

                }
            }

            // Matches on the local _id, so the object must carry the id from save or a read; an id
            // with no row affects 0 rows.
            rowAffected = db.update("catalogue_variable", contentValues, "_id=" + catalogueVariable.getId(), null);

        }
        return rowAffected;

    }

    /**
     *
     * @param catalogueItemId
     * @param tempVariableList
     * @return true if changes occured
     */
    public static boolean handleGetVariable(long catalogueItemId, List<CatalogueVariable> tempVariableList)
    {
        // Set in only two places: when this item has no local variables, or when a variable with a
        // matching sys_id differs in one of the fields compared below.
        boolean              changeMade   = false;
        CatalogueVariable    catalogueVariable;
        CatalogueVariable    dbCatalogueVariable;
        List<CatalogueVariable> variableList;
        HashMap<String, Integer> variableMap;
        if( tempVariableList!=null && !tempVariableList.isEmpty() )
        {
            // Read once before any deletes, so the change check and the pruning below work on the
            // same rows; flagged rows are already excluded by the query.
            variableList = getAllVariable( catalogueItemId );
            // With no local variables, the whole incoming list is new, so the result is true
            // without comparing fields.
            if (!variableList.isEmpty()) {
                for (int i = 0; i < tempVariableList.size(); i++) {
                    catalogueVariable = tempVariableList.get(i);
                    for (int j = 0; j < variableList.size(); j++) {
                        dbCatalogueVariable = variableList.get(j);
                        // Strings are compared by content, and a null only equals a null.
                        if (TextUtils.equals(catalogueVariable.getSysId(), dbCatalogueVariable.getSysId())) {
                            // Example: local and incoming rows with sys_id "v1" and orders 2 and 3
                            // set changeMade; mandatory and none_required are not compared, so a
                            // change only there leaves it false, though update below still writes
                            // it.
                            if (!TextUtils.equals(dbCatalogueVariable.getName(), catalogueVariable.getName()) ||
                                    !TextUtils.equals(dbCatalogueVariable.getQuestionText(), catalogueVariable.getQuestionText()) ||
                                    dbCatalogueVariable.getOrder() != catalogueVariable.getOrder() ||
                                    dbCatalogueVariable.getActive() != catalogueVariable.getActive() ||
                                    dbCatalogueVariable.getType().getId() != catalogueVariable.getType().getId() ||
                                    !TextUtils.equals(dbCatalogueVariable.getDefaultValue(), catalogueVariable.getDefaultValue()) ||
                                    !TextUtils.equals(dbCatalogueVariable.getReferenceColumnName(), catalogueVariable.getReferenceColumnName()) ||
                                    !TextUtils.equals(dbCatalogueVariable.getReferenceTable(), catalogueVariable.getReferenceTable())) {
                                changeMade = true;
                            }
                        }
                    }
                }
            } else {
                changeMade = true;
            }

            // Map all the new sys_id
            variableMap = new HashMap<>(0);
            // Used only as a set of incoming sys_ids; the value 1 carries no meaning.
            int tempVariableListSize = tempVariableList.size();
            for( int i=0; i<tempVariableListSize; i++)
            {
                variableMap.put(tempVariableList.get(i).getSysId(), 1);
            }

            // Delete not supported data from new Variable
            if (variableList != null && !variableList.isEmpty()) {
                int variableListSize = variableList.size();
                for( int i=0; i<variableListSize; i++)
                {
                    catalogueVariable = variableList.get(i);
                    String sysId = catalogueVariable.getSysId();
                    // Skip logic for non-synchronised item
                    if (sysId != null && !sysId.isEmpty()) {
                        if (!variableMap.containsKey(sysId)) {
                            // Clearing the sys_id sends delete down its permanent branch, so
                            // variables missing from the incoming list are removed rather than
                            // flagged.
                            catalogueVariable.setSysId("");
                            delete(catalogueVariable);
                        }
                    }
                }
            }


            //INSERT AND UPDATE SERVICE DATA
            for( int i=0; i<tempVariableList.size(); i++)
            {
                catalogueVariable = tempVariableList.get(i);
                // The lookup is limited to this item and does not filter on sync_dirty, so a
                // variable flagged as deleted is matched again and its flag reset to
                // SYNC_FLAG_NONE by the update.
                dbCatalogueVariable = getVariableFromSysId(catalogueItemId, catalogueVariable.getSysId() );
                // catalogue_item_id is set on both branches because save and the full update both
                // write that column from the object.
                if( dbCatalogueVariable==null )
                {
                    // Insert new variable
                    catalogueVariable.setCatalogueItemId( catalogueItemId );
                    save( catalogueVariable, SYNC_FLAG_NONE );
                }
                else
                {
                    // The local _id is copied because update matches on it and the incoming object
                    // does not carry it.
                    catalogueVariable.setId( dbCatalogueVariable.getId());

                    catalogueVariable.setCatalogueItemId(catalogueItemId);

                    update(catalogueVariable, SYNC_FLAG_NONE);
                }
            }

        }
        else
        {
            // A null or empty incoming list removes every synced variable of this item, keeps
            // variables with no sys_id, and returns false.
            variableList = getAllVariable( catalogueItemId );
            // Delete not supported data from new Variable
            if (variableList != null && !variableList.isEmpty()) {
                int variableListSize = variableList.size();
                for( int i=0; i<variableListSize; i++)
                {
                    catalogueVariable = variableList.get(i);
                    String sysId = catalogueVariable.getSysId();
                    // Skip logic for non-synchronised item
                    if (sysId != null && !sysId.isEmpty()) {
                        catalogueVariable.setSysId("");
                        delete(catalogueVariable);
                    }
                }
            }
        }
        return changeMade;

    }

    /**
     *
     * @return existing category items
     * @param catalogueItemId category identifier
     */
    public static List<CatalogueVariable> getAllVariable(long catalogueItemId)
    {
        List<CatalogueVariable> list;
        SQLiteDatabase   db   = CatalogueApplication.getDatabase();
        if( db!=null) {
            // Only this item's rows, and never those with sync_dirty 3, the value the delete
            // path's comment calls marked as deleted.
            String select = "select * from catalogue_variable where catalogue_item_id=" + catalogueItemId + " and sync_dirty!=3";

            Cursor cursor = db.rawQuery(select, null);
            // Never returns null: no rows or no database both give an empty list.
            if (cursor.getCount() > 0) {
                list = new ArrayList<>(cursor.getCount());
                CatalogueVariable catalogueVariable;
                while (cursor.moveToNext()) {
                    CatalogueVariable.CatalogueVariableBuilder catalogueVariableBuilder = CatalogueVariable.CatalogueVariableBuilder.aCatalogueVariable();
                    fillAllVariableDetails(cursor, catalogueVariableBuilder);
                    catalogueVariable = catalogueVariableBuilder.build();
                    list.add(catalogueVariable);
                }
            } else list = new ArrayList<>(0);
            cursor.close();
        }
        else
            list = new ArrayList<>(0);

        return list;
    }

    /**
     *
     * @param catalogueVariableId category Item unique id
     * @return variable, or null if not found
     */
    public static CatalogueVariable get( long catalogueVariableId)
    {
        CatalogueVariable catalogueVariable = null;
        SQLiteDatabase db    = CatalogueApplication.getDatabase();
        if( db!=null ) {
            String select = "select * from catalogue_variable where _id=" + catalogueVariableId;
            Cursor cursor = db.rawQuery(select, null);
            if (cursor.moveToFirst()) {
                CatalogueVariable.CatalogueVariableBuilder catalogueVariableBuilder = CatalogueVariable.CatalogueVariableBuilder.aCatalogueVariable();
                fillAllVariableDetails( cursor, catalogueVariableBuilder );
                catalogueVariable = catalogueVariableBuilder.build();
            }
            cursor.close();
        }
        return catalogueVariable;
    }

    /**
     *
     * @param catalogueItemId catalogue item the variable belongs to
     * @param sysId sys_id of the variable
     * @return variable, or null if not found
     */
    public static CatalogueVariable getVariableFromSysId(long catalogueItemId, String sysId) {
        CatalogueVariable    catalogueVariable = null;
        SQLiteDatabase db    = CatalogueApplication.getDatabase();
        if( db!=null ) {
            // The item id is put into the text and the sys_id is bound; String.valueOf turns a
            // null sysId into the text "null", so it never matches a NULL sys_id.
            String select = "select * from catalogue_variable where catalogue_item_id=" + catalogueItemId + " and sys_id=?";
            Cursor cursor = db.rawQuery(select, new String[]{String.valueOf(sysId)});
            if( cursor.moveToFirst() )
            {
                CatalogueVariable.CatalogueVariableBuilder catalogueVariableBuilder = CatalogueVariable.CatalogueVariableBuilder.aCatalogueVariable();
                fillAllVariableDetails( cursor, catalogueVariableBuilder );
                catalogueVariable = catalogueVariableBuilder.build();
            }
            cursor.close();
        }
        return catalogueVariable;
    }

    /**
     * Reads by fixed column positions from DBConstants, so those indexes must follow the column
     * order that select * returns for catalogue_variable.
     */
    private static void fillAllVariableDetails(Cursor cursor, CatalogueVariable.CatalogueVariableBuilder catalogueVariableBuilder)
    {
        catalogueVariableBuilder.setId( cursor.getLong(INDEX_CATALOGUE_VARIABLE_ID) );
        catalogueVariableBuilder.setCatalogueItemId( cursor.getLong( INDEX_CATALOGUE_VARIABLE_CATALOGUE_ITEM_ID ));
        catalogueVariableBuilder.setSysId( cursor.getString(INDEX_CATALOGUE_VARIABLE_SYS_ID) );
        catalogueVariableBuilder.setName( cursor.getString(INDEX_CATALOGUE_VARIABLE_NAME));
        catalogueVariableBuilder.setQuestionText( cursor.getString(INDEX_CATALOGUE_VARIABLE_QUESTION_TEXT) );
        // The stored int goes back through ViewType.from, the reverse of the id written by
        // getContentValues.
        catalogueVariableBuilder.setType(ViewType.from(cursor.getInt(INDEX_CATALOGUE_VARIABLE_TYPE)));
        // Only a stored 1 reads as true; 0 or any other value reads as false.
        catalogueVariableBuilder.setMandatory(cursor.getInt(INDEX_CATALOGUE_VARIABLE_MANDATORY) == 1);
        catalogueVariableBuilder.setNoneRequired(cursor.getInt(INDEX_CATALOGUE_VARIABLE_NONE_REQUIRED) == 1);
        catalogueVariableBuilder.setReferenceTable(cursor.getString(INDEX_CATALOGUE_VARIABLE_REFERENCE));
        catalogueVariableBuilder.setOrder(cursor.getInt(INDEX_CATALOGUE_VARIABLE_ORDER));
        catalogueVariableBuilder.setReferenceColumnName(cursor.getString(INDEX_CATALOGUE_VARIABLE_REFERENCE_COLUMN_NAME));
        catalogueVariableBuilder.setActive( cursor.getInt(INDEX_CATALOGUE_VARIABLE_ACTIVE)==1 );
        catalogueVariableBuilder.setDefaultValue( cursor.getString(INDEX_CATALOGUE_VARIABLE_DEFAULT_VALUE));
        catalogueVariableBuilder.setSyncDirty(cursor.getInt(INDEX_CATALOGUE_VARIABLE_SYNC_DIRTY));
    }

    /**
     * Holds 13 columns with no _id, so insert lets the database assign it and a full update never
     * changes it.
     */
    private static ContentValues getContentValues(CatalogueVariable catalogueVariable)
    {
        ContentValues contentValues = new ContentValues(13);
        contentValues.put("catalogue_item_id", catalogueVariable.getCatalogueItemId());
        contentValues.put( "sys_id", catalogueVariable.getSysId());
        contentValues.put( "name", catalogueVariable.getName());
        contentValues.put( "question_text", catalogueVariable.getQuestionText());
        contentValues.put( "type", catalogueVariable.getType().getId());
        contentValues.put( "mandatory", (catalogueVariable.isMandatory()?1:0));
        contentValues.put( "none_required", (catalogueVariable.isNoneRequired()?1:0));
        contentValues.put( "reference_table", catalogueVariable.getReferenceTable());
        contentValues.put( "variable_order", catalogueVariable.getOrder());
        contentValues.put( "reference_column_name", catalogueVariable.getReferenceColumnName());
        contentValues.put( "active", (catalogueVariable.getActive()?1:0));
        contentValues.put( "default_value", catalogueVariable.getDefaultValue());
        contentValues.put( "sync_dirty", catalogueVariable.getSyncDirty());
        return contentValues;
    }
}
