// Stand-in for the platform type com.melvaza.livesite.common.business.BusinessException: a failure of the site business layer, with an error code (unchecked, as callers throw it from methods that declare only store and I/O failures).
package com.melvaza.livesite.common.business;

public class BusinessException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public BusinessException(String message) {
        this(-1, message, null);
    }

    public BusinessException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public BusinessException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
