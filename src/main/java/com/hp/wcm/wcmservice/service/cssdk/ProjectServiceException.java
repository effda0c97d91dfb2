/*
 * Exception for project operations. It carries an error id and an optional cause, plus an optional
 * project vpath that toString appends. The cause-only constructor fills in the generic project
 * error id.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.melvaza.cssdk.filesys.CSVPath;

public class ProjectServiceException extends TeamsiteServiceException {
	private CSVPath projectVpath;
	
	public ProjectServiceException(String errorId, Exception cause) {
		super (errorId, cause);
	}
	
	/**
	 * Uses the same id string as ProjectService.PROJECT_ERROR.
	 */
	public ProjectServiceException(Exception cause) {
		super ("Service.Project.Error", cause);
	}
	
	public ProjectServiceException(String errorIndicator) {
		 super(errorIndicator);
	}

	/**
	 * Package-private, so only this package can attach a vpath at construction.
	 */
	ProjectServiceException(String errorId, CSVPath vpath) {
		super (errorId);
		setProjectVpath(vpath);
	}
	
	public CSVPath getProjectVpath() {
		return projectVpath;
	}

	public void setProjectVpath(CSVPath projectVpath) {
		this.projectVpath = projectVpath;
	}
	
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());
		if (getProjectVpath() != null) {
			buffer.append(" projectVpath=");
			buffer.append(getProjectVpath());
		}
		return buffer.toString();
	}
	
}
