// Stand-in for the platform type com.melvaza.cssdk.common.query.CSOrConstraint: met when any inner constraint is met.
package com.melvaza.cssdk.common.query;

import java.util.function.BiFunction;

public class CSOrConstraint extends CSConstraint {

    private final CSConstraint[] constraints;

    public CSOrConstraint(CSConstraint[] constraints) {
        this.constraints = constraints == null ? new CSConstraint[0] : constraints.clone();
    }

    /** An OR of nothing is met by nothing. */
    @Override
    public boolean matches(BiFunction<String, CSInfoType, String> attributes) {
        for (CSConstraint c : constraints) {
            if (c != null && c.matches(attributes)) {
                return true;
            }
        }
        return false;
    }

    @Override
    void write(StringBuilder out) {
        out.append("<or>");
        for (CSConstraint c : constraints) {
            if (c != null) {
                c.write(out);
            }
        }
        out.append("</or>");
    }
}
