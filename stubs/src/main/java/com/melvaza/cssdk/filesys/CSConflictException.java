// Stand-in for the platform type com.melvaza.cssdk.filesys.CSConflictException: the workarea's copy conflicts with the source.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

public class CSConflictException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSConflictException(int errorCode, String message) {
        super(errorCode, message);
    }
}
