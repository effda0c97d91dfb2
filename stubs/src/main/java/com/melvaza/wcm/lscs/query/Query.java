// Stand-in for the platform type com.melvaza.wcm.lscs.query.Query: a text constraint, a field constraint and sort fields; its string form is what the search client reads.
package com.melvaza.wcm.lscs.query;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Query {

    private final Constraint textConstraint;
    private final Constraint fieldConstraint;
    private final SortField[] sortFields;

    public Query(Constraint fieldConstraint, SortField[] sortFields) {
        this(null, fieldConstraint, sortFields);
    }

    public Query(Constraint textConstraint, Constraint fieldConstraint, SortField[] sortFields) {
        this.textConstraint = textConstraint;
        this.fieldConstraint = fieldConstraint;
        this.sortFields = sortFields != null ? sortFields : new SortField[0];
    }

    public Constraint getTextConstraint() {
        return textConstraint;
    }

    public Constraint getFieldConstraint() {
        return fieldConstraint;
    }

    public SortField[] getSortFields() {
        return sortFields;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        json.put("text", textConstraint != null ? textConstraint.toJSON() : JSONObject.NULL);
        json.put("field", fieldConstraint != null ? fieldConstraint.toJSON() : JSONObject.NULL);
        JSONArray sort = new JSONArray();
        for (SortField sortField : sortFields) {
            if (sortField != null) {
                sort.put(new JSONObject().put("field", sortField.getField()).put("ascending", sortField.isAscending()));
            }
        }
        json.put("sort", sort);
        return json.toString();
    }

    /**
     * Rebuilds a query from its string form.
     */
    public static Query parse(String text) {
        JSONObject json = new JSONObject(text);
        List<SortField> sort = new ArrayList<SortField>();
        JSONArray array = json.optJSONArray("sort");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                sort.add(new SortField(item.getString("field"), item.optBoolean("ascending", true)));
            }
        }
        return new Query(Constraint.fromJSON(json.optJSONObject("text")),
                Constraint.fromJSON(json.optJSONObject("field")), sort.toArray(new SortField[0]));
    }
}
