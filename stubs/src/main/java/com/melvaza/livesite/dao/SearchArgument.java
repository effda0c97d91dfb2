// Stand-in for the platform type com.melvaza.livesite.dao.SearchArgument: one condition of a record search (property name, operation code, value)
package com.melvaza.livesite.dao;

public class SearchArgument {

    private final String name;
    private final int operation;
    private final Object value;

    private SearchArgument(String name, int operation, Object value) {
        this.name = name;
        this.operation = operation;
        this.value = value;
    }

    /** A condition on a property; the operator code is the one the searching service understands. */
    public static SearchArgument create(String name, int operation, Object value) {
        return new SearchArgument(name, operation, value);
    }

    /** A condition without a value (for example an ordering). */
    public static SearchArgument create(String name, int operation) {
        return new SearchArgument(name, operation, null);
    }

    /** The property the condition is on (a dotted path for nested ones). */
    public String getName() {
        return name;
    }

    /** The operation code, as given. */
    public int getOperation() {
        return operation;
    }

    public Object getValue() {
        return value;
    }
}
