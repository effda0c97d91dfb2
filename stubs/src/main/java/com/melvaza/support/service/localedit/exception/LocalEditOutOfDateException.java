// Stand-in for the platform type com.melvaza.support.service.localedit.exception.LocalEditOutOfDateException: an upload based on an older version of the file.
package com.melvaza.support.service.localedit.exception;

import com.melvaza.cssdk.filesys.CSVPath;

public class LocalEditOutOfDateException extends LocalEditServiceException {

    public LocalEditOutOfDateException(CSVPath vpath) {
        super(vpath, "LocalEditService.outOfDate");
    }
}
