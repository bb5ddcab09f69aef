/*
 * Persists HR case requests in hr_case_requests, keyed by _id and matched across syncs by request
 * number. Each request's opened-by display value is saved, loaded and deleted through
 * MyHRCaseRequestOpenedByDisplayValueManager and linked by its id in opened_by_value.
 * handleGetRequest reconciles a fetched list with all stored requests: it deletes those whose
 * number is gone, together with their opened-by value, then inserts or updates each incoming
 * request. Reading any request row runs a further lookup for its opened-by value unless the link
 * is -1. delete removes a request without a number outright and otherwise only rewrites it with
 * SYNC_FLAG_DELETE.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.HRCaseRequest;
import com.calrivo.servicenow.db.models.HRCaseRequestDisplayValue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyHRCaseManager implements DBConstants {

    /**
     * getContentValues stores getOpenedBy().getId(), so the opened-by value must be non-null and
     * should already carry the id to link. handleGetRequest saves it before the request for this
     * reason.
     */
    public static long save(HRCaseRequest myHRCaseRequest, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        long id = -1L;
        if (db != null) {
            myHRCaseRequest.setSyncDirty(syncDirty);
            id = db.insert("hr_case_requests", null, getContentValues(myHRCaseRequest));
            myHRCaseRequest.setId(id);
        }
        return id;
    }

    /**
     * A request with no number is removed physically. One with a number stays in the table and is
     * fully rewritten with SYNC_FLAG_DELETE.
     */
    public static int delete(HRCaseRequest myHRCaseRequest) {
        int rowsDeleted = -1;
        SQLiteDatabase db = CatalogueApplication.getDatabase();

        if (db != null) {
            if (myHRCaseRequest.getNumber() == null || myHRCaseRequest.getNumber().isEmpty()) {
                rowsDeleted = db.delete("hr_case_requests", "_id=" + myHRCaseRequest.getId(), null);
            } else {
                rowsDeleted = update(myHRCaseRequest, SYNC_FLAG_DELETE);
            }
        }
        return rowsDeleted;
    }

    public static int update(HRCaseRequest myHRCaseRequest, int syncDirty) {
        return update(myHRCaseRequest, null, syncDirty);
    }

    /**
     * A null or empty column list rewrites every column. Otherwise only the named columns, plus
     * sync_dirty, are written, and unrecognised names are skipped. The opened_by_value column
     * reads the opened-by object's id, so that object must be non-null.
     */
    public static int update(HRCaseRequest myHRCaseRequest, List<String> columns, int syncDirty) {
        int rowsUpdated = -1;
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            myHRCaseRequest.setSyncDirty(syncDirty);
            if (columns == null || columns.size() == 0) {
                rowsUpdated = db.update("hr_case_requests", getContentValues(myHRCaseRequest), "_id=" + myHRCaseRequest.getId(), null);
            } else {
                ContentValues values = new ContentValues(columns.size());
                values.put("sync_dirty", myHRCaseRequest.getSyncDirty());
                for (int i = 0; i < columns.size(); i++) {
                    String col = columns.get(i);
                    if ("number".equals(col)) {
                        values.put("number", myHRCaseRequest.getNumber());
                    } else if ("sys_updated_on".equals(col)) {
                        values.put("sys_updated_on", myHRCaseRequest.getUpdateOn());
                    } else if ("approval".equals(col)) {
                        values.put("approval", myHRCaseRequest.getApproval());
                    } else if ("opened_by_value".equals(col)) {
                        values.put("opened_by_value", myHRCaseRequest.getOpenedBy().getId());
                    }
                }
                rowsUpdated = db.update("hr_case_requests", values, "_id=" + myHRCaseRequest.getId(), null);
            }
        }
        return rowsUpdated;
    }

    /**
     * Unlike the variable merge, this reports no change flag. Requests are matched only by number
     * across the whole table, not per parent.
     */
    public static void handleGetRequest(List<HRCaseRequest> requests) {
        if (requests != null && !requests.isEmpty()) {
            HashMap<String, Integer> temp = new HashMap<>(0);
            for (int i = 0; i < requests.size(); i++) {
                temp.put(requests.get(i).getNumber(), 1);
            }

            List<HRCaseRequest> existingRequests = getAllRequests();
            if (existingRequests != null && !existingRequests.isEmpty()) {
                for (int i = 0; i < existingRequests.size(); i++) {
                    HRCaseRequest existing = existingRequests.get(i);
                    String number = existing.getNumber();
                    if (number != null && !number.isEmpty() && !temp.containsKey(number)) {
                        // Clearing the number sends delete down its physical-delete branch. The
                        // linked opened-by value is deleted first, while the request still refers
                        // to it.
                        existing.setNumber("");
                        MyHRCaseRequestOpenedByDisplayValueManager.delete(existing.getOpenedBy());
                        MyHRCaseManager.delete(existing);
                    }
                }
            }

            for (int i = 0; i < requests.size(); i++) {
                HRCaseRequest tempRequest = requests.get(i);
                // The lookup does not filter on sync_dirty, so a request marked for deletion is
                // matched and revived with SYNC_FLAG_NONE.
                HRCaseRequest dbRequest = getRequestFromNumber(tempRequest.getNumber());
                if (dbRequest == null) {
                    // The opened-by value is saved before the request, so the request row can
                    // store that value's id.
                    MyHRCaseRequestOpenedByDisplayValueManager.save(tempRequest.getOpenedBy(), SYNC_FLAG_NONE);
                    MyHRCaseManager.save(tempRequest, SYNC_FLAG_NONE);
                } else {
                    tempRequest.setId(dbRequest.getId());
                    // The stored opened-by object replaces the incoming one, so the existing link
                    // is kept and any new opened-by data in the fetched request is not saved.
                    tempRequest.setOpenedBy(dbRequest.getOpenedBy());
                    MyHRCaseManager.update(tempRequest, SYNC_FLAG_NONE);
                }
            }
        } else {
            // With no incoming requests, every stored request that has a number is deleted
            // together with its opened-by value. Requests with an empty number are kept.
            List<HRCaseRequest> existingRequests = getAllRequests();
            if (existingRequests != null && !existingRequests.isEmpty()) {
                for (int i = 0; i < existingRequests.size(); i++) {
                    HRCaseRequest existing = existingRequests.get(i);
                    String number = existing.getNumber();
                    if (number != null && !number.isEmpty()) {
                        existing.setNumber("");
                        MyHRCaseRequestOpenedByDisplayValueManager.delete(existing.getOpenedBy());
                        MyHRCaseManager.delete(existing);
                    }
                }
            }
        }
    }

    /**
     * Rows whose sync_dirty is 3 are hidden, and no ORDER BY is applied. Every returned row costs
     * one extra opened-by lookup in fillAllRequestDetails.
     */
    public static List<HRCaseRequest> getAllRequests() {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        List<HRCaseRequest> requests;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_requests"
                            + " where sync_dirty!=3",
                    null);

            if (cursor.getCount() > 0) {
                requests = new ArrayList<>(cursor.getCount());

                while (cursor.moveToNext()) {
                    HRCaseRequest.HRCaseRequestBuilder itemBuilder = HRCaseRequest.HRCaseRequestBuilder.aMyRequest();
                    fillAllRequestDetails(cursor, itemBuilder);
                    HRCaseRequest item = itemBuilder.build();
                    requests.add(item);
                }
            } else {
                requests = new ArrayList<>(0);
            }
            cursor.close();
        } else {
            requests = new ArrayList<>(0);
        }

        return requests;
    }

    public static HRCaseRequest get(long id) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseRequest request = null;
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from hr_case_requests where _id=" + id, null);
            if (cursor.moveToFirst()) {
                HRCaseRequest.HRCaseRequestBuilder itemBuilder = HRCaseRequest.HRCaseRequestBuilder.aMyRequest();
                fillAllRequestDetails(cursor, itemBuilder);
                request = itemBuilder.build();
            }
            cursor.close();
        }
        return request;
    }

    public static HRCaseRequest getRequestFromNumber(String number) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        HRCaseRequest request = null;
        if (db != null) {
            // A null number becomes the literal text "null" through String.valueOf. Only the first
            // matching row is returned.
            Cursor cursor = db.rawQuery("select * from hr_case_requests where number=?", new String[]{String.valueOf(number)});
            if (cursor.moveToFirst()) {
                HRCaseRequest.HRCaseRequestBuilder itemBuilder = HRCaseRequest.HRCaseRequestBuilder.aMyRequest();
                fillAllRequestDetails(cursor, itemBuilder);
                request = itemBuilder.build();
            }
            cursor.close();
        }
        return request;
    }

    private static void fillAllRequestDetails(Cursor cursor, HRCaseRequest.HRCaseRequestBuilder itemBuilder) {
        itemBuilder.setId(cursor.getLong(INDEX_HR_CASE_REQUEST_ID));
        itemBuilder.setNumber(cursor.getString(INDEX_HR_CASE_REQUEST_NUMBER));
        // An opened_by_value of -1 means there is no linked record. The request then gets an empty
        // display value instead of running a lookup.
        long openBy = cursor.getLong(INDEX_HR_CASE_REQUEST_OPENED_BY_VALUE);
        itemBuilder.setOpenedBy(openBy == -1 ? new HRCaseRequestDisplayValue() : MyHRCaseRequestOpenedByDisplayValueManager.get(openBy));
        itemBuilder.setUpdateOn(cursor.getLong(INDEX_HR_CASE_REQUEST_SYS_UPDATED_ON));
        itemBuilder.setApproval(cursor.getString(INDEX_HR_CASE_REQUEST_APPROVAL));
        itemBuilder.setSyncDirty(cursor.getInt(INDEX_HR_CASE_REQUEST_SYNC_DIRTY));
    }

    private static ContentValues getContentValues(HRCaseRequest myHRCaseRequest) {
        // Five columns are written and _id is left out, so save takes the id from the insert
        // result.
        ContentValues values = new ContentValues(5);
        values.put("number", myHRCaseRequest.getNumber());
        values.put("sys_updated_on", myHRCaseRequest.getUpdateOn());
        values.put("approval", myHRCaseRequest.getApproval());
        values.put("opened_by_value", myHRCaseRequest.getOpenedBy().getId());
        values.put("sync_dirty", myHRCaseRequest.getSyncDirty());
        return values;
    }
}
