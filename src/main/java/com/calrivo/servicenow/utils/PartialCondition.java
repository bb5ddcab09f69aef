package com.calrivo.servicenow.utils;

import com.calrivo.servicenow.enums.Operator;

import java.util.ArrayList;
import java.util.List;

/**
 * One term of a UI policy condition, e.g. "urgency=high" or "requested_forISNOTEMPTY". A policy's
 * condition string holds its terms joined by "^"; a term that starts with "OR" is OR-ed with the
 * term before it, and "^" between terms means AND (so "a=1^ORa=2^bISNOTEMPTY" reads
 * (a=1 or a=2) and b not empty). A trailing "EQ" term ends the string and adds nothing.
 */
public class PartialCondition {

    /**
     * Gives the current value of a form variable by its name, or null when the form has no such
     * variable.
     */
    public interface ValueSource {
        String getValue(String variableName);
    }

    private final String variableName;
    private final Operator operator;
    private final String value;
    private final boolean or;

    private PartialCondition(String variableName, Operator operator, String value, boolean or) {
        this.variableName = variableName;
        this.operator = operator;
        this.value = value;
        this.or = or;
    }

    /**
     * Splits a condition string into its terms. A null or empty condition gives an empty list,
     * which always holds.
     */
    public static List<PartialCondition> parse(String condition) {
        List<PartialCondition> conditions = new ArrayList<>();
        if (condition == null) {
            return conditions;
        }
        for (String term : condition.split("\\^")) {
            boolean or = false;
            if (term.startsWith("OR")) {
                or = true;
                term = term.substring(2);
            }
            if (term.isEmpty() || term.equals("EQ")) {
                continue;
            }
            String notEmpty = Operator.IS_NOT_EMPTY.getOperatorString();
            int equal = term.indexOf(Operator.EQUAL.getOperatorString());
            if (term.endsWith(notEmpty)) {
                conditions.add(new PartialCondition(term.substring(0, term.length() - notEmpty.length()),
                        Operator.IS_NOT_EMPTY, null, or));
            } else if (equal > 0) {
                conditions.add(new PartialCondition(term.substring(0, equal), Operator.EQUAL,
                        term.substring(equal + 1), or));
            } else {
                CatalogueLog.d("PartialCondition: parse: unknown operator in term: " + term);
                conditions.add(new PartialCondition(term, Operator.UNKNOWN, null, or));
            }
        }
        return conditions;
    }

    /**
     * Whether this single term holds for the given variable value (null counts as empty). A term
     * with an unknown operator never holds.
     */
    public boolean isMet(String actualValue) {
        String actual = actualValue == null ? "" : actualValue;
        switch (operator) {
            case EQUAL:
                return actual.equals(value);
            case IS_NOT_EMPTY:
                return !actual.isEmpty();
            default:
                return false;
        }
    }

    /**
     * Whether a whole parsed condition holds: AND over the groups of OR-ed terms.
     */
    public static boolean isMet(List<PartialCondition> conditions, ValueSource source) {
        boolean result = true;
        boolean group = false;
        for (int i = 0; i < conditions.size(); i++) {
            PartialCondition condition = conditions.get(i);
            if (i > 0 && !condition.or) {
                result &= group;
                group = false;
            }
            group |= condition.isMet(source.getValue(condition.variableName));
        }
        return conditions.isEmpty() || (result && group);
    }
}
