/*
 * Carries a site segment's identifiers, naming, preview path and on/off flag as a mutable bean
 * whose accessors only store and return fields.
 */
package com.hp.wcm.wcmservice.model;

public class  SiteSegmentBean{

	private String id;
	private String siteId;
	private String name;
	/**
	 * Defaults to false, so a new bean reads as disabled until setIsEnabled(true) is called.
	 */
	private boolean isEnabled;
	private String previewPath;

	public String getSiteId() {
		return this.siteId;
	}

	public void setSiteId(String siteId) {
		this.siteId = siteId;
	}

	public String getPreviewPath() {
		return this.previewPath;
	}

	public void setPreviewPath(String previewPath) {
		this.previewPath = previewPath;
	}


	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String siteName) {
		this.name = siteName;
	}

	public boolean getIsEnabled() {
		return this.isEnabled;
	}

	public void setIsEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}



}
