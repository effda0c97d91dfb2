package com.hp.wcm.wcmservice.service.mediabin;

import com.hp.wcm.mediabin.model.AssetRetrievalTask;
import com.hp.wcm.mediabin.model.AssetStatus;
import com.hp.wcm.mediabin.model.MediaBinAsset;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.request.MediaBinAssetRequest;
import com.hp.wcm.wcmservice.response.MBPaginationResponse;
import com.hp.wcm.wcmservice.response.PaginationResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *  An interface which exposes all publicly accesible methods which retrieve information from Media Bin.
 */
public interface MediaBinService {

    /**
     * Get list of assets stored in a MediaBin workarea.
     *
     * @param  request Incoming request with details including the page parameters, workarea Id
     *       , workarea Name and task Id
     * @return MediaBin assets. Returns asset list and total number of assets in the workarea if
     *         success else returns an error response with suitable error message.
     * @throws TeamsiteServiceException an exception while communicating with Teamsite
     */
    PaginationResponse<MediaBinAsset> getAssets(MediaBinAssetRequest request) throws TeamsiteServiceException;

    /**
     * Return a List of Collections from the MediaBin Workarea.
     *
     * @param request Incoming request with details including the page parameters, workarea Id
     * @param httpRequest a User/Client Http Request Object
     * @return MediaBin assets. Returns asset list and total number of Collections  in the workarea
     *         if success else returns an error response with suitable error message.
     * @throws TeamsiteServiceException an exception while communicating with Teamsite
     */
    PaginationResponse<MediaBinAsset> getCollections(MediaBinAssetRequest request,
            HttpServletRequest httpRequest) throws TeamsiteServiceException;

    /**
     * Return a List of Assets for a AssetID of the MediaBin Collection Request.
     *
     * @param collectionrequest Incoming request with details including the page parameters,
     *        Collection Asset ID
     * @param httpRequest a User/Client Http Request Object
     * @return MediaBin assets. Returns asset list and total number of assets in the collection
     *         if success else returns an error response with suitable error message.
     * @throws TeamsiteServiceException an exception while communicating with Teamsite
     */
    MBPaginationResponse<MediaBinAsset> getCollectionAssets(MediaBinAssetRequest collectionrequest,
            HttpServletRequest httpRequest) throws TeamsiteServiceException;

    /**
     * Return a List of Saved Searches from the MediaBin Workarea.
     *
     * @param request Incoming request with details to retrieve the saved searches
     * @param httpRequest a User/Client Http Request Object
     * @return MediaBin assets. Returns asset list and total number of saved searches  in the
     *         workarea if success else returns an error response with suitable error message.
     * @throws TeamsiteServiceException an exception while communicating with Teamsite
     */
    PaginationResponse<MediaBinAsset> getSavedSearches(MediaBinAssetRequest request,
            HttpServletRequest httpRequest) throws TeamsiteServiceException;


    /**
     * Fetch assets for a Saved Searches Task in the Workarea.
     *
     * @param request Incoming request with details including the page parameters, workAreaId
     * @param httpRequest a User/Client Http Request Object
     * @return list of assets. Returns asset list and total number of assets in the workarea based
     *         on the search task in it. if success else returns an error response with suitable
     *         error message.
     * @throws TeamsiteServiceException an exception while communicating with Teamsite
     */
    MBPaginationResponse<MediaBinAsset> getSavedSearchAssets(MediaBinAssetRequest request,
            HttpServletRequest httpRequest) throws TeamsiteServiceException;

    /**
     * Fetches the Tasks with the given IDs.
     *
     * @param taskIdAry the IDs of the Tasks which needs to be fetched.
     * @param httpRequest a User/Client HTTP Request Object
     * @return the list of tasks
     *         if success else returns an error response with suitable error message.
     */
    PaginationResponse<AssetRetrievalTask> getSelectiveTasks(List<String> taskIdAry,
            HttpServletRequest httpRequest);

    /**
     * Get list of MAX assets stored in a MediaBin workarea.
     *
     * @param  request Incoming request with details including the workarea Id
     *       , workarea Name
     * @param httpReq - HTTP Request object
     * @return MediaBin assets. Returns asset list and total number of assets in the workarea if
     *         success else returns an error response with suitable error message.
     * @throws TeamsiteServiceException an exception while communicating with Teamsite
     */
    MBPaginationResponse<MediaBinAsset> getAllAssets(MediaBinAssetRequest request, HttpServletRequest httpReq)
            throws TeamsiteServiceException;

    /**
     * Get Assets which have changed since the lastCheckin time.
     *
     * @param  assetStatus assets whose status will be fetched
     * @param httpReq - HTTP Request object
     * @return Changed asset statuses
     * @throws TeamsiteServiceException an exception while communicating with Teamsite
     */
    List<AssetStatus> getChangedMBAssets(List<AssetStatus> assetStatus, HttpServletRequest httpReq)
            throws TeamsiteServiceException;

    /**
     * Fetches the Media Bin asset content.
     *
     * @param httpRequest - HTTP request object containing the VPATH and encoding values.
     * @param httpResponse a User/Client HTTP Response Object
     * @throws TeamsiteServiceException if the asset content cannot be fetched
     */
    void getAssetPreview(HttpServletRequest httpRequest, HttpServletResponse httpResponse)
            throws TeamsiteServiceException;

}
