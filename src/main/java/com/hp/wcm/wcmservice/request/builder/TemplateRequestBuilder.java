/*
 * Fills a TemplateRequest with project and site ids, submit status, global and usingSubmitted
 * flags, deletion, html2Template, all and locked-or-modified values. Each setter casts request to
 * TemplateRequest, stores its argument unchanged and returns this builder, so calls chain before
 * buildRequest.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.TemplateRequest;

public class TemplateRequestBuilder extends RequestBuilder {

	public TemplateRequestBuilder() {
		request = new TemplateRequest();
	}
	
	public TemplateRequestBuilder projectId(String projectId){
		((TemplateRequest) request).setProjectId(projectId);
		return this;
	}
	
	public TemplateRequestBuilder siteId(String siteId){
		((TemplateRequest) request).setSiteId(siteId);
		return this;
	}
	
	public TemplateRequestBuilder submitStatus(String submitStatus){
		((TemplateRequest) request).setSubmitStatus(submitStatus);
		return this;
	}
	
	/**
	 * global and usingSubmitted take primitive booleans, while deleted, html2Template and all take
	 * Boolean objects and so accept null from the caller.
	 */
	public TemplateRequestBuilder global(boolean isGlobal) {
		((TemplateRequest) request).setGlobal(isGlobal);		
		return this;
	}
		
	public TemplateRequestBuilder usingSubmitted(boolean isUsingSubmitted) {
		((TemplateRequest) request).setUsingSubmitted(isUsingSubmitted);		
		return this;
	}	
	
	public TemplateRequestBuilder deleted(Boolean deleted) {
		((TemplateRequest) request).setDeleted(deleted);		
		return this;
	}
	
	public TemplateRequestBuilder html2Template(Boolean html2Template) {
		((TemplateRequest) request).setHtml2Template(html2Template);
		return this;
	}
	
	public TemplateRequestBuilder all(Boolean all) {
		((TemplateRequest) request).setAll(all);
		return this;
	}	
	
	public TemplateRequestBuilder lockedOrModified(String lockedOrModified) {
		((TemplateRequest) request).setLockedOrModified(lockedOrModified);
		return this;
	}	
	
}
