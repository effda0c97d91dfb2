/*
 * Fills a HybridAppRequest with a project id, a deletion flag and a submit status through
 * chainable setters.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.HybridAppRequest;

public class HybridAppRequestBuilder extends RequestBuilder {

	public HybridAppRequestBuilder() {			
		request = new HybridAppRequest();
	}
	
	public HybridAppRequestBuilder projectId(String projectId){
		
		((HybridAppRequest)request).setProjectId(projectId);
		
		return this;
	}
	
	/**
	 * Parsed with Boolean.parseBoolean, so only "true", ignoring case, marks deletion, and null
	 * gives false.
	 */
	public HybridAppRequestBuilder deleted(String deleted){
		((HybridAppRequest)request).setDeleted(Boolean.parseBoolean(deleted));		
		return this;
	}

	public HybridAppRequestBuilder submitStatus(String submitStatus) {
		((HybridAppRequest) request).setSubmitStatus(submitStatus);		
		return this;
		
	}

}
