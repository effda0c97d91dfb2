// Stand-in for the platform type com.melvaza.cssdk.common.query.CSOperator: the operator of a comparison constraint.
package com.melvaza.cssdk.common.query;

public enum CSOperator {
    EQUALS, NOT_EQUALS, GREATER_THAN
}
