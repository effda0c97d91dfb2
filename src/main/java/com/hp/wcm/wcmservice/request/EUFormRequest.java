/*
 * Holds the query settings for listing EU forms. On top of the inherited paging and sort values,
 * it carries a submit status, deleted and locked-or-modified filters, and project, folder and
 * global scoping. The status arrives as text and is stored as the parsed
 * com.melvaza.model.SubmitStatus.
 */
package com.hp.wcm.wcmservice.request;

/**
 * EU form request object containing grid related request parameters to 
 * help the server do paging, sorting, filtering
 */
public class EUFormRequest extends BaseRequest {
	protected com.melvaza.model.SubmitStatus submitStatus;
	/**
	 * Boxed Boolean, so a caller can store null here and isDeleted will return it as is.
	 */
	protected Boolean deleted = false;
	/**
	 * Starts as "allFiles" until a caller sets another value.
	 */
	protected String lockedOrModified = "allFiles";
	private String projectName = null;
	private String folderPath;	
	private boolean isGlobal = false;
	private boolean usingSubmitted = false;

	public EUFormRequest(){
		
	}
	
	/**
	 * Passes null as the base query, so only sort and paging reach the base class; the status text
	 * goes through setSubmitStatus so it is kept parsed.
	 */
	public EUFormRequest(String status, String sort, int offset, int limit){
		super(null,sort,offset,limit);
		this.setSubmitStatus(status);
	}
	
	public boolean isUsingSubmitted() {
		return usingSubmitted;
	}

	public void setUsingSubmitted(boolean usingSubmitted) {
		this.usingSubmitted = usingSubmitted;
	}

	public Boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(Boolean deleted) {
		this.deleted = deleted;
	}

	public com.melvaza.model.SubmitStatus getSubmitStatus() {
		return submitStatus;
	}

	public void setSubmitStatus(String submitStatus) {
		this.submitStatus = com.melvaza.model.SubmitStatus.fromString(submitStatus);
	}

	public String getLockedOrModified() {
		return lockedOrModified;
	}

	public void setLockedOrModified(String lockedOrModified) {
		this.lockedOrModified = lockedOrModified;
	}

	public void setProjectName(String projectName) {
		this.projectName  = projectName;
		
	}

	public String getProjectName() {
		return projectName;
	}
	
	public void setIsGlobal(boolean isGlobal) {
		this.isGlobal = isGlobal;
		
	}
	
	public boolean getIsGlobal() {
		return isGlobal;
	}

	public String getFolderPath() {
		return folderPath;
	}

	public void setFolderPath(String folderPath) {
		this.folderPath = folderPath;
	}
}
