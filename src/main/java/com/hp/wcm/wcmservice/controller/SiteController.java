/*
 * Serves the REST endpoints for the sites of one project, under /projects/{projectId}/sites. Each
 * handler fetches a service from getService by request type and passes it the client from
 * getCSClient, so the controller itself does little beyond routing and reshaping results. Every
 * handler name also needs an entry in the static permission map, which the inherited permission
 * check reads through getPermissionMap. The most involved path is the list endpoint: a search
 * whose query ends in ".page" is resolved to a site and page path, rewritten as a page query and
 * answered by the page service instead of the site service.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.model.AbstractObject;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.PageTypeInfo;
import com.hp.wcm.wcmservice.model.PageUrl;
import com.hp.wcm.wcmservice.model.ProjectLocale;
import com.hp.wcm.wcmservice.model.SegmentSiteBean;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.SiteForm;
import com.hp.wcm.wcmservice.model.SiteProperties;
import com.hp.wcm.wcmservice.model.TreeNode;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.request.builder.SiteRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.response.ValidFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.PageService;
import com.hp.wcm.wcmservice.service.cssdk.ProjectService;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceException;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.lscs.LscsQueryBuilder;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.runtime.ApplicationType;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.permission.PermissionState;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.method.HandlerMethod;

/**
 * Spring controller whose handlers all inherit the projectId path variable from the class-level
 * mapping; several handlers also read a request that is not their parameter but a member visible
 * from the superclass.
 */
@Controller
@RequestMapping("/projects/{projectId}/sites")
public class SiteController extends AbstractWCMController {
	/**
	 * Shared by all instances and used only for debug and error messages.
	 */
	private static final Log LOGGER = LogFactory.getLog(SiteController.class);

