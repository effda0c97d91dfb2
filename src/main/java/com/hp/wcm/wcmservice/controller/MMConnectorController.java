package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.model.MediaManagementAsset;
import com.hp.wcm.wcmservice.model.MediaManagementAssetStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.mediamanagement.MediaManagementService;
import com.melvaza.model.StatusResponse;

import java.util.List;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *
 * Controller class for MMConnector. This controller handles the incoming request related to Media Management links in Livesite and Project Console.
 *
 */
@Controller
@RequestMapping(value = "/OTMM" )
public class MMConnectorController extends AbstractWCMController implements PermissionMarker {


    /**
     * This method will return list of OTMM folders in a JSON format.
     * It is used by Livesite and Project Console
     *
     * @return List of Folder.json
     */
    @RequestMapping(value = "/folders", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public String getFolders() {
		// The service is looked up again on every call and cast to MediaManagementService. The
		// returned String goes out unchanged as the response body, so the service must already
		// produce JSON text.
		MediaManagementService mmService = (MediaManagementService) getService(RequestType.MMCONNECTORSERVICE);
        return mmService.getMMFolders(request, getCSClient());
    }

    /**
     * This method will return list of OTMM  subfolders for a folder
     * It is used by Livesite and Project Console
     *
     * @return List of Folder.json
     */
    @RequestMapping(value = "/folders/{folderId:.+}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public FolderNode getSubFolders(@PathVariable String folderId, @RequestParam String folderName) {
        // The ".+" pattern on folderId keeps any dots in the id. Without it, Spring's suffix
        // matching would cut everything after the last dot. folderName is required, so a request
        // without it is rejected before this line runs.
        MediaManagementService mmService = (MediaManagementService) getService(RequestType.MMCONNECTORSERVICE);
        return mmService.getMMSubFolders(request, getCSClient(),folderId,folderName);
    }

    /**
     * This method will return list of assets in a particular folder.
     * It is used by Livesite and Project Console
     *
     * @return List of Assets.json
     */
    @RequestMapping(value = "/folders/{folderId}/assets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public PaginationResponse<MediaManagementAsset> getAssets(@PathVariable String folderId, @RequestParam String offset, @RequestParam String limit, @RequestParam String sort) {
        // offset, limit and sort arrive as raw strings and are passed on unparsed. Any numeric
        // parsing or range checking happens in the service.
        MediaManagementService mmService = (MediaManagementService)getService(RequestType.MMCONNECTORSERVICE);
        return mmService.getMMAssets(request,getCSClient(),folderId,offset,limit,sort);
    }

    /**
     * This method will return asset preview. Assets can be an image or a video.
     * It is used by Livesite and Project Console
     *
     */
    @RequestMapping(value = "/mmredirect", method = RequestMethod.GET)
    @ResponseBody
    public void getAssetPreview(HttpServletResponse httpServletResponse) {
        // The service writes the image or video preview straight to httpServletResponse. The void
        // return means this handler adds nothing to the body.
        MediaManagementService mmService = (MediaManagementService) getService(RequestType.MMCONNECTORSERVICE);
        mmService.getAssetPreview(request, httpServletResponse, getCSClient());
    }

    /**
     * This method will import an asset to the given path.
     * It is used by Livesite and Project Console
     *
     */
    @RequestMapping(value = "/asset", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public StatusResponse importAsset(@RequestParam(required = true) String path, @RequestParam(required = true) String assetURL, @RequestParam(required = true) String assetId, @RequestParam(required = true) String assetName) {
        // All four parameters are required, so Spring rejects a request missing any of them before
        // the service is called.
        MediaManagementService mmService = (MediaManagementService) getService(RequestType.MMCONNECTORSERVICE);
        return mmService.importAsset(request, getCSClient(), path,  assetURL,  assetId, assetName);
    }

    /**
     * This method will return a list of assets based on the keyword searched in the OTMM Search window.
     * It is used by Livesite and Project Console
     *
     * @return List of Assets.json
     */
    @RequestMapping(value = "/search/text", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public PaginationResponse<MediaManagementAsset> searchAssets(@RequestParam String offset, @RequestParam String limit, @RequestParam String keyword, @RequestParam String sort) {
        MediaManagementService mmService = (MediaManagementService)getService(RequestType.MMCONNECTORSERVICE);
        return mmService.searchAssets(request, getCSClient(), sort);
    }

    /**
     * Lists changed assets for a vpath. When omitted, offset defaults to 0 and limit to -1. The
     * service takes the client first and the request last.
     */
    @RequestMapping(value = "/getChangedMMAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    @ResponseBody
    public List<MediaManagementAssetStatus> getChangedMMAssets(@RequestParam String vpath, @RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "-1", required = false) Integer limit) {
        MediaManagementService mmService = (MediaManagementService)getService(RequestType.MMCONNECTORSERVICE);
        return mmService.getChangedMMAssets(getCSClient(), vpath, offset, limit, request);
    }
}
