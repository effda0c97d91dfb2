/*
 * Site-specific subtype of TeamsiteServiceException, which lets callers catch site failures
 * separately. Each constructor passes its arguments directly to the matching superclass
 * constructor.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

public class SiteServiceException extends TeamsiteServiceException {

    public SiteServiceException(String errorId, Exception cause) {
        super(errorId, cause);
    }

    public SiteServiceException(Exception exception) {
        super(exception);
    }

    public SiteServiceException(String errorIndicator) {
        super(errorIndicator);
    }
}
