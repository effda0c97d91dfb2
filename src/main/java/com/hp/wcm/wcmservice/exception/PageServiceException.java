/*
 * Subtype of TeamsiteServiceException with no extra state. A message key, a cause, or both go to
 * the parent unchanged.
 */
package com.hp.wcm.wcmservice.exception;

public class PageServiceException extends TeamsiteServiceException {
	private static final long serialVersionUID = 1L;

	public PageServiceException(Exception cause) {
		super(cause);
	}

	public PageServiceException(String indicator) {
		super(indicator);
	}

	public PageServiceException(String indicator, Exception cause) {
		super(indicator, cause);
	}
}
