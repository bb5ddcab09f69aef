/*
 * Comparison operators, each with an id and the text used in a query, resolvable back from either
 * form with UNKNOWN as the fallback.
 */
package com.calrivo.servicenow.enums;

public enum Operator {
    UNKNOWN(-1,""), EQUAL(1,"="), IS_NOT_EMPTY(2,"ISNOTEMPTY");
    private String operatorString;
    private int id;

    Operator(int id, String operatorString) {
        this.id=id;
        this.operatorString = operatorString;
    }

    public String getOperatorString() {
        return operatorString;
    }

    /**
     * Setters here mutate the shared constant, which changes what from() matches afterwards.
     */
    public void setOperatorString(String operatorString) {
        this.operatorString = operatorString;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
    public static Operator from(int id) {
        for(int i=0; i<Operator.values().length; i++){
            if(Operator.values()[i].id == id) {
                return Operator.values()[i];
            }
        }
        return UNKNOWN;
    }
    /**
     * Exact, case-sensitive match on the operator text: "ISNOTEMPTY" gives IS_NOT_EMPTY, and a
     * null argument matches nothing and gives UNKNOWN.
     */
    public static Operator from(String operator) {
        for(int i=0; i<Operator.values().length; i++){
            if(Operator.values()[i].operatorString.equals(operator)) {
                return Operator.values()[i];
            }
        }
        return UNKNOWN;
    }
}
