/*
 * Exception whose message is always Service.ProjectNotFound. The missing project id is kept in a
 * separate field and appended to the toString output.
 */
package com.hp.wcm.wcmservice.exception;

public class ProjectNotFoundException extends TeamsiteServiceException {
	private String projectId;

	private static final String PROJECT_NOT_FOUND_ERROR = "Service.ProjectNotFound";

	/**
	 * Package-private, like the two-argument form, so only code in this package can build it
	 * without supplying an id.
	 */
	ProjectNotFoundException() {
		super(PROJECT_NOT_FOUND_ERROR);
	}

	public ProjectNotFoundException(String projectId) {
		super(PROJECT_NOT_FOUND_ERROR);
		setProjectId(projectId);
	}

	ProjectNotFoundException(String projectId, Exception e) {
		super(PROJECT_NOT_FOUND_ERROR, e);
		setProjectId(projectId);
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	@Override
	public String toString() {
		// Starts from the parent's class name and message text and appends the id only when it is
		// set, for example ending in " projectId=42".
		StringBuffer buffer = new StringBuffer(super.toString());

		if (getProjectId() != null) {
			buffer.append(" projectId=");
			buffer.append(getProjectId());
		}

		return buffer.toString();
	}

}
