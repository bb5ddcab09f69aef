/*
 * Holds one pending-approval record. Seven string fields are exposed to Gson under their JSON
 * keys. The opened time is read by parseJson as a string from opened_at and turned into a long
 * through the same Util method Incident uses. A local id and syncDirty complete the record.
 * Instances come from the setters or from PendingApprovalsBuilder, which is reachable through
 * either newPendingApprovalsBuilder() or aPendingApproval(); its build() copies all ten fields.
 */
package com.calrivo.servicenow.db.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.calrivo.servicenow.utils.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingApprovals {

    /**
     * A plain new PendingApprovals() starts at -1 here, but the builder's id field has no
     * initializer, so a built instance starts at 0.
     */
    private long id = -1;

    @Expose
    @SerializedName("sys_id")
    private String sysId;

    @Expose
    @SerializedName("approver")
    private String approver;

    @Expose
    @SerializedName("sysapproval")
    private String sysapproval;


    /**
     * The key is taskType exactly as written, not snake case like the other keys, so incoming JSON
     * must spell it that way for Gson to fill this field.
     */
    @Expose
    @SerializedName("taskType")
    private String taskType;

    @Expose
    @SerializedName("opened_for")
    private String openedFor;

    @Expose
    @SerializedName("short_description")
    private String shortDescription;

    @Expose
    @SerializedName("opened_by")
    private String openedBy;

    /**
     * The key is declared here so the annotation below and parseJson share one string.
     */
    public static class Json {
        public static final String OPENED_AT = "opened_at";
    }

    @SerializedName(Json.OPENED_AT)
    private long openedAt;

    private int syncDirty;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getSysId() {
        return sysId;
    }

    public void setSysId(String sysId) {
        this.sysId = sysId;
    }

    /**
     * Gives the same result as PendingApprovalsBuilder.aPendingApproval(): a fresh builder with
     * every field at its default.
     */
    public static PendingApprovalsBuilder newPendingApprovalsBuilder() {
        return new PendingApprovalsBuilder();
    }


    public String getApprover() {
        return approver;
    }

    public void setApprover(String approver) {
        this.approver = approver;
    }

    public String getSysapproval() {
        return sysapproval;
    }

    public void setSysapproval(String sysapproval) {
        this.sysapproval = sysapproval;
    }

    public String getTaskType() {
        return taskType;
    }

    public void setTaskType(String taskType) {
        this.taskType = taskType;
    }

    public String getOpenedFor() {
        return openedFor;
    }

    public void setOpenedFor(String openedFor) {
        this.openedFor = openedFor;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public void setShortDescription(String shortDescription) {
        this.shortDescription = shortDescription;
    }

    public String getOpenedBy() {
        return openedBy;
    }

    public void setOpenedBy(String openedBy) {
        this.openedBy = openedBy;
    }

    public long getOpenedAt() {
        return openedAt;
    }

    public void setOpenedAt(long openedAt) {
        this.openedAt = openedAt;
    }

    public int getSyncDirty() {
        return syncDirty;
    }

    public void setSyncDirty(int syncDirty) {
        this.syncDirty = syncDirty;
    }



    /**
     * Reads only opened_at, and every other field is left as it was. When the key is absent, the
     * stack trace is printed and temp stays null, and the next line still runs with that null.
     */
    public void parseJson(JSONObject jsonObject) {
        String temp = null;
        try {
            temp = jsonObject.getString(Json.OPENED_AT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // This calls the same conversion helper that Incident.parseJson uses, so both records turn
        // their opened_at text into a long the same way.
        setOpenedAt(Util.getDateTimeForMyIncidentFromString(temp));
    }


    @Override
    public String toString() {
        return "PendingApprovals{" +
                "id=" + id +
                ", sysId='" + sysId + '\'' +
                ", approver='" + approver + '\'' +
                ", sysapproval='" + sysapproval + '\'' +
                ", taskType='" + taskType + '\'' +
                ", openedFor='" + openedFor + '\'' +
                ", shortDescription='" + shortDescription + '\'' +
                ", openedBy='" + openedBy + '\'' +
                ", openedAt=" + openedAt +
                ", syncDirty=" + syncDirty +
                '}';
    }

    /**
     * This builder has no but() method. Its id field starts at 0 rather than -1.
     */
    public static final class PendingApprovalsBuilder {
        private long id;
        private String sysId;
        private String approver;
        private String sysapproval;
        private String taskType;
        private String openedFor;
        private String shortDescription;
        private String openedBy;
        private long openedAt;
        private int syncDirty;


        private PendingApprovalsBuilder() {
        }

        public static PendingApprovalsBuilder aPendingApproval() {
            return new PendingApprovalsBuilder();
        }

        public PendingApprovalsBuilder setId(long id) {
            this.id = id;
            return this;
        }

        public PendingApprovalsBuilder setSysId(String sysId) {
            this.sysId = sysId;
            return this;
        }

        public PendingApprovalsBuilder setApprover(String approver) {
            this.approver = approver;
            return this;
        }

        public PendingApprovalsBuilder setSysapproval(String sysapproval) {
            this.sysapproval = sysapproval;
            return this;
        }

        public PendingApprovalsBuilder setTaskType(String taskType) {
            this.taskType = taskType;
            return this;
        }

        public PendingApprovalsBuilder setOpenedFor(String openedFor) {
            this.openedFor = openedFor;
            return this;
        }

        public PendingApprovalsBuilder setShortDescription(String shortDescription) {
            this.shortDescription = shortDescription;
            return this;
        }

        public PendingApprovalsBuilder setOpenedBy(String openedBy) {
            this.openedBy = openedBy;
            return this;
        }

        public PendingApprovalsBuilder setOpenedAt(long openedAt) {
            this.openedAt = openedAt;
            return this;
        }

        public PendingApprovalsBuilder setSyncDirty(int syncDirty) {
            this.syncDirty = syncDirty;
            return this;
        }


        /**
         * Sets every field, id included, so without setId the result has id 0 instead of the -1
         * the class itself starts with.
         */
        public PendingApprovals build() {
            PendingApprovals pendingApproval = new PendingApprovals();
            pendingApproval.setId(id);
            pendingApproval.setSysId(sysId);
            pendingApproval.setSysapproval(sysapproval);
            pendingApproval.setApprover(approver);
            pendingApproval.setOpenedAt(openedAt);
            pendingApproval.setOpenedBy(openedBy);
            pendingApproval.setOpenedFor(openedFor);
            pendingApproval.setShortDescription(shortDescription);
            pendingApproval.setTaskType(taskType);
            pendingApproval.setSyncDirty(syncDirty);
            return pendingApproval;
        }
    }
}
