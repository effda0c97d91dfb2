/*
 * Subtype of TeamsiteServiceException with no state of its own. A message key, a cause, or both
 * are handed to the parent unchanged.
 */
package com.hp.wcm.wcmservice.exception;

public class TemplateServiceException extends TeamsiteServiceException {
	private static final long serialVersionUID = 1L;

	public TemplateServiceException(Exception cause) {
		super(cause);
	}

	public TemplateServiceException(String indicator) {
		super(indicator);
	}

	public TemplateServiceException(String indicator, Exception cause) {
		super(indicator, cause);
	}

}
