package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;

/**
 * This exception is thrown when the project file already exists.
 */
public class ProjectFileExistException extends TeamsiteServiceException {

	/**
	 * Instantiates a new project file exist error.
         */
	public ProjectFileExistException() {
		// Every constructor uses the same error key, so callers can tell this error apart by key
		// alone.
		super("Service.GlobalProject.ProjectFileExist");
	}

	/**
	 * Instantiates a new project file exist error.
	 * @param cause exception that caused the error   
	 */
	public ProjectFileExistException(Exception cause) {
		super("Service.GlobalProject.ProjectFileExist", cause);
	}

	/**
	 * Instantiates a new project file exist error.
	 * @param message         
	 * @param cause
	 *            cause of the error  
	 */
	public ProjectFileExistException(String message,
			Exception cause) {
		// The message argument is ignored and the fixed key is always used.
		super("Service.GlobalProject.ProjectFileExist", cause);
	}
}
