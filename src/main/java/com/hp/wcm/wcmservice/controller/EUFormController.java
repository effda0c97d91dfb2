/*
 * Exposes HTTP endpoints under /projects/{projectId}/euforms to create, list, read, update,
 * preview and name-check EU forms, to read and change the projects a form is assigned to, and to
 * list rendering frameworks. Each handler gets the service registered under
 * RequestType.EU_FORM_SRV, casts it to EUFormService, and forwards its parameters unchanged. All
 * handlers but getRenderingFrameworkInfo also pass the client from getCSClient(). The controller
 * keeps no per-request state of its own. The static permission map ties each handler's method name
 * to the permission it needs, and getPermissionMap returns that map.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.EUForm;
import com.hp.wcm.wcmservice.model.RenderingFrameworkInfo;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.EUFormService;
import com.melvaza.model.StatusResponse;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
/**
 * EUFormController is the REST Controller for
 * Form related URIs
 */
@RequestMapping(value = "/projects/{projectId}/euforms")
public class EUFormController extends AbstractWCMController {

	private static final Log LOGGER = LogFactory
			.getLog(EUFormController.class);

	/**
	 * Keyed by the Java handler method name, not by the URL path: the key "uniqueName" matches the
	 * method uniqueName although its path is /uniquename. Renaming a handler method without
	 * renaming its key leaves the new name with no entry. Create and preview use
	 * base.euform.create, both update handlers use base.euform.edit, and the read-only lookups are
	 * ALWAYS_ALLOWED.
	 */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
	static {
		// Define permissions for each of the controller methods.
		methodToOperationMap.put("createEUForm", new PermissionsOperation(
				"base.euform.create"));
		methodToOperationMap.put("getEUForms",
				PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getEUFormAsJson",
				PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("updateEUForm", new PermissionsOperation(
				"base.euform.edit"));
		methodToOperationMap.put("getEUFormAssignedProjects",
				PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("updateEUFormAssignedProjects",
				new PermissionsOperation("base.euform.edit"));
		methodToOperationMap.put("uniqueName",
				PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getRenderingFrameworkInfo",
				PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("euformPreview",
				new PermissionsOperation("base.euform.create"));
	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	@RequestMapping(value = "/createEUForm", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public StatusResponse createEUForm(
			@RequestParam(required = true) String formData,
			@RequestParam(required = true) String formName,
			@RequestParam String folderPath, @PathVariable String projectId,
			@RequestParam(required = false) String taggedProjects,
			@RequestParam(required = true) String localizableFields) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.createEUForm(projectId, formData, formName, folderPath, taggedProjects, localizableFields, getCSClient());
	}

	/**
	 * Unlike the other handlers, paging and filter criteria arrive as a JSON body bound to
	 * EUFormRequest. The path variable is bound by the explicit name "projectId" into a parameter
	 * spelled projectid.
	 */
	@RequestMapping(value = "/getEUForms", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	@ResponseBody
	public PaginationResponse<EUForm> getEUForms(
			@PathVariable("projectId") String projectid,
			@RequestBody EUFormRequest formRequest) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.getEUForms(getCSClient(), formRequest, projectid);
	}

	/**
	 * Returns the service's JSON text unchanged, declared as UTF-8. fromStaging is a required
	 * boolean and is forwarded as given.
	 */
	@RequestMapping(value = "/getEUFormAsJson", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8")
	@ResponseBody
	public String getEUFormAsJson(@RequestParam String formName,
			@RequestParam String folderPath, @PathVariable String projectId,
			@RequestParam boolean fromStaging) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.getEUFormDataAsJson(projectId, formName, folderPath ,fromStaging, getCSClient());
	}
	
	/**
	 * Takes the same parameters with the same required rules as createEUForm, and forwards them in
	 * the same order to updateEUForm.
	 */
	@RequestMapping(value = "/updateEUForm", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public StatusResponse updateEUForm(
			@RequestParam(required = true) String formData,
			@RequestParam(required = true) String formName,
			@RequestParam String folderPath, @PathVariable String projectId,
			@RequestParam(required = false) String taggedProjects,
			@RequestParam(required = true) String localizableFields) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.updateEUForm(projectId, formData, formName, folderPath, taggedProjects, localizableFields, getCSClient());
	}
	
	/**
	 * The service's string is written directly as the UTF-8 JSON body, with no StatusResponse
	 * wrapped around it.
	 */
	@RequestMapping(value = "/getEUFormAssignedProjects", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE + ";charset=utf-8")
	@ResponseBody
	public String getEUFormAssignedProjects(
			@RequestParam String formName,
			@RequestParam String folderPath, 
			@PathVariable String projectId) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.getEUFormAssignedProjects(projectId, formName, 
					folderPath, getCSClient());
	}
	
	/**
	 * taggedProjects is optional; when it is omitted, null reaches the service.
	 */
	@RequestMapping(value = "/updateEUFormAssignedProjects", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public StatusResponse updateEUFormAssignedProjects(
			@RequestParam(required=true) String formName,
			@RequestParam String folderPath,
			@PathVariable String projectId, 
			@RequestParam(required=false) String taggedProjects) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.updateEUFormAssignedProjects(projectId, formName, 
				folderPath, taggedProjects, getCSClient());
	}
	
	/**
	 * A GET lookup: formName and folderPath are both required, and the service's answer comes back
	 * as a UniqueFieldResponse.
	 */
	@RequestMapping(value = "/uniquename", method = RequestMethod.GET)
	@ResponseBody
	public UniqueFieldResponse uniqueName(
			@RequestParam(required=true) String formName, 
			@RequestParam String folderPath,
			@PathVariable String projectId) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.uniqueName(projectId, formName, folderPath, getCSClient());
	}
	
	@RequestMapping(value = "/renderingFrameworkInfo", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<RenderingFrameworkInfo> getRenderingFrameworkInfo() {
		// Uses no project, form or client, even though the URL still contains {projectId}; only
		// the service's framework list is returned.
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		return service.getFrameworksInfo();
	}
	
	@RequestMapping(value = "/euformPreview", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public String euformPreview(@RequestParam String formName,
						 @RequestParam String folderPath,
						 @PathVariable String  projectId) {
		EUFormService service = (EUFormService) getService(RequestType.EU_FORM_SRV);
		// Besides the client, the service also receives the inherited current HTTP request.
		return service.previewEUForm(projectId, formName, folderPath, getCSClient(), request);
	}
}
