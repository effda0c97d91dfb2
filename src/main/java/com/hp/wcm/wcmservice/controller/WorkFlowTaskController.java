/*
 * Lists a project's workflow tasks page by page through one GET handler. It builds a
 * WorkFlowTaskRequest from the inherited request, adding sort, offset, limit, the project id, a
 * task type and a WA-specific flag. It then asks the workflow tasks service for the matching page.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.WorkFlowTask;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.WorkFlowTaskRequest;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.request.builder.WorkFlowTaskRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.WorkFlowTasksService;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The Class WorkFlowTaskController.
 */
@Controller
@RequestMapping(value = "/projects/{projectId}/workflow-tasks")
public class WorkFlowTaskController extends AbstractWCMController implements PermissionMarker {
    /**
     * Default task type; it is a compile-time constant because Java only accepts constants as
     * annotation values, such as the defaultValue on getWorkFlowTasks.
     */
    public static final String USER_TASK = "usertask";

    /**
     * Gets the work flow tasks.
     * 
     * @param projectId
     *            the project id
     * @param sort
     *            the sort
     * @param offset
     *            the offset
     * @param limit
     *            the limit
     * @param type
     *            the type
     * @param waSpecific
     *            - if task is WA specific (default is true)
     * @return the work flow tasks
     */
    @RequestMapping(value = "", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<WorkFlowTask> getWorkFlowTasks(
            @PathVariable String projectId,
            @RequestParam(defaultValue = "+priority", required = true) String sort,
            @RequestParam(defaultValue = "0", required = true) Integer offset,
            @RequestParam(defaultValue = "10", required = true) Integer limit,
            @RequestParam(defaultValue = USER_TASK, required = true) String type,
            @RequestParam(defaultValue = "true", required = true) boolean waSpecific)
    {
        // Spring treats a parameter that has a defaultValue as optional even when it is marked
        // required, so a bare GET asks for the first ten user tasks sorted by +priority with
        // waSpecific true. Pagination runs on the generic builder, and the cast restores the task
        // builder for the projectId, type and waSpecific setters.
        final WorkFlowTaskRequestBuilder requestBuilder = (WorkFlowTaskRequestBuilder) ((WorkFlowTaskRequestBuilder)
                RequestBuilder.createRequestBuilder(RequestType.WORKFLOWTASKS, request)
                        .pagination(sort, offset, limit))
                        .projectId(projectId)
                        .type(type)
                        .waSpecific(waSpecific);

        final WorkFlowTasksService service = (WorkFlowTasksService) getService(RequestType.WORKFLOWTASKS);
        // The cast narrows the built request to the type the service method takes.
        return service.getWorkFlowTasks((WorkFlowTaskRequest) requestBuilder.buildRequest());
    }
}
