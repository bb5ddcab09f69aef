/*
 * Reads and writes item inputs, each tied to a catalogue item through catalogue_item_id and
 * carrying a server sys_id, a data string and a sync_dirty flag. All methods fetch the shared
 * database from CatalogueApplication and return -1, null or an empty list when it is absent.
 * Deletion depends on sys_id: rows with one are kept and only flagged through update with
 * SYNC_FLAG_DELETE, while rows without one are removed outright. Queries by parent item skip rows
 * flagged 3, whereas lookups by _id or sys_id and the dirty query do not exclude them.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.CatalogueItemInput;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is DB manager class for input_catalogue_item table
 *
 * @see DBConstants
 */
public class CatalogueItemInputManager implements DBConstants
{
   /**
    * Sets the flag on the object first so the inserted row carries it, then stores the new row id
    * in itemInput. When the insert fails, SQLiteDatabase.insert returns -1 and that value becomes
    * the id.
    */
   public static long save(CatalogueItemInput itemInput, int syncDirty)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         itemInput.setSyncDirty(syncDirty);
         ContentValues contentValues = getContentValues(itemInput);
         long id = db.insert("input_catalogue_item", null, contentValues);
         itemInput.setId(id);
         return id;
      }
      return -1;
   }

   /**
    * With a non-empty sys_id, the row stays and is rewritten in full with SYNC_FLAG_DELETE, and
    * the update count is returned. With a null or empty sys_id, the row is deleted by _id at once
    * and the delete count is returned.
    */
   public static int delete(CatalogueItemInput itemInput)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         if(itemInput.getSysId() != null && !itemInput.getSysId().isEmpty())
         {
            return update(itemInput, SYNC_FLAG_DELETE);
         }
         else
         {
            return db.delete("input_catalogue_item", "_id=" + itemInput.getId(), null);
         }
      }
      return -1;
   }

   public static int update(CatalogueItemInput itemInput, int syncDirty)
   {
      return update(itemInput, null, syncDirty);
   }

   /**
    * With a non-empty keys list, only the recognised columns are written, plus sync_dirty, which
    * is always put first; unrecognised names are skipped. Listing "sync_dirty" again just puts the
    * same value under the same column. The result is the number of rows matched by _id, or -1
    * without a database.
    */
   public static int update(CatalogueItemInput itemInput, List<String> keys, int syncDirty)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         itemInput.setSyncDirty(syncDirty);
         // Null or empty keys fall back to writing every stored column from the object.
         if(keys == null || keys.size() == 0)
         {
            ContentValues contentValues = getContentValues(itemInput);
            return db.update("input_catalogue_item", contentValues, "_id=" + itemInput.getId(), null);
         }

         ContentValues contentValues = new ContentValues(keys.size());
         contentValues.put("sync_dirty", itemInput.getSyncDirty());
         for(int i = 0; i < keys.size(); i++)
         {
            String key = keys.get(i);
            if("catalogue_item_id".equals(key))
            {
               contentValues.put("catalogue_item_id", itemInput.getCatalogueItemId());
            }
            else if("data".equals(key))
            {
               contentValues.put("data", itemInput.getData());
            }
            else if("sys_id".equals(key))
            {
               contentValues.put("sys_id", itemInput.getSysId());
            }
            else if("sync_dirty".equals(key))
            {
               contentValues.put("sync_dirty", itemInput.getSyncDirty());
            }
         }
         return db.update("input_catalogue_item", contentValues, "_id=" + itemInput.getId(), null);
      }
      return -1;
   }

   /**
    * The list starts empty and is only replaced once the cursor has rows, so callers always
    * receive a list. For catalogue item 4, it holds every input of that item except those whose
    * sync_dirty is 3.
    */
   public static List<CatalogueItemInput> getAllItemInput(long catalogueItemId)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      List<CatalogueItemInput> itemInputList = new ArrayList<CatalogueItemInput>(0);
      if(db != null)
      {
         String query = "select * from input_catalogue_item where catalogue_item_id=" + catalogueItemId + " and sync_dirty!=3";
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.getCount() > 0)
         {
            itemInputList = new ArrayList<CatalogueItemInput>(cursor.getCount());
            CatalogueItemInput input;
            while(cursor.moveToNext())
            {
               CatalogueItemInput.CatalogueItemInputBuilder inputBuilder = CatalogueItemInput.CatalogueItemInputBuilder.aCatalogueItemInput();
               fillAllItemInputDetails(cursor, inputBuilder);
               input = inputBuilder.build();
               itemInputList.add(input);
            }
         }
         cursor.close();
      }
      return itemInputList;
   }

   /**
    * Looks up by local _id with no filter on sync_dirty, so a row flagged 3 is still returned;
    * returns null when nothing matches.
    */
   public static CatalogueItemInput get(long itemInputId)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      CatalogueItemInput input = null;
      if(db != null)
      {
         String query = "select * from input_catalogue_item where _id=" + itemInputId;
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.moveToFirst())
         {
            CatalogueItemInput.CatalogueItemInputBuilder inputBuilder = CatalogueItemInput.CatalogueItemInputBuilder.aCatalogueItemInput();
            fillAllItemInputDetails(cursor, inputBuilder);
            input = inputBuilder.build();
         }
         cursor.close();
      }
      return input;
   }

   /**
    * The sys_id is bound as a query argument rather than joined into the SQL. Only the first
    * matching row is read if several share a sys_id, and null is returned when none match.
    */
   public static CatalogueItemInput getItemInputFromSysId(String sysId)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      CatalogueItemInput input = null;
      if(db != null)
      {
         String query = "select * from input_catalogue_item where sys_id=?";
         Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sysId)});
         if(cursor.moveToFirst())
         {
            CatalogueItemInput.CatalogueItemInputBuilder inputBuilder = CatalogueItemInput.CatalogueItemInputBuilder.aCatalogueItemInput();
            fillAllItemInputDetails(cursor, inputBuilder);
            input = inputBuilder.build();
         }
         cursor.close();
      }
      return input;
   }

   /**
    * Delegates to the keyed update, so a null or empty columns list rewrites the whole row.
    * Otherwise only the listed columns and sync_dirty change.
    */
   public static void handleSaveServerResponse(CatalogueItemInput catalogueItemInput, List<String> columns, int syncDirty)
   {
      update(catalogueItemInput, columns, syncDirty);
   }

   /**
    * Returns every row with sync_dirty above zero, including those flagged 3 that getAllItemInput
    * hides.
    */
   public static List<CatalogueItemInput> getDirtyItemInput()
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      List<CatalogueItemInput> itemInputList = new ArrayList<CatalogueItemInput>(0);
      if(db != null)
      {
         String query = "select * from input_catalogue_item where sync_dirty>0";
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.getCount() > 0)
         {
            itemInputList = new ArrayList<CatalogueItemInput>(cursor.getCount());
            CatalogueItemInput input;
            while(cursor.moveToNext())
            {
               CatalogueItemInput.CatalogueItemInputBuilder inputBuilder = CatalogueItemInput.CatalogueItemInputBuilder.aCatalogueItemInput();
               fillAllItemInputDetails(cursor, inputBuilder);
               input = inputBuilder.build();
               itemInputList.add(input);
            }
         }
         cursor.close();
      }
      return itemInputList;
   }

   /**
    * The INDEX_CATALOGUE_ITEM_INPUT_* positions must follow the column order of select * on
    * input_catalogue_item, or values land in the wrong builder fields.
    */
   private static void fillAllItemInputDetails(Cursor cursor, CatalogueItemInput.CatalogueItemInputBuilder inputBuilder)
   {
      inputBuilder.setId(cursor.getLong(INDEX_CATALOGUE_ITEM_INPUT_ID));
      inputBuilder.setCatalogueItemId(cursor.getLong(INDEX_CATALOGUE_ITEM_INPUT_CATALOGUE_ITEM_ID));
      inputBuilder.setSysId(cursor.getString(INDEX_CATALOGUE_ITEM_INPUT_SYS_ID));
      inputBuilder.setData(cursor.getString(INDEX_CATALOGUE_ITEM_INPUT_DATA));
      inputBuilder.setSyncDirty(cursor.getInt(INDEX_CATALOGUE_ITEM_INPUT_SYNC_DIRTY));
   }

   /**
    * _id is never written here, so SQLite assigns it on insert and a full update leaves it
    * untouched.
    */
   private static ContentValues getContentValues(CatalogueItemInput itemInput)
   {
      ContentValues contentValues = new ContentValues(4);
      contentValues.put("catalogue_item_id", itemInput.getCatalogueItemId());
      contentValues.put("sys_id", itemInput.getSysId());
      contentValues.put("data", itemInput.getData());
      contentValues.put("sync_dirty", itemInput.getSyncDirty());
      return contentValues;
   }
}
