/*
 * Fills a VersionRequest with project id, file id, version id and a private-state flag, each
 * through a chainable setter.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.VersionRequest;

public class VersionRequestBuilder extends RequestBuilder {

	public VersionRequestBuilder() {
		request = new VersionRequest();
	}
	
	public VersionRequestBuilder projectId(String projectId){
		((VersionRequest) request).setProjectId(projectId);
		return this;
	}
	
	/**
	 * Stores the id through setFileId without decoding it.
	 */
	public VersionRequestBuilder fileid(String id){
		((VersionRequest) request).setFileId(id);
		return this;
	}	
	
	public VersionRequestBuilder versionId(String id){
		((VersionRequest) request).setVersionId(id);
		return this;
	}

	public VersionRequestBuilder privateState(boolean privateState) {
		((VersionRequest) request).setPrivateState(privateState);
		return this;
	}	
}
