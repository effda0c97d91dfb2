// Stand-in for the platform type com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException: the area cannot be written (staging, editions).
package com.melvaza.cssdk.filesys;

import com.melvaza.cssdk.common.CSException;

public class CSReadOnlyFileSystemException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSReadOnlyFileSystemException(int errorCode, String message) {
        super(errorCode, message);
    }
}
