/*
 * Exception for reviewer lookup failures, built from an error id, a cause, or both.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

public class ReviewerServiceException extends TeamsiteServiceException {
	
	public ReviewerServiceException(String errorId, Exception cause) {
		super (errorId, cause);
	}
	
	public ReviewerServiceException(Exception cause) {
		super (cause);
	}
	
	public ReviewerServiceException(String errorIndicator) {
		 super(errorIndicator);
	}
}
