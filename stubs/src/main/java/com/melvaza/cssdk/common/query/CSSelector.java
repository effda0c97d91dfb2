// Stand-in for the platform type com.melvaza.cssdk.common.query.CSSelector: the attributes a query asks to return.
package com.melvaza.cssdk.common.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CSSelector {

    private final List<CSSelectorAttribute> attributes = new ArrayList<CSSelectorAttribute>();

    public CSSelector(CSSelectorAttribute[] attributes) {
        if (attributes != null) {
            this.attributes.addAll(Arrays.asList(attributes));
        }
    }

    public void addAttribute(CSSelectorAttribute attribute) {
        attributes.add(attribute);
    }

    void write(StringBuilder out) {
        out.append("<select>");
        for (CSSelectorAttribute a : attributes) {
            a.write(out);
        }
        out.append("</select>");
    }
}
