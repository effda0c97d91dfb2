package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.mediabin.model.AssetRetrievalTask;
import com.hp.wcm.mediabin.model.AssetStatus;
import com.hp.wcm.mediabin.model.MediaBinAsset;
import com.hp.wcm.wcmservice.request.MediaBinAssetRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.MediaBinAssetsRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.MBPaginationResponse;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.GetLatestMBAssetService;
import com.hp.wcm.wcmservice.service.mediabin.MBServiceFactory;
import com.hp.wcm.wcmservice.service.mediabin.MediaBinService;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller class for MediaBin. This controller handles the incoming request
 * related to receive media bin custom controls.
 *
 *
 */
@Controller
@RequestMapping(value = "/projects/{projectId}/mediabin")
public class MediaBinController extends AbstractWCMController implements PermissionMarker {

    /**
     * Shared by all handlers in this class. Each list handler logs its endpoint name at debug
     * level before building the request.
     */
    private static final Log LOGGER = LogFactory.getLog(MediaBinController.class);

    /**
     * This method will return List of MediaBinAsset in a JSON format. It is used
     * by the ProjectConsole for Mediabin custom tree control.
     *
     * @return List of MediaBinAsset in JSON format
     */
    @RequestMapping(value = "/staticCollections", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    private PaginationResponse<MediaBinAsset> getStaticCollections(@PathVariable String projectId, @RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "-1", required = false) Integer limit) {

        LOGGER.debug("mediabin controller: staticCollections");

        // pagination is applied on the generic builder first. Its result must be cast to
        // MediaBinAssetsRequestBuilder before projectId can be called. When the client omits them,
        // offset is 0 and limit is -1.
        MediaBinAssetsRequestBuilder requestBuilder = ((MediaBinAssetsRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.MEDIABIN_ASSETS, request).pagination(offset, limit)).projectId(projectId);
        // MediaBin services come from the MBServiceFactory singleton, not from the base
        // controller's getService.
        MBServiceFactory mediaBinServiceFacotry = MBServiceFactory.getInstance();
        MediaBinService mediaBinService = (MediaBinService) mediaBinServiceFacotry.getMBService();
        // The cast relies on the MEDIABIN_ASSETS builder producing a MediaBinAssetRequest. Any
        // other type fails here with a ClassCastException.
        return mediaBinService.getCollections((MediaBinAssetRequest) requestBuilder.buildRequest(), request);
    }

    /**
     * This method will return List of MediaBinAsset in a JSON format. It is used
     * by the ProjectConsole for Mediabin custom list view control in case of
     * static collections.
     *
     * @return List of MediaBinAsset in JSON format
     */
    @RequestMapping(value = "/listCollectionAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    private MBPaginationResponse<MediaBinAsset> getCollectionAssets(@PathVariable String projectId, @RequestParam(required = true) String identifier, @RequestParam(required = false) String pagerID, @RequestParam(defaultValue = "+collectionOrder", required = false) String sort, @RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "-1", required = false) Integer limit, @RequestParam(required = false) String filterConstraint) {

        LOGGER.debug("mediabin controller: listCollectionAssets");

        // This is the same chain as the collections list, plus identifier as assetId. pagerID and
        // filterConstraint are optional and reach the builder as null when absent.
        MediaBinAssetsRequestBuilder requestBuilder = ((MediaBinAssetsRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.MEDIABIN_ASSETS, request).pagination(offset, limit)).projectId(projectId).assetId(identifier).pagerID(pagerID).setFilterConstraint(filterConstraint);
        MBServiceFactory mediaBinServiceFacotry = MBServiceFactory.getInstance();
        MediaBinService mediaBinService = (MediaBinService) mediaBinServiceFacotry.getMBService();
        return mediaBinService.getCollectionAssets((MediaBinAssetRequest) requestBuilder.buildRequest(), request);
    }

    /**
     * This method will return List of MediaBinAsset in a JSON format. It is used
     * by the ProjectConsole for Mediabin custom list view control in saved
     * search case.
     *
     * @return List of MediaBinAsset in JSON format
     */
    @RequestMapping(value = "/listSavedSearches", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    private PaginationResponse<MediaBinAsset> getSavedSearches(@RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "-1", required = false) Integer limit) {

        LOGGER.debug("mediabin controller: getSavedSearches");

        // Only pagination is set here. The projectId in the class-level path is not read by this
        // handler.
        MediaBinAssetsRequestBuilder requestBuilder = (MediaBinAssetsRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.MEDIABIN_ASSETS, request).pagination(offset, limit);
        MBServiceFactory mediaBinServiceFacotry = MBServiceFactory.getInstance();
        MediaBinService mediaBinService = (MediaBinService) mediaBinServiceFacotry.getMBService();
        return mediaBinService.getSavedSearches((MediaBinAssetRequest) requestBuilder.buildRequest(), request);

    }

