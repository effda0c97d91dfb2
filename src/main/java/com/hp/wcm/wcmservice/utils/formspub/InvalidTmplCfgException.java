package com.hp.wcm.wcmservice.utils.formspub;

/**
 * Thrown when the templating configuration cannot be read, or holds an entry that cannot be
 * used. It is also the platform's InvalidTmplCfgException, so callers that catch the platform
 * type catch this one too.
 */
public class InvalidTmplCfgException extends com.melvaza.ui.formspub.utils.InvalidTmplCfgException {

    private static final long serialVersionUID = 1L;

    public InvalidTmplCfgException(String message) {
        super(message);
    }

    public InvalidTmplCfgException(String message, Throwable cause) {
        super(message, cause);
    }

    public InvalidTmplCfgException(Throwable cause) {
        // The cause's toString becomes the message, e.g. "java.io.IOException: disk full"; a null
        // cause gives a null message.
        super(cause == null ? null : cause.toString(), cause);
    }
}
