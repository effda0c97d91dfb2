/*
 * Holds the paging and filter settings for hybrid app listings, with the project id, the deleted
 * flag and a parsed com.melvaza.model.SubmitStatus.
 */
package com.hp.wcm.wcmservice.request;

public class HybridAppRequest extends BaseRequest {
	protected boolean deleted = false;
	protected com.melvaza.model.SubmitStatus submitStatus;
	protected String projectId;
	
	public HybridAppRequest() {

	}

	/**
	 * Forwards filter, idx, skip and top to the base class in that order, then parses the status
	 * text through setSubmitStatus.
	 */
	public HybridAppRequest(String projectId, String filter, boolean deleted,
			String submitStatus, String idx, int skip, int top) {
		super(filter,idx,skip,top);
		this.projectId = projectId;
		this.deleted = deleted;
		this.setSubmitStatus(submitStatus);
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public com.melvaza.model.SubmitStatus getSubmitStatus() {
		return submitStatus;
	}

	public void setSubmitStatus(String submitStatus) {
		this.submitStatus = com.melvaza.model.SubmitStatus.fromString(submitStatus);
	}

}
