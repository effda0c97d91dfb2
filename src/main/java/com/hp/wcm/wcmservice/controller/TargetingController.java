/*
 * Serves targeting items of a project: paged listing, single-item lookup, name validation and
 * export. Each handler resolves the TargetingService through getService and combines path
 * variables with request data into the call. The permission map marks every handler as always
 * allowed.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.TargetingItem;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.request.builder.TargetingRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.TargetingService;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/projects/{projectId}/targeting")
public class TargetingController extends AbstractWCMController {

	private final static Log LOGGER = LogFactory.getLog(TargetingController.class);

	/**
	 * The keys are handler method names, and all four handlers of this controller map to
	 * ALWAYS_ALLOWED.
	 */
	private static Map<String, PermissionsOperation> targetingMethodToOperationMap = new HashMap<>();

	static {
		targetingMethodToOperationMap.put("getFiles", PermissionsOperation.ALWAYS_ALLOWED);
		targetingMethodToOperationMap.put("getTargetingItem", PermissionsOperation.ALWAYS_ALLOWED);
		targetingMethodToOperationMap.put("validateName", PermissionsOperation.ALWAYS_ALLOWED);
		targetingMethodToOperationMap.put("export", PermissionsOperation.ALWAYS_ALLOWED);
	}

	@RequestMapping(value = "/{targetingName}", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	@ResponseBody
	public PaginationResponse<TargetingItem> getFiles(@PathVariable String projectId,
	                                                  @PathVariable String targetingName,
	                                                  @RequestBody TargetingRequest targetingRequest) {
		TargetingService service = (TargetingService) getService(RequestType.TARGETING);

		// The project id and targeting name from the path overwrite any values in the JSON body,
		// so the URL always decides which project and targeting are queried.
		targetingRequest.setProjectId(projectId);
		targetingRequest.setTargetingName(targetingName);

		return service.getTargetingItems(getCSClient(), targetingRequest);
	}

	@RequestMapping(value = "/{targetingName}/{targetingId}", method = RequestMethod.GET)
	@ResponseBody
	public TargetingItem getTargetingItem(@PathVariable String projectId,
	                                      @PathVariable String targetingId) {
		TargetingService service = (TargetingService) getService(RequestType.TARGETING);

		// The targetingName path segment is matched but not used. The builder is given the
		// inherited request together with the project and targeting ids, and the request it builds
		// is cast back to TargetingRequest.
		TargetingRequestBuilder requestBuilder = ((TargetingRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.TARGETING, request)).projectId(projectId).targetingId(targetingId);

		return service.getTargetingItem((TargetingRequest) requestBuilder.buildRequest());
	}

	/**
	 * targetingid and targetingvalue are required lower-case query parameters and are passed to
	 * the service along with the project id.
	 */
	@RequestMapping(value = "/{targetingName}/validate-name", method = RequestMethod.GET)
	@ResponseBody
	public UniqueFieldResponse validateName(@PathVariable String projectId,
	                                        @RequestParam String targetingid,
	                                        @RequestParam String targetingvalue) {

		TargetingService service = (TargetingService) getService(RequestType.TARGETING);
		return service.validateName(getCSClient(), projectId, targetingid, targetingvalue);

	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return targetingMethodToOperationMap;
	}


	//Export targeting item end point

	@RequestMapping(value = "/export/{format}", method = RequestMethod.POST)
	@ResponseBody
	public byte[] export(HttpServletRequest request, @PathVariable String format, @RequestBody String[] itemVPaths, @PathVariable String projectId) {
		TargetingService targetingService = (TargetingService) getService(RequestType.TARGETING);
		CSClient csClient = getCSClient();
		// An unrecognised format makes getFormat return null. The handler then logs the format and
		// throws TeamsiteServiceException before any export is produced; otherwise the service
		// builds the export bytes for the given item paths within this project.
		ExportFormat exportFormat = ExportFormat.getFormat(format);
		if(exportFormat == null) {
			LOGGER.error("The mentioned format "+format+" isn't supported");
			throw new TeamsiteServiceException("Service.Export.Format.Unsupported.Error");
		}
		return targetingService.exportResults(itemVPaths, csClient, exportFormat,projectId);
	}

}
