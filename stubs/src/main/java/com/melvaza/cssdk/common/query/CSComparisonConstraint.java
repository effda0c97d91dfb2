// Stand-in for the platform type com.melvaza.cssdk.common.query.CSComparisonConstraint: an attribute compared with a value.
package com.melvaza.cssdk.common.query;

import java.util.Locale;
import java.util.function.BiFunction;

public class CSComparisonConstraint extends CSConstraint {

    private final String name;
    private final CSInfoType infoType;
    private final CSDataType dataType;
    private final CSAttributeCase attrCase;
    private final CSOperator operator;
    private final String value;

    public CSComparisonConstraint(String name, CSInfoType infoType, CSDataType dataType, Locale locale,
        CSAttributeCase attrCase, CSOperator operator, String value) {
        this.name = name;
        this.infoType = infoType;
        this.dataType = dataType;
        this.attrCase = attrCase;
        this.operator = operator;
        this.value = value;
    }

    /**
     * A null value asks whether the attribute is absent (EQUALS) or present (NOT_EQUALS); a node without the
     * attribute matches no comparison with a value, so {@code != "null"} selects the files that hold it.
     */
    @Override
    public boolean matches(BiFunction<String, CSInfoType, String> attributes) {
        String actual = attributes.apply(name, infoType);
        if (value == null || actual == null) {
            boolean same = value == null && actual == null;
            return operator == CSOperator.NOT_EQUALS ? value == null && actual != null : operator == CSOperator.EQUALS && same;
        }
        int cmp = CSQuery.compare(actual, value, insensitive(attrCase));
        switch (operator) {
            case EQUALS:
                return cmp == 0;
            case NOT_EQUALS:
                return cmp != 0;
            case GREATER_THAN:
                return cmp > 0;
            default:
                return false;
        }
    }

    @Override
    void write(StringBuilder out) {
        out.append("<cmp");
        CSQuery.attr(out, "name", name);
        CSQuery.attr(out, "info", infoType);
        CSQuery.attr(out, "type", dataType);
        CSQuery.attr(out, "case", attrCase);
        CSQuery.attr(out, "op", operator);
        CSQuery.attr(out, "value", value);
        out.append("/>");
    }
}
