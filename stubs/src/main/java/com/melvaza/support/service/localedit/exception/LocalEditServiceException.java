// Stand-in for the platform type com.melvaza.support.service.localedit.exception.LocalEditServiceException: a failed local-edit operation and its error indicator.
package com.melvaza.support.service.localedit.exception;

import com.melvaza.cssdk.filesys.CSVPath;

public class LocalEditServiceException extends Exception {

    private final String errorIndicator;

    public LocalEditServiceException(CSVPath vpath, Exception cause) {
        super("Local edit failed for " + vpath, cause);
        this.errorIndicator = "LocalEditService.operationFailed";
    }

    protected LocalEditServiceException(CSVPath vpath, String errorIndicator) {
        super(errorIndicator + ": " + vpath);
        this.errorIndicator = errorIndicator;
    }

    public String getErrorIndicator() {
        return errorIndicator;
    }
}
