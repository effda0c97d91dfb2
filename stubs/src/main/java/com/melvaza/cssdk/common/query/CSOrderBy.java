// Stand-in for the platform type com.melvaza.cssdk.common.query.CSOrderBy: the sort keys of a query, most significant first.
package com.melvaza.cssdk.common.query;

public class CSOrderBy {

    final CSOrderAttribute[] attributes;

    public CSOrderBy(CSOrderAttribute[] attributes) {
        this.attributes = attributes == null ? new CSOrderAttribute[0] : attributes.clone();
    }

    void write(StringBuilder out) {
        out.append("<order>");
        for (CSOrderAttribute a : attributes) {
            if (a != null) {
                a.write(out);
            }
        }
        out.append("</order>");
    }
}
