package com.hp.wcm.wcmservice.service.cssdk;

/**
 * Thrown if a site is found to already exist when it shouldn't e.g. during a create.
 *
 */
public class SiteExistsException extends SiteServiceException {

    /**
     * Wraps a lower-level cause under a message key such as SITE_EXISTS_ERROR.
     */
    public SiteExistsException(String errorId, Exception cause) {
        super(errorId, cause);
    }

    /**
     * Use when the conflict is found directly, with no underlying exception.
     */
    public SiteExistsException(String errorId) {
        super(errorId);
    }

    public SiteExistsException(Exception exception) {
        super(exception);
    }
}
