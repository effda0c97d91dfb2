/*
 * Exception that can carry a project id. The no-argument and one-string forms use the fixed key
 * Service.WorkFlowTask.TypeParameter.Error, while the two-argument form takes a key from the
 * caller together with a cause.
 */
package com.hp.wcm.wcmservice.exception;

public class WorkFlowServiceTypeParameterException extends
		TeamsiteServiceException {
	private String projectId;

	private static final String WORKFLOW_TASK_SERVICE_PARAMETERTYPE = "Service.WorkFlowTask.TypeParameter.Error";

	WorkFlowServiceTypeParameterException() {
		super(WORKFLOW_TASK_SERVICE_PARAMETERTYPE);
	}

	/**
	 * The argument is a project id, not a message, and the message stays the fixed key.
	 */
	public WorkFlowServiceTypeParameterException(String projectId) {
		super(WORKFLOW_TASK_SERVICE_PARAMETERTYPE);
		setProjectId(projectId);
	}

	public WorkFlowServiceTypeParameterException(String indicator,
			Exception cause) {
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
		// Appends " projectId=" and the id after the parent text, but only when the id is
		// non-null.
		StringBuffer buffer = new StringBuffer(super.toString());

		if (getProjectId() != null) {
			buffer.append(" projectId=");
			buffer.append(getProjectId());
		}

		return buffer.toString();
	}
}
