package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Global project operation was not performed on a file within a global project.
 * File is not within a global project.
 * 
 */
public class FileNotInGlobalProjectException extends TeamsiteServiceException {

    /**
     * Create with the default error message id.
     */
    public FileNotInGlobalProjectException() {
        super(GlobalProjectAssociationService.GLOBAL_PROJECT_FILE_NOT_IN_GLOBAL_PROJECT_ERROR);
    }

    /**
     * Create from another Exception.
     * 
     * @param cause cause of exception.
     */
    public FileNotInGlobalProjectException(Exception cause) {
        super(GlobalProjectAssociationService.GLOBAL_PROJECT_FILE_NOT_IN_GLOBAL_PROJECT_ERROR, cause);
    }

    /**
     * Create from another Exception.
     * 
     * @param messageId ignored; the default error message id is always used.
     * @param cause cause of exception.
     */
    public FileNotInGlobalProjectException(String messageId, Exception cause) {
        // The messageId argument is ignored; every constructor uses the same "file not in global
        // project" message id.
        super(GlobalProjectAssociationService.GLOBAL_PROJECT_FILE_NOT_IN_GLOBAL_PROJECT_ERROR, cause);
    }
}
