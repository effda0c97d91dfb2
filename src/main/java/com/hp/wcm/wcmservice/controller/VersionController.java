/*
 * Exposes HTTP GET endpoints under a project's versions path that list a file's versions page by
 * page, revert a file to a chosen version and set a file's private state. Each handler follows the
 * same order: it fetches the version service through the inherited getService lookup, builds a
 * VersionRequest from the inherited request plus the path and query values, and hands that request
 * to the service. Whatever the service returns becomes the response body.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.Version;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.VersionRequest;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.request.builder.VersionRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.VersionService;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/projects/{projectId}/versions")
public class VersionController extends AbstractWCMController implements PermissionMarker {

    /**
     * Offset and limit default to 0 and 10, so a call that sends only fileid asks for the first
     * ten versions of that file.
     */
    @RequestMapping(value = "/fileVersions", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<Version> getVersions(
            @PathVariable String projectId,
            @RequestParam(required = true) String fileid,
            @RequestParam(defaultValue = "0", required = false) Integer offset,
            @RequestParam(defaultValue = "10", required = false) Integer limit)
    {
        VersionService service = (VersionService) getService(RequestType.VERSION);
        // Pagination is applied first, on the generic builder, and the cast back to
        // VersionRequestBuilder lets the chain go on with the version-specific projectId and
        // fileid setters.
        VersionRequestBuilder requestBuilder = ((VersionRequestBuilder)
                RequestBuilder.createRequestBuilder(RequestType.VERSION, request)
                        .pagination(offset, limit))
                        .projectId(projectId).fileid(fileid);

        // The inherited request is passed to the service a second time, next to the request built
        // from it.
        return service.getVersions((VersionRequest) requestBuilder.buildRequest(), request);

    }
    
    
    @RequestMapping(value = "/revert", method = RequestMethod.GET)
    public @ResponseBody
    Void revert(
            @PathVariable String projectId,
            @RequestParam(required = true) String fileid,
            @RequestParam(required = true) String versionId)
    {
        VersionService service = (VersionService) getService(RequestType.VERSION);
        // Both fileid and versionId are required, so Spring rejects a call that lacks either
        // before this line runs; all three values end up in one request for the service.
        VersionRequestBuilder requestBuilder = ((VersionRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.VERSION, request)).projectId(projectId).fileid(fileid).versionId(versionId);
        return service.revert((VersionRequest) requestBuilder.buildRequest());
    }


    /**
     * privateState is a primitive boolean marked required, so a call without it is rejected by
     * Spring rather than read as false.
     */
    @RequestMapping(value = "/setPrivate", method = RequestMethod.GET)
    public @ResponseBody
    Void setPrivate(
            @PathVariable String projectId,
            @RequestParam(required = true) boolean privateState,
            @RequestParam(required = true) String fileid)
    {
        VersionService service = (VersionService) getService(RequestType.VERSION);
        VersionRequestBuilder requestBuilder = ((VersionRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.VERSION, request)).projectId(projectId).privateState(privateState).fileid(fileid);
        return service.setPrivate((VersionRequest) requestBuilder.buildRequest());
    }
}
