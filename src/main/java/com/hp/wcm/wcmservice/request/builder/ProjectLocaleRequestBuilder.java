/*
 * Builds a ProjectLocaleRequest, setting the project id alone or together with sort and paging
 * values.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.ProjectLocaleRequest;

public class ProjectLocaleRequestBuilder extends RequestBuilder{

	public ProjectLocaleRequestBuilder(){
		request = new ProjectLocaleRequest();
	}
	
	public ProjectLocaleRequestBuilder projectId(String projectId){
		((ProjectLocaleRequest) request).setProjectId(projectId);
		return this;
	}
	
	/**
	 * Does the same as projectId.
	 */
	public ProjectLocaleRequestBuilder setValues(String projectId){
		
		((ProjectLocaleRequest) request).setProjectId(projectId);
		
		return this;
	}
	
	/**
	 * Offset and limit come straight from int arguments, so the base pagination defaults (0 and -1
	 * for null) never apply here.
	 */
	public ProjectLocaleRequestBuilder setValues(String projectId, String sort, int offset, int limit) {
		
		ProjectLocaleRequest projectLocaleReq = (ProjectLocaleRequest) request;
		projectLocaleReq.setProjectId(projectId);
		projectLocaleReq.setSort(sort);
		projectLocaleReq.setOffset(offset);
		projectLocaleReq.setLimit(limit);
				
		return this;
	}
}
