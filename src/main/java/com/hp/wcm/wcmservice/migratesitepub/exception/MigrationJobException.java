/*
 * Signals a failed Site Pub migration job as a TeamsiteServiceException; each constructor passes
 * its cause, its error indicator, or both unchanged to the matching superclass constructor.
 */
package com.hp.wcm.wcmservice.migratesitepub.exception;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Exception raised by Site Pub migration jobs.
 * 
 */
public class MigrationJobException extends TeamsiteServiceException {

    private static final long serialVersionUID = 1L;

    public MigrationJobException(Exception cause) {
        super(cause);
    }

    /**
     * Only the indicator string is passed on, so this exception carries no cause.
     */
    public MigrationJobException(String errorIndicator) {
        super(errorIndicator);

    }

    public MigrationJobException(String errorIndicator, Exception cause) {
        super(errorIndicator, cause);
    }
}
