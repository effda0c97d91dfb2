// Stand-in for the platform type com.melvaza.cssdk.filesys.CSFileAlreadyLockedException: another user or workarea holds the lock.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

public class CSFileAlreadyLockedException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSFileAlreadyLockedException(int errorCode, String message) {
        super(errorCode, message);
    }
}
