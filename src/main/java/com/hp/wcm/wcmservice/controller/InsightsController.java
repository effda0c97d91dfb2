/*
 * Serves two endpoints under /insights: a POST that starts an Insights tag job and a GET that
 * reports whether Insights is configured. Both handlers take InsightsService from the
 * StoreServiceFactory singleton and return whatever the service returns. Before starting a job,
 * the POST handler fills in a missing creator and derives a locale string from the request. A
 * static map, keyed by handler method name and exposed through getPermissionMap, gives each
 * handler a PermissionsOperation.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.InsightsForm;
import com.hp.wcm.wcmservice.model.JobStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.InsightsService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.melvaza.permission.PermissionAwareController;
import com.melvaza.permission.controller.AbstractPermissionAwareController;
import com.melvaza.permission.model.PermissionsOperation;

import io.swagger.annotations.ApiOperation;
import io.swagger.annotations.ApiResponse;
import io.swagger.annotations.ApiResponses;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping(value = "/insights")
public class InsightsController extends AbstractPermissionAwareController implements PermissionAwareController {
	/**
	 * Static, so one map is shared by every controller instance; its keys are the literal names of
	 * this class's handler methods.
	 */
	private static Map<String, PermissionsOperation> insightsServiceMethodToOperationMap = new HashMap<>();

	static {
		// These keys are plain strings, so renaming either handler method needs a matching change
		// here.
		insightsServiceMethodToOperationMap.put("insightsTag", PermissionsOperation.ALWAYS_ALLOWED);
		insightsServiceMethodToOperationMap.put("insightsConfigured", PermissionsOperation.ALWAYS_ALLOWED);
	}

	/**
	 * Kick off the Insight flow
	 * @param smartTagForm Json containing the list of file paths along with the sites and tenants
	 * @return JSON containing the job ID and job Status
	 */
	@ApiOperation(value = "Starts the Insights Tag Assets workflow on the input files and returns the job status.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Workflow started successfully."),
			@ApiResponse(code = 500, message = "Service error - See error indicator for details.\n" +
					"Service.Insights.UndefinedModel.Error: An error occured while fetching the Insights Tag workflow" +
					"Service.Insights.TriggerJob.Error: An error occured while starting the Insights Tag workflow")
	})
	@RequestMapping(value = "/generate", method = RequestMethod.POST)
	@ResponseBody
	public JobStatus insightsTag(HttpServletRequest request, @RequestBody InsightsForm smartTagForm) {
		InsightsService service = (InsightsService) StoreServiceFactory.getInstance().getService(RequestType.INSIGHTS);
		// isBlank treats null, empty and whitespace-only creators alike, so a creator of "  " is
		// replaced too; the form object is changed in place before it is handed to the service.
		if (StringUtils.isBlank(smartTagForm.getCreator())) {
			smartTagForm.setCreator(getCSClient().getCurrentUser().getName());
		}
		Locale requestLocale = request.getLocale();
		// The locale becomes its toString form, so a request locale built from "fr-FR" gives
		// "fr_FR", while a null locale falls back to Locale.ENGLISH, which gives "en".
		String locale = requestLocale == null ? Locale.ENGLISH.toString() : requestLocale.toString();
		// The service gets the store client, the form with its creator now set, and the locale
		// string, and its JobStatus is returned as the JSON response.
		return service.startInsightsTagJob(getCSClient(), smartTagForm, locale);
	}

	/**
	 * Check if the connector details are set in the admin console. The Insights tag feature is only supported when a connector is setup from the admin console.
	 *
	 * @return true if the connector configurations are available in the admin console, false if not.
	 */
	@ApiOperation(value = "Check if the insights API is configured in the Admin console/connector.")
	@ApiResponses(value = {
			@ApiResponse(code = 200, message = "Success."),
			@ApiResponse(code = 500, message = "Service error - See error indicator for details.\n" +
					"Service.Insights.FetchConnectoDetails.Error: An error occured while fetching details from connector."),
	})
	@RequestMapping(value = "/isConfigured", method = RequestMethod.GET)
	@ResponseBody
	public boolean insightsConfigured() {
		InsightsService service = (InsightsService) StoreServiceFactory.getInstance().getService(RequestType.INSIGHTS);
		return service.insightsConfigured();
	}

	public Map<String, PermissionsOperation> getPermissionMap() {
		// Returns the shared static map itself, so both handlers resolve to ALWAYS_ALLOWED for
		// every caller of this method.
		return insightsServiceMethodToOperationMap;
	}

}
