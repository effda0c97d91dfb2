// Stand-in for the platform type com.melvaza.permission.exception.TeamsiteServiceException: a failure of a store
// service during a permission check.
package com.melvaza.permission.exception;

public class TeamsiteServiceException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public TeamsiteServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
