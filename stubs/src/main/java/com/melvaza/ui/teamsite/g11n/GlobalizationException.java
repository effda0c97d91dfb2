// Stand-in for the platform type com.melvaza.ui.teamsite.g11n.GlobalizationException: a failed localisation operation.
package com.melvaza.ui.teamsite.g11n;

public class GlobalizationException extends Exception {

    public GlobalizationException(String message) {
        super(message);
    }

    public GlobalizationException(String message, Throwable cause) {
        super(message, cause);
    }
}
