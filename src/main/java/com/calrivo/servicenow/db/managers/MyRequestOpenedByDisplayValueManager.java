/*
 * Persists one display value, a display_value text and its link, per row of the
 * my_request_opened_by table, one row per MyRequestDisplayValue. Save, update and delete all use
 * the shared database from CatalogueApplication, address rows by _id, and return -1 if no database
 * is open. save copies the assigned _id into the model. getContentValues builds columns from a
 * model and fillAllRequestItemDetails rebuilds a model from a cursor, so both must match the
 * table.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.MyRequestDisplayValue;

import java.util.List;

public class MyRequestOpenedByDisplayValueManager implements DBConstants {

    /**
     * syncDirty is set on the model before its values are built, so the stored row carries it. The
     * insert result becomes the model's id, even when it is -1 because Android's insert failed.
     */
    public static long save(MyRequestDisplayValue requestDisplayValue, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            requestDisplayValue.setSyncDirty(syncDirty);
            long l = db.insert("my_request_opened_by", null, getContentValues(requestDisplayValue));
            requestDisplayValue.setId(l);
            return l;
        }
        return -1;
    }

    /**
     * Returns how many rows were removed; 0 when no row has this _id.
     */
    public static int delete(MyRequestDisplayValue requestDisplayValue) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            return db.delete("my_request_opened_by", "_id=" + requestDisplayValue.getId(), null);
        } else {
            return -1;
        }
    }

    public static int update(MyRequestDisplayValue requestDisplayValue, int syncDirty) {
        return update(requestDisplayValue, null, syncDirty);
    }

    /**
     * With no column list, all mapped columns are written. With a list, sync_dirty is written
     * every time, and of the names only "link" and "display_value" add a column; any other name is
     * skipped.
     */
    public static int update(MyRequestDisplayValue requestDisplayValue, List<String> columns, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            requestDisplayValue.setSyncDirty(syncDirty);
            if (columns == null || columns.size() == 0) {
                return db.update("my_request_opened_by", getContentValues(requestDisplayValue), "_id=" + requestDisplayValue.getId(), null);
            } else {
                ContentValues contentValues = new ContentValues(columns.size());
                contentValues.put("sync_dirty", requestDisplayValue.getSyncDirty());
                for (int i = 0; i < columns.size(); i++) {
                    String col = columns.get(i);
                    if ("link".equals(col)) {
                        contentValues.put("link", requestDisplayValue.getLink());
                    } else if ("display_value".equals(col)) {
                        contentValues.put("display_value", requestDisplayValue.getDisplayValue());
                    }
                }
                return db.update("my_request_opened_by", contentValues, "_id=" + requestDisplayValue.getId(), null);
            }
        } else {
            return -1;
        }
    }

    /**
     * If a row with this id exists, it is deleted and requestItem is dropped. If not, requestItem
     * is inserted with SYNC_FLAG_NONE and gets a fresh id, not necessarily equal to id.
     */
    public static void handleGetRequestItem(MyRequestDisplayValue requestItem, long id) {
        MyRequestDisplayValue tempReq = get(id);
        if (tempReq != null) {
            delete(tempReq);
        } else {
            save(requestItem, SYNC_FLAG_NONE);
        }
    }

    /**
     * Returns null when no database is open or no row has this _id.
     */
    public static MyRequestDisplayValue get(long id) {
        MyRequestDisplayValue requestDisplayValue = null;
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            Cursor c = db.rawQuery("select * from my_request_opened_by where _id=" + id, null);
            if (c.moveToFirst()) {
                MyRequestDisplayValue.MyRequestDisplayValueBuilder builder = MyRequestDisplayValue.MyRequestDisplayValueBuilder.aMyRequest();
                fillAllRequestItemDetails(c, builder);
                requestDisplayValue = builder.build();
            }
            c.close();
        }
        return requestDisplayValue;
    }

    /**
     * The INDEX_ constants index into the select * result, so they depend on the table's column
     * order.
     */
    private static void fillAllRequestItemDetails(Cursor c, MyRequestDisplayValue.MyRequestDisplayValueBuilder builder) {
        builder.setId(c.getLong(INDEX_MY_REQUEST_OPENED_BY_ID));
        builder.setDisplayValue(c.getString(INDEX_MY_REQUEST_OPENED_BY_DISPLAY_VALUE));
        builder.setLink(c.getString(INDEX_MY_REQUEST_OPENED_BY_LINK));
        builder.setSyncDirty(c.getInt(INDEX_MY_REQUEST_OPENED_BY_SYNC_DIRTY));
    }

    /**
     * Leaving _id out lets insert assign it and keeps a full update from changing it.
     */
    private static ContentValues getContentValues(MyRequestDisplayValue requestItem) {
        ContentValues contentValues = new ContentValues(3);
        contentValues.put("display_value", requestItem.getDisplayValue());
        contentValues.put("link", requestItem.getLink());
        contentValues.put("sync_dirty", requestItem.getSyncDirty());
        return contentValues;
    }

}
