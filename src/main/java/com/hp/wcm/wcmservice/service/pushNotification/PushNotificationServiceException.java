package com.hp.wcm.wcmservice.service.pushNotification;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Custom exception class for PushNotificationService related errors.
 *
 */
public class PushNotificationServiceException extends TeamsiteServiceException {

    /**
     * Ctor to take Exception cause.
     *
     * @param cause Exception instance
     */
    public PushNotificationServiceException(Exception cause) {

        // Error key is left to the parent class; only the cause is passed on.
        super(cause);
    }

    /**
     * Ctor to take String message and Exception instance.
     *
     * @param errorIndicator identifies the error key
     * @param cause Exception instance
     */
    public PushNotificationServiceException(String errorIndicator, Exception cause) {

        // The error key is resolved by TeamsiteServiceException, not by this class.
        super(errorIndicator , cause);
    }

    /**
     * Ctor to take String message only.
     *
     * @param errorIndicator identifies the error key
     */
    public PushNotificationServiceException(String errorIndicator) {

        // Used when there is no underlying exception to wrap.
        super(errorIndicator);
    }

}
