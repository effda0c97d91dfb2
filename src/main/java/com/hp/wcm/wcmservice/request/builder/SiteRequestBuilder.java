/*
 * Fills a SiteRequest with project id, locale, deletion and publish status through chainable
 * setters.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.SiteRequest;

public class SiteRequestBuilder extends RequestBuilder {


	public SiteRequestBuilder() {
		request = new SiteRequest();
	}
	
	public SiteRequestBuilder projectId(String projectId){
		((SiteRequest) request).setProjectId(projectId);
		return this;
	}

	public SiteRequestBuilder locale(String locale){
		((SiteRequest) request).setLocale(locale);
		return this;
	}
	
	/**
	 * Deletion arrives as text and goes through Boolean.parseBoolean, so only "true", in any case,
	 * gives true.
	 */
	public SiteRequestBuilder deleted(String deleted){
		((SiteRequest) request).setDeleted(Boolean.parseBoolean(deleted));		
		return this;
	}		
	
	public SiteRequestBuilder publishStatus(String publishStatus){
		((SiteRequest) request).setPublishStatus(publishStatus);
		return this;
	}		
	

}