	/**
	 * Maps controller method names (key) to the operation whose permission is checked for that method.
	 */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
	static {
		// write site
		methodToOperationMap.put("createSite", new PermissionsOperation("base.site.create"));
		// The operation names its object as coming from the siteId path variable, so the edit
		// permission is checked for the site being changed, not for the project as a whole.
		methodToOperationMap.put("updateSiteProperties", new PermissionsOperation("item.site.edit",
				PermissionsOperation.ObjectSource.PATH_VARIABLE, "siteId"));

		// Read-only and validation handlers are mapped to ALWAYS_ALLOWED so the generic check lets
		// them through; a new handler needs its own entry here under its exact method name.
		methodToOperationMap.put("getAllowedPageTypes", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getApplicationTypes", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getMasterSites", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getSiteById", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getSiteFolders", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getSiteHomePageId", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getSiteProperties", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getSites", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getUnusedLocales", PermissionsOperation.ALWAYS_ALLOWED);
		// Both start-page handlers use the same site-edit operation as updateSiteProperties, each
		// keyed on the siteId path variable.
		methodToOperationMap.put("setStartPage", new PermissionsOperation("item.site.edit",
				PermissionsOperation.ObjectSource.PATH_VARIABLE, "siteId"));
		methodToOperationMap.put("setErrorOrStartPage", new PermissionsOperation("item.site.edit",
				PermissionsOperation.ObjectSource.PATH_VARIABLE, "siteId"));
		// Bulk restore takes a list of ids in the body rather than one siteId, so its operation
		// has no path-variable source.
		methodToOperationMap.put("restoreDeletedSites", new PermissionsOperation("base.site.restorebulk"));
		methodToOperationMap.put("validateController", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("validateForm", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getEnabledSegments", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getMasterSiteDetails", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("export", PermissionsOperation.ALWAYS_ALLOWED);
	}

	/**
	 * Hands the static map to the superclass's permission logic; renaming a handler method without
	 * renaming its key here breaks that lookup.
	 */
	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	/**
	 * Any SiteServiceException escaping a handler in this controller becomes an HTTP 500 whose
	 * JSON body is an ERROR status carrying the exception message.
	 */
	@ExceptionHandler(SiteServiceException.class)
	@ResponseBody
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public StatusResponse handleServiceException(Exception ex, final HttpServletResponse response) {
		return new StatusResponse(StatusType.ERROR, new String[] { ex.getMessage() });
	}

	/**
	 * Returns a page of either sites or pages, both typed as AbstractObject so the two branches
	 * can share one return type.
	 */
	@RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<AbstractObject> getSites(@PathVariable String projectId, @RequestBody SiteRequest siteRequest) {
		// The project id from the path overrides anything the body sent, so the services always
		// see the URL's project.
		siteRequest.setProjectId(projectId);
		// Get service for site
		SiteService siteService = (SiteService) getService(RequestType.SITES);
		String query = siteRequest.getQuery();
		// Only SEARCH mode with a non-null query ending in ".page" takes the page branch; every
		// other mode or query lists sites.
		if ((siteRequest.getMode() == Mode.SEARCH && query != null && query.endsWith(".page"))) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Querying pages from given page URL " + query + " in project " + projectId);
			}
			// Copies paging, sorting, filter and status settings from the site request so the page
			// search honours the same options the caller sent.
			PageRequest pageRequest = new PageRequest();
			pageRequest.setProjectId(projectId);
			pageRequest.setQuery(query);
			pageRequest.setDeleted(siteRequest.isDeleted());
			pageRequest.setFilters(siteRequest.getFilters());
			pageRequest.setLimit(siteRequest.getLimit());
			if (siteRequest.getMode() != null) {
				pageRequest.setMode(siteRequest.getMode().toString());
			}
			pageRequest.setMetadataFilters(siteRequest.getMetadataFilters());
			pageRequest.setOffset(siteRequest.getOffset());
			if (siteRequest.getPublishStatus() != null) {
				pageRequest.setPublishStatus(siteRequest.getPublishStatus().toString());
			}
			pageRequest.setSort(siteRequest.getSort());

			// We need to retrieve site Id and page uri
			PageUrl pageUrl = siteService.getPageUrl(getCSClient(), projectId, query, request);
			String siteId = pageUrl.getSiteId();
			pageRequest.setSiteId(pageUrl.getSiteId());
			pageRequest.setQuery(pageUrl.getPage());

			// Without substring search, the page path is split into a folder and a file name so
			// the folder limits where to look and only the file name is matched.
			if (!LscsQueryBuilder.isSubstrQuerySearch()) {
				String folder = null;
				String page = pageUrl.getPage();
				// Example: "products/printers/index.page" gives folder "products/printers" and
				// page "index.page"; a path with no slash keeps folder null and page unchanged.
				if (page.contains("/")) {
					folder = pageUrl.getPage().substring(0, pageUrl.getPage().lastIndexOf("/"));
					page = page.substring((folder + "/").length());
				}
				// With site id "en" and the folder above this becomes
				// "/sites/en/products/printers"; with no site id it becomes
				// "/sites*products/printers", searched recursively.
				String folderVPath = "/sites";
				if (siteId != null) {
					folderVPath = folderVPath + "/" + siteId + (folder != null ? ("/" + folder) : "");
					pageRequest.setFolder(VPathEncodeUtil.encode(folderVPath));
				} else {
					if (folder != null) {
						folderVPath = folderVPath + "*" + folder; // match the folder below any location under /sites
					}
					pageRequest.setFolder(VPathEncodeUtil.encode(folderVPath));
					pageRequest.setRecursive(true);
				}
				// Replaces the full page path set from pageUrl earlier with just the file name,
				// since the folder now carries the rest.
				pageRequest.setQuery(page);
			} else {
				// With substring search the full page path set earlier stays as the query, and
				// only the search root changes: one site's folder, or all of /sites recursively.
				if (siteId != null) { // check if any site came with url
					pageRequest.setFolder(VPathEncodeUtil.encode("/sites/" + pageUrl.getSiteId()));
				} else {
					pageRequest.setFolder(VPathEncodeUtil.encode("/sites"));
					pageRequest.setRecursive(true);
				}
			}
			// The page branch leaves the site service here and delegates to the page service.
			PageService pageService = (PageService) getService(RequestType.PAGES);
			PaginationResponse<Page> pages = pageService.getPages(getCSClient(), pageRequest);
			// Rewraps the page results as AbstractObject items; the echoed request is the derived
			// PageRequest, so callers see the folder and query actually used.
			PaginationResponse<AbstractObject> sitePages = new PaginationResponse<AbstractObject>();
			sitePages.setRequest(pageRequest);
			sitePages.setTotalCount(pages.getTotalCount());
			sitePages.setCurrentCount(pages.getCurrentCount());
			List<Page> items = pages.getItems();
			for (Page page2 : items) {
				sitePages.addItem(page2);
			}
			return sitePages;
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Querying sites for project " + projectId);
			}
			// Plain site listing; counts and items are copied into a response with the same shape
			// as the page branch.
			PaginationResponse<Site> sites = siteService.getSites(getCSClient(), siteRequest, request);
			PaginationResponse<AbstractObject> sitePages = new PaginationResponse<AbstractObject>();
			sitePages.setRequest(siteRequest);
			sitePages.setTotalCount(sites.getTotalCount());
			sitePages.setCurrentCount(sites.getCurrentCount());
			List<Site> items = sites.getItems();
			for (Site site : items) {
				sitePages.addItem(site);
			}
			return sitePages;
		}
	}

	/**
	 * The form body and servlet request are passed straight through; validation and creation
	 * happen in the site service.
	 */
	@RequestMapping(value = "/newSite", method = RequestMethod.POST)
	@ResponseBody
	public Site createSite(@PathVariable String projectId, HttpServletRequest request, @RequestBody SiteForm newSite) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.createSite(getCSClient(), projectId, request, newSite);
	}

	/**
	 * Returns the project locales not yet used, as worked out by the site service for the given
	 * site.
	 */
	@RequestMapping(value = "{siteId}/unused-locales", method = RequestMethod.GET)
	@ResponseBody
	public Set<ProjectLocale> getUnusedLocales(@PathVariable String projectId, @PathVariable String siteId, HttpServletRequest request) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.getUnusedLocales(getCSClient(), projectId, siteId, request);
	}

	/**
	 * Lists master sites of the project; getMasterSiteDetails below reuses this same service call.
	 */
	@RequestMapping(value = "/master-sites", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<Site> getMasterSites(@PathVariable String projectId, HttpServletRequest request) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.getMasterSites(getCSClient(), projectId, request);
	}

	/**
	 * Read-only view of a site's properties, allowed for every caller by the permission map.
	 */
	@RequestMapping(value = "/{siteId}/site-properties", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public SiteProperties getSiteProperties(@PathVariable String projectId, @PathVariable String siteId, HttpServletRequest request) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.getSiteProperties(getCSClient(), projectId, siteId, request);
	}

	/**
	 * Get the siteproperties which has the home page Id
	 *
	 * @param projectId
	 * @param siteId
	 * @param request
	 * @return siteProperties which has homepageId set
	 */
	@RequestMapping(value = "/{siteId}/site-homepageid", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public SiteProperties getSiteHomePageId(@PathVariable String projectId, @PathVariable String siteId, HttpServletRequest request) {
		// Same service family as getSiteProperties but a separate call that fills in the home page
		// id.
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.getSiteHomePageId(getCSClient(), projectId, siteId, request);
	}

	/**
	 * Check if a site property is valid.
	 *
	 * @param projectId
	 * @param request
	 * @param type
	 * @param value
	 */
	@RequestMapping(value = "/validate-form", method = RequestMethod.GET)
	@ResponseBody
	public UniqueFieldResponse validateForm(@PathVariable String projectId, HttpServletRequest request, @RequestParam String type,
			@RequestParam String value) {
		// Passes the field type and value unchanged to the service, which decides what "unique"
		// means for each type.
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.validateForm(getCSClient(), request, projectId, type, value);
	}

	/**
	 * Given a project Id, get a list of all page types that can be added to the sites created in this project.
	 *
	 * @param projectId
	 * @return list of page types to be added
	 */
	@RequestMapping(value = "/allowed-page-types", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<PageTypeInfo> getAllowedPageTypes(@PathVariable String projectId) {
		// Needs only the project id, so no client is passed.
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.getAllowedPageTypes(projectId);
	}

	/**
	 * Get the folder tree for the given site
	 *
	 * @param projectId
	 * @param siteId
	 * @return the tree node which contains the folder structure inside the site
	 */
	@RequestMapping(value = "/{siteId}/folders", method = RequestMethod.GET)
	@ResponseBody
	public TreeNode getSiteFolders(@PathVariable String projectId, @PathVariable String siteId) {
		// Builds the tree from the site's folders in the content store through the client.
		SiteService service = (SiteService) getService(RequestType.SITES);
		return service.getSiteFolderTree(getCSClient(), projectId, siteId);
	}

	/**
	 * Get site by id.
	 *
	 * @param projectId
	 * @param siteId
	 * @return site that has given siteId.
	 */
	@RequestMapping(value = "/{siteId}", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Site getSiteById(@PathVariable String projectId, @PathVariable String siteId) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		// Builds a site request with no query, locale or publish status, deleted set to "false",
		// sort "-modDate", offset 0 and limit -1, scoped to the project; the service uses it
		// alongside the site id.
		SiteRequestBuilder requestBuilder = ((SiteRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.SITES, request).query(null)
				.pagination("-modDate", 0, -1)).projectId(projectId).locale(null).deleted("false").publishStatus(null);
		return service.getSiteById(getCSClient(), projectId, siteId, requestBuilder, request);
	}

	@RequestMapping(value = "/application-types", method = RequestMethod.GET)
	@ResponseBody
	public Set<ApplicationType> getApplicationTypes(@PathVariable String projectId) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		// Like getAllowedPageTypes, resolved from the project id alone.
		return service.getApplicationTypes(projectId);
	}

	@RequestMapping(value = "/{siteId}/update-properties", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public SiteProperties updateSiteProperties(@PathVariable String projectId, @PathVariable String siteId,
			@RequestBody SiteProperties updatedSite, HttpServletRequest request) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		// The whole properties body is handed to the service, which returns the stored result.
		return service.updateSiteProperties(getCSClient(), projectId, siteId, updatedSite, request);
	}

	@RequestMapping(value = "/{siteId}/update-startPage", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public SiteProperties setStartPage(@PathVariable String projectId, @PathVariable String siteId, @RequestParam String startPageId,
			HttpServletRequest request) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		// Takes the new start page as a query parameter rather than a JSON body.
		return service.setStartPage(getCSClient(), projectId, siteId, startPageId, request);
	}

	@RequestMapping(value = "/{siteId}/set-startOrErrorPage", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public SiteProperties setErrorOrStartPage(@PathVariable String projectId, @PathVariable String siteId, @RequestParam String newName,
			@RequestParam boolean startPage, @RequestParam boolean errorPage, HttpServletRequest request) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		// The two booleans say whether the named page becomes the start page, the error page, or
		// both; the service interprets the combination.
		return service.setErrorOrStartPage(getCSClient(), projectId, siteId, newName, startPage, errorPage, request);
	}

	@RequestMapping(value = "/restore", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedSites(@PathVariable String projectId, @Valid @RequestBody List<String> siteIds) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		// Returns one update record per workarea change made by the restore.
		return service.restoreDeletedSites(getCSClient(), projectId, siteIds);
	}

	@RequestMapping(value = "/{siteId}/enabledSegments", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<SegmentSiteBean> getEnabledSegments(@PathVariable String projectId, @PathVariable String siteId) {
		CSClient csClient = getCSClient();
		// Cast to the implementation class because getLiveSiteContext and getEnabledSegments are
		// called on SiteServiceImpl rather than through the SiteService interface.
		SiteServiceImpl service = (SiteServiceImpl) getService(RequestType.SITES);
		LiveSiteContext lsContext;
		// The checked CSException is wrapped in SiteServiceException so it reaches
		// handleServiceException and yields a 500 JSON error.
		try {
			lsContext = service.getLiveSiteContext(csClient, request);
		} catch (CSException e) {
			throw new SiteServiceException(e);
		}
		return service.getEnabledSegments(lsContext, projectId, siteId);
	}

	@RequestMapping(value = "/validate-controller", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public ValidFieldResponse validateController(@PathVariable String projectId, @RequestParam String className,
			@RequestParam(required = false) String methodName) {
		// The project service is used here even though the endpoint sits under sites; projectId is
		// accepted but not forwarded.
		ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
		// validateController is implemented by the project service
		return service.validateController(getCSClient(), className, methodName);
	}

	@Override
	public PermissionState checkPermission(HttpServletRequest request, HandlerMethod method) {
		// Only adds a debug log of the handler name; the decision itself is left entirely to the
		// superclass.
		String methodName = method.getMethod().getName();
		LOGGER.debug("perform generic permission check for method " + methodName);

		return super.checkPermission(request, method);
	}

	@RequestMapping(value = "/{masterId}/master-details", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Site getMasterSiteDetails(@PathVariable String projectId, @PathVariable String masterId, HttpServletRequest request) {
		SiteService service = (SiteService) getService(RequestType.SITES);
		// Fetches every master site and filters in memory instead of asking the service for one by
		// id.
		List<Site> res = service.getMasterSites(getCSClient(), projectId, request);
		Site masterSite = null;
		// A null or empty list, or no id match, leaves masterSite null, which is what the handler
		// returns.
		if (res != null && res.size() > 0) {
			Iterator iterator = res.iterator();
			while (iterator.hasNext()) {
				Site site = (Site) iterator.next();
				// The first site whose id equals masterId wins; the loop stops there.
				if (site.getId().equals(masterId)) {
					masterSite = site;
					break;
				}
			}
		}
		return masterSite;
	}

	@RequestMapping(value = "/export/{format}", method = RequestMethod.POST)
	@ResponseBody
	public byte[] export(HttpServletRequest request, @PathVariable String format, @RequestBody String[] siteVPaths,
			@PathVariable String projectId) {
		SiteService siteservice = (SiteService) getService(RequestType.SITES);
		CSClient csClient = getCSClient();
		// The format path segment is looked up here; an unknown value returns null.
		ExportFormat exportFormat = ExportFormat.getFormat(format);
		// Unsupported formats fail before any service work, raising a message key rather than
		// readable text.
		if (exportFormat == null) {
			LOGGER.error("The mentioned format " + format + " isn't supported");
			throw new TeamsiteControllerException("Service.Export.Format.Unsupported.Error");
		}
		// The service builds the export for the listed site vpaths and returns raw bytes as the
		// response body.
		return siteservice.exportResults(siteVPaths, csClient, exportFormat, projectId, request);
	}

}
