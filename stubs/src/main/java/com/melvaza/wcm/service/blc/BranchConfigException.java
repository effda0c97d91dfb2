// Stand-in for the platform type com.melvaza.wcm.service.blc.BranchConfigException: a branch-level configuration could not be read or saved.
package com.melvaza.wcm.service.blc;

public class BranchConfigException extends Exception {

    private static final long serialVersionUID = 1L;

    public BranchConfigException(String message) {
        super(message);
    }

    public BranchConfigException(String message, Throwable cause) {
        super(message, cause);
    }
}
