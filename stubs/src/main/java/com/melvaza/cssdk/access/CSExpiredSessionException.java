// Stand-in for the platform type com.melvaza.cssdk.access.CSExpiredSessionException: the session has ended.
package com.melvaza.cssdk.access;

import com.melvaza.cssdk.common.CSException;

public class CSExpiredSessionException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSExpiredSessionException(int errorCode, String message) {
        super(errorCode, message);
    }
}
