/*
 * The only constructor requires both a message key and a cause, and forwards them to
 * TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.exception;

public class ModuleServiceException extends TeamsiteServiceException {

	private static final long serialVersionUID = 1L;

	public ModuleServiceException(String string, Exception e) {
		super(string, e);
	}

}
