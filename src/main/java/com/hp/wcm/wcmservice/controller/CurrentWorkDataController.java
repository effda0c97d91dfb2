/*
 * Serves a single GET endpoint that returns the current user's work items for a project, one page
 * at a time.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.WorkData;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.WorkDataRequest;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.request.builder.WorkDataRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.WorkDataService;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/projects/{projectId}/current-workitems")
public class CurrentWorkDataController extends AbstractWCMController implements PermissionMarker {

    // Method: Get
    // input: nothing
    // output: current workitems of current user, paginated.
    @RequestMapping(method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<WorkData> getWorkData(@PathVariable String projectId, @RequestParam(defaultValue = "-modDate", required = false) String sort,
            @RequestParam(defaultValue = "0", required = false) Integer offset, @RequestParam(defaultValue = "10", required = false) Integer limit) {
        // With no query parameters, the request uses sort "-modDate", offset 0 and limit 10.
        // pagination returns the general builder type, so the result is cast back to
        // WorkDataRequestBuilder before projectId is set. request is the field inherited from
        // AbstractWCMController.
        WorkDataRequestBuilder requestBuilder = ((WorkDataRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.CURRENTWORKDATA, request)
                .pagination(sort, offset, limit)).projectId(projectId);
        WorkDataService service = (WorkDataService) getService(RequestType.CURRENTWORKDATA);
        // Both casts require the builder and the service returned for CURRENTWORKDATA to be the
        // work-data types.
        return service.getWorkData((WorkDataRequest) requestBuilder.buildRequest());
    }

}
