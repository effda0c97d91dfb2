/*
 * Exception for failures while reading a project's locales. It carries an error id and an optional
 * cause, and can also hold the project id or the project's vpath, which toString appends after the
 * base text. All constructors are package-private, so only code in this package creates it, while
 * the setters are public.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.melvaza.cssdk.filesys.CSVPath;

public class ProjectLocaleServiceException extends TeamsiteServiceException {
	/**
	 * Set only by the constructors that take a String id, or later through setProjectId.
	 */
	private String projectId;
	/**
	 * Set only by the constructors that take a CSVPath, or later through setProjectVpath.
	 */
	private CSVPath projectVpath;
	
	/**
	 * Falls back to the generic locale error id when no specific id is given.
	 */
	ProjectLocaleServiceException() {
		super ("Service.ProjectLocales.Error");
	}
	
	ProjectLocaleServiceException(String errorId) {
		super (errorId);
	}
	
	ProjectLocaleServiceException(String errorId, String projectId) {
		super (errorId);
		setProjectId(projectId);
	}
	
	ProjectLocaleServiceException(String errorId, String projectId, Exception cause) {
		super (errorId, cause);
		setProjectId(projectId);
	}

	ProjectLocaleServiceException(String errorId, Exception cause) {
		super (errorId, cause);
	}
	
	ProjectLocaleServiceException(String errorId, CSVPath vpath) {
		super (errorId);
		setProjectVpath(vpath);
	}
	
	ProjectLocaleServiceException(String errorId, CSVPath vpath, Exception cause) {
		super (errorId, cause);
		setProjectVpath(vpath);
	}
	
	/**
	 * Passes no error id to the superclass, only the cause, and records which project path failed.
	 */
	ProjectLocaleServiceException(CSVPath vpath, Exception cause) {
		super (cause);
		setProjectVpath(vpath);
	}
	
	public CSVPath getProjectVpath() {
		return projectVpath;
	}

	public void setProjectVpath(CSVPath projectVpath) {
		this.projectVpath = projectVpath;
	}
	
	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}
	
	@Override
	public String toString() {
		// Appends only the extras that are non-null. For example, with projectId "p1" and no
		// vpath, the result is the base text followed by " projectId=p1".
		StringBuffer buffer = new StringBuffer(super.toString());
		
		if (getProjectId() != null) {
			buffer.append(" projectId=");
			buffer.append(getProjectId());
		}
		
		if (getProjectVpath() != null) {
			buffer.append(" projectVpath=");
			buffer.append(getProjectVpath());
		}

		return buffer.toString();
	}
	
}
