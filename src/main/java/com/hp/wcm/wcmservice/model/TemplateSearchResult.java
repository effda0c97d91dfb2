/*
 * Search-result model for site templates that adds one flag, draftHtml, filled from the
 * html2Template JSON key.
 */
package com.hp.wcm.wcmservice.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;

public class TemplateSearchResult extends SearchResult {
	private Boolean draftHtml;
	
	public TemplateSearchResult(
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
			@JsonProperty("html2Template") boolean html2Template) {
		// The two trailing superclass arguments are fixed as empty strings rather than read from
		// JSON.
		super(name, path, locale, modifiedBy, modifiedDate, publishStatus, submitStatus, 
				type, locked, lockOwner, deleted, privateToWorkarea, "", "");
		// The primitive html2Template is boxed into draftHtml, so this constructor never leaves it
		// null. The no-argument constructor does, until setDraftHtml is called.
		this.draftHtml = html2Template;
	}
	
	public TemplateSearchResult() {
	}

	public Boolean getDraftHtml() {
		return draftHtml;
	}

	public void setDraftHtml(Boolean draftHtml) {
		this.draftHtml = draftHtml;
	}	
}
