/*
 * Serves the /global endpoints that list, read, restore and copy assets, and list, read, restore
 * and export templates, with the global flag set. JSON-bound requests have the flag set directly.
 * getAsset and copyGlobalAssets build their AssetRequest with AssetRequestBuilder from the current
 * HTTP request instead. Template and page-type lookups name the site "globalsite" literally.
 * getTemplate logs a CSException and rethrows it as TeamsiteServiceException. An unknown export
 * format is logged and raises TeamsiteControllerException.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Asset;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.PageTypeInfo;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.request.builder.AssetRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.AssetService;
import com.hp.wcm.wcmservice.service.cssdk.GlobalProjectAssociationService;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.service.cssdk.TemplateService;
import com.hp.wcm.wcmservice.service.cssdk.TemplateServiceImpl;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.model.StatusResponse;
import com.melvaza.pluggable.service.authentication.IOauthProvider;

import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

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
import org.springframework.web.util.WebUtils;

@Controller
@RequestMapping(value = "/global")
public class GlobalProjectController extends AbstractWCMController implements
		PermissionMarker {

	private static final Log LOGGER = LogFactory
			.getLog(GlobalProjectController.class);

	@RequestMapping(value = "/assets", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<AssetBase> getAssets(@RequestBody AssetRequest assetRequest) {
		// The global flag is forced on whatever the client sent, so this endpoint always queries
		// in global mode.
		assetRequest.setGlobal(true);
		
		// Starts empty so that a request without the IWOTDS cookie still reaches getOtdsUserInfo
		// with a non-null token.
		String accessToken = "";
		Cookie cookie = WebUtils.getCookie(request, "IWOTDS");
        if (cookie!=null){
            accessToken = cookie.getValue();
        }
        AssetService service = (AssetService) getService(RequestType.ASSETS);
        // The user info is resolved first and attached to the request, so getAssets receives it
        // along with the search criteria.
        IOauthProvider.IUser userInfo = service.getOtdsUserInfo(accessToken);
        assetRequest.setOtdsUserInfo(userInfo);
		return service.getAssets(getCSClient(), assetRequest);
	}

	@RequestMapping(value = "/asset/{assetId}", method = RequestMethod.GET)
	@ResponseBody
	public Asset getAsset(
			@PathVariable String assetId,
			@RequestParam(required = true) boolean usingSubmitted) {
		AssetService service = (AssetService) getService(RequestType.ASSETS);

		// The builder is created from the current HTTP request, and the result is cast to
		// AssetRequest because buildRequest returns a more general type.
		AssetRequestBuilder requestBuilder = (AssetRequestBuilder) RequestBuilder
				.createRequestBuilder(RequestType.ASSETS, request);

		requestBuilder.global(true).usingSubmitted(usingSubmitted)
				.assetId(assetId);

		return service.getAsset((AssetRequest) requestBuilder.buildRequest());
	}

	@RequestMapping(value = "/assets/restore", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedAssets(
			@Valid @RequestBody List<String> deletedAssetAreaRelativePaths) {
		AssetService service = (AssetService) getService(RequestType.ASSETS);
		return service.restoreGlobalDeletedAssets(getCSClient(), deletedAssetAreaRelativePaths);
	}

	@RequestMapping(value = "/templates", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<Template> getTemplates(
			@RequestBody TemplateRequest templateRequest) {
		// Marked global before the query, just as getAssets does for assets.
		templateRequest.setGlobal(true);
		TemplateService service = (TemplateService) getService(RequestType.TEMPLATES);
		PaginationResponse<Template> items = service.getTemplates(
				getCSClient(), templateRequest);
		// Deleted templates are returned as queried. Only non-deleted results are passed on to
		// getTemplatesWithPageProperties to be enriched.
		if (templateRequest.isDeleted())
			return items;
		return service.getTemplatesWithPageProperties(items, templateRequest, request, getCSClient());
	}

	@RequestMapping(value = "/templates/allowed-page-types", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public List<PageTypeInfo> getAllowedPageTypes() {
		SiteService sitesService = (SiteService) getService(RequestType.SITES);
		// "globalsite" is the literal site name used for every global lookup in this controller.
		List<PageTypeInfo> pageTypes = sitesService
				.getAllowedPageTypes("globalsite");
		return pageTypes;
	}

	@RequestMapping(value = "/template/{templateId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public Template getTemplate(
			@PathVariable String templateId,
			@RequestParam(required = true) String usingSubmitted) {
		// Both values are stored as strings on the request before the service call, and that
		// request is then handed to getLiveSiteContext.
		request.setAttribute("usingSubmitted", usingSubmitted);
		request.setAttribute("global", "true");

		TemplateService service = (TemplateService) getService(RequestType.TEMPLATES);

		try {
			// Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" read
			// as false. The cast requires the TEMPLATES service to be a TemplateServiceImpl; any
			// other implementation throws ClassCastException here.
			return service.getTemplate(getCSClient(), null,
					"globalsite", templateId, true,
					Boolean.valueOf(usingSubmitted),
					((TemplateServiceImpl)service).getLiveSiteContext(getCSClient(), request));
		} catch (CSException e) {
			// Only the template id is logged; the CSException itself travels inside the
			// TeamsiteServiceException.
			LOGGER.error("Error while getting template: " + templateId);
			throw new TeamsiteServiceException(e);
		}
	}

	@RequestMapping(value = "/templates/restore", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedTemplates(@Valid @RequestBody List<String> templateIds) {
		TemplateService service = (TemplateService) getService(RequestType.TEMPLATES);
		return service.restoreGlobalDeletedTemplates(getCSClient(), templateIds);
	}
	
	@RequestMapping(value = "/assets/copy", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public StatusResponse copyGlobalAssets(
			@RequestParam(required = true) String projectId,
			@RequestParam(required = true, value = "targetDir") String targetDir,
			@RequestParam(required = true, value = "sourceIds") String[] sourceIds) {
		AssetService service = (AssetService) getService(RequestType.ASSETS);

		// Passed to copyGlobalAssets together with the sources and target.
		GlobalProjectAssociationService associationService = (GlobalProjectAssociationService) getService(RequestType.GLOBAL_PROJECT_ASSOCIATION);

		AssetRequestBuilder requestBuilder = (AssetRequestBuilder) RequestBuilder
				.createRequestBuilder(RequestType.ASSETS, request);
		// projectId comes from a request parameter, not the path, and is set on the same global
		// request.
		requestBuilder.global(true).projectId(projectId);

		return service.copyGlobalAssets(
				(AssetRequest) requestBuilder.buildRequest(), sourceIds,
				targetDir, associationService);
	}
	
	
	@RequestMapping(value = "templates/export/{format}", method = RequestMethod.POST)
	@ResponseBody
	public byte[] export(HttpServletRequest request,
			@PathVariable String format, @RequestBody String[] vPaths) {
		TemplateService templateservice = (TemplateService) getService(RequestType.TEMPLATES);
		// getFormat returns null for a name it does not recognise, and that case is rejected
		// before any template is read.
		final ExportFormat exportFormat = ExportFormat.getFormat(format);
		if (exportFormat == null) {
			LOGGER.error("The mentioned format " + format + " isn't supported");
			throw new TeamsiteControllerException(
					"Service.Export.Format.Unsupported.Error");
		}
		// Exports the given vPaths from the "globalsite" site, passing null in the fourth argument
		// and true in the last.
		return templateservice.exportTemplateResults(vPaths, getCSClient(),
				exportFormat, null, "globalsite", true);
	}
}
