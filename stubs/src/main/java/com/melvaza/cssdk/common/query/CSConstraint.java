// Stand-in for the platform type com.melvaza.cssdk.common.query.CSConstraint: a condition on the attributes of an item.
package com.melvaza.cssdk.common.query;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public abstract class CSConstraint {

    /**
     * True when the item whose attributes the function gives (name and info type in, value or null out) meets
     * this condition.
     */
    public abstract boolean matches(BiFunction<String, CSInfoType, String> attributes);

    abstract void write(StringBuilder out);

    public String getStringRepresentation() {
        StringBuilder out = new StringBuilder();
        write(out);
        return out.toString();
    }

    @Override
    public String toString() {
        return getStringRepresentation();
    }

    /** Reads back a constraint written by {@link #write}. */
    static CSConstraint read(Element e) {
        String tag = e.getTagName();
        List<CSConstraint> inner = new ArrayList<CSConstraint>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                inner.add(read((Element) n));
            }
        }
        CSConstraint[] array = inner.toArray(new CSConstraint[0]);
        switch (tag) {
            case "and":
                return new CSAndConstraint(array);
            case "or":
                return new CSOrConstraint(array);
            case "not":
                return new CSNotConstraint(array.length == 0 ? null : array[0]);
            case "cmp":
                return new CSComparisonConstraint(e.getAttribute("name"), CSQuery.enumAttr(e, "info", CSInfoType.class),
                    CSQuery.enumAttr(e, "type", CSDataType.class), null, CSQuery.enumAttr(e, "case", CSAttributeCase.class),
                    CSQuery.enumAttr(e, "op", CSOperator.class), e.hasAttribute("value") ? e.getAttribute("value") : null);
            case "matches":
                return new CSMatchesConstraint(e.getAttribute("name"), e.getAttribute("regex"),
                    CSQuery.enumAttr(e, "case", CSAttributeCase.class));
            default:
                throw new IllegalArgumentException("unknown constraint <" + tag + ">");
        }
    }

    static boolean insensitive(CSAttributeCase attrCase) {
        return attrCase == CSAttributeCase.INSENSITIVE;
    }
}
