// Stand-in for the platform type com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException: an object already exists at the path.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

public class CSObjectAlreadyExistsException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSObjectAlreadyExistsException(int errorCode, String message) {
        super(errorCode, message);
    }

    public CSObjectAlreadyExistsException(int errorCode, String message, Throwable cause) {
        super(errorCode, message, cause);
    }
}
