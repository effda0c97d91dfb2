// Stand-in for the platform type com.melvaza.xml100.xml.ConditionExpressionException: a condition expression that cannot be evaluated.
package com.melvaza.xml100.xml;

public class ConditionExpressionException extends Exception {

    public ConditionExpressionException(String message) {
        super(message);
    }

    public ConditionExpressionException(String message, Throwable cause) {
        super(message, cause);
    }
}
