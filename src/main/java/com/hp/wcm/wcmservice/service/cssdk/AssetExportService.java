/*
 * Abstract store-backed contract that turns a project id and a path into an AssetContent, failing
 * with TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetContent;
import com.melvaza.cssdk.common.CSClient;

public abstract class AssetExportService extends StoreService {
	public abstract AssetContent exportAsset(CSClient client, String projectId, String path) throws TeamsiteServiceException;
}
