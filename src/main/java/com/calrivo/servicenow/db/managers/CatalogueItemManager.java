/*
 * Manages catalogue items in the catalogue_category_item table, each tied to a catalogue through
 * catalogue_id and to the server through sys_id. Besides the single-row save, update, delete and
 * lookup methods, handleGetCatalogueItem merges a received list for one catalogue into the table.
 * It first drops local rows whose sys_id the list no longer contains, then inserts or updates each
 * received item by sys_id with SYNC_FLAG_NONE. Rows with a sys_id are normally only flagged on
 * delete, so the merge empties sys_id first to make delete remove them outright. Every method
 * returns -1, null or an empty list when CatalogueApplication supplies no database.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.CatalogueItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CatalogueItemManager implements DBConstants
{
   /**
    * The flag is copied onto the item before its values are built. The row id from the insert, or
    * -1 if the insert fails, is then written back into catalogueItem.
    */
   public static long save(CatalogueItem catalogueItem, int syncDirty)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         catalogueItem.setSyncDirty(syncDirty);
         ContentValues contentValues = getContentValues(catalogueItem);
         long id = db.insert("catalogue_category_item", null, contentValues);
         catalogueItem.setId(id);
         return id;
      }
      return -1;
   }

   /**
    * With a non-empty sys_id, the row stays in the table and is rewritten in full with
    * SYNC_FLAG_DELETE as its flag. Otherwise it is deleted by _id. Either way, the affected row
    * count is returned.
    */
   public static int delete(CatalogueItem catalogueItem)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         if(catalogueItem.getSysId() != null && !catalogueItem.getSysId().isEmpty())
         {
            return update(catalogueItem, SYNC_FLAG_DELETE);
         }
         else
         {
            return db.delete("catalogue_category_item", "_id=" + catalogueItem.getId(), null);
         }
      }
      return -1;
   }

   public static int update(CatalogueItem catalogueItem, int syncDirty)
   {
      return update(catalogueItem, null, syncDirty);
   }

   /**
    * Non-empty keys limit the write to the named columns among the six handled below, always
    * together with sync_dirty; other names are ignored. Null or empty keys rewrite every column.
    * Returns the number of rows matched by _id.
    */
   public static int update(CatalogueItem catalogueItem, List<String> keys, int syncDirty)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         catalogueItem.setSyncDirty(syncDirty);
         if(keys == null || keys.size() == 0)
         {
            ContentValues contentValues = getContentValues(catalogueItem);
            return db.update("catalogue_category_item", contentValues, "_id=" + catalogueItem.getId(), null);
         }

         ContentValues contentValues = new ContentValues(keys.size());
         contentValues.put("sync_dirty", catalogueItem.getSyncDirty());
         for(int i = 0; i < keys.size(); i++)
         {
            String key = keys.get(i);
            if("sys_id".equals(key))
            {
               contentValues.put("sys_id", catalogueItem.getSysId());
            }
            else if("name".equals(key))
            {
               contentValues.put("name", catalogueItem.getName());
            }
            else if("catalogue_id".equals(key))
            {
               contentValues.put("catalogue_id", catalogueItem.getCatalogueId());
            }
            else if("short_description".equals(key))
            {
               contentValues.put("short_description", catalogueItem.getShortDescription());
            }
            else if("item_description".equals(key))
            {
               contentValues.put("item_description", catalogueItem.getDescription());
            }
            else if("icon".equals(key))
            {
               contentValues.put("icon", catalogueItem.getIcon());
            }
         }
         return db.update("catalogue_category_item", contentValues, "_id=" + catalogueItem.getId(), null);
      }
      return -1;
   }

   /**
    * Example: local rows with sys_ids A, B and an empty one, and received items A and C. B is
    * deleted, the empty-sys_id row is kept, A is updated onto its existing _id and C is inserted,
    * both with SYNC_FLAG_NONE.
    */
   public static void handleGetCatalogueItem(long catalogueId, List<CatalogueItem> catalogueItemList)
   {
      if(catalogueItemList != null && !catalogueItemList.isEmpty())
      {
         // The map acts as a set of received sys_ids; only its keys are ever read.
         Map<String, Object> map = new HashMap<String, Object>(0);
         for(int i = 0; i < catalogueItemList.size(); i++)
         {
            CatalogueItem catalogueItem = catalogueItemList.get(i);
            map.put(catalogueItem.getSysId(), 1);
         }
         // getAllCatalogueItems skips rows flagged 3, so rows already carrying that flag are not
         // removed here.
         List<CatalogueItem> deleteItemList = CatalogueItemManager.getAllCatalogueItems(catalogueId);
         if(deleteItemList != null && !deleteItemList.isEmpty())
         {
            for(int i = 0; i < deleteItemList.size(); i++)
            {
               CatalogueItem item = deleteItemList.get(i);
               String sysId = item.getSysId();
               // Rows with no sys_id are never removed by the merge. Rows whose sys_id was
               // received are kept for the update pass below.
               if(sysId == null || sysId.isEmpty() || map.containsKey(sysId))
               {
                  continue;
               }
               item.setSysId(""); //empty sys_id makes delete remove the row instead of marking it
               CatalogueItemManager.delete(item);
            }
         }
         for(int i = 0; i < catalogueItemList.size(); i++)
         {
            CatalogueItem item = catalogueItemList.get(i);
            // The lookup by sys_id does not filter on sync_dirty. A row with a deletion flag that
            // is still received is therefore found and reset by the update below instead of being
            // inserted a second time.
            CatalogueItem temp = CatalogueItemManager.getCatalogueItemFromSysId(item.getSysId());
            if(temp == null)
            {
               // catalogue_id is set from the argument before the write, overriding whatever value
               // the received item carried.
               item.setCatalogueId(catalogueId);
               CatalogueItemManager.save(item, SYNC_FLAG_NONE);//meaning not dirty
            }
            else
            {
               item.setCatalogueId(catalogueId);
               // Taking the stored _id makes the full-row update hit the existing row. Without it,
               // the update would match on whatever id the received object holds.
               item.setId(temp.getId());
               CatalogueItemManager.update(item, SYNC_FLAG_NONE);//meaning not dirty
            }
         }
      }
      else
      {
         // A null or empty list removes every local row of this catalogue that has a sys_id, while
         // rows with no sys_id stay.
         List<CatalogueItem> catalogueItems = CatalogueItemManager.getAllCatalogueItems(catalogueId);
         if(catalogueItems != null && !catalogueItems.isEmpty())
         {
            for(int i = 0; i < catalogueItems.size(); i++)
            {
               CatalogueItem item = catalogueItems.get(i);
               String sysId = item.getSysId();
               if(sysId == null || sysId.isEmpty())
               {
                  continue;
               }
               item.setSysId(""); //empty sys_id makes delete remove the row instead of marking it
               CatalogueItemManager.delete(item);
            }
         }
      }
   }

   /**
    * Returns an empty list rather than null when nothing matches or there is no database, and
    * leaves out rows whose sync_dirty is 3.
    */
   public static List<CatalogueItem> getAllCatalogueItems(long catalogueId)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      List<CatalogueItem> itemList = new ArrayList<CatalogueItem>(0);
      if(db != null)
      {
         String query = "select * from catalogue_category_item where catalogue_id=" + catalogueId +" and sync_dirty!=3";
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.getCount() > 0)
         {
            itemList = new ArrayList<CatalogueItem>(cursor.getCount());
            CatalogueItem catalogueItem;
            while(cursor.moveToNext())
            {
               CatalogueItem.CatalogueItemBuilder cBuilder = CatalogueItem.CatalogueItemBuilder.aCatalogueItem();
               fillAllCatalogueDetails(cursor, cBuilder);
               catalogueItem = cBuilder.build();
               itemList.add(catalogueItem);
            }
         }
         cursor.close();
      }
      return itemList;
   }

   /**
    * Looks up by local _id without filtering on sync_dirty; returns null when no row matches.
    */
   public static CatalogueItem get(long id)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      CatalogueItem catalogueItem = null;
      if(db != null)
      {
         String query = "select * from catalogue_category_item where _id=" + id;
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.moveToFirst())
         {
            CatalogueItem.CatalogueItemBuilder itemBuilder = CatalogueItem.CatalogueItemBuilder.aCatalogueItem();
            fillAllCatalogueDetails(cursor, itemBuilder);
            catalogueItem = itemBuilder.build();
         }
         cursor.close();
      }
      return catalogueItem;
   }

   /**
    * The sys_id is bound as a query argument. Only the first matching row is read, and null comes
    * back when none match.
    */
   public static CatalogueItem getCatalogueItemFromSysId(String sysId)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      CatalogueItem catalogueItem = null;
      if(db != null)
      {
         String query = "select * from catalogue_category_item where sys_id=?";
         Cursor cursor = db.rawQuery(query, new String[]{String.valueOf(sysId)});
         if(cursor.moveToFirst())
         {
            CatalogueItem.CatalogueItemBuilder itemBuilder = CatalogueItem.CatalogueItemBuilder.aCatalogueItem();
            fillAllCatalogueDetails(cursor, itemBuilder);
            catalogueItem = itemBuilder.build();
         }
         cursor.close();
      }
      return catalogueItem;
   }

   /**
    * Each INDEX_CATALOGUE_ITEM_* constant is a position in the select * result, so it must follow
    * the table's column order.
    */
   private static void fillAllCatalogueDetails(Cursor cursor, CatalogueItem.CatalogueItemBuilder itemBuilder)
   {
      itemBuilder.setId(cursor.getLong(INDEX_CATALOGUE_ITEM_ID));
      itemBuilder.setCatalogueId(cursor.getLong(INDEX_CATALOGUE_ITEM_CATALOGUE_ID));
      itemBuilder.setSysId(cursor.getString(INDEX_CATALOGUE_ITEM_SYS_ID));
      itemBuilder.setName(cursor.getString(INDEX_CATALOGUE_ITEM_NAME));
      itemBuilder.setShortDescription(cursor.getString(INDEX_CATALOGUE_ITEM_SHORT_DESCRIPTION));
      itemBuilder.setDescription(cursor.getString(INDEX_CATALOGUE_ITEM_DESCRIPTION));
      itemBuilder.setIcon(cursor.getString(INDEX_CATALOGUE_ITEM_ICON));
      itemBuilder.setSyncDirty(cursor.getInt(INDEX_CATALOGUE_ITEM_SYNC_DIRTY));
   }

   /**
    * _id is not part of the values, so inserts get a new id from SQLite and full updates never
    * change it.
    */
   private static ContentValues getContentValues(CatalogueItem catalogueItem)
   {
      ContentValues contentValues = new ContentValues(7);
      contentValues.put("catalogue_id", catalogueItem.getCatalogueId());
      contentValues.put("sys_id", catalogueItem.getSysId());
      contentValues.put("name", catalogueItem.getName());
      contentValues.put("short_description", catalogueItem.getShortDescription());
      contentValues.put("item_description", catalogueItem.getDescription());
      contentValues.put("icon", catalogueItem.getIcon());
      contentValues.put("sync_dirty", catalogueItem.getSyncDirty());
      return contentValues;
   }

}
