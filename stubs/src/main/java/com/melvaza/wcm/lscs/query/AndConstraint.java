// Stand-in for the platform type com.melvaza.wcm.lscs.query.AndConstraint: holds when every one of its constraints holds (null members are skipped).
package com.melvaza.wcm.lscs.query;

import org.json.JSONArray;
import org.json.JSONObject;

public class AndConstraint extends Constraint {

    private final Constraint[] constraints;

    public AndConstraint(Constraint[] constraints) {
        this.constraints = constraints != null ? constraints : new Constraint[0];
    }

    public Constraint[] getConstraints() {
        return constraints;
    }

    @Override
    JSONObject toJSON() {
        JSONArray array = new JSONArray();
        for (Constraint constraint : constraints) {
            if (constraint != null) {
                array.put(constraint.toJSON());
            }
        }
        JSONObject json = new JSONObject();
        json.put("and", array);
        return json;
    }
}
