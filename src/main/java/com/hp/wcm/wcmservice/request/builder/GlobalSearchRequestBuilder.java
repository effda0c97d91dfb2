/*
 * Collects filters for a global search into a GlobalSearchRequest: project, locale, publish and
 * submit status, deletion, global scope, locked-or-modified and html2Template. Each setter stores
 * its argument as given and returns this builder, so calls can be chained before buildRequest
 * hands back the request.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.GlobalSearchRequest;

public class GlobalSearchRequestBuilder extends RequestBuilder {

	/**
	 * Every setter casts request to GlobalSearchRequest, which relies on this assignment.
	 */
	public GlobalSearchRequestBuilder() {
		request = new GlobalSearchRequest();
	}
	
	/**
	 * Inherited steps such as pagination return RequestBuilder, so chain these setters before them
	 * or cast back.
	 */
	public GlobalSearchRequestBuilder projectId(String projectId) {
		((GlobalSearchRequest) request).setProjectId(projectId);
		return this;
	}
	
	public GlobalSearchRequestBuilder locale(String locale) {
		((GlobalSearchRequest) request).setLocale(locale);		
		return this;
	}
	
	public GlobalSearchRequestBuilder publishStatus(String publishStatus) {
		((GlobalSearchRequest) request).setPublishStatus(publishStatus);
		return this;
	}
	
	public GlobalSearchRequestBuilder submitStatus(String submitStatus) {
		((GlobalSearchRequest) request).setSubmitStatus(submitStatus);		
		return this;
	}
		
	public GlobalSearchRequestBuilder deleted(Boolean deleted) {
		((GlobalSearchRequest) request).setDeleted(deleted);		
		return this;
	}
		
	public GlobalSearchRequestBuilder global(boolean isGlobal) {
		((GlobalSearchRequest) request).setGlobal(isGlobal);		
		return this;
	}	

	public GlobalSearchRequestBuilder lockedOrModified(String lockedOrModified) {
		((GlobalSearchRequest) request).setLockedOrModified(lockedOrModified);
		return this;
	}	
	
	public GlobalSearchRequestBuilder html2Template(Boolean html2Template) {
		((GlobalSearchRequest) request).setHtml2Template(html2Template);
		return this;
	}	
}
