/*
 * Declares a single lookup that returns the MB asset statuses described by a MediaBinAssetRequest,
 * reporting failure as TeamsiteServiceException.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.mediabin.model.AssetStatus;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.request.MediaBinAssetRequest;
import com.melvaza.authentication.service.Service;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * The service class to get the latest Media Bin assets
 * 
 */
public interface GetLatestMBAssetService extends Service {
    /**
     * Callers supply the HTTP request alongside the request object.
     */
    public List<AssetStatus> getMBAssets(MediaBinAssetRequest requestParams, HttpServletRequest httpRequest) throws TeamsiteServiceException;
}
