/*
 * Holds one incident record. The number and short description are bound to JSON keys through Gson
 * annotations, while parseJson fills the opened time and impact from a JSONObject by converting
 * them with Util and Impact.from. Values can also come from the setters or from the nested
 * IncidentBuilder, whose build() copies every builder field into a fresh Incident. toJson writes
 * only the impact back out, as its server string, into JSON text the caller supplies. The Json
 * class keeps the key names in one place, so the annotations and parseJson read the same keys.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrivo.servicenow.enums.Impact;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class Incident {

    /**
     * Starts at -1 and keeps that value until setId is called. The builder uses the same default,
     * so an Incident built without setId also reports -1.
     */
    private long id = -1;

    @Expose
    @SerializedName(Json.NUMBER)
    private String number;

    @Expose
    @SerializedName(Json.SHORT_DESCRIPTION)
    private String shortDescription;



    @SerializedName(Json.OPENED_AT)
    private long openedAt;



    /**
     * This field is not exposed either. parseJson reads the integer under the impact key and maps
     * it through Impact.from.
     */
    @SerializedName(Json.IMPACT)
    private Impact impact;


    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public Impact getImpact() {
        return impact;
    }

    public void setImpact(Impact impact) {
        this.impact = impact;
    }

    public long getOpenedAt() {
        return openedAt;
    }

    public void setOpenedAt(long openedAt) {
        this.openedAt = openedAt;
    }




    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }


    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }


    public void parseJson(JSONObject jsonObject) {
        String temp = null;
        int impact = -1;
        try {
            // Both reads share one try block. When opened_at is absent, getString throws before
            // getInt runs, and impact keeps its -1 default. When only impact is absent, temp is
            // already set. In either case the stack trace is printed and both setters below still
            // run with whatever was read.
            temp = jsonObject.getString(Json.OPENED_AT);
            impact = jsonObject.getInt(Json.IMPACT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        setOpenedAt(Util.getDateTimeForMyIncidentFromString(temp));
        setImpact(Impact.from(impact));
    }


    /**
     * Parses jsonString into a new object and replaces only its impact key with
     * impact.getServerString(). For example, {"number":"X","impact":2} keeps number and gets a new
     * impact value, and no other field of this incident is written. Returns null when jsonString
     * is not valid JSON.
     */
    public JSONObject toJson(String jsonString) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(jsonString);
            jsonObject.put(Json.IMPACT, impact.getServerString());
            return jsonObject;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String toString() {
        return "Incident{" +
                "id=" + id +
                ", number='" + number + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", openedAt=" + openedAt +
                ", impact=" + impact +
                ", syncDirty=" + syncDirty +
                '}';
    }

    public static final class IncidentBuilder {
        private long id = -1;
        private String number;
        private String shortDescription;
        private long openedAt;
        private Impact impact;
        private int syncDirty;


        private IncidentBuilder() {
        }

        public static IncidentBuilder anIncident() {
            return new IncidentBuilder();
        }

        public IncidentBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public IncidentBuilder setNumber(String number) {
            this.number = number;
            return this;
        }

        public IncidentBuilder setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
            return this;
        }

        public IncidentBuilder setOpenedAt(long openedAt) {
            this.openedAt = openedAt;
            return this;
        }

        public IncidentBuilder setImpact(Impact impact) {
            this.impact = impact;
            return this;
        }

        public IncidentBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }

        /**
         * Copies every current value into a new builder, so a variant can be set up without
         * changing this one.
         */
        public IncidentBuilder but() {
            return anIncident().setId(id).setNumber(number).setShortDescription(shortDescription).setOpenedAt(openedAt).setImpact(impact).setSyncDirty(syncDirty);
        }

        public Incident build() {
            Incident incident = new Incident();
            incident.setId(id);
            incident.setNumber(number);
            incident.setShortDescription(shortDescription);
            incident.setOpenedAt(openedAt);
            incident.setImpact(impact);
            incident.setSyncDirty(syncDirty);
            return incident;
        }
    }

    public static class Json {
        public static final String NUMBER = "number";
        public static final String SHORT_DESCRIPTION = "short_description";
        public static final String IMPACT = "impact";
        public static final String OPENED_AT = "opened_at";
        /**
         * CALLER_ID is not bound to any field and is not read in this class.
         */
        public static final String CALLER_ID = "caller_id";


    }
}
