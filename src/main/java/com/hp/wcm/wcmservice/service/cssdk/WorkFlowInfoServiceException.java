/*
 * A TeamsiteServiceException for workflow lookups, keyed by an error indicator string.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * Service exception .
 * 
 * 
 */
public class WorkFlowInfoServiceException extends TeamsiteServiceException {

    public WorkFlowInfoServiceException(String errorIndicator) {
        super(errorIndicator);
    }

    /**
     * Wraps a cause under the default WORKFLOW_INFO_ERROR key.
     */
    public WorkFlowInfoServiceException(Exception cause) {
        super(WorkFlowInfoService.WORKFLOW_INFO_ERROR, cause);
    }

    public WorkFlowInfoServiceException(String errorIndicator, Exception cause) {
        super(errorIndicator, cause);
    }

}
