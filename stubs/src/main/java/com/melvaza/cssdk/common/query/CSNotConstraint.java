// Stand-in for the platform type com.melvaza.cssdk.common.query.CSNotConstraint: met when the inner constraint is not.
package com.melvaza.cssdk.common.query;

import java.util.function.BiFunction;

public class CSNotConstraint extends CSConstraint {

    private final CSConstraint constraint;

    public CSNotConstraint(CSConstraint constraint) {
        this.constraint = constraint;
    }

    /** A NOT of no constraint constrains nothing. */
    @Override
    public boolean matches(BiFunction<String, CSInfoType, String> attributes) {
        return constraint == null || !constraint.matches(attributes);
    }

    @Override
    void write(StringBuilder out) {
        out.append("<not>");
        if (constraint != null) {
            constraint.write(out);
        }
        out.append("</not>");
    }
}
