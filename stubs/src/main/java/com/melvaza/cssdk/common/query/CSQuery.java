// Stand-in for the platform type com.melvaza.cssdk.common.query.CSQuery: selector, constraint and order of a store query;
// toString() gives the query text that the store's query calls take, and parse() reads it back.
package com.melvaza.cssdk.common.query;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class CSQuery {

    private final CSSelector selector;
    private final CSConstraint constraint;
    private final CSOrderBy orderBy;

    public CSQuery(CSSelector selector, CSConstraint constraint, CSOrderBy orderBy) {
        this.selector = selector;
        this.constraint = constraint;
        this.orderBy = orderBy;
    }

    /** True when the item meets the constraint (a query without one matches every item). */
    public boolean matches(BiFunction<String, CSInfoType, String> attributes) {
        return constraint == null || constraint.matches(attributes);
    }

    /** Sorts the items by the order keys of the query; attributesOf gives each item's attribute function. */
    public <T> void sort(List<T> items, Function<T, BiFunction<String, CSInfoType, String>> attributesOf) {
        if (orderBy == null || orderBy.attributes.length == 0) {
            return;
        }
        Comparator<T> comparator = (a, b) -> {
            BiFunction<String, CSInfoType, String> x = attributesOf.apply(a);
            BiFunction<String, CSInfoType, String> y = attributesOf.apply(b);
            for (CSOrderAttribute o : orderBy.attributes) {
                if (o == null) {
                    continue;
                }
                String vx = x.apply(o.name, o.infoType);
                String vy = y.apply(o.name, o.infoType);
                int c = vx == null ? (vy == null ? 0 : -1) : vy == null ? 1
                    : compare(vx, vy, o.attrCase == CSAttributeCase.INSENSITIVE);
                if (c != 0) {
                    return o.ascending ? c : -c;
                }
            }
            return 0;
        };
        items.sort(comparator);
    }

    /** Reads back a query from the text that toString() gives. */
    public static CSQuery parse(String text) {
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            f.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            Element root = f.newDocumentBuilder().parse(new InputSource(new StringReader(text))).getDocumentElement();
            CSConstraint constraint = null;
            List<CSOrderAttribute> order = new ArrayList<CSOrderAttribute>();
            for (Node n = root.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (!(n instanceof Element)) {
                    continue;
                }
                Element e = (Element) n;
                if (e.getTagName().equals("where")) {
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element) {
                            constraint = CSConstraint.read((Element) c);
                        }
                    }
                } else if (e.getTagName().equals("order")) {
                    for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling()) {
                        if (c instanceof Element) {
                            Element a = (Element) c;
                            order.add(new CSOrderAttribute(a.getAttribute("name"), enumAttr(a, "info", CSInfoType.class),
                                enumAttr(a, "type", CSDataType.class), null, enumAttr(a, "case", CSAttributeCase.class),
                                !"f".equals(a.getAttribute("asc"))));
                        }
                    }
                }
            }
            return new CSQuery(null, constraint, new CSOrderBy(order.toArray(new CSOrderAttribute[0])));
        } catch (Exception e) {
            throw new IllegalArgumentException("unreadable query: " + text, e);
        }
    }

    @Override
    public String toString() {
        StringBuilder out = new StringBuilder("<query>");
        if (selector != null) {
            selector.write(out);
        }
        if (constraint != null) {
            out.append("<where>");
            constraint.write(out);
            out.append("</where>");
        }
        if (orderBy != null) {
            orderBy.write(out);
        }
        return out.append("</query>").toString();
    }

    /** Numbers compare as numbers and come before other values, which compare as text. */
    static int compare(String a, String b, boolean ignoreCase) {
        Double x = number(a);
        Double y = number(b);
        if (x != null || y != null) {
            return x == null ? 1 : y == null ? -1 : Double.compare(x, y);
        }
        return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
    }

    private static Double number(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static <E extends Enum<E>> E enumAttr(Element e, String name, Class<E> type) {
        String v = e.getAttribute(name);
        return v.isEmpty() ? null : Enum.valueOf(type, v);
    }

    /** Writes an XML attribute; a value that already holds character references (escaped by the caller) keeps them. */
    static void attr(StringBuilder out, String name, Object value) {
        if (value == null) {
            return;
        }
        String s = value.toString();
        out.append(' ').append(name).append("=\"");
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&' && s.substring(i).matches("(?s)&(amp|lt|gt|quot|apos|#[0-9]+|#x[0-9a-fA-F]+);.*")) {
                out.append(c);
            } else if (c == '&') {
                out.append("&amp;");
            } else if (c == '<') {
                out.append("&lt;");
            } else if (c == '>') {
                out.append("&gt;");
            } else if (c == '"') {
                out.append("&quot;");
            } else if (c < 0x20) {
                out.append("&#").append((int) c).append(';');
            } else {
                out.append(c);
            }
        }
        out.append('"');
    }
}
