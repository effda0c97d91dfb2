// Stand-in for the platform type com.melvaza.xml100.xml.ConditionExpressionUtils: evaluates and/or/not condition expressions held in XML.
package com.melvaza.xml100.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public final class ConditionExpressionUtils {

    private ConditionExpressionUtils() {
    }

    /**
     * An "and" element holds when all its child elements hold, an "or" when one does, a "not"
     * when its single child does not; any other element is handed to the leaf.
     */
    public static boolean evaluate(Element condition, ConditionExpressionLeaf leaf) throws ConditionExpressionException {
        if (condition == null) {
            throw new ConditionExpressionException("No condition to evaluate.");
        }
        String name = condition.getTagName();
        List<Element> children = childElements(condition);
        if ("and".equals(name)) {
            for (Element child : children) {
                if (!evaluate(child, leaf)) {
                    return false;
                }
            }
            return true;
        }
        if ("or".equals(name)) {
            for (Element child : children) {
                if (evaluate(child, leaf)) {
                    return true;
                }
            }
            return false;
        }
        if ("not".equals(name)) {
            if (children.size() != 1) {
                throw new ConditionExpressionException("<not> takes exactly one condition, found " + children.size());
            }
            return !evaluate(children.get(0), leaf);
        }
        return leaf.evaluate(condition);
    }

    private static List<Element> childElements(Element parent) {
        List<Element> result = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                result.add((Element) n);
            }
        }
        return result;
    }
}
