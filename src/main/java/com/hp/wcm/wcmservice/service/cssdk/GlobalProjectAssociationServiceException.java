/*
 * Exception type that the global project association service raises, built from an error indicator
 * string, a wrapped cause, or both, and passed up to TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

public class GlobalProjectAssociationServiceException extends TeamsiteServiceException {

    /**
     * Falls back to the generic global project error indicator; copyGlobalProjectFile throws this
     * form when the cross-store target's parent directory lookup returns null.
     */
    public GlobalProjectAssociationServiceException() {
        super("Service.GlobalProject.Error");
    }

    public GlobalProjectAssociationServiceException(Exception cause) {
        super(cause);
    }

    public GlobalProjectAssociationServiceException(String errorIndicator) {
        super(errorIndicator);
    }

    public GlobalProjectAssociationServiceException(String errorIndicator, Exception cause) {
        super(errorIndicator, cause);
    }
}
