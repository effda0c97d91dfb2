/*
 * Fills a PageRequest with project and site ids, publish status, locked-or-modified, deletion and
 * page type. Each value is copied unchanged by a setter that returns this builder, and none of
 * them is URL-decoded.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.PageRequest;

public class PageRequestBuilder extends RequestBuilder{

	public PageRequestBuilder() {
		// Every setter casts request to PageRequest, relying on this assignment.
		request = new PageRequest();
	}
	
	public PageRequestBuilder projectId(String projectId){
		((PageRequest) request).setProjectId(projectId);
		return this;
	}
	
	public PageRequestBuilder siteId(String siteId){
		
		((PageRequest) request).setSiteId(siteId);
		
		return this;
	}
	
	public PageRequestBuilder publishStatus(String publishStatus) {
		
		((PageRequest) request).setPublishStatus(publishStatus);
		
		return this;
	}

	public PageRequestBuilder lockedOrModified(String lockedOrModified) {
		
		((PageRequest) request).setLockedOrModified(lockedOrModified);
		
		return this;
	}
	
	public PageRequestBuilder deleted(Boolean deleted) {
		((PageRequest) request).setDeleted(deleted);
		
		return this;
	}	
	
	/**
	 * Page type is stored as given, unlike the asset builder's type, which is decoded.
	 */
	public PageRequestBuilder pageType(String pageType) {
		((PageRequest) request).setPageType(pageType);
		
		return this;
	}	

}
