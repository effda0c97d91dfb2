/*
 * Unchecked exception kept separate from TeamsiteServiceException, so catching the service type
 * does not catch it. Its constructors forward a message key, a cause, or both.
 */
package com.hp.wcm.wcmservice.exception;

public class TeamsiteControllerException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public TeamsiteControllerException(Exception cause) {
		super(cause);
	}

	public TeamsiteControllerException(String indicator) {
		super(indicator);
	}

	public TeamsiteControllerException(String indicator, Exception cause) {
		super(indicator, cause);
	}
}
