package com.hp.wcm.wcmservice.request;

/**
 * SitePublisher template class used to retrieve/change/copy/revert template
 * to a new template with specified the workarea it belongs to
 */
public class SitePublisherTemplateRequest extends BaseTemplateRequest {
	
	/**
	 * The workarea this template request refers to.
	 */
	private String workarea;

	public String getWorkarea() {
		return workarea;
	}

	public void setWorkarea(String workarea) {
		this.workarea = workarea;
	}
}
