// Stand-in for the platform type com.melvaza.wcm.lscs.query.FieldConstraint: compares one field (name, path, attribute) of a file with a value.
package com.melvaza.wcm.lscs.query;

import org.json.JSONObject;

public class FieldConstraint extends Constraint {

    private final String field;
    private final Operator operator;
    private final String value;

    public FieldConstraint(String field, Operator operator, String value) {
        this.field = field;
        this.operator = operator;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getValue() {
        return value;
    }

    @Override
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("field", field);
        json.put("op", (operator != null ? operator : Operator.DEFAULT).name());
        json.put("value", value != null ? value : JSONObject.NULL);
        return json;
    }
}
