/*
 * Exposes REST endpoints under /projects to list, create and update projects, check name
 * uniqueness, indexing and winner availability, and read or write project configurations. Each
 * handler looks up the project service by request type, casts it and delegates, passing the client
 * from the base class and sometimes the current request as well. The three list handlers first
 * build a paged request from query, sort, offset and limit through the project request builder. A
 * static map from handler method name to permission operation, returned by getPermissionMap, tells
 * the permission handling which operation each handler needs.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.Project;
import com.hp.wcm.wcmservice.model.ProjectsAndSites;
import com.hp.wcm.wcmservice.request.CreateProjectRequest;
import com.hp.wcm.wcmservice.request.ProjectRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.ProjectRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.ProjectService;
import com.melvaza.livesite.optimostwinner.model.WinnerStatus;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Controller to manage projects.
 */
@Controller
@RequestMapping(value = "/projects")
public class ProjectController extends AbstractWCMController {

    private static final Log LOGGER = LogFactory.getLog(ProjectController.class);

    // PERMISSION MAP
    protected static Map<String, PermissionsOperation> methodMap = new HashMap<>();
    protected static Set<String> alwaysAllowed = new HashSet<>();

    static {
        // Keys are the handler method names exactly as written, so renaming a handler means
        // renaming its key here; creating a project requires the project.create operation.
        methodMap.put("createProject", new PermissionsOperation("project.create"));
        // Both update handlers, for properties and for configurations, share the same project.edit
        // operation.
        methodMap.put("updateProjectProperties", new PermissionsOperation("project.edit"));
        methodMap.put("updateProjectConfigurations", new PermissionsOperation("project.edit"));
        // always allowed
        methodMap.put("getAllProjects", PermissionsOperation.ALWAYS_ALLOWED);
        // Read-only and check handlers are marked ALWAYS_ALLOWED instead of being given an
        // operation name.
        methodMap.put("getProjects", PermissionsOperation.ALWAYS_ALLOWED);
        methodMap.put("uniqueName", PermissionsOperation.ALWAYS_ALLOWED);
        methodMap.put("isProjectIndexed", PermissionsOperation.ALWAYS_ALLOWED);
        methodMap.put("getProjectsAndSites", PermissionsOperation.ALWAYS_ALLOWED);
        methodMap.put("getProjectConfigurations", PermissionsOperation.ALWAYS_ALLOWED);
        methodMap.put("checkWinnerInfo", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * Returns the shared static map itself rather than a copy, so any change a caller makes to it
     * applies to every instance of this controller.
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return methodMap;
    }

    /**
     * Method to get the projects of the current user.
     *
     * @param query
     *            name or prefix
     * @param sort
     *            default = -lastModificationDate
     * @param offset
     *            default = 0
     * @param limit
     *            default = -1
     * @return PaginationResponse
     */
    @RequestMapping(method = RequestMethod.GET)
    @ResponseBody
    public PaginationResponse<Project> getProjects(@RequestParam(required = false) String query,
            @RequestParam(defaultValue = "-lastModificationDate", required = false) String sort,
            @RequestParam(defaultValue = "0", required = false) Integer offset,
            @RequestParam(defaultValue = "-1", required = false) Integer limit) {

        // Builds the paged request from the inherited current request; when no parameters are
        // sent, sort is -lastModificationDate, offset 0 and limit -1. The builder returned for
        // PROJECTS is cast to the project builder and the built request to ProjectRequest.
        ProjectRequestBuilder requestBuilder = (ProjectRequestBuilder) RequestBuilder
                .createRequestBuilder(RequestType.PROJECTS, request).query(query).pagination(sort, offset, limit);

        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // Asks only for the current user's projects, whereas getAllProjects sends the identical
        // request to getProjects.
        return service.getProjectsForUser((ProjectRequest) requestBuilder.buildRequest());
    }

    /**
     * Method to get all projects.
     *
     * @param query
     *            name or prefix
     * @param sort
     *            default = -lastModificationDate
     * @param offset
     *            default = 0
     * @param limit
     *            default = -1
     * @return PaginationResponse
     */
    @RequestMapping(value = "/all", method = RequestMethod.GET)
    @ResponseBody
    public PaginationResponse<Project> getAllProjects(@RequestParam(required = false) String query,
            @RequestParam(defaultValue = "-lastModificationDate", required = false) String sort,
            @RequestParam(defaultValue = "0", required = false) Integer offset,
            @RequestParam(defaultValue = "-1", required = false) Integer limit) {
        // Request building is the same as in getProjects; only the service call below differs.
        ProjectRequestBuilder requestBuilder = (ProjectRequestBuilder) RequestBuilder
                .createRequestBuilder(RequestType.PROJECTS, request).query(query).pagination(sort, offset, limit);

        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // Returns all projects instead of only those of the current user.
        return service.getProjects((ProjectRequest) requestBuilder.buildRequest());
    }

    /**
     * Method to get all projectsandsites.
     *
     * @param query
     *            name or prefix
     * @param sort
     *            default = -lastModificationDate
     * @param offset
     *            default = 0
     * @param limit
     *            default = -1
     * @return PaginationResponse
     */
    @RequestMapping(value = "/projectsandsites", method = RequestMethod.GET)
    @ResponseBody
    public PaginationResponse<ProjectsAndSites> getProjectsAndSites(@RequestParam(required = false) String query,
            @RequestParam(defaultValue = "-lastModificationDate", required = false) String sort,
            @RequestParam(defaultValue = "0", required = false) Integer offset,
            @RequestParam(defaultValue = "-1", required = false) Integer limit) {
        ProjectRequestBuilder requestBuilder = (ProjectRequestBuilder) RequestBuilder
                .createRequestBuilder(RequestType.PROJECTS, request).query(query).pagination(sort, offset, limit);

        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // Unlike the other two list calls, this one passes the client and the raw request along
        // with the built request.
        return service.getProjectsAndSites((ProjectRequest) requestBuilder.buildRequest(), getCSClient(), request);
    }

    /**
     * Method to create a new project.
     *
     * @param newProject
     *            CreateProjectRequest
     * @param createFrom
     *            create the project from an existing one
     * @return The newly created project
     */
    @RequestMapping(method = RequestMethod.PUT)
    @ResponseBody
    public Project createProject(@RequestBody CreateProjectRequest newProject,
            @RequestParam(defaultValue = "false", required = false) Boolean createFrom) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // Because defaultValue is set, createFrom is false rather than null when the parameter is
        // absent, so unboxing here is fine; true creates the project from an existing one, false
        // creates a fresh one.
        if (createFrom) {
            return service.createProjectFrom(getCSClient(), newProject);
        } else {
            return service.createProject(getCSClient(), newProject);
        }
    }

