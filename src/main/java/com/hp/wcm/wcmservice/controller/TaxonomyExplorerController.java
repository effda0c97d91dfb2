/*
 * Serves two JSON endpoints under a project's taxonomy explorer path. Each reads plain request
 * parameters, hands the lookup to the injected TaxonomyExplorerService and turns the returned map
 * into JSON through JSONDataProducer. The handlers read service results by the map keys
 * "taggedCategoryMap", "categoriesForUids", "isTaxonomyValid" and "childCategories", so both sides
 * must agree on those strings. Failures go through handleError, which writes a grid error object
 * under the "data" key instead of setting an HTTP error status.
 */
package com.hp.wcm.wcmservice.controller;

import com.melvaza.livesite.formspub.web.form.CategoryCalloutForm;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.taxonomy.service.TaxonomyServiceException;
import com.melvaza.livesite.taxonomy.viewhelper.JSONDataProducer;
import com.melvaza.livesite.taxonomy.viewhelper.Util;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.wcm.service.verbalization.TaxonomyExplorerService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;

/**
 * Takes care of fetching the taxonomy information.
 */
@Controller
@RequestMapping("/projects/{projectId}/livesite/taxonomyexplorer")
public class TaxonomyExplorerController extends AbstractWCMController {

	@Autowired
	private TaxonomyExplorerService taxonomyExplorerService;

	/**
	 * The logger.
	 */
	protected static final Log LOGGER = LogFactory
			.getLog(TaxonomyExplorerController.class);

	/**
	 * Keyed by handler method name, and both handlers are open to every caller; getPermissionMap
	 * hands this shared static map to the base controller.
	 */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
	static {
		methodToOperationMap.put("processPrevSelections",
				PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("processBrowse",
				PermissionsOperation.ALWAYS_ALLOWED);

	}

	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	/**
	 * Process already pre-selected categories into a JSON object.
	 * @param calloutForm - FormBean related to Categories
	 * @param request - HttpRequest from the device
	 * @param response - HttpResponse to device
	 * @throws Exception - common error handling exception
	 */
	@RequestMapping("/processPrevSelections")
	public void processPrevSelections(
			@ModelAttribute("calloutForm") final CategoryCalloutForm calloutForm,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {
		String jsonContent;
		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Inside processPrevSelections");
			}
			// Absent parameters come back as null and are passed on to the service unchanged.
			String taggedCategoriesString = request.getParameter("PREVSLY_SLCTD_CATS");
			String taxonomyId = request.getParameter("taxonomyId");
			String areaVPath = request.getParameter("areaVPath");

			Map<String, Object> selectionReultsMap = taxonomyExplorerService
					.processPrevSelections(taggedCategoriesString, taxonomyId,
							areaVPath);
			Map taggedCategoryMap = (Map) selectionReultsMap
					.get("taggedCategoryMap");

			List categoriesForUids = (List) selectionReultsMap
					.get("categoriesForUids");
			// When the list is null or empty nothing is written, so the client gets an empty body
			// instead of JSON.
			if (!Util.isNullOrEmpty(categoriesForUids)) {
				jsonContent = JSONDataProducer.produceJSONForPrevSelections(
						categoriesForUids, taggedCategoryMap);
				Util.outputHttpJSONResponse(response, jsonContent);
			}
			return;
		} catch (TaxonomyServiceException e) {
			// Any service failure here is reported as EMPTY_CATEGORIES, replacing whatever code
			// the exception carried.
			e.setErrorCode("EMPTY_CATEGORIES");
			handleError(e, response);
		}
	}

	/**
	 * Browses the child categories of a parent category into grid data.
	 * @param calloutForm - FormBean related to Categories
	 * @param request - HttpRequest from the device
	 * @param response - HttpResponse to device
	 * @throws Exception - common error handling exception
	 */
	@RequestMapping("/processBrowse")
	public void processBrowse(
			@ModelAttribute("calloutForm") final CategoryCalloutForm calloutForm,
			HttpServletRequest request, HttpServletResponse response)
					throws Exception {

		String jsonContent;

		try {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Inside processBrowse");
			}
			String parentUID = request.getParameter("parentUid");
			String taxonomyId = request.getParameter("taxonomyId");
			String areaVPath = request.getParameter("areaVPath");
			String whichUI = request.getParameter("iw_which_ui");
			List childCategories = null;
			// The context is built from getCSClient() and the current request, and the service
			// uses it for the browse.
			LiveSiteContext lsContext = LiveSiteContext.getInstance(
					getCSClient(), request);

			Map<String, Object> browseMap = taxonomyExplorerService
					.processBrowse(parentUID, taxonomyId, areaVPath, whichUI,
							lsContext);

			// The validity flag is optional, and without the key the check is skipped. Its value
			// is read through toString, so Boolean.TRUE or the string "true" in any case passes,
			// while anything else, such as "no", is treated as an invalid taxonomy.
			if (browseMap.containsKey("isTaxonomyValid")) {
				boolean isTaxonomyValid = Boolean.parseBoolean(browseMap.get(
						"isTaxonomyValid").toString());
				if (!isTaxonomyValid) {
					handleError("INVALID_TAXONOMY_UID", response);
					return;
				}
			}
			childCategories = (List) browseMap.get("childCategories");
			// A missing or empty child list is an error here, unlike processPrevSelections, which
			// silently writes nothing.
			if (Util.isNullOrEmpty(childCategories)) {
				handleError("EMPTY_CATEGORIES", response);
				return;
			} else {
				// The grid JSON is built from the children, tagged with the parent UID, under the
				// same "data" key that handleError uses.
				jsonContent = JSONDataProducer.produceGridData(childCategories,
						parentUID, "data");
				Util.outputHttpJSONResponse(response, jsonContent);
			}
		} catch (TaxonomyServiceException e) {
			handleError(e, response);
		}
	}

	/**
	 * Accepts either a TaxonomyServiceException, whose error code is used, or a String taken as
	 * the code itself; any other non-null type fails the cast. A null object or a null or empty
	 * code falls back to SYSTEM_ERROR, so handleError(null, r) writes
	 * produceGridErrorData("SYSTEM_ERROR", "data").
	 */
	private void handleError(Object errorObj, HttpServletResponse response)
			throws Exception {
		String errCode = "";
		if (errorObj != null) {
			if (errorObj instanceof TaxonomyServiceException) {
				errCode = ((TaxonomyServiceException) errorObj).getErrorCode();
			} else {
				errCode = (String) errorObj;
			}
		}
		if (Util.isNullOrEmpty(errCode)) {
			Util.outputHttpJSONResponse(response, JSONDataProducer
					.produceGridErrorData("SYSTEM_ERROR", "data"));
		} else {
			Util.outputHttpJSONResponse(response, JSONDataProducer
					.produceGridErrorData(errCode, "data"));
		}
	}
}
