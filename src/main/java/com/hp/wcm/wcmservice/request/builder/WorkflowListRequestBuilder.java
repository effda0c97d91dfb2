/*
 * Builds a WorkflowListRequest whose only extra value is the owner id, set by a chainable
 * setOwnerId step.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.WorkflowListRequest;

public class WorkflowListRequestBuilder extends RequestBuilder{

	public WorkflowListRequestBuilder() {
		request = new WorkflowListRequest();
	}

	public WorkflowListRequestBuilder setOwnerId(String ownerId) {
		((WorkflowListRequest) request).setOwnerId(ownerId);
		return this;
	}
	
}
