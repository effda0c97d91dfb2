/*
 * Declares the project operations of the service layer: listing projects, creating, copying,
 * updating and deleting them, name and field validation, index and configuration queries, and
 * winner availability checks. Most calls take a CSClient for the content store session, along with
 * the project id or a request object. The constants are identifiers in the dotted Service.* form
 * used by the service exceptions.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Project;
import com.hp.wcm.wcmservice.model.ProjectsAndSites;
import com.hp.wcm.wcmservice.request.CreateProjectRequest;
import com.hp.wcm.wcmservice.request.ProjectRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.response.ValidFieldResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.optimostwinner.model.WinnerStatus;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface ProjectService extends Service {
	
	/**
	 * Error ids for ProjectServiceException. PROJECT_ERROR has the same string that
	 * ProjectServiceException uses when given only a cause.
	 */
	public static final String PROJECT_CREATE_ERROR = "Service.Project.Create.Error";
	public static final String PROJECT_UPDATE_ERROR = "Service.Project.Update.Error";
	public static final String PROJECT_CONVERT_ERROR = "Service.Project.Convert.Error";
	public static final String PROJECT_MISSING_ARGUMENT_ERROR = "Service.Project.Convert.MissingArgumentError";
	public static final String LEGACY_BRANCH_NOT_FOUND = "Service.Project.Convert.BranchNotfound";
	public static final String LEGACY_WORKAREA_NOT_FOUND = "Service.Project.Convert.WorkareaNotFound";
	public static final String PROJECT_GROUP_NOT_FOUND = "Service.Project.GroupNotFound";
	public static final String PROJECT_EXISTS_ERROR = "Service.Project.Exists.Error";
	public static final String PROJECT_ERROR = "Service.Project.Error";
	public static final String PROJECT_GETINDEXSTATUS_ERROR = "Service.Project.GetIndexStatus.Error";
	/**
	 * Unlike the surrounding constants, this value has no Service. prefix and names an operation
	 * rather than an error.
	 */
	public static final String GLOBAL_PROJECT_VIEW_OPERATION = "estudio.global.view";
	public static final String PROJECT_CONFIGURATIONS_UPDATE_ERROR = "Service.Project.Configurations.Update.Error";
	
	PaginationResponse<Project> getProjects(ProjectRequest request) throws ProjectServiceException;
	PaginationResponse<Project> getProjectsForUser(ProjectRequest request) throws ProjectServiceException;
	/**
	 * Takes the client and HTTP request as explicit arguments alongside the ProjectRequest.
	 */
	PaginationResponse<ProjectsAndSites> getProjectsAndSites(ProjectRequest request, CSClient csClient, HttpServletRequest httpRequest) throws ProjectServiceException;
	Project createProject(CSClient csClient, CreateProjectRequest request) throws ProjectServiceException;
	/**
	 * Declares ProjectNotFoundException apart from ProjectServiceException, so callers can tell a
	 * missing project from other failures.
	 */
	Project getProject(CSClient csClient, String projectId) throws ProjectNotFoundException, ProjectServiceException;
	Project updateProjectProperties(CSClient csClient, String projectId, CreateProjectRequest request) throws ProjectServiceException;
	/**
	 * Besides ProjectServiceException, declares ProjectExistsException and
	 * IllegalArgumentException.
	 */
	Project createProjectFrom(CSClient csClient, CreateProjectRequest request) throws ProjectExistsException, ProjectServiceException, IllegalArgumentException;
	void deleteProject(CSClient csClient, String projectId) throws ProjectNotFoundException, ProjectServiceException;
	UniqueFieldResponse uniqueName(CSClient csClient, String name, Boolean checkCase, String projectId) throws ProjectServiceException;
	/**
	 * Declares the broader TeamsiteServiceException, the base class of the service exceptions in
	 * this package.
	 */
	ValidFieldResponse validateController(CSClient csClient, String projectId, String fieldValue) throws TeamsiteServiceException;
	/**
	 * This method and the four below declare no checked exceptions, so their failures reach
	 * callers only as unchecked exceptions or through return values.
	 */
	boolean isGlobalProject(CSClient csClient, String projectId);
	boolean isProjectIndexed(CSClient csClient, String projectId);
	String getProjectConfigurations(CSClient csClient,String projectId);
	void updateProjectConfigurations(CSClient csClient, String projectId,String projectConfig);
	List<WinnerStatus> checkWinnerAvailability(CSClient csClient,String projectId,final HttpServletRequest httpRequest);
}