    /**
     * Method to update project properties.
     *
     * @param projectId
     * @param updatedProject
     *            CreateProjectRequest
     * @return Project
     */
    @RequestMapping(value = "/{projectId}/update-properties",
            method = RequestMethod.POST,
            consumes = "application/json",
            produces = "application/json")
    @ResponseBody
    public Project updateProjectProperties(@PathVariable String projectId,
            @RequestBody CreateProjectRequest updatedProject) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // The project id comes from the path and the new property values from the JSON body.
        return service.updateProjectProperties(getCSClient(), projectId, updatedProject);
    }

    /**
     * Method to check if a project name is unique.
     *
     * @param name
     *            String
     * @return UniqueFieldResponse
     */
    @RequestMapping(value = "/uniquename", method = RequestMethod.GET)
    @ResponseBody
    public UniqueFieldResponse uniqueName(@RequestParam String name,
            @RequestParam(defaultValue = "false", required = false) Boolean isLegacy,
            @RequestParam(defaultValue = "default", required = false) String store) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // isLegacy defaults to false and store to "default" when omitted, so the service always
        // receives non-null values for both.
        return service.uniqueName(getCSClient(), name, isLegacy, store);
    }

    /**
     * Method to check if a project is indexed.
     *
     * @param projectId
     *            String
     * @return true or false
     */
    @RequestMapping(value = "/{projectId}/indexed", method = RequestMethod.GET)
    @ResponseBody
    public boolean isProjectIndexed(@PathVariable String projectId) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // Returns a bare boolean, which Spring writes out as the response body.
        return service.isProjectIndexed(getCSClient(), projectId);
    }

    /**
     * fetches array of project configurations json.
     *
     * @param projectId
     *            String
     * @return JSON array representing project configurations
     */

    @RequestMapping(value = "/{projectId}/configurations",
            method = RequestMethod.GET,
            produces = "application/json;charset=utf-8")
    @ResponseBody
    public String getProjectConfigurations(@PathVariable String projectId) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // The service returns the configurations already serialized as a JSON array string, so it
        // is sent unchanged under a UTF-8 JSON content type.
        return service.getProjectConfigurations(getCSClient(), projectId);
    }

    /**
     * Stores project configurations sent as a raw JSON string body; the method returns nothing, so
     * a successful call yields an empty response body.
     */
    @RequestMapping(value = "/{projectId}/updateconfigurations",
            method = RequestMethod.POST,
            consumes = "application/json;charset=utf-8",
            produces = "application/json")
    @ResponseBody
    public void updateProjectConfigurations(@PathVariable String projectId, @RequestBody String updatedConfigurations) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // The body is handed on unparsed, so any checking of its content rests with the service.
        service.updateProjectConfigurations(getCSClient(), projectId, updatedConfigurations);
    }

    /**
     * checks if at least one of the configured custom winners of project is
     * available in the project.
     *
     * @param projectId
     *            String
     * @return list of winner statuses
     */

    @RequestMapping(value = "/{projectId}/checkWinnerInfo", method = RequestMethod.GET)
    @ResponseBody
    public List<WinnerStatus> checkWinnerInfo(@PathVariable String projectId) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        // Passes the current request alongside the client and project id, and returns one status
        // per configured custom winner checked.
        return service.checkWinnerAvailability(getCSClient(), projectId, request);
    }

}
