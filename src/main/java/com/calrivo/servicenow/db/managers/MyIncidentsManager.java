/*
 * Mirrors the user's incidents in the my_incidents table and reconciles them with a list fetched
 * from the server. handleGetIncident drives the sync. It first removes local rows whose number the
 * server no longer lists, then inserts or updates each server incident, found by number through
 * getIncidentFromNumber. Each method reads the shared database from CatalogueApplication and
 * returns -1, null or an empty list when none is open. getContentValues and fillAllIncidentDetails
 * map between an Incident and a row, with impact stored as its Impact id.
 */
package com.calrivo.servicenow.db.managers;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrivo.servicenow.CatalogueApplication;
import com.calrivo.servicenow.db.DBConstants;
import com.calrivo.servicenow.db.models.Incident;
import com.calrivo.servicenow.enums.Impact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Keeps my_incidents in step with server incidents, matched by number. A sync_dirty of 3 marks a
 * row waiting for deletion; getAllIncidents hides such rows but get and getIncidentFromNumber still
 * return them.
 */
public class MyIncidentsManager implements DBConstants {

    /**
     * syncDirty is written into the model first, so it is stored with the row. The id from insert,
     * which is -1 on failure, is written back into the model.
     */
    public static long save(Incident incident, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            incident.setSyncDirty(syncDirty);
            long l = db.insert("my_incidents", null, getContentValues(incident));
            incident.setId(l);
            return l;
        }
        return -1;
    }

    /**
     * A row without a number is removed at once. The returned count is rows deleted, or rows
     * updated on the flag path.
     */
    public static int delete(Incident incident) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            // Incidents that carry a number are only flagged for deletion (sync_dirty 3)
            if (incident.getNumber() != null && !incident.getNumber().isEmpty()) {
                return update(incident, SYNC_FLAG_DELETE);
            } else {
                return db.delete("my_incidents", "_id=" + incident.getId(), null);
            }
        }
        return -1;
    }

    public static int update(Incident incident, int syncDirty) {
        return update(incident, null, syncDirty);
    }

    /**
     * Without a column list, all five mapped columns are rewritten. With a list, sync_dirty is
     * always written and only number, short_description, opened_at and impact are honoured; other
     * names are skipped. Returns the number of rows changed.
     */
    public static int update(Incident incident, List<String> columns, int syncDirty) {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            incident.setSyncDirty(syncDirty);
            if (columns == null || columns.size() == 0) {
                return db.update("my_incidents", getContentValues(incident), "_id=" + incident.getId(), null);
            } else {
                ContentValues contentValues = new ContentValues(columns.size());
                contentValues.put("sync_dirty", incident.getSyncDirty());
                for (int i = 0; i < columns.size(); i++) {
                    String col = columns.get(i);
                    if ("number".equals(col)) {
                        contentValues.put("number", incident.getNumber());
                    } else if ("short_description".equals(col)) {
                        contentValues.put("short_description", incident.getShortDescription());
                    } else if ("opened_at".equals(col)) {
                        contentValues.put("opened_at", incident.getOpenedAt());
                    } else if ("impact".equals(col)) {
                        contentValues.put("impact", Impact.getId(incident.getImpact()));
                    }
                }
                return db.update("my_incidents", contentValues, "_id=" + incident.getId(), null);
            }
        } else {
            return -1;
        }
    }

    /**
     * Example: the server has numbers A and B, and local rows hold A, C and one row with no
     * number. C is deleted, the unnumbered row is kept, A is updated in place and B is inserted.
     */
    public static void handleGetIncident(List<Incident> incidentList) {
        Incident tempReq;
        if (incidentList != null && !incidentList.isEmpty()) {
            HashMap<String, Integer> incidentNumberHashMap = new HashMap<>(0);
            for (int i = 0; i < incidentList.size(); i++) {
                incidentNumberHashMap.put(incidentList.get(i).getNumber(), 1);
            }
            List<Incident> allIncidents = getAllIncidents();
            if (allIncidents != null && !allIncidents.isEmpty()) {
                for (int i = 0; i < allIncidents.size(); i++) {
                    tempReq = allIncidents.get(i);
                    String number = tempReq.getNumber();
                    if (number != null && !number.isEmpty() && !incidentNumberHashMap.containsKey(number)) {
                        // Clearing the number makes delete take its physical-delete branch instead
                        // of only flagging the row.
                        tempReq.setNumber("");
                        delete(tempReq);
                    }
                }
            }

            for (int i = 0; i < incidentList.size(); i++) {
                tempReq = incidentList.get(i);
                // getIncidentFromNumber also sees rows flagged with sync_dirty 3. A flagged row
                // whose number the server still returns is matched here and rewritten with
                // SYNC_FLAG_NONE, so getAllIncidents shows it again.
                Incident tempIncident = getIncidentFromNumber(tempReq.getNumber());
                if (tempIncident == null) {
                    save(tempReq, SYNC_FLAG_NONE);
                } else {
                    // Copying the local id lets update target the existing row, since update
                    // matches on _id.
                    tempReq.setId(tempIncident.getId());
                    update(tempReq, SYNC_FLAG_NONE);
                }
            }
        } else {
            // A null or empty server list removes every local incident that has a number; rows
            // without one are kept.
            List<Incident> allIncidents = getAllIncidents();
            if (allIncidents != null && !allIncidents.isEmpty()) {
                for (int i = 0; i < allIncidents.size(); i++) {
                    Incident incident = allIncidents.get(i);
                    String number = incident.getNumber();
                    if (number != null && !number.isEmpty()) {
                        incident.setNumber("");
                        delete(incident);
                    }
                }
            }
        }
    }

    /**
     * Returns an empty list rather than null when no database is open or no row qualifies.
     */
    public static List<Incident> getAllIncidents() {
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        List<Incident> incidentList;
        if (db != null) {
            Cursor c = db.rawQuery("select * from my_incidents where sync_dirty!=3", null);
            if (c.getCount() > 0) {
                incidentList = new ArrayList<>(c.getCount());
                while (c.moveToNext()) {
                    Incident.IncidentBuilder builder = Incident.IncidentBuilder.anIncident();
                    fillAllIncidentDetails(c, builder);
                    incidentList.add(builder.build());
                }
            } else {
                incidentList = new ArrayList<>(0);
            }
            c.close();
        } else {
            incidentList = new ArrayList<>(0);
        }
        return incidentList;
    }

    public static Incident get(long id) {
        Incident incident = null;
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            Cursor c = db.rawQuery("select * from my_incidents where _id=" + id, null);
            if (c.moveToFirst()) {
                Incident.IncidentBuilder builder = Incident.IncidentBuilder.anIncident();
                fillAllIncidentDetails(c, builder);
                incident = builder.build();
            }
            c.close();
        }
        return incident;
    }

    /**
     * String.valueOf turns a null number into the text "null". When several rows share a number,
     * the first row returned is used. Returns null if none matches.
     */
    public static Incident getIncidentFromNumber(String number) {
        Incident incident = null;
        SQLiteDatabase db = CatalogueApplication.getDatabase();
        if (db != null) {
            Cursor c = db.rawQuery("select * from my_incidents where number=?", new String[]{String.valueOf(number)});
            if (c.moveToFirst()) {
                Incident.IncidentBuilder builder = Incident.IncidentBuilder.anIncident();
                fillAllIncidentDetails(c, builder);
                incident = builder.build();
            }
            c.close();
        }
        return incident;
    }

    /**
     * The INDEX_INCIDENT_ constants are positions in the select * result and must follow the
     * table's column order. Impact is read as an int and converted back with Impact.from.
     */
    private static void fillAllIncidentDetails(Cursor c, Incident.IncidentBuilder builder) {
        builder.setId(c.getLong(INDEX_INCIDENT_ID));
        builder.setNumber(c.getString(INDEX_INCIDENT_NUMBER));
        builder.setShortDescription(c.getString(INDEX_INCIDENT_SHORT_DESCRIPTION));
        builder.setOpenedAt(c.getLong(INDEX_INCIDENT_OPENED_AT));
        builder.setImpact(Impact.from(c.getInt(INDEX_INCIDENT_IMPACT)));
        builder.setSyncDirty(c.getInt(INDEX_INCIDENT_SYNC_DIRTY));
    }

    /**
     * _id is left out, so insert lets SQLite assign it and a full update keeps it.
     */
    private static ContentValues getContentValues(Incident incident) {
        ContentValues contentValues = new ContentValues(5);
        contentValues.put("number", incident.getNumber());
        contentValues.put("short_description", incident.getShortDescription());
        contentValues.put("opened_at", incident.getOpenedAt());
        contentValues.put("impact", Impact.getId(incident.getImpact()));
        contentValues.put("sync_dirty", incident.getSyncDirty());
        return contentValues;
    }

}
