/*
 * Holds the query settings for module lists. It adds a parsed submit status, a deleted filter, a
 * locked-or-modified filter and a usingSubmitted flag to the inherited paging and sort values.
 */
package com.hp.wcm.wcmservice.request;

/**
 * Module List request object containing grid related request parameters to 
 * help the server do paging, sorting, filtering
 */
public class ModuleRequest extends BaseRequest {
	protected com.melvaza.model.SubmitStatus submitStatus;
	/**
	 * Boxed Boolean, so null can be stored and is returned unchanged by isDeleted.
	 */
	protected Boolean deleted = false;
	protected String lockedOrModified = "allFiles";
	private boolean usingSubmitted = false;

	public ModuleRequest(){
		
	}
	
	/**
	 * Passes null as the base query, so only sort and paging go to the base class; the status text
	 * is parsed through setSubmitStatus.
	 */
	public ModuleRequest(String status, String sort, int offset, int limit){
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
}
