package com.hp.wcm.wcmservice.controller;

import com.melvaza.livesite.common.copy.impl.FileCopyServiceImpl;
import com.melvaza.livesite.common.copy.service.FileCopyService;
import com.melvaza.livesite.common.model.FileOpsResult;
import com.melvaza.permission.model.PermissionsOperation;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The projectId path variable in this mapping is not bound by any handler below; it only shapes
 * the URL.
 */
@Controller
@RequestMapping(value = "/projects/{projectId}/files")
/*
 * Provides file copy related api's.
 */

public class FileCopyController extends AbstractWCMController {

	private static final Log LOGGER = LogFactory
			.getLog(FileCopyController.class);

	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();

	/**
	 * Names the request parameter whose value is the object the copy permission is checked
	 * against, so copy permission is judged on the destination, not the sources.
	 */
	private static final String PERMISSION_CHECK_PARAM = "destPath";

	static {
		// Define permissions for each of the controller methods.

		methodToOperationMap.put("copyFiles", new PermissionsOperation(
				"base.asset.copybulk",
				PermissionsOperation.ObjectSource.REQUEST_PARAMETER,
				PERMISSION_CHECK_PARAM));

		// Uses the same permission and checked parameter as copyFiles, so both copy endpoints have
		// identical access rules.
		methodToOperationMap.put("copyFilesAndRename", new PermissionsOperation(
				"base.asset.copybulk",
				PermissionsOperation.ObjectSource.REQUEST_PARAMETER,
				PERMISSION_CHECK_PARAM));
		
		// Association checks are open to every caller because they only read.
		methodToOperationMap.put("hasAssociations",
				PermissionsOperation.ALWAYS_ALLOWED);
		
	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}
	
	/**
	 * Copies the files to the specified destination
	 * 
	 * @param srcPaths
	 *            - locations from where the file is copied
	 * @param destPath
	 *            - location to where the file needs to be copied
	 * @param overwrite
	 *            - true will overwrite the file if already exist at specified
	 *            location.
	 * @param type
	 *            - type passed on to the copy service
	 * @return the FileOpsResults object after copy
	 */
	@ApiOperation("Copy the files to the specified destination and returns the operation result of each file.")
	@ApiResponses({
			// Copying needs base.asset.copybulk on destPath; a missing permission is reported as
			// 403 per the documented responses.
			@ApiResponse(code = 200, message = "Success."),
			@ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
			@ApiResponse(code = 403, message = "Forbidden - User does not have file copy permission."),
			@ApiResponse(code = 500, message = "Internal server error."),
			@ApiResponse(code = 502, message = "An unexpected error occurred while copying files.") })
	@RequestMapping(value = "/copy", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FileOpsResult copyFiles(@RequestParam List<String> srcPaths,
			@RequestParam String destPath, @RequestParam boolean overwrite,
			@RequestParam(defaultValue = "", required = false) String type) {
		// A new service instance is created on every call instead of being looked up through
		// getService.
		FileCopyService fileCopyService = new FileCopyServiceImpl();
		return fileCopyService.copyFiles(getCSClient(), srcPaths, destPath,
				overwrite, type);
	}
	
	
	/**
	 * Copies the files to the specified destination, renaming them as needed
	 * 
	 * @param srcPaths
	 *            - locations from where the file is copied
	 * @param destPath
	 *            - location to where the file needs to be copied
	 * @param type
	 *            - type passed on to the copy service
	 * @return the FileOpsResults object after copy
	 */
	@ApiOperation("Copy the files to the specified destination and returns the operation result of each file.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "Success."),
			@ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
			@ApiResponse(code = 403, message = "Forbidden - User does not have file copy permission."),
			@ApiResponse(code = 500, message = "Internal server error."),
			@ApiResponse(code = 502, message = "An unexpected error occurred while copying files.") })
	@RequestMapping(value = "/copyAndRename", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FileOpsResult copyFilesAndRename(@RequestParam List<String> srcPaths,
			@RequestParam String destPath, 
			@RequestParam(defaultValue = "", required = false) String type) {
		// The overwrite flag is absent here because the service renames files instead of replacing
		// them.
		FileCopyService fileCopyService = new FileCopyServiceImpl();
		return fileCopyService.copyFilesAndRename(getCSClient(), srcPaths, destPath, type);
	}	
	
	/**
	 * Checks whether the selected files has any associations, if there are any
	 * associations based on type it returns true otherwise false
	 * 
	 * @param vPaths
	 *            - list of vpaths
	 * @param type
	 *            - type of the associations
	 * 
	 * @return true/false if there are any associations for the files
	 */
	@ApiOperation("Checks whether the selected files has any associations, if there are any associations based on type it returns true otherwise false.")
	@ApiResponses({
			@ApiResponse(code = 200, message = "Success."),
			@ApiResponse(code = 401, message = "Unauthorized - Invalid or missing IWAUTH cookie."),
			@ApiResponse(code = 403, message = "Forbidden - User does not have permission."),
			@ApiResponse(code = 500, message = "Internal server error") })
	@RequestMapping(value = "/hasAssociations", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public boolean hasAssociations(@RequestParam List<String> vPaths,
			@RequestParam String type) {
		FileCopyService fileCopyService = new FileCopyServiceImpl();
		return fileCopyService.hasAssociations(getCSClient(), vPaths, type);
	}
}
