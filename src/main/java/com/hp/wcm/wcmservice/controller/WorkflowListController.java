/*
 * Lists workflows page by page under a project path through one GET handler. It builds a
 * WorkflowListRequest from the inherited request, adding sort, offset, limit and an optional job
 * owner id, and returns the page produced by the workflow list service.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.Workflow;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.WorkflowListRequest;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.request.builder.WorkflowListRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.WorkflowListService;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/projects/{projectId}/workflow-list")
public class WorkflowListController extends AbstractWCMController implements PermissionMarker {

    /**
     * No parameter is bound to the projectId path segment, so it takes no part in the request
     * built below.
     */
    @RequestMapping(value = "", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<Workflow> getWorkflowList(
            @RequestParam(value = "jobowner", required=false, defaultValue = "") String jobOwnerId,
            @RequestParam(required = false, defaultValue = "+priority") String sort,
            @RequestParam(required = false, defaultValue = "0") Integer offset,
            @RequestParam(required = false, defaultValue = "10") Integer limit)
    {
        // When jobowner is absent it defaults to an empty string, not null, and with no parameters
        // at all the request asks for the first ten workflows sorted by +priority. The cast after
        // pagination restores the list builder so that setOwnerId can be called.
        final WorkflowListRequestBuilder requestBuilder = (WorkflowListRequestBuilder) ((WorkflowListRequestBuilder)
                RequestBuilder.createRequestBuilder(RequestType.WORKFLOWLIST, request)
                        .pagination(sort, offset, limit))
                        .setOwnerId(jobOwnerId);

        final WorkflowListService service = (WorkflowListService) getService(RequestType.WORKFLOWLIST);
        // The cast narrows the built request to the type getWorkFlowList takes.
        return service.getWorkFlowList((WorkflowListRequest) requestBuilder.buildRequest());

    }
}
