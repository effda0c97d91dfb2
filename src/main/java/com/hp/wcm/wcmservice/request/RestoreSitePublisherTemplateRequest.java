package com.hp.wcm.wcmservice.request;

import javax.validation.constraints.NotNull;

/**
 * Request model used to Restore SitePublisher template in a workarea/branch from Baseline/inheritance source.
 */
public class RestoreSitePublisherTemplateRequest {

	/**
	 * Must not be null.
	 */
	@NotNull
	private String workareaVPath;

	/**
	 * Must not be null.
	 */
	@NotNull
	private String templateId;
	
	public String getWorkareaVPath() {
		return workareaVPath;
	}

	public void setWorkareaVPath(String workareaVPath) {
		this.workareaVPath = workareaVPath;
	}

	public String getTemplateId() {
		return templateId;
	}

	public void setTemplateId(String templateId) {
		this.templateId = templateId;
	}

}
