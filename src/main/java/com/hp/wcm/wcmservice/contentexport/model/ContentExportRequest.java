/*
 * Holds the options of one content export request as a mutable bean. ContentExportServiceImpl
 * reads its project ID, complete-project flag, eStudio flag and export timestamp to drive the
 * export, and logs its error policy.
 */
package com.hp.wcm.wcmservice.contentexport.model;

/**
 * Model class for Content Export
 * 
 */
public class ContentExportRequest {

	private boolean isCompleteProject;
	private boolean includeAssociations;
	private String errorPolicy;
	/**
	 * Used both as the export input's project and to look up that project's work area.
	 */
	private String projectId;
	private boolean isEStudio;
	/**
	 * Left at 0 by the default constructor; it is passed unchanged into the export registry
	 * configuration, with no unit conversion here.
	 */
	private long exportTimeStamp;

	/**
	 * This is a default for constructor ContentExportRequest
	 */
	public ContentExportRequest() {

	}

	/**
	 * This constructor is class constructor with attributes which are passed as
	 * parameters
	 * 
	 * @param isCompleteProject
	 * @param includeAssociations
	 * @param errorPolicy
	 * @param projectId
	 * @param isEStudio
	 * @param exportTimeStamp
	 */
	public ContentExportRequest(boolean isCompleteProject,
			boolean includeAssociations, String errorPolicy, String projectId,
			boolean isEStudio, long exportTimeStamp) {
		// Copies each argument into its field with no validation, so null strings are stored as
		// given.
		this.isCompleteProject = isCompleteProject;
		this.includeAssociations = includeAssociations;
		this.errorPolicy = errorPolicy;
		this.projectId = projectId;
		this.isEStudio = isEStudio;
		this.exportTimeStamp = exportTimeStamp;
	}

	public boolean isCompleteProject() {
		return isCompleteProject;
	}

	public void setCompleteProject(boolean completeProject) {
		isCompleteProject = completeProject;
	}

	public boolean isIncludeAssociations() {
		return includeAssociations;
	}

	public void setIncludeAssociations(boolean includeAssociations) {
		this.includeAssociations = includeAssociations;
	}

	public String getErrorPolicy() {
		return errorPolicy;
	}

	public void setErrorPolicy(String errorPolicy) {
		this.errorPolicy = errorPolicy;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public boolean isEStudio() {
		return isEStudio;
	}

	/**
	 * The parameter name differs from the field, but it sets the same flag that isEStudio returns.
	 */
	public void setEStudio(boolean isFromEStudio) {
		this.isEStudio = isFromEStudio;
	}

	public long getExportTimeStamp() {
		return exportTimeStamp;
	}

	public void setExportTimeStamp(long exportTimeStamp) {
		this.exportTimeStamp = exportTimeStamp;
	}

	/**
   * toString method.
   * 
   * @return String
   */
	@Override
	public String toString() {

		// Lists every field in declaration order; a null errorPolicy or projectId prints as null.
		return "[ isCompleteProject=" + isCompleteProject
				+ ", includeAssociations=" + includeAssociations
				+ ", errorPolicy=" + errorPolicy + ", projectId=" + projectId
				+ ", isEStudio=" + isEStudio + ", exportTimeStamp="
				+ exportTimeStamp + "]";
	}
	
}
