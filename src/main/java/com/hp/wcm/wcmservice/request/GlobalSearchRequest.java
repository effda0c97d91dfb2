/*
 * Carries the parameters of a search across content. It holds submit and publish status, locale,
 * project, entity type and flags for deleted, global and html2Template. Every instance built with
 * the no-arg constructor already holds seven filters, added through the inherited addFilter before
 * any caller can add its own.
 */
package com.hp.wcm.wcmservice.request;

import com.melvaza.cssdk.common.query.CSDataType;

/**
 * Global Search Request
 */
public class GlobalSearchRequest extends BaseRequest{
	protected com.melvaza.model.SubmitStatus submitStatus;
	protected String locale;
	protected boolean deleted;
	protected PublishStatus publishStatus;
	/**
	 * Defaults to false; only setGlobal changes it.
	 */
	private boolean global = false;
	protected String projectId;
	/**
	 * Starts as "allFiles" until a caller sets another value.
	 */
	protected String lockedOrModified = "allFiles";
	protected String entityType;
	protected boolean html2Template;
	
	public GlobalSearchRequest() {
		super();
		// Name filters use the three-argument RequestFilter, so their field stays null and the
		// value is a regular expression matched against the name; here, names that start with the
		// first fixed prefix.
		RequestFilter tempExclude = new RequestFilter(RequestFilterType.NAME, "^zz_lfm_.*", CSDataType.STRING);
		this.addFilter(tempExclude);
		tempExclude = new RequestFilter(RequestFilterType.NAME, "^zz_tst_.*", CSDataType.STRING);
		this.addFilter(tempExclude);
		// The only EXTENDED filter, built with the four-argument constructor, so it names a field
		// as well as a value.
		tempExclude = new RequestFilter(RequestFilterType.EXTENDED, "TeamSite/ContentType", "thumbnail", CSDataType.STRING);
		this.addFilter(tempExclude);
		// Exclude app packages (Android .apk, iOS .ipa/.plist)
		tempExclude = new RequestFilter(RequestFilterType.NAME, ".*\\.apk$", CSDataType.STRING);
		this.addFilter(tempExclude);
		tempExclude = new RequestFilter(RequestFilterType.NAME, ".*\\.ipa$", CSDataType.STRING);
		this.addFilter(tempExclude);
		tempExclude = new RequestFilter(RequestFilterType.NAME, ".*\\.plist$", CSDataType.STRING);
		this.addFilter(tempExclude);
		// Also matches names ending in .swp, which the comment above does not cover.
		tempExclude = new RequestFilter(RequestFilterType.NAME, ".*\\.swp$", CSDataType.STRING);
		this.addFilter(tempExclude);
	}
	
	public PublishStatus getPublishStatus() {
		return publishStatus;
	}

	/**
	 * Parses case-insensitively through PublishStatus.fromString. For example, "Published" becomes
	 * PUBLISHED, while null or text matching no constant such as "draft" leaves the field null.
	 */
	public void setPublishStatus(String publishStatus) {
		this.publishStatus = PublishStatus.fromString(publishStatus);
	}

	public com.melvaza.model.SubmitStatus getSubmitStatus() {
		return submitStatus;
	}

	/**
	 * Stores the parsed com.melvaza.model.SubmitStatus, not this package's SubmitStatus enum.
	 */
	public void setSubmitStatus(String submitStatus) {
		this.submitStatus = com.melvaza.model.SubmitStatus.fromString(submitStatus);
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getLocale() {
		return locale;
	}

	public void setLocale(String locale) {
		this.locale = locale;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean global) {
		this.global = global;
	}

	public String getLockedOrModified() {
		return lockedOrModified;
	}

	public void setLockedOrModified(String lockedOrModified) {
		this.lockedOrModified = lockedOrModified;
	}
	
	public boolean isHtml2Template() {
		return html2Template;
	}

	public void setHtml2Template(boolean html2Template) {
		this.html2Template = html2Template;
	}

	public String getEntityType() {
		return entityType;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
}
