/*
 * Holds the settings for listing pages. It adds site and project ids, a parsed publish status, a
 * locked-or-modified filter, a page type and a from-pages-list flag to the inherited paging and
 * sort values. Each of the three argument-taking constructors passes null as the base query.
 */
package com.hp.wcm.wcmservice.request;

/**
 * PageRequest object containing grid related request parameters to help the server do
 * paging, sorting, filtering
 */
public class PageRequest extends BaseRequest{
	  /**
	   * Named page-type strings; pageType is a free string and nothing here checks it against
	   * them.
	   */
	  public static final String PAGE_TYPE_ESTUDIO = "estudio";
	  public static final String PAGE_TYPE_SITEPUBLISHER = "sitepublisher";
	protected PublishStatus publishStatus;
	protected boolean deleted;
	protected String siteId;
	protected String projectId;
	/**
	 * The default holds only for the no-arg and three-argument constructors; the longer
	 * constructors overwrite it with their argument, even when that argument is null.
	 */
	protected String lockedOrModified = "allFiles";
	protected String pageType;
	protected boolean fromPagesList;
	
	public PageRequest() {
		super();
	}

	public PageRequest(String sortBy, int offset, int limit) {
		super(null, sortBy, offset, limit);
	}
	
	/**
	 * The status text goes through PublishStatus.fromString. Matching ignores case, so "Changed"
	 * gives CHANGED, while null or unknown text gives null.
	 */
	public PageRequest(String projectId, String siteId,
			String publishStatus, String sortBy, int offset, int limit, String lockedOrModified) {
		super(null, sortBy, offset, limit);
		this.projectId = projectId;
		this.siteId = siteId;
		this.setPublishStatus(publishStatus);
		this.lockedOrModified = lockedOrModified;
	}

	/**
	 * Same as the constructor above, and also sets fromPagesList.
	 */
	public PageRequest(String projectId, String siteId, String publishStatus,
			String sortBy, int offset, int limit, String lockedOrModified,
			boolean isFromPagesList) {
		super(null, sortBy, offset, limit);
		this.projectId = projectId;
		this.siteId = siteId;
		this.setPublishStatus(publishStatus);
		this.lockedOrModified = lockedOrModified;
		this.fromPagesList = isFromPagesList;
	}

	public String getSiteId() {
		return siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public PublishStatus getPublishStatus() {
		return publishStatus;
	}

	public void setPublishStatus(String publishStatus) {
		this.publishStatus = PublishStatus.fromString(publishStatus);
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getLockedOrModified() {
		return lockedOrModified;
	}

	public void setLockedOrModified(String lockedOrModified) {
		this.lockedOrModified = lockedOrModified;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public String getPageType() {
		return pageType;
	}

	public void setPageType(String pageType) {
		this.pageType = pageType;
	}

	public boolean isFromPagesList() {
		return fromPagesList;
	}

	/**
	 * Despite its name, this sets fromPagesList, the value isFromPagesList reads.
	 */
	public void setPagesList(boolean isFromPagesList) {
		this.fromPagesList = isFromPagesList;
	}
}
