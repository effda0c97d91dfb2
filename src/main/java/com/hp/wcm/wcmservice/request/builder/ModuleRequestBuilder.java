/*
 * Builds a ModuleRequest, adding only usingSubmitted and deleted flags on top of the inherited
 * setters such as folder and pagination.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.ModuleRequest;

public class ModuleRequestBuilder extends RequestBuilder{

	public ModuleRequestBuilder() {
		request = new ModuleRequest();
	}

	public ModuleRequestBuilder usingSubmitted(boolean isUsingSubmitted) {
		((ModuleRequest) request).setUsingSubmitted(isUsingSubmitted);
		return this;
	}

	public ModuleRequestBuilder deleted(Boolean deleted) {
		((ModuleRequest) request).setDeleted(deleted);
		return this;
	}
	
}
