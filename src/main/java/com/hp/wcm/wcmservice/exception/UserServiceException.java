/*
 * The no-argument form uses the fixed key Service.User.Error, while the other form takes its own
 * key plus a cause.
 */
package com.hp.wcm.wcmservice.exception;

public class UserServiceException extends TeamsiteServiceException {
	private static final String USER_SERVICE_ERROR = "Service.User.Error";

	public UserServiceException() {
		super(USER_SERVICE_ERROR);
	}

	public UserServiceException(String indicator, Exception cause) {
		super(indicator, cause);
	}
}
