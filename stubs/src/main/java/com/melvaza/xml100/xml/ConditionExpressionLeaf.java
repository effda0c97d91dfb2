// Stand-in for the platform type com.melvaza.xml100.xml.ConditionExpressionLeaf: decides the leaf elements of a condition expression.
package com.melvaza.xml100.xml;

import org.w3c.dom.Element;

public interface ConditionExpressionLeaf {

    boolean evaluate(Element element) throws ConditionExpressionException;
}
