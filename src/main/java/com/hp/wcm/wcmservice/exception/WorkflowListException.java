/*
 * Exception that carries an optional project id. Without a key from the caller it uses
 * Service.WorkFlowList.Error, and toString appends the id when present.
 */
package com.hp.wcm.wcmservice.exception;

public class WorkflowListException extends TeamsiteServiceException {
	private String projectId;

	WorkflowListException() {
		super("Service.WorkFlowList.Error");
	}

	public WorkflowListException(String projectId) {
		super("Service.WorkFlowList.Error");
		setProjectId(projectId);
	}

	public WorkflowListException(String code, Exception exception) {
		super(code, exception);
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	@Override
	public String toString() {
		// Appends an empty string when the id is null. The spaced form, for example " projectId =
		// 7", differs from the format used by the sibling classes.
		return new StringBuffer(super.toString()).append(
				getProjectId() == null ? "" : " projectId = " + getProjectId())
				.toString();
	}
}
