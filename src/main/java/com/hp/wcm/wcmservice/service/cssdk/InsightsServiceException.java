package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Insights Service Exception.
 */
public class InsightsServiceException extends TeamsiteServiceException {

	/**
     * Parameterized Constructor with errorIndicator param.
     *
     * @param errorIndicator
     *            the errorIndicator
     */
    public InsightsServiceException(final String errorIndicator) {
        // Only an indicator is given here, with no underlying cause attached.
        super(errorIndicator);
    }

    /**
     * Parameterized Constructor with Exception param.
     *
     * @param cause
     *            the exception
     */
    public InsightsServiceException(final Exception cause) {
        // A bare cause always gets the generic service error key.
        super(InsightsService.INSIGHTS_SERVICE_ERROR, cause);
    }
    
    /**
     * Parameterized Constructor with exception param and msg.
     *
     * @param msg
     *         the msg
     * @param ex
     *         the exception
     */
    public InsightsServiceException(final String msg, final Exception ex) {
        super(msg, ex);
    }

}
