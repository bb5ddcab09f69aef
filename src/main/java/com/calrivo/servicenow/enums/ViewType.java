/*
 * Form element kinds, each pairing an integer id with a display label; from() resolves either the
 * id or the exact label back to a constant, and anything unrecognised becomes UNKNOWN so callers
 * get no null.
 */
package com.calrivo.servicenow.enums;

public enum ViewType {
    UNKNOWN(-1, "unknown"), YES_NO(0, "Yes / No"), MULTI_LINE_TEXT(1, "Multi Line Text"), MULTIPLE_CHOICE(2, "Multiple Choice"), NUMERIC_SCALE(3, "Numeric Scale"), SELECT_BOX(4, "Select Box"), SINGLE_LINE_TEXT(5, "Single Line Text"), CHECK_BOX(6, "CheckBox"), REFERENCE(7, "Reference"), DATE(8, "Date"), DATE_AND_TIME(9, "Date/Time"), LABEL(10, "Label"), BREAK(11, "Break"), MACRO(12, "Macro"), UI_PAGE(13, "UI Page"), WIDE_SINGLE_LINE_TEXT(14, "Wide Single Line Text"), MACRO_WITH_LABEL(15, "Macro with Label"), LOOKUP_SELECT_BOX(16, "Lookup Select Box"), CONTAINER_START(17, "Container Start"), CONTAINER_END(18, "Container End"), LIST_COLLECTOR(19, "List Collector"), LOOKUP_MULTIPLE_CHOICE(20, "Lookup Multiple Choice"), HTML(21, "HTML"), CONTAINER_SPLIT(22, "Container Split"),MASKED(23, "Masked");

    /**
     * Ids run 0 to 23 with no gaps, plus -1 for UNKNOWN.
     */
    private int id;
    private String displayString;

    ViewType(int id, String displayString) {
        this.id = id;
        this.displayString = displayString;
    }

    public static int getId(ViewType viewType) {
        return viewType.id;
    }

    public int getId() {
        return id;
    }

    public static String getDisplayString(ViewType viewType) {
        return viewType.displayString;
    }

    public String getDisplayString() {
        return displayString;
    }

    /**
     * Linear scan over values(); from(9) gives DATE_AND_TIME while from(24) falls through to
     * UNKNOWN.
     */
    public static ViewType from(int id) {
        for(int i=0; i<ViewType.values().length; i++){
            if(ViewType.values()[i].id == id) {
                return ViewType.values()[i];
            }
        }
        return UNKNOWN;
    }

    /**
     * Compares against displayString exactly, so "Date/Time" gives DATE_AND_TIME but "date/time"
     * or "Check Box" give UNKNOWN, as does null.
     */
    public static ViewType from(String elementType) {
        for(int i=0; i<ViewType.values().length; i++){
            if(ViewType.values()[i].displayString.equals(elementType)) {
                return ViewType.values()[i];
            }
        }
        return UNKNOWN;
    }
}
