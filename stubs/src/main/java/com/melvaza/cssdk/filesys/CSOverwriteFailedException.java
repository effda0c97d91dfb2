// Stand-in for the platform type com.melvaza.cssdk.filesys.CSOverwriteFailedException: the target could not be overwritten.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

public class CSOverwriteFailedException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSOverwriteFailedException(int errorCode, String message) {
        super(errorCode, message);
    }
}
