// Stand-in for the platform type com.melvaza.ui.teamsite.workflow.InvalidWFQueryException: a workflow query that cannot be built.
package com.melvaza.ui.teamsite.workflow;

public class InvalidWFQueryException extends Exception {

    public InvalidWFQueryException(String message) {
        super(message);
    }
}
