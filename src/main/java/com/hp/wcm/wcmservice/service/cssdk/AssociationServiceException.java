/*
 * Exception raised by the association queries; each of its three constructors passes an error ID,
 * a cause, or both straight to TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

public class AssociationServiceException extends TeamsiteServiceException {

	public AssociationServiceException(String errorId, Exception cause) {
		super(errorId,cause);
	}

	public AssociationServiceException(Exception cause) {
		super(cause);
	}

	public AssociationServiceException(String errorIndicator) {
		super(errorIndicator);
	}

}
