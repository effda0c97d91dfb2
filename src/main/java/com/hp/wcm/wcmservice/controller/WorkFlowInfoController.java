/*
 * Serves read-only workflow information: a page of workflows of one type in a project, whether a
 * project has any workflows of a type, and the list of workflow types. Each handler gets the
 * workflow info service from getService and passes it either a WorkFlowInfoRequest or plain
 * arguments together with the client from getCSClient. A static map ties each handler name to a
 * permission operation, and both getOperationsMap and getPermissionMap return that same map, in
 * which all three handlers are always allowed.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.WorkFlowInfoRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.WorkFlowInfoService;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.ui.teamsite.workflow.wft.Wft;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The Class WorkFlowInfoController.
 */
@Controller
public class WorkFlowInfoController extends AbstractWCMController {
    /** Permission required for each operation of this controller. */
    private static Map<String, PermissionsOperation> operationsMap = new HashMap<String, PermissionsOperation>();

    static {
        // The keys match the handler method names; all three entries are ALWAYS_ALLOWED, so none
        // of these reads is restricted by this map.
        operationsMap.put("getWorkFlows", PermissionsOperation.ALWAYS_ALLOWED);
        operationsMap.put("hasWorkFlows", PermissionsOperation.ALWAYS_ALLOWED);
        operationsMap.put("getAvailableWorkFlowTypes", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * Returns the shared static map itself, not a copy, so a change made through it is also seen
     * by getPermissionMap and by every instance.
     */
    public static Map<String, PermissionsOperation> getOperationsMap()
    {
        return operationsMap;
    }

    /**
     * Gets the work flows.
     *
     * @param projectId the project id
     * @param workFlowType the work flow type
     * @param sort the sort order
     * @param offset the offset
     * @param limit the limit
     * @return the work flows
     */
    @RequestMapping(value = "/projects/{projectId}/workflows/{workFlowType}", method = RequestMethod
            .GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    PaginationResponse<Wft> getWorkFlows(@PathVariable
    String projectId, @PathVariable
    String workFlowType, @RequestParam(defaultValue = "+name", required = false)
    String sort, @RequestParam(defaultValue = "0", required = false)
    Integer offset, @RequestParam(defaultValue = "10", required = false)
    Integer limit) {
        // With the defaults, offset 0 and limit 10 give the first ten workflows; sort is set
        // separately because the constructor takes no sort, and it defaults to +name.
        WorkFlowInfoRequest wfRequest = new WorkFlowInfoRequest(projectId, workFlowType, offset, limit);
        // The client is attached to the request because this call hands only the request object to
        // the service.
        wfRequest.setCsClient(getCSClient());
        wfRequest.setSort(sort);
        WorkFlowInfoService service = (WorkFlowInfoService) getService(RequestType.WORKFLOWINFO);
        return service.getAvailableWorkFlows(wfRequest);
    }

    /**
     * Checks for workflows.
     *
     * @param projectId the project id
     * @param workFlowType the work flow type
     * @return true, if successful
     */
    @RequestMapping(value = "/projects/{projectId}/hasworkflows/{workFlowType}", method = RequestMethod
            .GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    boolean hasWorkFlows(@PathVariable
    String projectId, @PathVariable
    String workFlowType) {
        WorkFlowInfoService service = (WorkFlowInfoService) getService(RequestType.WORKFLOWINFO);
        // Here the client goes to the service as a separate argument instead of inside a request
        // object.
        return service.hasAvailableWorkFlows(projectId, getCSClient(), workFlowType);
    }

    @RequestMapping(value = "/workflow/types", method = RequestMethod
            .GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    List<String> getAvailableWorkFlowTypes()
    {
        // Takes no project id or client; the list comes from the service alone.
        WorkFlowInfoService service = (WorkFlowInfoService) getService(RequestType.WORKFLOWINFO);
        return service.getAvailableWorkFlowTypes();
    }

    /** {@inheritDoc} */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return operationsMap;
    }

}
