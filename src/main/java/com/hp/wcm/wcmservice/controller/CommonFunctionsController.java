/*
 * Serves the folder operations of one project as JSON: the full folder tree, a subtree, an
 * existence check, folder create, rename and delete, and the files associated with a folder. Each
 * handler looks up a CommonFunctionsService through getService and hands it the client from
 * getCSClient() along with the request values, so the folder logic itself sits behind that
 * service. Folder paths that arrive encoded are URL-decoded and then decoded with VPathEncodeUtil
 * before use. A static map, returned by getPermissionMap, ties each handler's method name to the
 * permission it needs.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.AssociatedFile;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.FolderAssociationResponse;
import com.hp.wcm.wcmservice.service.cssdk.AssociationService;
import com.hp.wcm.wcmservice.service.cssdk.CommonFunctionsService;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.permission.model.PermissionsOperation.ObjectSource;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/projects/{projectId}/common")
public class CommonFunctionsController extends AbstractWCMController {

	/**
	 * Keys spell the handler method names exactly, so renaming a handler means renaming its key
	 * here too; the map is filled once, in the static block below, and shared by every instance.
	 */
	private static Map<String, PermissionsOperation> commonFunctionsMethodToOperationMap = new HashMap<String, PermissionsOperation>();

	/**
	 * Not a folder path but a request parameter name; createFolder, renameFolder and deleteFolder
	 * each declare a required objectId parameter, which is the name their entries pass together
	 * with REQUEST_PARAMETER.
	 */
	private static final String PARENTFOLDER = "objectId";

	static {
		// The four read-only handlers are marked ALWAYS_ALLOWED, while the three that change
		// folders each carry a named permission.
		commonFunctionsMethodToOperationMap.put("getFolderTree", PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("doesFolderExist", PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("getAssociationsForFolder", PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("getFolderSubTree", PermissionsOperation.ALWAYS_ALLOWED);
		commonFunctionsMethodToOperationMap.put("createFolder",
				new PermissionsOperation("base.createFolder", ObjectSource.REQUEST_PARAMETER, PARENTFOLDER));
		commonFunctionsMethodToOperationMap.put("renameFolder",
				new PermissionsOperation("base.folderRenamePermission", ObjectSource.REQUEST_PARAMETER, PARENTFOLDER));
		commonFunctionsMethodToOperationMap.put("deleteFolder",
				new PermissionsOperation("base.FolderDeletePermission", ObjectSource.REQUEST_PARAMETER, PARENTFOLDER));

	}

	@RequestMapping(value = "/fullFolderTree", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FolderNode getFolderTree(@PathVariable String projectId,
			@RequestParam(value = "type", required = true) String view,
			@RequestParam(defaultValue = "", required = false) String pattern,
			@RequestParam(defaultValue = "", required = false) String group,
			@RequestParam(required = false) String workarea) {

		// The cast relies on getService returning a CommonFunctionsService for COMMON_FUNCTIONS;
		// any other type would throw ClassCastException here.
		CommonFunctionsService service = (CommonFunctionsService) getService(RequestType.COMMON_FUNCTIONS);
		return service.getFolderTree(getCSClient(), projectId, view, pattern, group, workarea);
	}

	@RequestMapping(value = "/folderTree", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FolderNode getFolderSubTree(@PathVariable String projectId,
			@RequestParam(required = false) String workarea, @RequestParam(value = "type", required = true) String view,
			@RequestParam(defaultValue = "", required = false) String group,
			@RequestParam(defaultValue = "false", required = false) Boolean usingSubmitted,
			@RequestParam(value = "folder", required = false) String treeRoot,
			@RequestParam(value = "recursive", defaultValue = "true", required = false) Boolean recursive,
			@RequestParam(value = "getsiblings", defaultValue = "false", required = false) Boolean getTrunkBranches,
			@RequestParam(defaultValue = "", required = false) String pattern) {

		// An empty or missing folder becomes null without decoding; otherwise the value is
		// URL-decoded first and then path-decoded, and swapping the two steps would change the
		// result.
		String decodedTreeRoot = StringUtils.isEmpty(treeRoot) ? null : VPathEncodeUtil.decode(RequestBuilder
				.decodeURL(treeRoot));

		// A lone slash is folded into null, so "/", an empty string and a missing folder all reach
		// the service in the same form, as null.
		decodedTreeRoot = "/".equals(decodedTreeRoot) ? null : decodedTreeRoot;

		CommonFunctionsService service = (CommonFunctionsService) getService(RequestType.COMMON_FUNCTIONS);
		// The getsiblings parameter arrives as getTrunkBranches; recursive defaults to true and
		// usingSubmitted to false when left out.
		return service.getFolderSubTree(getCSClient(), workarea, projectId, view, group, usingSubmitted,
				decodedTreeRoot, recursive, getTrunkBranches, pattern);
	}

	@RequestMapping(value = "/checkIfFolderExists", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public boolean doesFolderExist(@PathVariable String projectId, @RequestParam(required = true) String folder,
			@RequestParam(value = "type", required = false) String view, @RequestParam(required = false) String workarea) {

		// The same decoding as getFolderSubTree: empty gives null, "/" gives null, and anything
		// else is URL-decoded and then path-decoded.
		String decodedFolder = StringUtils.isEmpty(folder) ? null : VPathEncodeUtil.decode(RequestBuilder
				.decodeURL(folder));

		decodedFolder = "/".equals(decodedFolder) ? null : decodedFolder;

		CommonFunctionsService service = (CommonFunctionsService) getService(RequestType.COMMON_FUNCTIONS);
		// Unlike the folder, the workarea is only URL-decoded and not path-decoded, and it is
		// optional, so it can reach decodeURL as null.
		return service.doesFolderExist(getCSClient(), projectId, decodedFolder, view, RequestBuilder
				.decodeURL(workarea));
	}

	@RequestMapping(value = "/folder/create", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FolderNode createFolder(@PathVariable String projectId,
			@RequestParam(value = "type", required = true) String view,
			@RequestParam(defaultValue = "", required = false) String group, @RequestParam String parentFolder,
			@RequestParam String newFolderName, @RequestParam(required = false) String workarea, @RequestParam String objectId) {
		

		// Only parentFolder and newFolderName locate the new folder; objectId is read for the
		// permission entry and is not passed on to the service.
		CommonFunctionsService service = (CommonFunctionsService) getService(RequestType.COMMON_FUNCTIONS);
		return service.createFolder(getCSClient(), projectId, parentFolder, newFolderName, view, group, workarea);
	}

	@RequestMapping(value = "/folder/rename", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FolderNode renameFolder(@PathVariable String projectId,
			@RequestParam(value = "type", required = true) String view,
			@RequestParam(defaultValue = "", required = false) String group, @RequestParam String parentFolder,
			@RequestParam String selectedFolderName, @RequestParam String newFolderName, @RequestParam String objectId) {

		CommonFunctionsService service = (CommonFunctionsService) getService(RequestType.COMMON_FUNCTIONS);
		return service.renameFolder(getCSClient(), projectId, parentFolder, selectedFolderName, newFolderName, view,
				group);
	}

	@RequestMapping(value = "/folder/delete", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FolderNode deleteFolder(@PathVariable String projectId,
			@RequestParam(value = "type", required = true) String view,
			@RequestParam(defaultValue = "", required = false) String group, @RequestParam String parentFolder,
			@RequestParam String selectedFolderName, @RequestParam String objectId) {

		CommonFunctionsService service = (CommonFunctionsService) getService(RequestType.COMMON_FUNCTIONS);
		// Delete is the only folder handler that also passes the inherited request object to the
		// service.
		return service.deleteFolder(getCSClient(), projectId, parentFolder, selectedFolderName, view, group, request);
	}

	@RequestMapping(value = "/folder/associations", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public FolderAssociationResponse<AssociatedFile> getAssociationsForFolder(
			@RequestHeader("Accept-Language") String currentLocale, @PathVariable String projectId,
			@RequestParam String parentFolder, @RequestParam(required = true) String foldername) {

		// Two services are fetched: the association service is handed to the common service, which
		// combines it with the folder lookup to build the response.
		AssociationService service = (AssociationService) getService(RequestType.ASSOCIATION);
		CommonFunctionsService commonService = (CommonFunctionsService) getService(RequestType.COMMON_FUNCTIONS);
		// The Accept-Language header is required by default, so a request without it is rejected
		// by Spring before this method runs.
		return commonService.getAssociatedFilesForFolder(getCSClient(), projectId, parentFolder, foldername,
				currentLocale, service);
	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return commonFunctionsMethodToOperationMap;
	}

}
