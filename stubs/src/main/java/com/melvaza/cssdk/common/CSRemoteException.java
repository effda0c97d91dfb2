// Stand-in for the platform type com.melvaza.cssdk.common.CSRemoteException: the store could not be reached or read.
package com.melvaza.cssdk.common;

public class CSRemoteException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSRemoteException(int errorCode, String message) {
        super(errorCode, message);
    }
}
