// Stand-in for the platform type com.melvaza.cssdk.access.CSAuthorizationException: the user may not do this.
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

public class CSAuthorizationException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSAuthorizationException(int errorCode, String message) {
        super(errorCode, message);
    }
}
