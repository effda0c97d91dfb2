/*
 * Answers permission checks. It asks a PermissionResolver for the bean registered for an operation
 * id, has that bean produce a PermissionState for an object key, and wraps the result in a
 * Permission. When a project id is non-empty, the project is looked up first, so a missing project
 * fails before any check runs. The batch method walks every object's operations, skips
 * operation/object pairs it has already answered, and sends each new pair through the single
 * check. An unknown operation or a bean that throws yields NOT_APPLICABLE instead of an exception.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.request.PermissionObjectRequest;
import com.hp.wcm.wcmservice.request.PermissionsRequest;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.permission.PermissionAware;
import com.melvaza.permission.PermissionResolver;
import com.melvaza.permission.PermissionResolverFactory;
import com.melvaza.permission.PermissionState;
import com.melvaza.permission.model.Permission;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Service;

@Service
public class ProjectPermissionServiceImpl extends ProjectPermissionService {

	private static final Log LOGGER = LogFactory.getLog(ProjectPermissionServiceImpl.class);
	
	/**
	 * Returns a Permission in every case that gets past the project lookup, with NOT_APPLICABLE
	 * standing in for any check that cannot be made.
	 */
	@Override
	public Permission getPermission(CSClient csClient, HttpServletRequest httpRequest, String projectId, String operationId, String key) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("checking permission on projectId " + projectId + " operation " + operationId + " objectId " + key);
		}
		
		if(StringUtils.isNotEmpty(projectId)){
			getProjectBranch(csClient, projectId); //Just check if the project exists and if it does then go ahead and check permissions;
		}
		
		PermissionState permissionState = null;
		
		PermissionResolver permissionResolver = PermissionResolverFactory.getInstance().getResolver();
		PermissionAware permissionBean = permissionResolver.resolvePermissionBean(operationId);
		
		if (permissionBean != null) {
			try {
				permissionState = permissionBean.checkPermission(httpRequest, operationId, key);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("permission on operation id " + operationId + " and object id " + key + " is " + permissionState);
				}
			} catch (Exception e) {
				permissionState = PermissionState.NOT_APPLICABLE;
				LOGGER.error("Error in permissionBean " + permissionBean.getClass() + " incorrect implementation returns " + permissionState , e);
			}
			
		} else {
			permissionState = PermissionState.NOT_APPLICABLE;
			LOGGER.error("Unknown operation id " + operationId + " returns " + permissionState);
		}
		
		// The Permission keeps the caller's key as given, even when it is null.
		Permission permission = new Permission(operationId, key, permissionState);
		
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("checking permission returns " + permission);
		}
		
		return permission;
	}

	@Override
	public List<Permission> getPermissions(CSClient csClient, HttpServletRequest httpRequest, String projectId, PermissionsRequest permissionsRequests) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("checking permission on projectId " + projectId + " operation on multiple operations ");
		}
		
		// The lookup runs once here and again inside every getPermission call below.
		if(StringUtils.isNotEmpty(projectId)){
			getProjectBranch(csClient, projectId); //Just check if the project exists and if it does then go ahead and check permissions;
		}
		
		// Maps each operation id to the object ids already answered for it. It is local to this
		// call, so deduplication never spans requests.
		Map<String, Set<String>> processed = new HashMap<String, Set<String>>();
		long numberProcessed = 0;
		List<Permission> results = new ArrayList<Permission>();
		// Results keep first-seen order. Example: object "a" with operations [view, edit], then
		// object "a" with [view], counts 3 processed and returns 2 permissions.
		for (PermissionObjectRequest permissionObjectRequest : permissionsRequests.getObjectRequests()) {
			String key = permissionObjectRequest.getObjectId();

			//For each operation on object with objectId key
			for (String operationId : permissionObjectRequest.getOperations()) {
				// Counts every pair, duplicates included, so it can exceed the number of results.
				numberProcessed++;
				//skip duplicate operation/object pairs
				if(alreadyProcessed(operationId, key, processed)) {
					LOGGER.debug("skipped operationId " + operationId + " with objectId[" + key + "] - already processed");
					continue; //already processed
				}
				
				Permission permission = getPermission(csClient, httpRequest, projectId, operationId, key);
				results.add(permission);
			}
		}
		LOGGER.debug("Number of permissions processed: " + numberProcessed);
		LOGGER.debug("Number of permissions returned:  " + results.size());
		return results;
	}
	
	/**
	 * Checks a pair and records it in one step. A false return means the pair has just been added,
	 * so each pair must pass through here exactly once, before it is evaluated.
	 */
	protected boolean alreadyProcessed(String operationId, String key, Map<String, Set<String>> processed) {
		
		// A null and an empty key both become "", so they count as the same object.
		String objectId = StringUtils.isNoneEmpty(key) ? key : "";
		
		if(processed.containsKey(operationId)) {
			LOGGER.debug("operationId " + operationId + " previously processed, checking objectId");
			Set<String> processedObjects = processed.get(operationId);
			if(processedObjects.contains(objectId)) {
				LOGGER.debug("operationId " + operationId + " already processed with objectId[" + key + "]");
				return true;
			} else {
				processedObjects.add(objectId);
				LOGGER.debug("operationId " + operationId + " has not been processed with objectId[" + key + "]");
				return false;
			}
		} else {
			LOGGER.debug("operationId " + operationId + " has not processed with any object id");
			Set<String> objects = new HashSet<String>();
			objects.add(objectId);
			LOGGER.debug("operationId " + operationId + " added with object id[" + objectId + "]");
			processed.put(operationId, objects);
			return false;
		}
	}
	
}
