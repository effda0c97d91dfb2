/*
 * Extends the base template model with a work-area virtual path and a work-area name. It fixes its
 * type to the legacy_template value on construction.
 */
package com.hp.wcm.wcmservice.model;

/**
 * This class is used as model for sitepublisher specific operations only
 * 
 * 
 * 
 */
public class SitePublisherTemplate extends BaseTemplate {
	public static final String LEGACY_TEMPLATE = "legacy_template";

	private String workAreaVPath;
	private String workareaName;

	public SitePublisherTemplate() {
		super();
		// Every instance is tagged LEGACY_TEMPLATE through the inherited setType, right after the
		// base constructor runs.
		super.setType(LEGACY_TEMPLATE);
	}

	public String getWorkAreaVPath() {
		return workAreaVPath;
	}

	public void setWorkAreaVPath(String workAreaVPath) {
		this.workAreaVPath = workAreaVPath;
	}
	
	public String getWorkareaName() {
		return workareaName;
	}
	
	public void setWorkareaName(String workarea) {
		workareaName = workarea;
	}
}
