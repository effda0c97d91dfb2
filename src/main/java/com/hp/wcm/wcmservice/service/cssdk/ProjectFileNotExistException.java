package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * This exception is thrown when the project file does not exist.
 */

public class ProjectFileNotExistException extends TeamsiteServiceException {

	/**
	 * Instantiates a new project file Not exist error.
         */
	public ProjectFileNotExistException() {
		// Every constructor uses the same error key, whatever arguments it is given.
		super("Service.GlobalProject.ProjectFileNotExist");
	}

	/**
	 * Instantiates a new project file Not exist error.
	 * @param cause exception that caused the error   
	 */
	public ProjectFileNotExistException(Exception cause) {
		super("Service.GlobalProject.ProjectFileNotExist", cause);
	}

	/**
	 * Instantiates a new project file Not exist error.
	 * @param message         
	 * @param cause
	 *            cause of the error   
	 */
	public ProjectFileNotExistException(String message,
			Exception cause) {
		// The message argument is ignored and the fixed key is always used.
		super("Service.GlobalProject.ProjectFileNotExist", cause);
	}
}
