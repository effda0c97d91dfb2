/*
 * Groups a project id with a list of per-object permission requests.
 */
package com.hp.wcm.wcmservice.request;

import java.util.List;

public class PermissionsRequest {
	
	/**
	 * Stored and returned as the same list reference; the class makes no copy.
	 */
	private List<PermissionObjectRequest> objectRequests;

	private String projectId;

	public List<PermissionObjectRequest> getObjectRequests() {
		return objectRequests;
	}

	public void setObjectRequests(List<PermissionObjectRequest> objectRequests) {
		this.objectRequests = objectRequests;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

}
