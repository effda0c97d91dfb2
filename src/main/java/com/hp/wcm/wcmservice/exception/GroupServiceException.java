/*
 * Subtype of TeamsiteServiceException whose three constructors forward a message key, a cause, or
 * both to the parent unchanged.
 */
package com.hp.wcm.wcmservice.exception;

public class GroupServiceException extends TeamsiteServiceException {

	public GroupServiceException(String indicator) {
		super(indicator);
	}

	public GroupServiceException(Exception exception) {
		super(exception);
	}

	public GroupServiceException(String indicator, Exception exception) {
		super(indicator, exception);
	}
}
