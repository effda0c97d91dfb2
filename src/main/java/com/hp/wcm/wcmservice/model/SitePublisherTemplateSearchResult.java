/*
 * Search-result model for legacy templates that adds a work-area name to the fields it passes to
 * SearchResult.
 */
package com.hp.wcm.wcmservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class SitePublisherTemplateSearchResult extends SearchResult {
	private String workareaName;
	
	/**
	 * The JsonProperty names map JSON keys onto parameters with different Java names. For example,
	 * workareaRelativePath fills path, modUser fills modifiedBy, and modDate fills modifiedDate.
	 */
	public SitePublisherTemplateSearchResult(
			@JsonProperty("name") String name,
			@JsonProperty("workareaRelativePath") String path,
			@JsonProperty("locale") String locale,
			@JsonProperty("modUser") String modifiedBy,
			@JsonProperty("modDate") Date modifiedDate, 
			@JsonProperty("publishStatus") String publishStatus,
			@JsonProperty("submitStatus") String submitStatus,
			@JsonProperty("type") String type,
			@JsonProperty("locked") boolean locked,
			@JsonProperty("lockOwner") String lockOwner,
			@JsonProperty("deleted") boolean deleted,
			@JsonProperty("privateToWorkarea") boolean privateToWorkarea,
			@JsonProperty("workareaName") String workarea) {
		// The two trailing superclass arguments are fixed as empty strings, not taken from input.
		super(name, path, locale, modifiedBy, modifiedDate, publishStatus, submitStatus, 
				type, locked, lockOwner, deleted, privateToWorkarea, "", "");
		this.workareaName = workarea;
	}
	
	/**
	 * Leaves workareaName null until setWorkareaName is called.
	 */
	public SitePublisherTemplateSearchResult() {
	}
	
	public String getWorkareaName() {
		return workareaName;
	}
	
	public void setWorkareaName(String workarea) {
		workareaName = workarea;
	}
}
