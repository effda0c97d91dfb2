package com.hp.wcm.wcmservice.request;

import java.util.Collections;
import java.util.List;

/**
 * The request fields for the update pages and templates request
 * 
 */
public class UpdatePagesTemplatesRequest {

	public enum UpdateType{PAGES, TEMPLATES}
	
	/*
	 * List of page ids for which we want to update the pages and the templates.
	 */
	private List<String> pageIds = Collections.emptyList();

	/*
	 * Field used to force update a page
	 */
	private boolean overwrite = false;
	
	/*
	 * field used to identify if page update is triggered on master or
	 * shadow project
	 */
	private boolean global = false;

	/*
	 * enum used for updating only pages and only templates. If not given,
	 * only templates are updated.
	 */
	private UpdateType updateType = UpdateType.TEMPLATES;

	/*
	 * Boolean used to check if we should be updating the pages or not.
	 * Default is false
	 */
	private boolean pushUpdates = false;

	public UpdatePagesTemplatesRequest() {

	}

	public List<String> getPageIds() {
		return pageIds;
	}

	public void setPageIds(List<String> pageIds) {
		this.pageIds = pageIds;
	}

	public boolean isOverwrite() {
		return overwrite;
	}

	public void setOverwrite(boolean overwrite) {
		this.overwrite = overwrite;
	}

	public UpdateType getUpdateType() {
		return this.updateType;
	}

	public void setUpdateType(UpdateType updateType) {
		this.updateType = updateType;
	}

	public boolean isGlobal() {
		return global;
	}

	public void setGlobal(boolean isGlobal) {
		this.global = isGlobal;
	}

	public boolean isPushUpdates() {
		return this.pushUpdates;
	}

	public void setPushUpdates(boolean pushUpdates) {
		this.pushUpdates = pushUpdates;
	}
}
