// Stand-in for the platform type com.melvaza.ui.formspub.utils.InvalidTmplCfgException: a templating configuration that is not valid (the project's own InvalidTmplCfgException extends it).
package com.melvaza.ui.formspub.utils;

public class InvalidTmplCfgException extends Exception {

    public InvalidTmplCfgException(String message) {
        super(message);
    }

    public InvalidTmplCfgException(String message, Throwable cause) {
        super(message, cause);
    }
}
