// Stand-in for the platform type com.melvaza.wcm.lscs.query.Operator: how a field constraint compares a file's field with its value.
package com.melvaza.wcm.lscs.query;

public enum Operator {
    /** Pattern match: "*" and "?" are wildcards; without them the value need only occur in the field. */
    DEFAULT,
    EQUALS,
    NOT_EQUALS,
    /** The field has no value. */
    NOT_EXIST,
    GREATER_THAN,
    GREATER_THAN_OR_EQUAL,
    LESS_THAN,
    LESS_THAN_OR_EQUAL
}
