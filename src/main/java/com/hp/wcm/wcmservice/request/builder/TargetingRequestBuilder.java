/*
 * Fills a TargetingRequest with vpath, project id, locale, targeting name and id, deletion and
 * publish status. Each value is stored unchanged by a setter that returns this builder for
 * chaining.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.TargetingRequest;

public class TargetingRequestBuilder extends RequestBuilder {

	public TargetingRequestBuilder() {
		request = new TargetingRequest();
	}
	
	/**
	 * Stored as given, without the decodeURL and VPathEncodeUtil steps that the component folder
	 * goes through.
	 */
	public TargetingRequestBuilder vpath(String vpath){
		((TargetingRequest) request).setVpath(vpath);
		return this;
	}	
	
	public TargetingRequestBuilder projectId(String projectId){
		((TargetingRequest) request).setProjectId(projectId);
		return this;
	}
	
	public TargetingRequestBuilder locale(String locale){
		((TargetingRequest) request).setLocale(locale);
		return this;
	}

	public TargetingRequestBuilder targetingName(String targetingName){
		((TargetingRequest) request).setTargetingName(targetingName);
		return this;
	}	
	
	public TargetingRequestBuilder targetingId(String id){
		((TargetingRequest) request).setTargetingId(id);
		return this;
	}
	
	public TargetingRequestBuilder deleted(Boolean deleted)	{
		((TargetingRequest) request).setDeleted(deleted);
		return this;
	}
	
	public TargetingRequestBuilder publishStatus(String publishStatus)	{
		((TargetingRequest) request).setPublishStatus(publishStatus);
		return this;
	}	
}
