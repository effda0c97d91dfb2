package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.WorkData;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.WorkDataRequest;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.request.builder.WorkDataRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.WorkDataService;

import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller for handling getting data of submitted work items
 */
@Controller
@RequestMapping("/projects/{projectId}/submitted-workitems")
public class SubmittedWorkDataController extends AbstractWCMController implements PermissionMarker {

    /**
     * Gets data of submitted work items
     *
     * @param projectId Id of the project
     * @param sort String used in sort query parameter
     * @param offset Specifies offset of the result set from the beginning
     * @param limit Specifies the size of the result set
     * @return List of work items wrapped by PaginationResponse object
     */
    @RequestMapping(method = RequestMethod.GET, produces="application/json")
    @ResponseBody
    public PaginationResponse<WorkData> getWorkData(@PathVariable String projectId,
            @RequestParam(defaultValue="-modDate", required=false) String sort,
            @RequestParam(defaultValue="0", required=false) Integer offset,
            @RequestParam(defaultValue="10", required=false) Integer limit) {

        // The generic builder is cast to WorkDataRequestBuilder twice. It is cast once to reach
        // pagination(), and again because pagination() returns the base builder type, which does
        // not have projectId(). The default sort "-modDate" lists the newest items first. With the
        // defaults, offset 0 and limit 10, the first ten items are returned.
        WorkDataRequestBuilder requestBuilder = ((WorkDataRequestBuilder) RequestBuilder.createRequestBuilder
                (
                    RequestType.SUBMITTEDWORKDATA, request
                )
                .pagination(sort, offset, limit)).projectId(projectId);

        // The request type has to match the one used for the builder above so that the service and
        // the request class agree.
        WorkDataService service = (WorkDataService) getService(RequestType.SUBMITTEDWORKDATA);

        // buildRequest returns the base request type, so it is cast to WorkDataRequest.
        return service.getWorkData((WorkDataRequest)requestBuilder.buildRequest());
    }
}
