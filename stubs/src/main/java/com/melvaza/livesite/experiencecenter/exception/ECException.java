// Stand-in for the platform type com.melvaza.livesite.experiencecenter.exception.ECException: a failure to keep experience tracking data.
package com.melvaza.livesite.experiencecenter.exception;

public class ECException extends Exception {

    private static final long serialVersionUID = 1L;

    public ECException(String message) {
        super(message);
    }
}
