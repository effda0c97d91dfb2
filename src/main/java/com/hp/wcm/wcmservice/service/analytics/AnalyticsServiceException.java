package com.hp.wcm.wcmservice.service.analytics;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Exception thrown from Analytics services
 * 
 */
public class AnalyticsServiceException extends TeamsiteServiceException {

    /** Exception **/
    public AnalyticsServiceException(final Exception e) {
        super(e);
    }

    /** Exception with errorIndicator and reason to fail **/
    public AnalyticsServiceException(final String errorIndicator, final Exception e) {
        // The indicator and cause go unchanged to TeamsiteServiceException. This class adds no
        // state.
        super(errorIndicator, e);
    }

    /** Exception with errorIndicator **/
    public AnalyticsServiceException(final String errorIndicator) {
        super(errorIndicator);
    }

}
