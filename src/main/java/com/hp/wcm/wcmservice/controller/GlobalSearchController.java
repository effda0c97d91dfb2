/*
 * Provides one POST endpoint that runs a paged search across entity types within the project named
 * in the URL. The handler fills in the project id, asks ProjectService whether that project is
 * global, and sets mode "search" on the incoming GlobalSearchRequest. It then hands the request to
 * GlobalSearchService. The permission map marks the search as ALWAYS_ALLOWED.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.GlobalSearchEntity;
import com.hp.wcm.wcmservice.request.GlobalSearchRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.GlobalSearchService;
import com.hp.wcm.wcmservice.service.cssdk.ProjectService;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * REST Controller to provide a global search API on the project.
 */

@Controller
@RequestMapping(value = "/projects/{projectId}/global_search_all")
public class GlobalSearchController extends AbstractWCMController{
	private static final Log LOGGER = LogFactory
			.getLog(GlobalSearchController.class);
	public static final String PROJECT = "projectId";

	/**
	 * Keyed by handler method name, so the "searchAllEntities" entry applies only while the method
	 * keeps that name.
	 */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
	static {
		// Define permissions for each of the controller methods.
		methodToOperationMap.put("searchAllEntities",
				PermissionsOperation.ALWAYS_ALLOWED);
	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}
	
	@RequestMapping(value = "", method = RequestMethod.POST, consumes={MediaType.APPLICATION_JSON_VALUE}, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<GlobalSearchEntity> searchAllEntities(
			@PathVariable String projectId,
			@RequestBody GlobalSearchRequest request) {
		
		// The path value overwrites any projectId sent in the JSON body.
		request.setProjectId(projectId);
		ProjectService projectService = (ProjectService) getService(RequestType.PROJECTS);
		// The project's global status is looked up on every call rather than taken from the
		// client, so the body cannot choose global mode.
		Boolean isGlobalProject = projectService.isGlobalProject(
				getCSClient(), projectId);
		request.setGlobal(isGlobalProject);
		// Mode is fixed to "search" for every call, replacing any mode sent in the body.
		request.setMode("search");
		GlobalSearchService service = (GlobalSearchService) getService(RequestType.GLOBAL_SEARCH);
		return service.searchAllEntities(getCSClient(), request);
	}
}
