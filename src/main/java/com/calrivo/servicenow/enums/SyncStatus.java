/*
 * Outcome of a sync, SUCCESS or FAIL, exposed as an integer id through either getter.
 */
package com.calrivo.servicenow.enums;

public enum SyncStatus {

    SUCCESS(1),
    FAIL(2);

    int id;

    SyncStatus(int id) {
        this.id = id;

    }

    public static int getSyncStatus(SyncStatus syncStatus) {
        return syncStatus.id;
    }

    public int getId() {
        return id;
    }

}
