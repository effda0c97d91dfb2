// Stand-in for the platform type com.melvaza.wcm.service.vpathcollection.blc.VPathCollectionException: a vpath collection operation failed; the message is an error key.
package com.melvaza.wcm.service.vpathcollection.blc;

public class VPathCollectionException extends Exception {

    private static final long serialVersionUID = 1L;

    public VPathCollectionException(String errorKey) {
        super(errorKey);
    }

    public VPathCollectionException(String errorKey, Throwable cause) {
        super(errorKey, cause);
    }
}
