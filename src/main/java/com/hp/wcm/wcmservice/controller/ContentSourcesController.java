/*
 * Serves the /contentsource endpoints, which browse a configured content source and start imports
 * from it. Every endpoint except getConfiguredContentSources takes code, className and an options
 * query parameter. getOptions turns that parameter from JSON text into a map and adds the
 * logged-in user name before the call is passed to ContentSourcesService. The browse endpoints
 * return the service's result directly. importAssets instead packs its inputs into an
 * AsyncJobContext, builds a job of the class the service picks for the given code and className,
 * and returns the job registered with AsyncJobService. The two injected services are the only
 * state.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.ContentSourceModel;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.contentsources.ContentSourcesService;
import com.hp.wcm.wcmservice.utils.JsonUtil;
import com.melvaza.pluggable.service.content.common.AssetBean;
import com.melvaza.pluggable.service.content.common.IAsset;
import com.melvaza.pluggable.service.content.common.TeamSiteAsset;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncJobFactory;
import com.melvaza.wcm.service.asyncjob.AsyncJobService;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * This controller is being used for getting Content Source details like folders and assets from configured Content Source,
 * Import assets from one Content Source to estudio, Get the assets which are modified in Content Source
 * and requires sync-up with TeamSite.
 */
@Controller
@RequestMapping("/contentsource")
public class ContentSourcesController extends AbstractWCMController {

    /**
     * Every endpoint delegates to this service, including importAssets, which uses it to choose
     * the job class.
     */
    @Autowired
    private ContentSourcesService service;

    /**
     * Used only by importAssets to register the job it creates.
     */
    @Autowired
    private AsyncJobService asyncJobService;

    @ApiOperation("Get all enabled configured Content sources.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/getConfiguredContentSources", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody List<ContentSourceModel> getConfiguredContentSources() {
        // Returns the service's list as is, with no options or request passed.
        return service.getConfiguredContentSources();
    }

    @ApiOperation("Get the list of root folders.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/rootFolders", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody List<FolderNode> getRootFolders(@RequestParam String code, @RequestParam String className,
                                                         @RequestParam Map<String, Object> options, HttpServletRequest request) {
        // An unnamed @RequestParam Map makes Spring bind every query parameter into options, so it
        // also holds code and className, but getOptions reads only its "options" entry.
        return service.getRootFolders(code, className, getOptions(options), request);
    }

    /**
     * Precondition: the request must carry an "options" parameter holding a JSON object as text.
     * If it is absent, options.get returns null and toString throws before any service is reached.
     * For ?code=a&className=b&options={"limit":20}, the result is {limit=20,
     * LOGGEDIN_USER=<current user>}.
     */
    private Map<String, Object> getOptions(Map<String, Object> options) {
        // The options are coming in as string, so they are getting double quotes into json
        // converting them to proper Objects
        Map<String, Object> csOptions = JsonUtil.jsonToMap(options.get("options").toString());
        // Adding user name also as option
        String userName = super.getUserName(getCSClient());
        // This is put after parsing, so it replaces any LOGGEDIN_USER key the client sent inside
        // its options JSON.
        csOptions.put("LOGGEDIN_USER", userName);
        // A new map is built on each call, so nothing is shared between requests.
        return csOptions;
    }

    @ApiOperation("Get the list of sub folders under a given folder.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/folder/{folderId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody FolderNode getFolders(@RequestParam String code, @RequestParam String className,
                                               @RequestParam Map<String, Object> options, @PathVariable String folderId,
                                               HttpServletRequest request) {
        // folderId comes from the URL path, while code, className and options come from the query
        // string, as in the other folder endpoints.
        return service.getFolders(code, className, getOptions(options), folderId, request);
    }

    @ApiOperation("Get the list of root assets.")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/rootAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<AssetBean> getRootAssets(@RequestParam String code, @RequestParam String className,
                                                @RequestParam Map<String, Object> options, HttpServletRequest request) {
        // Same inputs as rootFolders, but the result is a page of assets rather than a folder
        // list.
        return service.getRootAssets(code, className, getOptions(options), request);
    }

    @ApiOperation("Get the assets present under the given folder id")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/folder/{folderId}/assets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<AssetBean> getAssets(@RequestParam String code, @RequestParam String className,
                                            @RequestParam Map<String, Object> options, @PathVariable String folderId,
                                            HttpServletRequest request) {
        // Like rootAssets, but scoped to the folder named in the path.
        return service.getAssets(code, className, getOptions(options), folderId, request);
    }

    @ApiOperation("Import assets from contentsource to estudio")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/importAssets", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    AbstractAsyncJob importAssets(@RequestBody List<TeamSiteAsset> assets, @RequestParam String code, @RequestParam String className,
                                  @RequestParam Map<String, Object> options, HttpServletRequest request) {
        // The job gets its inputs only through this context's parameter map, so the keys below are
        // how it finds them.
        AsyncJobContext asyncJobContext = new AsyncJobContext();
        HashMap<String, Object> jobParams = new HashMap<>();
        // The client is taken here, on the request thread, and handed to the job as a value.
        jobParams.put("csClient", getCSClient());
        jobParams.put("assets", assets);
        // The servlet request object itself is stored, along with the request-scoped values.
        jobParams.put("request", request);
        jobParams.put("code", code);
        // Stored under "csOptions", already parsed and carrying LOGGEDIN_USER, unlike the raw
        // options map passed in.
        jobParams.put("csOptions", getOptions(options));
        asyncJobContext.setJobParams(jobParams);
        // The factory is obtained from the current request rather than injected.
        AsyncJobFactory instance = AsyncJobFactory.getInstance(request);
        // The service chooses which job class does the import from code and className, so each
        // content source can supply its own import logic.
        Class importJobClass = service.getImportJobClass(code, className);
        // The response body is the registered job object, not the imported assets.
        return asyncJobService.registerJob(instance.createJobInstance(importJobClass, asyncJobContext));
    }

    @ApiOperation("Get the assets based on search criteria")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/folder/{folderId}/searchAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody PaginationResponse<AssetBean> getSearchAssets(@RequestParam String code, @RequestParam String className,
                                            @RequestParam Map<String, Object> options, @PathVariable String folderId,
                                            HttpServletRequest request) {
        // Search criteria travel inside the options JSON, as there is no other search parameter.
        return service.getSearchAssets(code, className, getOptions(options), folderId, request);
    }

    @ApiOperation("Get assets that requires update or sync in TeamSite")
    @ApiResponses({
            @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden"),
            @ApiResponse(code = 500, message = "Service error - Please check the wcm-service.log.\n")
    })
    @RequestMapping(value = "/modifiedAssets", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody List<IAsset> getModifiedAssets(@RequestParam String vpath, @RequestParam String code,
                                                        @RequestParam String className, @RequestParam Map<String, Object> options) {
        // No HttpServletRequest is declared here, so request is the one inherited from
        // AbstractWCMController. Unlike the browse endpoints, the CS client and vpath are passed
        // to the service explicitly.
        return service.getModifiedAssets(getCSClient(), vpath, code, className, getOptions(options), request);
    }

}
