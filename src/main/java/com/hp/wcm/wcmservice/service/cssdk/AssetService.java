/*
 * Declares the asset operations of the service layer: paged listing, single lookup, copying global
 * assets into a project, name validation, tag reading, restoring deleted assets, and building
 * lists or exports from vPaths. Most methods take the caller's CSClient explicitly. getAsset,
 * copyGlobalAssets, the two query methods and getOtdsUserInfo do not take one.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Asset;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.AssetMetaTag;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.model.StatusResponse;
import com.melvaza.pluggable.service.authentication.IOauthProvider;

import java.util.List;

public interface AssetService extends Service {

    PaginationResponse<AssetBase> getAssets(CSClient client,AssetRequest assetRequest) throws TeamsiteServiceException;

    Asset getAsset(AssetRequest assetRequest) throws TeamsiteServiceException;

    StatusResponse copyGlobalAssets(AssetRequest copyAssetRequest, String[] assetVpaths, String projectId, 
    		GlobalProjectAssociationService globalProjectAssociationService);
    
    UniqueFieldResponse validateName(CSClient client, String projectId, String desc,
    		String oafId) throws TeamsiteServiceException;

	AssetMetaTag getAssetTags(CSClient client, String vPath, String projectId);
	
	/**
	 * Restores the entries identified by log IDs within one project; restoreGlobalDeletedAssets
	 * takes the same log IDs without a project.
	 */
	List<WorkareaUpdateRecord> restoreDeletedAssets(CSClient client, String projectId,
			java.util.List<String> logIds) throws TeamsiteServiceException;
	
	List<WorkareaUpdateRecord> restoreGlobalDeletedAssets(CSClient client, java.util.List<String> logIds) throws TeamsiteServiceException;

    List<AssetBase> getAssetsfromVPaths(String[] vPaths, CSClient client, boolean includeHeaders);
    
    /**
     * Takes the same vPaths and header flag as getAssetsfromVPaths and returns bytes in the
     * requested ExportFormat.
     */
    byte[] exportResults(String[] vPaths, CSClient client, ExportFormat format,
			boolean includeHeaders);
	
    /**
     * Both methods return nothing and take a caller-supplied selector or constraint list rather
     * than a client.
     */
    void queryContentSourceEAs(CSSelector query);
    void queryContentSourceConstraints(List<CSConstraint> constraints, AssetRequest assetRequest);

	IOauthProvider.IUser getOtdsUserInfo(String importPerson);
}
