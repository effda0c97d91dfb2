package com.hp.wcm.wcmservice.request;

/**
 * 
 * Extends BaseRequest class.<br/>
 * <br/>
 * Is the extended request class for the Requests with submit status in the type of them.
 * 
 * 
 */
public abstract class BaseTemplateRequest extends BaseRequest {
	
	/**
	 * The submit status of the current object.
	 */
	protected com.melvaza.model.SubmitStatus submitStatus;
	
	/**
	 * Deleted flag.
	 */
	protected boolean deleted = false;
	
	protected String lockedOrModified = DEFAILT_LOCKED_OR_MODIFIED;

	/**
	 * Default constructor.
	 */
	public BaseTemplateRequest() {
		super();
	}

	/**
	 * Constructor with params for sort, offset and limit.
	 * 
	 * @param sort
	 *            the sort order for the search query
	 * @param offset
	 *            the offset for the page.
	 * @param limit
	 *            the limit per page for the search result.
	 */
	public BaseTemplateRequest(String sort, int offset, int limit) {
		// The query is null; only sort and paging are given.
		super(null, sort, offset, limit);
	}

	/**
	 * Constructor with params for submit status, sort, offset and limit.
	 * 
	 * @param status
	 *            the submit status for the search query
	 * @param sort
	 *            the sort order for the search query
	 * @param offset
	 *            the offset for the page.
	 * @param limit
	 *            the limit per page for the search result.
	 */
	public BaseTemplateRequest(String status, String sort, int offset, int limit) {
		super(null, sort, offset, limit);
		// An unrecognised status leaves submitStatus null.
		setSubmitStatus(status);
	}

	/**
	 * @return the submitStatus
	 */
	public com.melvaza.model.SubmitStatus getSubmitStatus() {
		return submitStatus;
	}

	/**
	 * @param submitStatus the submitStatus to set
	 */
	public void setSubmitStatus(String submitStatus) {
		this.submitStatus = com.melvaza.model.SubmitStatus.fromString(submitStatus);
	}

	/**
	 * @return the deleted
	 */
	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * @param deleted
	 *            the deleted to set
	 */
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
	
	public String getLockedOrModified() {
		return lockedOrModified;
	}

	public void setLockedOrModified(String lockedOrModified) {
		this.lockedOrModified = lockedOrModified;
	}
}
