/*
 * Signals that page or template updates could not be prepared, carrying an error indicator key
 * and, optionally, the underlying cause.
 */
package com.hp.wcm.wcmservice.sitepub.update;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

public class UpdatePageTemplatesException extends TeamsiteServiceException {
    private static final long serialVersionUID = -8741634986666200914L;

    public UpdatePageTemplatesException(String errorIndicator, Exception cause) {
        super(errorIndicator, cause);
    }

    public UpdatePageTemplatesException(String errorIndicator) {
        super(errorIndicator);
    }

}
