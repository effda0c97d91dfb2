// Stand-in for the platform type com.melvaza.cssdk.filesys.CSInvalidVPathException: a vpath that names no valid store location.
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

public class CSInvalidVPathException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSInvalidVPathException(int errorCode, String message) {
        super(errorCode, message);
    }
}
