package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.PendingApprovals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static helpers for the pending_approval table, keyed locally by _id and matched with the server
 * by sys_id. Rows from the server are stored with sync_dirty 0, and listings skip rows with
 * sync_dirty 3. Calls return -1, null or an empty list when there is no database.
 */
@SuppressWarnings("ALL")
public class PendingApprovalsManager implements DBConstants {

    /**
     * Saves a new Pending Approval in the database
     *
     * @param pendingApprovals - The pending approval to save
     * @return - The row id of the saved approval (-1 if failure)
     */
    public static long save(PendingApprovals pendingApprovals, int syncDirty) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // syncDirty is stored on the object so that getContentValues writes it into the row.
            pendingApprovals.setSyncDirty(syncDirty);
            long rowId = sqLiteDatabase.insert("pending_approval", null, PendingApprovalsManager.getContentValues(pendingApprovals));
            // The stored id is -1 when the insert fails.
            pendingApprovals.setId(rowId);
            return rowId;
        }
        return -1;
    }

    /**
     * Delete a pending approval from the DB
     *
     * @param pendingApprovals - The pending approval to delete
     * @return - The number of affected rows
     */
    public static int delete(PendingApprovals pendingApprovals) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {

            // This is always a physical delete, whatever the sys_id holds.
            return sqLiteDatabase.delete(
                    "pending_approval",
                    "_id=" + pendingApprovals.getId(),
                    null);
        }
        return -1;
    }

    /**
     * Updates all columns of a pending approval in the database
     *
     * @param pendingApprovals - The pending approval to update
     * @return - The number of affected rows
     */
    public static int update(PendingApprovals pendingApprovals, int syncDirty) {
        return update(pendingApprovals, null, syncDirty);
    }

    /**
     * Updates a pending approval in the DB and set the sync_dirty property based on the parameter syncDirty
     *
     * @param pendingApprovals - The pending approval to save
     * @param columnsToSave    - A list of all columns name we want to save, null or an empty list
     *                         means save all the columns
     * @param syncDirty        - The state of sync_dirty property
     * @return - The number of affected rows (-1 in case of failure)
     */
    public static int update(PendingApprovals pendingApprovals, List<String> columnsToSave, int syncDirty) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // This is set before either branch, so both update paths write it.
            pendingApprovals.setSyncDirty(syncDirty);

            // Check if we have to save all the columns
            if (columnsToSave == null || columnsToSave.size() == 0) {
                return sqLiteDatabase.update("pending_approval",
                        PendingApprovalsManager.getContentValues(pendingApprovals),
                        "_id=" + pendingApprovals.getId(),
                        null);
            }

            // Save columns based on the list passed in the parameter
            ContentValues cv = new ContentValues(columnsToSave.size());

            // Save the sync_dirty property
            cv.put("sync_dirty", pendingApprovals.getSyncDirty());

            // Because we want to save only the selected columns, we will loop through the passed list
            for (int i = 0; i < columnsToSave.size(); i++) {
                // Unknown names are skipped. A list with only such names updates just sync_dirty.
                String colName = columnsToSave.get(i);
                if ("sys_id".equals(colName)) {
                    cv.put("sys_id", pendingApprovals.getSysId());
                } else if ("approver".equals(colName)) {
                    cv.put("approver", pendingApprovals.getApprover());
                } else if ("sys_approval".equals(colName)) {
                    cv.put("sys_approval", pendingApprovals.getSysapproval());
                } else if ("task_type".equals(colName)) {
                    cv.put("task_type", pendingApprovals.getTaskType());
                } else if ("opened_for".equals(colName)) {
                    cv.put("opened_for", pendingApprovals.getOpenedFor());
                } else if ("short_description".equals(colName)) {
                    cv.put("short_description", pendingApprovals.getShortDescription());
                } else if ("opened_by".equals(colName)) {
                    cv.put("opened_by", pendingApprovals.getOpenedBy());
                } else if ("opened_at".equals(colName)) {
                    cv.put("opened_at", pendingApprovals.getOpenedAt());
                }
            }
            // Zero affected rows means no row had this id; that case is not reported as -1.
            return sqLiteDatabase.update("pending_approval", cv, "_id=" + pendingApprovals.getId(), null);
        }
        return -1;
    }

    /**
     * Handles the response from the server when fetching pending approval
     * So what happens is this;-
     * we check if the required ID exist on their server
     * If the ID doesn't exist, we remove the local record
     * If the ID exist however, the local record is updated, otherwise a new one is saved
     *
     * @param pendingApprovals - The server response
     */
    public static void handleGetPendingApprovals(List<PendingApprovals> pendingApprovals) {
        // Check if we have on their server
        if (pendingApprovals != null && !pendingApprovals.isEmpty()) {

            // Create a hash for easy reference
            Map<String, Integer> requestsMapRef = new HashMap<String, Integer>(0);
            // Only the keys are consulted; the value is never read.
            Integer reference = 1;
            for (int i = 0; i < pendingApprovals.size(); i++) {
                PendingApprovals required = pendingApprovals.get(i);
                requestsMapRef.put(required.getSysId(), reference);
            }

            // Because some requests may have been deleted from the server remove / set their ID to empty
            List<PendingApprovals> localPendingApprovals = getAllPendingApprovals();
            if (localPendingApprovals != null && !localPendingApprovals.isEmpty()) {
                for (int i = 0; i < localPendingApprovals.size(); i++) {
                    PendingApprovals approvals = localPendingApprovals.get(i);
                    String sysId = approvals.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        if (!requestsMapRef.containsKey(sysId)) {
                            // The request doesn't exist on the server
                            approvals.setSysId("");
                            delete(approvals);
                        }
                    }
                }
            }

            // Lopp through the server result array to either save or update the local DB
            for (int i = 0; i < pendingApprovals.size(); i++) {
                PendingApprovals approvals = pendingApprovals.get(i);
                // Rows are matched by sys_id. If several local rows share one, only the first
                // found is updated.
                PendingApprovals localApprovals = getPendingApprovalsFromSysId(approvals.getSysId());
                if (localApprovals == null) {
                    // Insert the new request into the DB
                    save(approvals, SYNC_FLAG_NONE);
                } else {
                    // Update the request
                    approvals.setId(localApprovals.getId());
                    update(approvals, SYNC_FLAG_NONE);
                }
            }
        } else {
            // Remove all PendingApprovals
            List<PendingApprovals> localPendingApprovals = getAllPendingApprovals();
            if (localPendingApprovals != null && !localPendingApprovals.isEmpty()) {
                for (int i = 0; i < localPendingApprovals.size(); i++) {
                    PendingApprovals localApprovals = localPendingApprovals.get(i);
                    String sysId = localApprovals.getSysId();
                    if (sysId != null && !sysId.isEmpty()) {
                        localApprovals.setSysId("");
                        delete(localApprovals);
                    }
                }
            }
        }
    }

    /**
     * Retrieves all the Pending Approvals in DB that are not marked as deleted
     *
     * @return - The list of Pending Approvals will appear on the Tab
     */
    public static List<PendingApprovals> getAllPendingApprovals() {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // Rows with sync_dirty 3 are left out.
            Cursor cursor = sqLiteDatabase.rawQuery("select * from pending_approval where sync_dirty!=3", null);
            ArrayList<PendingApprovals> pendingApprovals;
            if (cursor.getCount() > 0) {
                pendingApprovals = new ArrayList<PendingApprovals>(cursor.getCount());
                while (cursor.moveToNext()) {
                    PendingApprovals.PendingApprovalsBuilder builder = PendingApprovals.PendingApprovalsBuilder.aPendingApproval();
                    fillAllPendingApprovalsDetails(cursor, builder);
                    PendingApprovals pendingApproval = builder.build();
                    pendingApprovals.add(pendingApproval);
                }
            } else {
                // The cursor returns a valid object, but with no records
                pendingApprovals = new ArrayList<PendingApprovals>(0);
            }
            cursor.close();
            return pendingApprovals;
        }
        return new ArrayList<PendingApprovals>(0);
    }

    /**
     * Finds a pending approval in the DB using the primary key
     *
     * @param id - The primary key of the pending approval
     * @return - The pending approval found or null
     */
    public static PendingApprovals get(long id) {
        PendingApprovals pendingApprovals = null;
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            String sql = "select * from pending_approval where _id=" + id;
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                PendingApprovals.PendingApprovalsBuilder builder = PendingApprovals.PendingApprovalsBuilder.aPendingApproval();
                fillAllPendingApprovalsDetails(cursor, builder);
                pendingApprovals = builder.build();
            }
            cursor.close();
        }
        return pendingApprovals;
    }

    /**
     * Retrieves a pending approval using the sysID
     *
     * @param id - The sysID of the pending approval
     * @return - The record found or null
     */
    public static PendingApprovals getPendingApprovalsFromSysId(String id) {
        PendingApprovals pendingApprovals = null;
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            String sql = "select * from pending_approval where sys_id=?";
            // A null id is bound as the text "null". Only the first matching row is returned.
            Cursor cursor = sqLiteDatabase.rawQuery(sql, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                PendingApprovals.PendingApprovalsBuilder builder = PendingApprovals.PendingApprovalsBuilder.aPendingApproval();
                fillAllPendingApprovalsDetails(cursor, builder);
                pendingApprovals = builder.build();
            }
            cursor.close();
        }
        return pendingApprovals;
    }

    /**
     * Columns are read by position: 0 _id, 1 sys_id, 2 approver, 3 sys_approval, 4 task_type, 5
     * opened_for, 6 short_description, 7 opened_by, 8 opened_at as a long, 9 sync_dirty.
     */
    private static void fillAllPendingApprovalsDetails(Cursor cursor, PendingApprovals.PendingApprovalsBuilder builder) {
        builder.setId(cursor.getLong(INDEX_PENDING_APPROVALS_ID));
        builder.setSysId(cursor.getString(INDEX_PENDING_APPROVALS_SYS_ID));
        builder.setApprover(cursor.getString(INDEX_PENDING_APPROVALS_APPROVER));
        builder.setSysapproval(cursor.getString(INDEX_PENDING_APPROVALS_SYS_APPROVAL));
        builder.setTaskType(cursor.getString(INDEX_PENDING_APPROVALS_TASK_TYPE));
        builder.setOpenedFor(cursor.getString(INDEX_PENDING_APPROVALS_OPENED_FOR));
        builder.setShortDescription(cursor.getString(INDEX_PENDING_APPROVALS_SHORT_DESCRIPTION));
        builder.setOpenedBy(cursor.getString(INDEX_PENDING_APPROVALS_OPENED_BY));
        builder.setOpenedAt(cursor.getLong(INDEX_PENDING_APPROVALS_OPENED_AT));
        builder.setSyncDirty(cursor.getInt(INDEX_PENDING_APPROVALS_SYNC_DIRTY));
    }

    private static ContentValues getContentValues(PendingApprovals pendingApprovals) {
        // This holds nine columns. _id is omitted, so inserts get a fresh key and updates keep the
        // existing one.
        ContentValues cv = new ContentValues(9);
        cv.put("sys_id", pendingApprovals.getSysId());
        cv.put("approver", pendingApprovals.getApprover());
        cv.put("sys_approval", pendingApprovals.getSysapproval());
        cv.put("task_type", pendingApprovals.getTaskType());
        cv.put("opened_for", pendingApprovals.getOpenedFor());
        cv.put("short_description", pendingApprovals.getShortDescription());
        cv.put("opened_by", pendingApprovals.getOpenedBy());
        cv.put("opened_at", pendingApprovals.getOpenedAt());

        // Set the sync_dirty property
        cv.put("sync_dirty", pendingApprovals.getSyncDirty());
        return cv;
    }
}
