// Stand-in for the platform type com.melvaza.cssdk.common.query.CSOrderAttribute: one sort key of a query.
package com.melvaza.cssdk.common.query;

import java.util.Locale;

public class CSOrderAttribute {

    final String name;
    final CSInfoType infoType;
    final CSDataType dataType;
    final CSAttributeCase attrCase;
    final boolean ascending;

    public CSOrderAttribute(String name, CSInfoType infoType, CSDataType dataType, Locale locale,
        CSAttributeCase attrCase, boolean ascending) {
        this.name = name;
        this.infoType = infoType;
        this.dataType = dataType;
        this.attrCase = attrCase;
        this.ascending = ascending;
    }

    void write(StringBuilder out) {
        out.append("<attr");
        CSQuery.attr(out, "name", name);
        CSQuery.attr(out, "info", infoType);
        CSQuery.attr(out, "type", dataType);
        CSQuery.attr(out, "case", attrCase);
        CSQuery.attr(out, "asc", ascending ? "t" : "f");
        out.append("/>");
    }
}
