// Stand-in for the platform type com.melvaza.wcm.service.lsaccesscontrol.AclServiceException: an access control list could not be read.
package com.melvaza.wcm.service.lsaccesscontrol;

public class AclServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public AclServiceException(String message) {
        super(message);
    }
}
