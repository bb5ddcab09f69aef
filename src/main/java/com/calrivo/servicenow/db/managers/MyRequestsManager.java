package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.MyRequest;
import com.calrivo.servicenow.db.models.MyRequestDisplayValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers that map MyRequest to the my_requests table. Rows taken from the server are
 * stored with sync_dirty 0, and 3 marks a row as deleted, which getAllRequests then hides. Every
 * method returns -1, null or an empty list when CatalogueApplication has no database.
 */
@SuppressWarnings("ALL")
public class MyRequestsManager implements DBConstants {

    /**
     * Saves a new My Request in the database
     *
     * @param request - The request to save
     * @return - The row id of the saved request (-1 if failure)
     */
    public static long save(MyRequest request, int syncDirty) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // syncDirty is set on the object first so that getContentValues writes it into the new
            // row.
            request.setSyncDirty(syncDirty);
            long rowId = sqLiteDatabase.insert("my_requests", null, MyRequestsManager.getContentValues(request));
            // insert returns -1 on failure, and the object then carries -1 as its id too.
            request.setId(rowId);
            return rowId;
        }
        return -1;
    }

    /**
     * Delete a request
     * There are two cases:
     * 1) request.number is empty:-
     * The request has not being saved in the server, so we just remove it from the DB
     * 2) Otherwise
     * The request has an assigned number which suggest that it exist in the server,
     * therefore we only mark it as deleted (sync_dirty = 3).
     *
     * @param request - The request to delete
     * @return - The number of affected rows
     */
    public static int delete(MyRequest request) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // A null or empty number means the server never assigned one, so the row is removed
            // outright. Otherwise the row is kept with sync_dirty 3 and only hidden from
            // getAllRequests. Clearing the number first is how callers force the physical delete.
            if (request.getNumber() == null || request.getNumber().isEmpty()) {
                return sqLiteDatabase.delete(
                        "my_requests",
                        "_id=" + request.getId(),
                        null);
            } else {
                // The soft delete rewrites every column, not just sync_dirty.
                return MyRequestsManager.update(request, SYNC_FLAG_DELETE);
            }
        }
        return -1;
    }

    /**
     * Updates all columns of a request in the database
     *
     * @param myRequest - The request to update
     * @return - The number of affected rows
     */
    public static int update(MyRequest myRequest, int syncDirty) {
        return update(myRequest, null, syncDirty);
    }

    /**
     * Updates a request in the DB and set the sync_dirty property based on the parameter syncDirty
     *
     * @param myRequest      - The request to save
     * @param columnsToSave - A list of all columns name we want to save, null or an empty list
     *                          means save all the columns
     * @param syncDirty     - The state of sync_dirty property
     * @return - The number of affected rows (-1 in case of failure)
     */
    public static int update(MyRequest myRequest, List<String> columnsToSave, int syncDirty) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // This is set before either branch, so both the full and the partial update write the
            // new value.
            myRequest.setSyncDirty(syncDirty);

            // Check if we have to save all the columns
            if (columnsToSave == null || columnsToSave.size() == 0) {
                return sqLiteDatabase.update("my_requests",
                        MyRequestsManager.getContentValues(myRequest),
                        "_id=" + myRequest.getId(),
                        null);
            }

            // Save columns based on the list passed in the parameter
            ContentValues cv = new ContentValues(columnsToSave.size());

            // Save the sync_dirty property
            cv.put("sync_dirty", myRequest.getSyncDirty());

            // Because we want to save only the selected columns, we will loop through the passed list
            for (int i = 0; i < columnsToSave.size(); i++) {
                // Names not matched below are ignored. A list holding only such names still
                // updates sync_dirty.
                String colName = columnsToSave.get(i);
                if ("number".equals(colName)) {
                    cv.put("number", myRequest.getNumber());
                } else if ("short_description".equals(colName)) {
                    cv.put("short_description", myRequest.getShortDescription().getId());
                } else if ("sys_updated_on".equals(colName)) {
                    cv.put("sys_updated_on", myRequest.getUpdateOn());
                } else if ("approval".equals(colName)) {
                    cv.put("approval", myRequest.getApproval());
                } else if ("stage".equals(colName)) {
                    cv.put("stage", myRequest.getStage());
                } else if ("opened_by_value".equals(colName)) {
                    cv.put("opened_by_value", myRequest.getRequest().getId());
                } else if ("request_display_value".equals(colName)) {
                    cv.put("request_display_value", myRequest.getOpenedBy().getId());
                }
            }
            // Zero affected rows means no row had this id; that case is not reported as -1.
            return sqLiteDatabase.update("my_requests", cv, "_id=" + myRequest.getId(), null);
        }
        return -1;
    }

    /**
     * Reconciles my_requests with the list fetched from the server, matched on number. Local rows
     * whose number the server no longer returns are deleted along with their three display values.
     * The server rows are then inserted or updated. A null or empty list counts as nothing on the
     * server and deletes every numbered local row.
     */
    public static void handleGetRequest(List<MyRequest> requests) {
        // Check if we have on their server
        if (requests != null && !requests.isEmpty()) {

            // Create a hash for easy reference
            Map<String, Integer> requestsMapRef = new HashMap<String, Integer>(0);
            // Only the keys are consulted; the value is never read.
            Integer reference = 1;
            for (int i = 0; i < requests.size(); i++) {
                MyRequest required = requests.get(i);
                requestsMapRef.put(required.getNumber(), reference);
            }

            // Because some requests may have been deleted from the server remove / set their ID to empty
            List<MyRequest> localRequests = getAllRequests();
            if (localRequests != null && !localRequests.isEmpty()) {
                for (int i = 0; i < localRequests.size(); i++) {
                    MyRequest localRequest = localRequests.get(i);
                    String number = localRequest.getNumber();
                    // Rows without a number were never sent to the server and are kept.
                    if (number != null && !number.isEmpty()) {
                        if (!requestsMapRef.containsKey(number)) {
                            // The request doesn't exist on the server
                            localRequest.setNumber("");
                            MyRequestOrderDisplayValueManager.delete(localRequest.getRequest());
                            MyRequestOpenedByDisplayValueManager.delete(localRequest.getOpenedBy());
                            MyRequestDescriptionDisplayValueManager.delete(localRequest.getShortDescription());
                            delete(localRequest);
                        }
                    }
                }
            }

            // Lopp through the server result array to either save or update the local DB
            for (int i = 0; i < requests.size(); i++) {
                MyRequest request = requests.get(i);
                // This lookup also finds rows with sync_dirty 3. A soft-deleted request that the
                // server still returns is therefore updated back to sync_dirty 0 rather than
                // inserted a second time.
                MyRequest localRequest = getRequestFromNumber(request.getNumber());
                if (localRequest == null) {
                    // Insert the new request into the DB
                    MyRequestOrderDisplayValueManager.save(request.getRequest(), SYNC_FLAG_NONE);
                    MyRequestOpenedByDisplayValueManager.save(request.getOpenedBy(), SYNC_FLAG_NONE);
                    MyRequestDescriptionDisplayValueManager.save(request.getShortDescription(), SYNC_FLAG_NONE);
                    save(request, SYNC_FLAG_NONE);
                } else {
                    // Update the request
                    request.setId(localRequest.getId());
                    request.setRequest(localRequest.getRequest());
                    request.setShortDescription(localRequest.getShortDescription());
                    request.setOpenedBy(localRequest.getOpenedBy());
                    update(request, SYNC_FLAG_NONE);
                }
            }
        } else {
            // Remove all requests
            List<MyRequest> myRequests = getAllRequests();
            if (myRequests != null && !myRequests.isEmpty()) {
                for (int i = 0; i < myRequests.size(); i++) {
                    MyRequest myRequest = myRequests.get(i);
                    String number = myRequest.getNumber();
                    if (number != null && !number.isEmpty()) {
                        myRequest.setNumber("");
                        MyRequestOrderDisplayValueManager.delete(myRequest.getRequest());
                        MyRequestOpenedByDisplayValueManager.delete(myRequest.getOpenedBy());
                        MyRequestDescriptionDisplayValueManager.delete(myRequest.getShortDescription());
                        delete(myRequest);
                    }
                }
            }
        }
    }

    /**
     * Retrieves all the requests in DB that are not marked as deleted
     *
     * @return - The list of requests will appear on the Tab
     */
    public static List<MyRequest> getAllRequests() {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // Rows marked deleted with sync_dirty 3 are left out.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from my_requests where sync_dirty!=3", null);
            ArrayList<MyRequest> requests;
            if (cursor.getCount() > 0) {
                requests = new ArrayList<MyRequest>(cursor.getCount());
                while (cursor.moveToNext()) {
                    MyRequest.MyRequestBuilder builder = MyRequest.MyRequestBuilder.aMyRequest();
                    fillAllRequestDetails(cursor, builder);
                    MyRequest request = builder.build();
                    requests.add(request);
                }
            } else {
                // The cursor returns a valid object, but with no records
                requests = new ArrayList<MyRequest>(0);
            }
            cursor.close();
            return requests;
        }
        return new ArrayList<MyRequest>(0);
    }

    /**
     * Finds a request in the DB using the primary key
     *
     * @param id - The primary key of the request
     * @return - The request found or null
     */
    public static MyRequest get(long id) {
        MyRequest request = null;
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // id is a long, so concatenating it into the SQL cannot change the statement's shape.
            String sql = "select * from my_requests where _id=" + id;
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                MyRequest.MyRequestBuilder builder = MyRequest.MyRequestBuilder.aMyRequest();
                fillAllRequestDetails(cursor, builder);
                request = builder.build();
            }
            cursor.close();
        }
        return request;
    }

    /**
     * Gets a record using reference instead of the PK
     *
     * @param number - The reference used
     * @return - A record on a valid Cursor, otherwise null
     */
    public static MyRequest getRequestFromNumber(String number) {
        MyRequest request = null;
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            String sql = "select * from my_requests where number=?";
            // String.valueOf turns a null number into the text "null", which is then matched. If
            // several rows share a number, only the first is returned.
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(number)});
            if (cursor.moveToFirst()) {
                MyRequest.MyRequestBuilder builder = MyRequest.MyRequestBuilder.aMyRequest();
                fillAllRequestDetails(cursor, builder);
                request = builder.build();
            }
            cursor.close();
        }
        return request;
    }

    /**
     * Columns are read by position, so this depends on the column order of my_requests: 0 _id, 1
     * number, 2 short description id, 3 sys_updated_on, 4 approval, 5 stage, 6 and 7 the other two
     * display value ids, 8 sync_dirty.
     */
    private static void fillAllRequestDetails(Cursor cursor, MyRequest.MyRequestBuilder builder) {
        builder.setId(cursor.getLong(INDEX_REQUEST_ID));
        builder.setNumber(cursor.getString(INDEX_REQUEST_NUMBER));

        // Description
        long descriptionId = cursor.getLong(INDEX_REQUEST_SHORT_DESCRIPTION);
        // An id of -1 means there is no linked row, and an empty display value is used instead of
        // a lookup. The same rule applies to the two ids below.
        builder.setShortDescription(descriptionId == -1 ? new MyRequestDisplayValue() : MyRequestDescriptionDisplayValueManager.get(descriptionId));

        // Opened By
        long openByid = cursor.getLong(INDEX_REQUEST_OPENED_BY_VALUE);
        builder.setOpenedBy(openByid == -1 ? new MyRequestDisplayValue() : MyRequestOpenedByDisplayValueManager.get(openByid));

        // Request
        long myRequestId = cursor.getLong(INDEX_REQUEST_ORDER_DISPLAY_VALUE);
        builder.setRequest(myRequestId == -1 ? new MyRequestDisplayValue() : MyRequestOrderDisplayValueManager.get(myRequestId));

        // Others
        builder.setUpdateOn(cursor.getLong(INDEX_REQUEST_SYS_UPDATED_ON));
        builder.setApproval(cursor.getString(INDEX_REQUEST_APPROVAL));
        builder.setStage(cursor.getString(INDEX_REQUEST_STAGE));
        builder.setSyncDirty(cursor.getInt(INDEX_REQUEST_SYNC_DIRTY));

    }

    private static ContentValues getContentValues(MyRequest request) {
        // This holds eight columns. _id is omitted, so inserts get a fresh key and updates leave
        // the key untouched.
        ContentValues cv = new ContentValues(8);

        // Set the number
        cv.put("number", request.getNumber());

        // Set the short description FK
        cv.put("short_description", request.getShortDescription().getId());

        // Set the updated on
        cv.put("sys_updated_on", request.getUpdateOn());

        // Set the approval
        cv.put("approval", request.getApproval());

        // Set the stage
        cv.put("stage", request.getStage());

        // Set the request FK
        cv.put("opened_by_value", request.getRequest().getId());

        // Set the opened by FK
        cv.put("request_display_value", request.getOpenedBy().getId());

        // Set the sync_dirty property
        cv.put("sync_dirty", request.getSyncDirty());

        return cv;
    }
}
