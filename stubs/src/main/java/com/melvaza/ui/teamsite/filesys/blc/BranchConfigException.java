// Stand-in for the platform type com.melvaza.ui.teamsite.filesys.blc.BranchConfigException: a branch configuration that cannot be read.
package com.melvaza.ui.teamsite.filesys.blc;

public class BranchConfigException extends Exception {

    public BranchConfigException(String message) {
        super(message);
    }

    public BranchConfigException(String message, Throwable cause) {
        super(message, cause);
    }

    public BranchConfigException(Throwable cause) {
        super(cause);
    }
}
