/*
 * Fills a HybridAppPackageRequest with project, site and app ids, deletion, locked-or-modified and
 * publish status, each through a setter that returns this builder.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.HybridAppPackageRequest;

public class HybridAppPackageRequestBuilder extends RequestBuilder {

	public HybridAppPackageRequestBuilder() {			
		// Setters cast request to HybridAppPackageRequest, which depends on this constructor
		// filling it.
		request = new HybridAppPackageRequest();
	}
	
	public HybridAppPackageRequestBuilder projectId(String projectId){
		
		((HybridAppPackageRequest)request).setProjectId(projectId);
		
		return this;
	}
	
	public HybridAppPackageRequestBuilder siteId(String siteId){
		
		((HybridAppPackageRequest)request).setSiteId(siteId);
		
		return this;
	}
	
	public HybridAppPackageRequestBuilder appId(String appId){
		
		((HybridAppPackageRequest)request).setAppId(appId);
		
		return this;
	}
	
	public HybridAppPackageRequestBuilder lockedOrModified(String lockedOrModified){
		((HybridAppPackageRequest)request).setLockedOrModified(lockedOrModified);
		
		return this;
	}
	
	/**
	 * The text is read with Boolean.parseBoolean: "true" in any letter case gives true, while
	 * "yes", "1", empty or null all give false.
	 */
	public HybridAppPackageRequestBuilder deleted(String deleted){
		((HybridAppPackageRequest)request).setDeleted(Boolean.parseBoolean(deleted));
		
		return this;
	}

	public HybridAppPackageRequestBuilder publishStatus(String publishStatus){
		((HybridAppPackageRequest)request).setPublishStatus(publishStatus);
		
		return this;
	}
}
