// Stand-in for the platform type com.melvaza.cssdk.access.CSAuthenticationException: the user could not be signed in.
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

public class CSAuthenticationException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSAuthenticationException(int errorCode, String message) {
        super(errorCode, message);
    }
}
