/*
 * Exception that carries an optional project id beside a message key. The one-string constructor
 * treats its argument as that id and uses the fixed key Service.WorkData.Error.
 */
package com.hp.wcm.wcmservice.exception;

public class WorkDataException extends TeamsiteServiceException {
	private String projectId;

	private static final String WORK_DATA_ERROR = "Service.WorkData.Error";

	WorkDataException() {
		super(WORK_DATA_ERROR);
	}

	public WorkDataException(String projectId) {
		super(WORK_DATA_ERROR);
		setProjectId(projectId);
	}

	/**
	 * Here the string is the message key and projectId stays null, so toString adds nothing to the
	 * parent text.
	 */
	public WorkDataException(String indicator, Exception cause) {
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
