/*
 * The fixed key Service.WorkFlowTask.Error is used by the no-argument and one-string forms, where
 * the string is a project id. toString appends that id when it is set.
 */
package com.hp.wcm.wcmservice.exception;

public class WorkFlowTaskException extends TeamsiteServiceException {
	private String projectId;

	private static final String WORKFLOW_TASK_SERVICE_ERROR = "Service.WorkFlowTask.Error";

	/**
	 * Package-private, so code outside this package must pass either an id or a key and a cause.
	 */
	WorkFlowTaskException() {
		super(WORKFLOW_TASK_SERVICE_ERROR);
	}

	public WorkFlowTaskException(String projectId) {
		super(WORKFLOW_TASK_SERVICE_ERROR);
		setProjectId(projectId);
	}

	/**
	 * The given key replaces the fixed key, and no project id is set.
	 */
	public WorkFlowTaskException(String indicator, Exception cause) {
		super(indicator, cause);
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());

		if (getProjectId() != null) {
			buffer.append(" projectId=");
			buffer.append(getProjectId());
		}

		return buffer.toString();
	}
}
