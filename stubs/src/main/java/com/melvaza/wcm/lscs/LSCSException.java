// Stand-in for the platform type com.melvaza.wcm.lscs.LSCSException: a content search request failed.
package com.melvaza.wcm.lscs;

public class LSCSException extends Exception {

    private static final long serialVersionUID = 1L;

    public LSCSException(String message) {
        super(message);
    }

    public LSCSException(String message, Throwable cause) {
        super(message, cause);
    }
}
