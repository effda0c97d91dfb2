/*
 * Exposes POST /projects/{projectId}/acl/push, which takes a JSON list of vpaths in the body. It
 * starts the runtime access control workflow for that project through a service obtained from
 * RuntimeAccessControlServiceFactory and returns the resulting JobStatus as JSON. Access is gated
 * by a static permission map that ties the handler's method name to the project.acl.manage
 * operation. When the service throws RuntimeAccessControlServiceException, the local exception
 * handler turns it into an HTTP 500 StatusResponse that carries the exception's error indicator.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.service.runtimeaccesscontrol.RuntimeAccessControlService;
import com.hp.wcm.wcmservice.service.runtimeaccesscontrol.RuntimeAccessControlServiceException;
import com.hp.wcm.wcmservice.service.runtimeaccesscontrol.RuntimeAccessControlServiceFactory;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.permission.PermissionAwareController;
import com.melvaza.permission.controller.AbstractPermissionAwareController;
import com.melvaza.permission.model.PermissionsOperation;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Controller for /projects/{projectId}/acl
 */

@Controller
@RequestMapping(value = "/projects/{projectId}/acl")
public class RuntimeAccessControlController extends AbstractPermissionAwareController implements PermissionAwareController {
    /**
     * The key is the handler's Java method name. Only invokeRuntimeAccessControlWorkflow has an
     * entry, so renaming that method means renaming this key too.
     */
    private static Map<String, PermissionsOperation> runtimeAccessControlMethodToOperationMap = new HashMap<String, PermissionsOperation>();

    static {
        runtimeAccessControlMethodToOperationMap.put("invokeRuntimeAccessControlWorkflow", new PermissionsOperation(
            "project.acl.manage"));
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns the static map instance itself rather than a copy, so it is shared by every
        // instance of the controller.
        return runtimeAccessControlMethodToOperationMap;
    }

    /**
     * Handles the exception thrown by the runtime access control service and
     * builds the JSON response out of it.
     */
    @ExceptionHandler(RuntimeAccessControlServiceException.class)
    @ResponseBody
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public StatusResponse handleServiceException(Exception e, HttpServletResponse response) {
        // Spring invokes this method only for RuntimeAccessControlServiceException, as declared in
        // @ExceptionHandler, so this cast holds even though the parameter is typed as Exception.
        RuntimeAccessControlServiceException serviceException = (RuntimeAccessControlServiceException) e;
        // The error indicator is wrapped in a one-element array, so the JSON body holds ERROR
        // status and exactly one message. The 500 code comes from @ResponseStatus.
        return new StatusResponse(StatusType.ERROR, new String[] { serviceException.getErrorIndicator() });
    }

    /**
     * Invokes the runtime access control workflow for the given vpaths.
     * 
     * @param projectId
     *            - the project
     * @param vPaths
     *            - the vpaths to publish
     * @throws RuntimeAccessControlServiceException
     * @throws IllegalAccessException
     * @throws InstantiationException
     */
    @ApiOperation(value = "Invoke Runtime Access Control Workflow")
    @ApiResponses(value = { @ApiResponse(code = 200, message = "Success."),
            @ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
            @ApiResponse(code = 403, message = "Forbidden - User does not have acl management permission."),
            @ApiResponse(code = 500, message = "Service error - See error indicator for details.\nService."
                    + "RuntimeAccessControl.UndefinedModel.Error : Undefined workflow model.\nService."
                    + "RuntimeAccessControl.TriggerJob.Error : Job invocation error.\nService."
                    + "RuntimeAccessControl.EmptyList.Error : Input list is empty.\nService."
                    + "RuntimeAccessControl.InvalidVPath.Error : Input list contains a vPath that is not from "
                    + "the project.\nService.RuntimeAccessControl.Error : Service error.") })
    @RequestMapping(value = "/push", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public JobStatus invokeRuntimeAccessControlWorkflow(@PathVariable String projectId, @RequestBody List<String> vPaths)
            throws RuntimeAccessControlServiceException, InstantiationException, IllegalAccessException {

        // The factory call is where InstantiationException and IllegalAccessException can arise.
        // The exception handler in this class covers only RuntimeAccessControlServiceException, so
        // these two are not handled here.
        RuntimeAccessControlService service = RuntimeAccessControlServiceFactory.getInstance();

        // projectId comes from the URL path and vPaths from the request body. Both are passed to
        // the service unchanged, and any RuntimeAccessControlServiceException it throws reaches
        // the handler above.
        return service.publishRuntimeAccessControl(getCSClient(), projectId, vPaths);
    }

}
