// Stand-in for the platform type com.melvaza.wcm.lscs.query.NotConstraint: holds when its constraint does not (a null constraint excludes nothing).
package com.melvaza.wcm.lscs.query;

import org.json.JSONObject;

public class NotConstraint extends Constraint {

    private final Constraint constraint;

    public NotConstraint(Constraint constraint) {
        this.constraint = constraint;
    }

    public Constraint getConstraint() {
        return constraint;
    }

    @Override
    JSONObject toJSON() {
        JSONObject json = new JSONObject();
        json.put("not", constraint != null ? constraint.toJSON() : JSONObject.NULL);
        return json;
    }
}
