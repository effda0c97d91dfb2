// Stand-in for the platform type com.melvaza.cssdk.common.query.CSSelectorAttribute: an attribute a query asks to return.
package com.melvaza.cssdk.common.query;

public class CSSelectorAttribute {

    private final String name;
    private final CSInfoType infoType;

    public CSSelectorAttribute(String name, CSInfoType infoType, CSDataType dataType, int maxLength) {
        this.name = name;
        this.infoType = infoType;
    }

    void write(StringBuilder out) {
        out.append("<attr");
        CSQuery.attr(out, "name", name);
        CSQuery.attr(out, "info", infoType);
        out.append("/>");
    }
}
