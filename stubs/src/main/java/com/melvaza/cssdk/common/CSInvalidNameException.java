// Stand-in for the platform type com.melvaza.cssdk.common.CSInvalidNameException: a name that the store does not accept.
package com.melvaza.cssdk.common;

public class CSInvalidNameException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSInvalidNameException(int errorCode, String message) {
        super(errorCode, message);
    }
}