    /**
     * This method will return List of MediaBinAsset in a JSON format. It is used
     * by the ProjectConsole for Mediabin custom list view control in case of
     * saved searches.
     *
     * @return List of MediaBinAsset in JSON format
     */
    @RequestMapping(value = "/listSavedSearchAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    private MBPaginationResponse<MediaBinAsset> getSavedSearchAssets(@PathVariable String projectId, @RequestParam(required = true) String identifier, @RequestParam(required = false) String pagerID, @RequestParam(defaultValue = "+relevance", required = false) String sort, @RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "-1", required = false) Integer limit, @RequestParam(required = false) String filterConstraint) {

        LOGGER.debug("mediabin controller: getSavedSearchAssets");

        // identifier becomes the assetId. pagerID and filterConstraint may be null, as in the
        // collection assets list.
        MediaBinAssetsRequestBuilder requestBuilder = ((MediaBinAssetsRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.MEDIABIN_ASSETS, request).pagination(offset, limit)).projectId(projectId).assetId(identifier).pagerID(pagerID).setFilterConstraint(filterConstraint);
        MBServiceFactory mediaBinServiceFacotry = MBServiceFactory.getInstance();
        MediaBinService mediaBinService = (MediaBinService) mediaBinServiceFacotry.getMBService();
        return mediaBinService.getSavedSearchAssets((MediaBinAssetRequest) requestBuilder.buildRequest(), request);

    }

    @RequestMapping(value = "/getSelectiveTasks", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    private PaginationResponse<AssetRetrievalTask> getSelectiveTasks(@PathVariable String projectId, @RequestBody List<String> assetIds) {
        // No request builder is used here. The asset ids from the JSON body go straight to the
        // service together with the current request.
        MBServiceFactory mediaBinServiceFacotry = MBServiceFactory.getInstance();
        MediaBinService mediaBinService = (MediaBinService) mediaBinServiceFacotry.getMBService();
        return mediaBinService.getSelectiveTasks(assetIds, request);
    }

    /**
     * This method will return List of MediaBinAsset in a JSON format. It is used
     * by the ProjectConsole for Mediabin custom list view control in case of
     * search within collection use case.
     *
     * @return List of MediaBinAsset in JSON format
     */
    @RequestMapping(value = "/getAllAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    private MBPaginationResponse<MediaBinAsset> getAllAssets(@PathVariable String projectId, @RequestParam(defaultValue = "+relevance", required = false) String sort, @RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "-1", required = false) Integer limit, @RequestParam(required = false) String pagerID, @RequestParam(required = false) String filterConstraint) {

        LOGGER.debug("mediabin controller: getSavedSearchAssets");

        // This chain uses the three-argument pagination overload, so sort (default "+relevance")
        // goes into the request. No assetId is set.
        MediaBinAssetsRequestBuilder requestBuilder = ((MediaBinAssetsRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.MEDIABIN_ASSETS, request).pagination(sort, offset, limit)).projectId(projectId).pagerID(pagerID).setFilterConstraint(filterConstraint);
        MBServiceFactory mediaBinServiceFacotry = MBServiceFactory.getInstance();
        MediaBinService mediaBinService = (MediaBinService) mediaBinServiceFacotry.getMBService();
        return mediaBinService.getAllAssets((MediaBinAssetRequest) requestBuilder.buildRequest(), request);

    }

    /**
     * This method will return List of changed MB Assets in a JSON format. It is
     * used by the ProjectConsole for Mediabin custom controls.
     *
     * @return List<AssetStatus> in JSON format
     */
    @RequestMapping(value = "/getChangedMBAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    private List<AssetStatus> getChangedMBAssets(@PathVariable String projectId, @RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "-1", required = false) Integer limit) {

        LOGGER.debug("mediabin controller: getChangedMBAssets");

        // The request is built once and used by two services, in this order.
        // GetLatestMBAssetService, from getService, loads the project's asset statuses. The
        // MediaBin service then receives that list, so the second call cannot run before the
        // first.
        MediaBinAssetsRequestBuilder requestBuilder = ((MediaBinAssetsRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.MEDIABIN_ASSETS, request).pagination(offset, limit)).projectId(projectId);
        GetLatestMBAssetService mbAssetService = (GetLatestMBAssetService) getService(RequestType.MEDIABIN_ASSETS);
        List<AssetStatus> assets = mbAssetService.getMBAssets((MediaBinAssetRequest) requestBuilder.buildRequest(), request);
        MediaBinService mbService = (MediaBinService) MBServiceFactory.getInstance().getMBService();
        return mbService.getChangedMBAssets(assets, request);
    }

    /**
     * Writes the MediaBin asset preview to the response.
     */
    @RequestMapping(value = "/vmbRedirect", method = RequestMethod.GET)
    @ResponseBody
    private void getAssetPreview(HttpServletResponse response) {
        // The preview is written directly into response, and nothing is returned as a body.
        MediaBinService mbService = (MediaBinService) MBServiceFactory.getInstance().getMBService();
        mbService.getAssetPreview(request, response);
    }
}
