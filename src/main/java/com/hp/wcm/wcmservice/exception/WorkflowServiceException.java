/*
 * Subtype of TeamsiteServiceException. An error id, a cause, or both are forwarded to the parent
 * unchanged.
 */
package com.hp.wcm.wcmservice.exception;

public class WorkflowServiceException extends TeamsiteServiceException {
	public WorkflowServiceException(String errorId, Exception cause) {
		super(errorId, cause);
	}

	public WorkflowServiceException(Exception cause) {
		super(cause);
	}

	public WorkflowServiceException(String indicator) {
		super(indicator);
	}
}
