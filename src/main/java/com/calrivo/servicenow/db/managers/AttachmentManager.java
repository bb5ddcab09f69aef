/*
 * Persists Attachment objects in the "attachment" SQLite table, using the shared database from
 * CatalogueApplication and returning -1 from every write when that database is null. Writes go
 * through getContentValues, which maps an Attachment to its five stored columns. Reads go through
 * fillAllAttachmentDetails, which fills a builder from a cursor by fixed column index. The
 * sync_dirty column carries each row's sync state: every save and update stamps the caller's flag
 * onto the object first, list reads by item input skip rows whose flag is 3, and
 * getDirtyAttachment returns every row whose flag is above zero.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.Attachment;

import java.util.ArrayList;
import java.util.List;

public class AttachmentManager implements DBConstants
{
   /**
    * Stamps the flag on the object before building the values so the stored row and the object
    * agree, then writes the new row id back into the passed attachment. SQLiteDatabase.insert
    * yields -1 on failure, and that -1 is then also stored as the id.
    */
   public static long save(Attachment attachment, int syncDirty)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         attachment.setSyncDirty(syncDirty);
         ContentValues cv = getContentValues(attachment);
         long id = db.insert("attachment", null, cv);
         attachment.setId(id);
         return id;
      }
      return -1;
   }

   /**
    * Always removes the row at once by its _id and returns the count removed, so an attachment
    * with id 5 gives 1 if that row exists and 0 otherwise. Unlike the other managers, it never
    * keeps the row with a deletion flag.
    */
   public static int delete(Attachment attachment)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         return db.delete("attachment", "_id=" + attachment.getId(), null);
      }
      return -1;
   }

   public static int update(Attachment attachment, int syncDirty)
   {
      return update(attachment, null, syncDirty);
   }

   /**
    * When keys is non-empty, only the named columns are written. sync_dirty is always included,
    * and names other than the four handled below are ignored, so a list with no known names
    * updates sync_dirty alone. Returns the number of rows changed for this _id.
    */
   public static int update(Attachment attachment, List<String> keys, int syncDirty)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      if(db != null)
      {
         attachment.setSyncDirty(syncDirty);
         // A null or empty key list means a full rewrite of all five columns from the object.
         if(keys == null || keys.size() == 0)
         {
            ContentValues cv = getContentValues(attachment);
            return db.update("attachment", cv, "_id=" + attachment.getId(), null);
         }

         ContentValues contentValues = new ContentValues(keys.size());
         contentValues.put("sync_dirty", attachment.getSyncDirty());
         for(int i = 0; i < keys.size(); i++)
         {
            String key = keys.get(i);
            if("item_input_id".equals(key))
            {
               contentValues.put("item_input_id", attachment.getItemInputId());
            }
            else if("attachment_path".equals(key))
            {
               contentValues.put("attachment_path", attachment.getPath());
            }
            else if("name".equals(key))
            {
               contentValues.put("name", attachment.getName());
            }
            else if("mime_type".equals(key))
            {
               contentValues.put("mime_type", attachment.getMimeType());
            }
         }
         return db.update("attachment", contentValues, "_id=" + attachment.getId(), null);
      }
      return -1;
   }

   /**
    * Returns an empty list, never null, when no database exists or nothing matches. Rows flagged 3
    * are left out, so an attachment for item input 7 with sync_dirty 3 is not returned.
    */
   public static List<Attachment> getAllIAttachment(long itemInputId)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      List<Attachment> attachmentList = new ArrayList<Attachment>(0);
      if(db != null)
      {
         String query = "select * from attachment where item_input_id=" + itemInputId + " and sync_dirty!=3";
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.getCount() > 0)
         {
            attachmentList = new ArrayList<Attachment>(cursor.getCount());
            Attachment attachment;
            while(cursor.moveToNext())
            {
               Attachment.AttachmentBuilder attachmentBuilder = Attachment.AttachmentBuilder.anAttachment();
               fillAllAttachmentDetails(cursor, attachmentBuilder);
               attachment = attachmentBuilder.build();
               attachmentList.add(attachment);
            }
         }
         cursor.close();
      }
      return attachmentList;
   }

   /**
    * Reads by local _id with no filter on sync_dirty; returns null when the database is missing or
    * no row has this _id.
    */
   public static Attachment get(long attachmentId)
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      Attachment attachment = null;
      if(db != null)
      {
         String query = "select * from attachment where _id=" + attachmentId;
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.moveToFirst())
         {
            Attachment.AttachmentBuilder attachmentBuilder = Attachment.AttachmentBuilder.anAttachment();
            fillAllAttachmentDetails(cursor, attachmentBuilder);
            attachment = attachmentBuilder.build();
         }
         cursor.close();
      }
      return attachment;
   }

   /**
    * Unlike getAllIAttachment, this keeps rows flagged 3, so the result holds pending deletions as
    * well as other dirty rows.
    */
   public static List<Attachment> getDirtyAttachment()
   {
      SQLiteDatabase db = CatalogueApplication.getDatabase();
      List<Attachment> attachmentList = new ArrayList<Attachment>(0);
      if(db != null)
      {
         String query = "select * from attachment where sync_dirty>0";
         Cursor cursor = db.rawQuery(query, null);
         if(cursor.getCount() > 0)
         {
            attachmentList = new ArrayList<Attachment>(cursor.getCount());
            Attachment attachment;
            while(cursor.moveToNext())
            {
               Attachment.AttachmentBuilder attachmentBuilder = Attachment.AttachmentBuilder.anAttachment();
               fillAllAttachmentDetails(cursor, attachmentBuilder);
               attachment = attachmentBuilder.build();
               attachmentList.add(attachment);
            }
         }
         cursor.close();
      }
      return attachmentList;
   }

   /**
    * The INDEX_ATTACHMENT_* constants are cursor positions, so they must match the column order
    * that select * yields for the attachment table. A change in that order would put values into
    * the wrong builder fields.
    */
   private static void fillAllAttachmentDetails(Cursor cursor, Attachment.AttachmentBuilder attachmentBuilder)
   {
      attachmentBuilder.setId(cursor.getLong(INDEX_ATTACHMENT_ID));
      attachmentBuilder.setItemInputId(cursor.getLong(INDEX_ATTACHMENT_ITEM_INPUT_ID));
      attachmentBuilder.setPath(cursor.getString(INDEX_ATTACHMENT_PATH));
      attachmentBuilder.setName(cursor.getString(INDEX_ATTACHMENT_NAME));
      attachmentBuilder.setMimeType(cursor.getString(INDEX_ATTACHMENT_MIME_TYPE));
      attachmentBuilder.setSyncDirty(cursor.getInt(INDEX_ATTACHMENT_SYNC_DIRTY));
   }

   /**
    * The _id column is left out, so inserts let SQLite assign it and full updates never change it.
    */
   private static ContentValues getContentValues(Attachment attachment)
   {
      ContentValues contentValues = new ContentValues(5);
      contentValues.put("item_input_id", attachment.getItemInputId());
      contentValues.put("attachment_path", attachment.getPath());
      contentValues.put("name", attachment.getName());
      contentValues.put("mime_type", attachment.getMimeType());
      contentValues.put("sync_dirty", attachment.getSyncDirty());
      return contentValues;
   }
}
