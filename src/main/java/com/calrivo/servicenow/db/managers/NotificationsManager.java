/*
 * Static helpers that move Notifications objects to and from the "notifications" table. Writes go
 * through getContentValues, and save writes the new row id back onto the object it was given.
 * Reads run a query and turn each row into an object through fillAllNotificationDetails and a
 * NotificationsBuilder. Every method first fetches the database from
 * CatalogueApplication.getDatabase and, when it is null, returns -1, an empty list or null without
 * touching anything.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.Notifications;
import com.calrivo.servicenow.utils.CatalogueLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("ALL")
public final class NotificationsManager implements DBConstants {
    /**
     * The private constructor keeps the class from being instantiated, since every member is
     * static.
     */
    private NotificationsManager() {
    }

    /**
     * Saves a new Notification
     *
     * @param notifications - The notification to save
     * @return - The row id of the saved notification (-1 if failure)
     */
    public static long save(Notifications notifications) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // SQLiteDatabase.insert returns -1 when the insert fails, and that -1 is also stored
            // as the object's id.
            long rowId = sqLiteDatabase.insert("notifications", null, NotificationsManager.getContentValues(notifications));
            notifications.setId(rowId);
            return rowId;
        }
        return -1;
    }

    /**
     * Delete a notification
     *
     * @param notifications - The notification to delete
     * @return - The number of affected rows
     */
    public static int delete(Notifications notifications) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {

            // The row is matched on _id alone, so the result is 1 when the row exists and 0 when
            // no row has that id.
            return sqLiteDatabase.delete(
                    "notifications",
                    "_id=" + notifications.getId(),
                    null);
        }
        return -1;
    }

    /**
     * Retrieves all the Notifications in DB
     *
     * @return - The list of notifications
     */
    public static List<Notifications> getAllNotifications() {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            Cursor cursor = sqLiteDatabase.rawQuery("select * from notifications", null);
            ArrayList<Notifications> notifications;
            // An empty table still yields a non-null empty list, so callers can loop over the
            // result without a null check.
            if (cursor.getCount() > 0) {
                notifications = new ArrayList<Notifications>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Notifications.NotificationsBuilder builder = Notifications.NotificationsBuilder.aNotification();
                    fillAllNotificationDetails(cursor, builder);
                    Notifications notification = builder.build();
                    notifications.add(notification);
                }
            } else {
                // The cursor returns a valid object, but with no records
                notifications = new ArrayList<Notifications>(0);
            }
            // The cursor is closed only after every row has been copied into objects.
            cursor.close();
            return notifications;
        }
        return new ArrayList<Notifications>(0);
    }

    /**
     * Finds a notification in the DB using the primary key
     *
     * @param id - The primary key of the notification
     * @return - The notification found or null
     */
    public static Notifications get(long id) {
        Notifications notifications = null;
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // The id is a long, so concatenating it into the SQL yields a plain numeric match such
            // as "_id=7".
            String sql = "select * from notifications where _id=" + id;
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            // moveToFirst is false when no row matches, and null is then returned.
            if (cursor.moveToFirst()) {
                Notifications.NotificationsBuilder builder = Notifications.NotificationsBuilder.aNotification();
                fillAllNotificationDetails(cursor, builder);
                notifications = builder.build();
            }
            cursor.close();
        }
        return notifications;
    }


    /**
     * Columns are read by positional index constants, so with "select *" these constants must
     * follow the table's column order.
     */
    private static void fillAllNotificationDetails(Cursor cursor, Notifications.NotificationsBuilder builder) {
        builder.setId(cursor.getLong(INDEX_NOTIFICATIONS_ID));
        builder.setTitle(cursor.getString(INDEX_NOTIFICATIONS_TITLE));
        builder.setShortDes(cursor.getString(INDEX_NOTIFICATIONS_SHORT_DES));
        builder.setPriority(cursor.getString(INDEX_NOTIFICATIONS_PRIORITY));
        builder.setCreatedBy(cursor.getString(INDEX_NOTIFICATIONS_CREATED_BY));
    }

    private static ContentValues getContentValues(Notifications notifications) {
        // Every save and every update through this helper writes the whole notification to the
        // error log.
        CatalogueLog.e("notification: " + notifications);
        // _id is not included, so an insert leaves its value to the table, and only these four
        // columns are written.
        ContentValues cv = new ContentValues(4);
        cv.put("title", notifications.getTitle());
        cv.put("short_des", notifications.getShortDescription());
        cv.put("priority", notifications.getPriority());
        cv.put("created_by", notifications.getCreated_by());
        return cv;
    }
}
