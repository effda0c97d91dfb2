/*
 * Pairs a placeholder id with its permissions, built either from a Placeholder or empty through
 * the no-argument constructor. The Jackson annotation makes deserialization skip unknown JSON
 * fields.
 */
package com.hp.wcm.wcmservice.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.melvaza.livesite.model.page.Placeholder;

@JsonIgnoreProperties(ignoreUnknown = true)
public class PageTemplatePlaceHolder {

	private String id;
	private WCMPlaceholderPermissions permissions;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public WCMPlaceholderPermissions getPermissions() {
		return permissions;
	}

	public void setPermissions(WCMPlaceholderPermissions permissions) {
		this.permissions = permissions;
	}

	// Constructors
	public PageTemplatePlaceHolder(Placeholder lSPlaceHolder) {
		// Copies the id and wraps the source's permissions in a new WCMPlaceholderPermissions.
		this.id = lSPlaceHolder.getId();
		this.permissions = new WCMPlaceholderPermissions(lSPlaceHolder.getPermissions());

	}

	/**
	 * Leaves id and permissions null until the setters run.
	 */
	public PageTemplatePlaceHolder() {
		super();

	}

}
