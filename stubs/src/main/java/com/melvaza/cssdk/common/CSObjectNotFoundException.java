// Stand-in for the platform type com.melvaza.cssdk.common.CSObjectNotFoundException: no object at the given path or name.
package com.melvaza.cssdk.common;

public class CSObjectNotFoundException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSObjectNotFoundException(int errorCode, String message) {
        super(errorCode, message);
    }
}
