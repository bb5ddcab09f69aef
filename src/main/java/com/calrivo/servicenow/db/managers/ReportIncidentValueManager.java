package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.Impact;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers for the input_incident table. sync_dirty 3 marks a numbered incident as deleted,
 * and getDirtyIncident returns every row above 0. Calls return -1, null or an empty list when
 * there is no database.
 */
@SuppressWarnings("ALL")
public class ReportIncidentValueManager implements DBConstants {

    /**
     * Saves a new incident form in the DB
     *
     * @param incident - The incident form to save
     * @return - The row id of the saved incident (-1 if failure)
     */
    public static long save(Incident incident, int syncDirty) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            incident.setSyncDirty(syncDirty);
            // Unlike the other managers, the new row id is only returned and not set on the
            // incident. Callers must set it themselves before update or delete, which both match
            // on _id. insert returns -1 on failure.
            return sqLiteDatabase.insert("input_incident", null, ReportIncidentValueManager.getContentValues(incident));
        }
        return -1;
    }

    /**
     * Delete an incident from the DB, or mark it as deleted (sync_dirty = 3) when it already has a number
     *
     * @param incident - The incident form to delete
     * @return - The number of affected rows
     */
    public static int delete(Incident incident) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // An incident without a number is removed outright. One with a number is kept with
            // sync_dirty 3, and all its columns are rewritten.
            if (incident.getNumber() == null || incident.getNumber().isEmpty()) {
                return sqLiteDatabase.delete(
                        "input_incident",
                        "_id=" + incident.getId(),
                        null);
            } else {
                return ReportIncidentValueManager.update(incident, SYNC_FLAG_DELETE);
            }
        }
        return -1;
    }

    /**
     * Updates the specified entity in the database
     * This will save the current entity in the db with all its columns
     *
     * @param incident - The incident form to update
     * @return - The number of affected rows
     */
    public static int update(Incident incident, int syncDirty) {
        return update(incident, null, syncDirty);
    }

    /**
     * Updates an incident form in the DB and set the sync_dirty property based on the parameter syncDirty
     *
     * @param incident      - The incident to save
     * @param columnsToSave - A list of all columns name we want to save, null or an empty list
     *                      means save all the columns
     * @param syncDirty     - The state of sync_dirty property
     * @return - The number of affected rows (-1 in case of failure)
     */
    public static int update(Incident incident, List<String> columnsToSave, int syncDirty) {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // This is set first, so both update paths write it.
            incident.setSyncDirty(syncDirty);

            // Check if we have to save all the columns
            if (columnsToSave == null || columnsToSave.size() == 0) {
                return sqLiteDatabase.update("input_incident",
                        ReportIncidentValueManager.getContentValues(incident),
                        "_id=" + incident.getId(),
                        null);
            }

            // Save columns based on the list passed in the parameter
            ContentValues cv = new ContentValues(columnsToSave.size());

            // Save the sync_dirty property
            cv.put("sync_dirty", incident.getSyncDirty());

            // Because we want to save only the selected columns, we will loop through the passed list
            for (int i = 0; i < columnsToSave.size(); i++) {
                // Other names are ignored, and sync_dirty is written regardless.
                String colName = columnsToSave.get(i);
                if ("number".equals(colName)) {
                    cv.put("number", incident.getNumber());
                } else if ("impact".equals(colName)) {
                    // Impact is stored as the id from Impact.getId and read back with Impact.from.
                    cv.put("impact", Impact.getId(incident.getImpact()));
                } else if ("short_description".equals(colName)) {
                    cv.put("short_description", incident.getShortDescription());
                }
            }
            return sqLiteDatabase.update("input_incident", cv, "_id=" + incident.getId(), null);
        }
        return -1;
    }

    /**
     * Finds an incident from the DB
     *
     * @param id - The primary key of the required incident
     * @return - The record found or null
     */
    public static Incident get(long id) {
        Incident incident = null;
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            String sql = "select * from input_incident where _id=" + id;
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            if (cursor.moveToFirst()) {
                Incident.IncidentBuilder builder = Incident.IncidentBuilder.anIncident();
                fillAllIncidentFormDetails(cursor, builder);
                incident = builder.build();
            }
            cursor.close();
        }
        return incident;
    }

    /**
     * Handles the response after we send incident to be saved
     *
     * @param incident   - The incident record that we want to save
     * @param parameters - The list of parameters where we expect to save
     * @param syncDirty  - The new sync_dirty value
     */
    public static void handleSaveServerResponse(Incident incident, List<String> parameters, int syncDirty) {
        // Writes only the listed columns plus the new sync_dirty. A null or empty list rewrites
        // every column.
        update(incident, parameters, syncDirty);
    }

    /**
     * Retrieves all entity that has sync_dirty property greater than 0.
     *
     * @return - The record(s) found, or an empty list
     */
    public static List<Incident> getDirtyIncident() {
        SQLiteDatabase sqLiteDatabase = CatalogueApplication.getDatabase();
        if (sqLiteDatabase != null) {
            // This includes rows with sync_dirty 3, so incidents marked deleted are returned too.
            String sql = "select * from input_incident where sync_dirty>0";
            Cursor cursor = sqLiteDatabase.rawQuery(sql, null);
            ArrayList<Incident> incidents;
            if (cursor.getCount() > 0) {
                incidents = new ArrayList<Incident>(cursor.getCount());
                while (cursor.moveToNext()) {
                    Incident.IncidentBuilder builder = Incident.IncidentBuilder.anIncident();
                    fillAllIncidentFormDetails(cursor, builder);
                    Incident incident = builder.build();
                    incidents.add(incident);
                }
            } else {
                incidents = new ArrayList<Incident>(0);
            }
            cursor.close();
            return incidents;
        }
        return new ArrayList<Incident>(0);
    }

    /**
     * Columns are read by position: 0 _id, 1 number, 2 impact id, 3 short_description, 4
     * sync_dirty.
     */
    private static void fillAllIncidentFormDetails(Cursor cursor, Incident.IncidentBuilder builder) {
        builder.setId(cursor.getLong(INDEX_INCIDENT_INPUT_ID));
        builder.setImpact(Impact.from(cursor.getInt(INDEX_INCIDENT_INPUT_IMPACT)));
        builder.setNumber(cursor.getString(INDEX_INCIDENT_INPUT_NUMBER));
        builder.setShortDescription(cursor.getString(INDEX_INCIDENT_INPUT_SHORT_DESCRIPTION));
        builder.setSyncDirty(cursor.getInt(INDEX_INCIDENT_INPUT_SYNC_DIRTY));
    }

    private static ContentValues getContentValues(Incident incident) {
        // _id is omitted, so inserts get a fresh key and updates leave the existing one unchanged.
        ContentValues cv = new ContentValues(4);
        // Set the impact
        cv.put("impact", Impact.getId(incident.getImpact()));
        cv.put("number", incident.getNumber());
        cv.put("short_description", incident.getShortDescription());
        cv.put("sync_dirty", incident.getSyncDirty());
        return cv;
    }
}
