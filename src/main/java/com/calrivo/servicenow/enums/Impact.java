/*
 * Maps impact levels to an integer id, a display label and a server string, and resolves a numeric
 * id back to a constant, with UNKNOWN returned instead of null when nothing matches.
 */
package com.calrivo.servicenow.enums;

public enum Impact {
    UNKNOWN(-1, "unknown", "-1"), HIGH(1, "High", "1"), MEDIUM(2, "Medium", "2"), LOW(3, "Low", "3");

    private int id;
    private String displayString;
    private String serverString;

    Impact(int id, String displayString, String serverString) {
        this.id = id;
        this.displayString = displayString;
        this.serverString = serverString;
    }
    public static int getId(Impact impact) {
        return impact.id;
    }
    public int getId() {
        return id;
    }
    public static String getDisplayString(Impact impact) {
        return impact.displayString;
    }
    public String getDisplayString() {
        return displayString;
    }

    public String getServerString() {
        return serverString;
    }

    /**
     * Changes the string on the shared enum constant, so every later getServerString call on that
     * constant returns the new value.
     */
    public void setServerString(String serverString) {
        this.serverString = serverString;
    }

    /**
     * Scans values() in declaration order and returns the first id match, e.g. 2 gives MEDIUM
     * while 0 falls through to UNKNOWN.
     */
    public static Impact from(int id) {
        for(int i=0; i<Impact.values().length; i++) {
            if(Impact.values()[i].id == id) {
                return Impact.values()[i];
            }
        }
        return UNKNOWN;
    }
}
