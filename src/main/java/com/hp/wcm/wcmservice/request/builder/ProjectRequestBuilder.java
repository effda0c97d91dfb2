/*
 * Builds a ProjectRequest whose query setter is overridden to return this builder type, keeping
 * the chain typed as ProjectRequestBuilder.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.ProjectRequest;

public class ProjectRequestBuilder extends RequestBuilder{

	public ProjectRequestBuilder(){
		request = new ProjectRequest();
	}
	
	@Override
	public ProjectRequestBuilder query(String query){
		
		((ProjectRequest) request).setQuery(query);
		return this;
	}
	
	
}
