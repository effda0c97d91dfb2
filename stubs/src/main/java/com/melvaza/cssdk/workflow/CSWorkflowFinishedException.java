// Stand-in for the platform type com.melvaza.cssdk.workflow.CSWorkflowFinishedException: the job finished while it was being started.
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

public class CSWorkflowFinishedException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSWorkflowFinishedException(int errorCode, String message) {
        super(errorCode, message);
    }
}
