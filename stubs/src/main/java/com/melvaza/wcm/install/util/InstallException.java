// Stand-in for the platform type com.melvaza.wcm.install.util.InstallException: an install record or setting could not be read.
package com.melvaza.wcm.install.util;

public class InstallException extends Exception {

    private static final long serialVersionUID = 1L;

    public InstallException(String message) {
        super(message);
    }

    public InstallException(String message, Throwable cause) {
        super(message, cause);
    }
}
