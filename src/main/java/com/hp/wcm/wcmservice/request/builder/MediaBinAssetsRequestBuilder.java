/*
 * Fills a MediaBinAssetRequest with project id, asset id, pager id and a filter constraint, each
 * stored as given by a step that returns this builder.
 */
package com.hp.wcm.wcmservice.request.builder;

import com.hp.wcm.wcmservice.request.MediaBinAssetRequest;

public class MediaBinAssetsRequestBuilder extends RequestBuilder {

	public MediaBinAssetsRequestBuilder() {
		request = new MediaBinAssetRequest();
	}
	
	public MediaBinAssetsRequestBuilder projectId(String projectId){
		((MediaBinAssetRequest) request).setProjectId(projectId);
		return this;
	}

	public MediaBinAssetsRequestBuilder assetId(String assetId){
		((MediaBinAssetRequest) request).setAssetId(assetId);
		return this;
	}

	public MediaBinAssetsRequestBuilder pagerID(String pagerID) {
		((MediaBinAssetRequest) request).setPagerID(pagerID);
		return this;
	}

	/**
	 * Despite the set prefix, this returns the builder like the other steps, so it can sit in a
	 * chain.
	 */
	public MediaBinAssetsRequestBuilder setFilterConstraint(String filterConstraint) {
		((MediaBinAssetRequest) request).setFilterConstraint(filterConstraint);
		return this;
		
	}	
}
