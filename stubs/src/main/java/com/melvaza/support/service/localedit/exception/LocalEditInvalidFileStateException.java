// Stand-in for the platform type com.melvaza.support.service.localedit.exception.LocalEditInvalidFileStateException: the requested file is in a state that local edit does not allow.
package com.melvaza.support.service.localedit.exception;

import com.melvaza.cssdk.filesys.CSVPath;

public class LocalEditInvalidFileStateException extends LocalEditServiceException {

    /** The reason is the last part of the indicator, e.g. LocalEditService.invalidFileState.&lt;reason&gt;. */
    public LocalEditInvalidFileStateException(CSVPath vpath, String reason) {
        super(vpath, "LocalEditService.invalidFileState." + reason);
    }
}
