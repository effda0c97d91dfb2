/*
 * Builds a WorkDataRequest with a project id; the factory uses it for both CURRENTWORKDATA and
 * SUBMITTEDWORKDATA.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.WorkDataRequest;

public class WorkDataRequestBuilder extends RequestBuilder {

	public WorkDataRequestBuilder() {
		request = new WorkDataRequest();
	}
	
	public WorkDataRequestBuilder projectId(String projectId){
		((WorkDataRequest) request).setProjectId(projectId);
		return this;
	}
	
}
