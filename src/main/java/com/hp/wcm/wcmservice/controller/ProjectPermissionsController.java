package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.request.PermissionObjectRequest;
import com.hp.wcm.wcmservice.request.PermissionsRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.ProjectPermissionService;
import com.melvaza.permission.model.Permission;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to handle the response the permission for the ContentService user
 * for the client requests - based on the project id, objects id, and operation ids.
 *
 * @see ProjectPermissionService
 */
@Controller
public class ProjectPermissionsController extends AbstractWCMController {

    private static final Log LOGGER = LogFactory.getLog(ProjectPermissionsController.class);
    /**
     * Every handler reassigns this field from getService before using it. The injected or set
     * value is therefore replaced on each call.
     */
    @Autowired
    private ProjectPermissionService service;

    /**
     * Keys are handler method names. Overloaded handlers share a name, so each key covers both the
     * project and the project-less endpoint.
     */
    private static Map<String, PermissionsOperation> operationsMap = new HashMap<>();

    static {
        operationsMap.put("getPermissions", PermissionsOperation.ALWAYS_ALLOWED);
        operationsMap.put("getPermission", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * Method to set the permission service.
     *
     * @param service the permission service
     */
    public void setService(ProjectPermissionService service) {
        this.service = service;
    }

    /**
     * Extract from request body multiple collections of object with operation
     * ids, in the context of a project.
     *
     * @param projectId           process on the project context
     * @param permissionRequests a list of permission requests - json
     * @return the permissions for the requested objects
     * @see PermissionObjectRequest
     */
    @RequestMapping(
            value = "/projects/{projectId}/permissions",
            method = RequestMethod.POST,
            consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public List<Permission> getPermissions(@PathVariable String projectId,
                                           @RequestBody PermissionObjectRequest[] permissionRequests) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPermissions:  projectId=" + projectId + " permissionRequests=" + permissionRequests);
        }
        return doGetPermissions(projectId, permissionRequests);
    }

    /**
     * Extract from request body multiple collections of object with operation ids,
     * without project context.
     *
     * @param permissionRequests a list of permission requests - json
     * @return the permissions for the requested objects
     * @see PermissionObjectRequest
     */
    @RequestMapping(
            value = "/permissions",
            method = RequestMethod.POST,
            consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public List<Permission> getPermissions(@RequestBody PermissionObjectRequest[] permissionRequests) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPermissions:  permissionRequests=" + permissionRequests);
        }
        // The project-less route passes an empty project id to the same path as the project-scoped
        // one.
        return doGetPermissions("", permissionRequests);
    }

    /**
     * Builds a permissions request from the passed objects and resolves it with
     * the permission service.
     *
     * @param projectId            project id
     * @param permissionRequests an array of collections of verbs and objects ids
     * @return with request (object, verb) the permission allowed
     */
    protected List<Permission> doGetPermissions(String projectId, PermissionObjectRequest[] permissionRequests) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPermissions:  projectId=" + projectId + " permissionRequests=" + permissionRequests);
        }
        PermissionsRequest permissionsRequest = new PermissionsRequest();
        // Arrays.asList gives a fixed-size list backed by the request array. Code receiving it
        // cannot add or remove elements without UnsupportedOperationException.
        List<PermissionObjectRequest> reqObjects = Arrays.asList(permissionRequests);
        permissionsRequest.setObjectRequests(reqObjects);
        // The project id is stored on the request object and is also passed separately to the
        // service below.
        permissionsRequest.setProjectId(projectId);
        service = (ProjectPermissionService) getService(RequestType.PROJECT_PERMISSIONS);
        return service.getPermissions(getCSClient(),
                request,
                projectId,
                permissionsRequest);
    }

    /**
     * Extract one object with operation id, in the context of a project.
     *
     * @param projectId   process on the project context
     * @param operationId operation id
     * @param objectId    request object id
     * @return permission access of the encapsulated return object
     * @see Permission
     */
    @RequestMapping(value = "/projects/{projectId}/permissions",
            method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public Permission getPermission(
            @PathVariable String projectId,
            @RequestParam(required = true) String operationId,
            @RequestParam(required = false) String objectId) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPermission:  projectId=" + projectId + " operationId=" + operationId + " objectId="
                    + objectId);
        }
        // operationId is required, so Spring rejects a request without it. objectId may be null.
        service = (ProjectPermissionService) getService(RequestType.PROJECT_PERMISSIONS);
        return service.getPermission(getCSClient(), request, projectId, operationId, objectId);
    }

    /**
     * Extract one object with operation id.
     * <p>
     * - No Project context
     *
     * @param operationId operation id
     * @param objectId    request object id
     * @return permission access of the encapsulated return object
     * @see Permission
     */
    @RequestMapping(value = "/permissions",
            method = RequestMethod.GET,
            produces = "application/json")
    @ResponseBody
    public Permission getPermission(
            @RequestParam(required = true) String operationId,
            @RequestParam(required = false) String objectId) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPermission:  operationId=" + operationId + " objectId="
                    + objectId);
        }
        service = (ProjectPermissionService) getService(RequestType.PROJECT_PERMISSIONS);
        // The project-less variant passes an empty project id, mirroring doGetPermissions.
        return service.getPermission(getCSClient(), request, "", operationId, objectId);
    }

    /**
     * Returns a Map of Operation for ALWAYS_ALLOWED.
     *
     * @return operations map
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns the static map shared by all instances, with all four handlers listed as
        // ALWAYS_ALLOWED.
        return operationsMap;
    }
}
