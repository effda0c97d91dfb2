/*
 * Fills a WorkFlowTaskRequest with project id, type and the waSpecific flag through chainable
 * setters.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.WorkFlowTaskRequest;

public class WorkFlowTaskRequestBuilder extends RequestBuilder{

	public WorkFlowTaskRequestBuilder() {
		request = new WorkFlowTaskRequest();	
	}
	
	public WorkFlowTaskRequestBuilder projectId(String projectId){
		((WorkFlowTaskRequest) request).setProjectId(projectId);
		return this;
	}
	
	/**
	 * Type is stored as given, not URL-decoded as the asset builder's type is.
	 */
	public WorkFlowTaskRequestBuilder type(String type){
		((WorkFlowTaskRequest) request).setType(type);
		return this;
	}
	
	public WorkFlowTaskRequestBuilder waSpecific(boolean wASpecific){
		((WorkFlowTaskRequest) request).setWaSpecific(wASpecific);
		return this;
	}
}
