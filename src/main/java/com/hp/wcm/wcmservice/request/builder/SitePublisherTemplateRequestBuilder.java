/*
 * Fills a SitePublisherTemplateRequest with workarea, submit status, deletion and
 * locked-or-modified values, each stored as given through a setter that returns this builder.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.SitePublisherTemplateRequest;

public class SitePublisherTemplateRequestBuilder extends RequestBuilder{

	/**
	 * Setters cast request to SitePublisherTemplateRequest, and the factory in RequestBuilder
	 * creates this builder for SITEPIBLISHERTEMPLATES.
	 */
	public SitePublisherTemplateRequestBuilder() {
		request = new SitePublisherTemplateRequest();
	}
	
	public SitePublisherTemplateRequestBuilder workarea(String workarea){
		((SitePublisherTemplateRequest) request).setWorkarea(workarea);
		return this;
	}	
	
	public SitePublisherTemplateRequestBuilder submitStatus(String submitStatus){
		((SitePublisherTemplateRequest) request).setSubmitStatus(submitStatus);
		return this;
	}
	
	public SitePublisherTemplateRequestBuilder deleted(Boolean deleted){
		((SitePublisherTemplateRequest) request).setDeleted(deleted);
		return this;
	}	

	public SitePublisherTemplateRequestBuilder lockedOrModified(String lockedOrModified){
		((SitePublisherTemplateRequest) request).setLockedOrModified(lockedOrModified);
		return this;
	}	
	
}
