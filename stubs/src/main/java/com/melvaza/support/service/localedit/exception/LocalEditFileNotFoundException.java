// Stand-in for the platform type com.melvaza.support.service.localedit.exception.LocalEditFileNotFoundException: the requested file cannot be edited because it is missing, deleted or not a file.
package com.melvaza.support.service.localedit.exception;

import com.melvaza.cssdk.filesys.CSVPath;

public class LocalEditFileNotFoundException extends LocalEditServiceException {

    /** The reason is the last part of the indicator, e.g. LocalEditService.fileNotFound.&lt;reason&gt;. */
    public LocalEditFileNotFoundException(CSVPath vpath, String reason) {
        super(vpath, "LocalEditService.fileNotFound." + reason);
    }
}
