/*
 * Unchecked exception that passes a message, a cause, or both straight to TeamsiteServiceException
 * and adds no state of its own.
 */
package com.hp.wcm.wcmservice.exception;

public class EUFormServiceException extends TeamsiteServiceException {

	private static final long serialVersionUID = 1L;

	public EUFormServiceException(Exception e) {
		super(e);
	}

	public EUFormServiceException(String string) {
		super(string);
	}

	public EUFormServiceException(String string, Exception e) {
		super(string, e);
	}
}
