// Stand-in for the platform type com.melvaza.cssdk.common.query.CSAndConstraint: met when all inner constraints are met.
package com.melvaza.cssdk.common.query;

import java.util.function.BiFunction;

public class CSAndConstraint extends CSConstraint {

    private final CSConstraint[] constraints;

    public CSAndConstraint(CSConstraint[] constraints) {
        this.constraints = constraints == null ? new CSConstraint[0] : constraints.clone();
    }

    @Override
    public boolean matches(BiFunction<String, CSInfoType, String> attributes) {
        for (CSConstraint c : constraints) {
            if (c != null && !c.matches(attributes)) {
                return false;
            }
        }
        return true;
    }

    @Override
    void write(StringBuilder out) {
        out.append("<and>");
        for (CSConstraint c : constraints) {
            if (c != null) {
                c.write(out);
            }
        }
        out.append("</and>");
    }
}
