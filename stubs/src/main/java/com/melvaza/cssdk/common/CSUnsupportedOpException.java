// Stand-in for the platform type com.melvaza.cssdk.common.CSUnsupportedOpException: the object does not support this operation.
package com.melvaza.cssdk.common;

public class CSUnsupportedOpException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSUnsupportedOpException(int errorCode, String message) {
        super(errorCode, message);
    }
}
