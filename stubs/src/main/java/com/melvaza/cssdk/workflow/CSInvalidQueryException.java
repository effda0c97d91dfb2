// Stand-in for the platform type com.melvaza.cssdk.workflow.CSInvalidQueryException: a workflow or task query that cannot be read.
package com.melvaza.cssdk.workflow;

import com.melvaza.cssdk.common.CSException;

public class CSInvalidQueryException extends CSException {

    private static final long serialVersionUID = 1L;

    public CSInvalidQueryException(int errorCode, String message) {
        super(errorCode, message);
    }
}
