package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.request.PermissionsRequest;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.permission.model.Permission;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Base for permission lookups that resolve a project's branch before checking an operation.
 */
public abstract class ProjectPermissionService extends StoreService {

	/**
	 * Error ids passed to ProjectPermissionServiceException.
	 */
	public static final String PROJECT_PERMISSION_ERROR = "Service.ProjectPermission.Error";
	public static final String PROJECT_PERMISSION_PROJECT_ID_ERROR = "Service.ProjectPermission.ProjectId.Error";
	public static final String PROJECT_PERMISSION_PROJECT_BRANCH_ERROR = "Service.ProjectPermission.ProjectBranch.Error";
	
	/**
	 * Returns a permission on an object for a given operation.
	 * @param csClient
	 * @param httpRequest
	 * @param projectId
	 * @param operationId
	 * @param key. The key may be an empty string in which case does not really matter. It should uniquely identify the object and makes sense for the simple versions of the permission api. 
	 * @return
	 * @throws ProjectPermissionServiceException 
	 */
	public abstract Permission getPermission(CSClient csClient, HttpServletRequest httpRequest, String projectId, String operationId, String key) throws ProjectPermissionServiceException;
	
	/**
	 * Returns permissions on a set of objects for a given set of operations.
	 * @param csClient
	 * @param httpRequest
	 * @param projectId
	 * @param permissionRequest. See {@link PermissionObjectRequest}. The permission request represents a composite request
	 * for a set of operations on a particular object provided by a particular key - standard rest persistence resource url/uri. 
	 * The composite request can be useful if all individual permissions on operations on an object need to be fetched.
	 * @return
	 * @throws ProjectPermissionServiceException
	 */
	public abstract List<Permission> getPermissions(CSClient csClient, HttpServletRequest httpRequest, String projectId, PermissionsRequest permissionRequest) throws ProjectPermissionServiceException;
	
}
