// Stand-in for the platform type com.melvaza.cssdk.common.CSException: a content store failure with an error code.
package com.melvaza.cssdk.common;

public class CSException extends Exception {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public CSException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
        this.errorCode = 0;
    }

    public CSException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public CSException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
