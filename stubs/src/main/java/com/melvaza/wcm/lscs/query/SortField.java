// Stand-in for the platform type com.melvaza.wcm.lscs.query.SortField: a field that orders search results.
package com.melvaza.wcm.lscs.query;

public class SortField {

    private final String field;
    private final boolean ascending;

    public SortField(String field, boolean ascending) {
        this.field = field;
        this.ascending = ascending;
    }

    public String getField() {
        return field;
    }

    public boolean isAscending() {
        return ascending;
    }
}
