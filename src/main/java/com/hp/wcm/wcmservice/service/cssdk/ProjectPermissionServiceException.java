/*
 * Exception for failures in project permission checks. It carries an error id and an optional
 * cause, plus an optional project id or project vpath, which toString adds after the base text.
 * Only the (errorId, projectId) constructor is public; the others can be called only from this
 * package.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.melvaza.cssdk.filesys.CSVPath;

public class ProjectPermissionServiceException extends TeamsiteServiceException {
	private String projectId;
	private CSVPath projectVpath;
	
	/**
	 * Defaults to the general permission error id, the same string as
	 * ProjectPermissionService.PROJECT_PERMISSION_ERROR.
	 */
	ProjectPermissionServiceException() {
		super ("Service.ProjectPermission.Error");
	}
	
	ProjectPermissionServiceException(String errorId) {
		super (errorId);
	}
	
	/**
	 * Public, so callers outside the package can report a failure tied to a specific project id.
	 */
	public ProjectPermissionServiceException(String errorId, String projectId) {
		super (errorId);
		setProjectId(projectId);
	}
	
	ProjectPermissionServiceException(String errorId, String projectId, Exception cause) {
		super (errorId, cause);
		setProjectId(projectId);
	}

	ProjectPermissionServiceException(String errorId, Exception cause) {
		super (errorId, cause);
	}
	
	ProjectPermissionServiceException(String errorId, CSVPath vpath) {
		super (errorId);
		setProjectVpath(vpath);
	}
	
	ProjectPermissionServiceException(String errorId, CSVPath vpath, Exception cause) {
		super (errorId, cause);
		setProjectVpath(vpath);
	}
	
	/**
	 * No error id is passed to the superclass, only the cause, with the path that failed recorded
	 * alongside.
	 */
	ProjectPermissionServiceException(CSVPath vpath, Exception cause) {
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
		// Each extra is appended only when non-null. For example, a vpath with no projectId adds
		// just " projectVpath=" and the path.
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
