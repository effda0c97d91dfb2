// Stand-in for the platform type com.melvaza.wcm.lscs.query.Constraint: a search condition; its string form is what the content search client reads.
package com.melvaza.wcm.lscs.query;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class Constraint {

    /**
     * The constraint as a JSON object; Constraint.parse reads it back.
     */
    abstract JSONObject toJSON();

    @Override
    public String toString() {
        return toJSON().toString();
    }

    /**
     * Rebuilds a constraint from its string form; null or blank gives null (no condition).
     */
    public static Constraint parse(String text) {
        if (text == null || text.trim().isEmpty() || "null".equals(text.trim())) {
            return null;
        }
        return fromJSON(new JSONObject(text));
    }

    static Constraint fromJSON(JSONObject json) {
        if (json == null) {
            return null;
        }
        if (json.has("and")) {
            return new AndConstraint(children(json, "and"));
        }
        if (json.has("or")) {
            return new OrConstraint(children(json, "or"));
        }
        if (json.has("not")) {
            return new NotConstraint(fromJSON(json.optJSONObject("not")));
        }
        if (json.has("content")) {
            return new ContentConstraint(json.optString("content", null));
        }
        return new FieldConstraint(json.getString("field"), Operator.valueOf(json.getString("op")),
                json.optString("value", null));
    }

    private static Constraint[] children(JSONObject json, String key) {
        JSONArray array = json.getJSONArray(key);
        Constraint[] result = new Constraint[array.length()];
        for (int i = 0; i < array.length(); i++) {
            result[i] = fromJSON(array.optJSONObject(i));
        }
        return result;
    }
}
