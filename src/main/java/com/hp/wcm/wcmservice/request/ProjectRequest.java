/*
 * Passes only a query, sort and paging window through to the base request.
 */
package com.hp.wcm.wcmservice.request;

/**
 * Project Request
 */
public class ProjectRequest extends BaseRequest {
	public ProjectRequest(){
		
	}
	
	public ProjectRequest(String query, String sort, int offset, int limit){
		super(query, sort, offset, limit);
	}
	

}
