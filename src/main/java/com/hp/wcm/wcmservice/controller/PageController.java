/*
 * Serves the page-editing REST endpoints of a project. These cover listing and searching pages,
 * creating pages, reading templates, components, placeholders and forms, and layout edits such as
 * add, move, remove, duplicate and resize. Most handlers get the page service through the
 * inherited getService with RequestType.PAGES, pass it the client from getCSClient along with the
 * path values, and return its result as the JSON body. A static table maps each handler's method
 * name to the permission it needs, and getPermissionMap exposes that table. A few handlers work on
 * their own first: they resolve search URLs, normalise page paths, parse column sizes, reject
 * self-adjacent moves, look up export formats and queue a background template-update job.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.PageServiceException;
import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.LayoutAddOperation;
import com.hp.wcm.wcmservice.model.LayoutDeleteOperation;
import com.hp.wcm.wcmservice.model.LayoutMoveOperation;
import com.hp.wcm.wcmservice.model.LayoutUpdateOperation;
import com.hp.wcm.wcmservice.model.NewPageForm;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.PageTemplateComponent;
import com.hp.wcm.wcmservice.model.PageTemplateData;
import com.hp.wcm.wcmservice.model.PageTemplatePlaceHolder;
import com.hp.wcm.wcmservice.model.PageUrl;
import com.hp.wcm.wcmservice.model.PageWinnerResponse;
import com.hp.wcm.wcmservice.model.WCMPageEUForm;
import com.hp.wcm.wcmservice.model.WCMPageModule;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AddComponentRequest;
import com.hp.wcm.wcmservice.request.AddContentItemRequest;
import com.hp.wcm.wcmservice.request.AddEUFormRequest;
import com.hp.wcm.wcmservice.request.AddMediaRequest;
import com.hp.wcm.wcmservice.request.AddModuleRequest;
import com.hp.wcm.wcmservice.request.AddResourceRequest;
import com.hp.wcm.wcmservice.request.DuplicateComponentRequest;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.MoveComponentAdjacentToComponentRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToNewColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToRootLayoutRequest;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.ResizeColumnsRequest;
import com.hp.wcm.wcmservice.request.SynchronizeComponentRequest;
import com.hp.wcm.wcmservice.request.SynchronizeEUFormRequest;
import com.hp.wcm.wcmservice.request.SynchronizeModuleRequest;
import com.hp.wcm.wcmservice.request.SynchronizeTemplateRequest;
import com.hp.wcm.wcmservice.request.UpdateComponentRequest;
import com.hp.wcm.wcmservice.request.UpdatePagesTemplatesRequest;
import com.hp.wcm.wcmservice.response.PageResponse;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.PageService;
import com.hp.wcm.wcmservice.service.cssdk.PageServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.sitepub.update.UpdatePagesTemplatesJob;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.optimostwinner.model.OptimostServiceResponse;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerResponse;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.permission.util.StoreServiceHelper;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncJobFactory;
import com.melvaza.wcm.service.asyncjob.AsyncJobService;

import io.swagger.annotations.ApiParam;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
@RequestMapping("/projects/{projectId}")
public class PageController extends AbstractWCMController {

    /**
     * Maps a handler method name to the permission it needs, and every request handler in this
     * class has a key here spelled as its method name. Page edits need the edit permission on the
     * object named by the pageId path variable. Page creation needs the create permission on the
     * siteId path variable. The bulk template update and the bulk restore use permission-only
     * entries with no object source. Read, uniqueness and export handlers are always allowed. The
     * static block fills the map once, and nothing else in this class writes to it.
     */
    private static Map<String, PermissionsOperation> pageMethodToOperationMap = new HashMap<>();
    /**
     * Spelled exactly as the {siteId} and {pageId} placeholders in the request mappings; the
     * permission entries built with PATH_VARIABLE pass these names to say which path segment holds
     * the object.
     */
    public static final String SITE_ID = "siteId";
    public static final String PAGE_ID = "pageId";
    
    /**
     * Used only by updatePages, to register the asynchronous job it builds.
     */
    @Autowired
    private AsyncJobService asyncJobService;

    /**
     * This class's own logger, used by getPages and export; other handlers write through the
     * inherited log field instead.
     */
    private static final Log LOGGER = LogFactory.getLog(PageController.class);

    static {
        /* create page */
        pageMethodToOperationMap.put("createPage", new PermissionsOperation(
                "item.site.page.create", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                SITE_ID));
        /* create page */
        /* edit page actions */
        pageMethodToOperationMap.put("addComponent", new PermissionsOperation(
                "item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                PAGE_ID));
        // The edit entries all follow one pattern: the edit permission, checked on the object
        // taken from the pageId path variable. A new layout-changing handler that has a pageId
        // segment takes the same form, keyed by its exact method name.
        pageMethodToOperationMap.put("addComponentToPlaceHolder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("addModuleToPlaceHolder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("addEUFormToPlaceHolder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("addContentItemToPlaceHolder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("addResourceToPlaceHolder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("addMediaToPlaceHolder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("duplicateComponent",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("moveComponentAdjacentToComponent",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("moveComponentToColumn",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("moveComponentToNewColumn",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("moveComponentToRootLayout",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));

        pageMethodToOperationMap.put("removeComponent",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));

        pageMethodToOperationMap.put("removeEUForm",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));

        pageMethodToOperationMap.put("removeComponentFromPlaceholder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("removeFormFormPlaceHolder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("removeModuleFromPlaceholder",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));

        pageMethodToOperationMap.put("resizeColumns",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        /* edit page actions */
                
        /* Update page templates */
        pageMethodToOperationMap.put("updatePages", new PermissionsOperation(
                "item.site.pagetemplate.update"));
        
        /* Restore Deleted Pages */
        pageMethodToOperationMap.put("restoreDeletedPages", new PermissionsOperation(
                "base.page.restorebulk"));

        // Syncing the flag changes the page, so it carries the same edit permission on pageId as
        // the layout edits.
        pageMethodToOperationMap.put("synchronizeCTLFlag",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        
        pageMethodToOperationMap.put("syncWinnerData",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        // The availability check only reads, so it is always allowed, unlike the neighbouring
        // sync, reject and save actions, which require edit on pageId.
        pageMethodToOperationMap.put("checkWinnerDataAvailable", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("rejectWinnerChanges",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                PAGE_ID));
        pageMethodToOperationMap.put("saveWinnerChanges",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                PAGE_ID));

        pageMethodToOperationMap.put("updateComponent",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));

        pageMethodToOperationMap.put("updatePageProperties",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("synchronizeComponent",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("synchronizeTemplate",
                new PermissionsOperation("item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        PAGE_ID));
        pageMethodToOperationMap.put("synchronizeModule", new PermissionsOperation(
                "item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                PAGE_ID));
        pageMethodToOperationMap.put("synchronizeEUForm", new PermissionsOperation(
                "item.site.page.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                PAGE_ID));
        /* Read Permissions Start */
        pageMethodToOperationMap.put("getPages",
                PermissionsOperation.ALWAYS_ALLOWED);
        // getPageId builds an id from the given path without touching stored data, so it is
        // grouped with the open reads.
        pageMethodToOperationMap.put("getPage",
                PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getPageId",
                PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getTemplate",
                PermissionsOperation.ALWAYS_ALLOWED);

        pageMethodToOperationMap.put("getComponent", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getModule", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getEUForm", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getEUForms", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getComponents", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getPlaceHolders", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getSwappedComponents", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getEditorConfiguration", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getModule", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("getLocalizedRenditions", PermissionsOperation.ALWAYS_ALLOWED);

        // The name and alias checks only report whether a value is free, so they are open like the
        // reads.
        pageMethodToOperationMap.put("uniqueName", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("uniquePageAlias", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("uniquePageAliasInEdit", PermissionsOperation.ALWAYS_ALLOWED);
        pageMethodToOperationMap.put("validateName", PermissionsOperation.ALWAYS_ALLOWED);

        /* Read Permissions end */
        
        //export pages
        pageMethodToOperationMap.put("export", PermissionsOperation.ALWAYS_ALLOWED);
        
        // Always allowed, even though its handler is a POST that carries a new-page form in the
        // body.
        pageMethodToOperationMap.put("getCategoriesAndTypes", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * Lists the pages of a site as a paginated response. In SEARCH mode the query may be a full
     * page URL. When the site service recognises it as one, the search is narrowed to that page,
     * or the result comes back empty if the URL belongs to a different site.
     */
    @RequestMapping(value = "/sites/{siteId}/pages", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
    @ResponseBody
    public PaginationResponse<Page> getPages(@PathVariable String projectId, @PathVariable String siteId, @RequestBody PageRequest pageRequest) {

        // The path ids overwrite any ids sent in the body, so both the search step and the page
        // service see the site named in the URL.
        pageRequest.setProjectId(projectId);
        pageRequest.setSiteId(siteId);
        
        // Only search mode tries to read the query as a URL; any other mode passes the query to
        // the page service untouched.
        if (pageRequest.getMode() == Mode.SEARCH) {
            SiteService siteService = (SiteService) getService(RequestType.SITES);
            // The site service parses the query text. A null result, or a result that is not a
            // full URL, leaves the query as typed, so a plain name search goes straight to the
            // page service.
            PageUrl pageUrl = siteService.getPageUrl(getCSClient(), projectId, pageRequest.getQuery(), request);
            if (pageUrl != null && pageUrl.isFullUrl()) {
                
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Querying pages from given full page URL " + pageUrl.getPageUrlString() + " in project " + projectId +  " and site " + siteId);
                }
                
                String siteIdFromPageUrl = pageUrl.getSiteId();                
                // Example: the request site is 'a' and the URL resolves to site 'b', or to no site
                // at all. The handler then returns an empty response that echoes the request and
                // never calls the page service. On a match, the query is replaced with the page
                // part of the URL.
                if (!StringUtils.isNotEmpty(siteIdFromPageUrl) || !siteIdFromPageUrl.equals(siteId)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Site ID from given full page URL " + pageUrl.getPageUrlString() + " is not match to request site ID " + siteId);
                    }
                    // Only the request is set on this response; no page list is filled in.
                    PaginationResponse<Page> pages = new PaginationResponse<>();
                    pages.setRequest(pageRequest);
                    return pages;
                } else {
                    // From here on, the search runs on the page portion of the URL rather than on
                    // the full URL text the client sent.
                    pageRequest.setQuery(pageUrl.getPage());
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Site ID in full page URL " + pageUrl.getPageUrlString() + " matches to the site ID " + siteId);
                    }                    
                }

            }
            
        }
        PageService service = (PageService) getService(RequestType.PAGES);
        PaginationResponse<Page> pages;
        // Requests marked as coming from the pages list use the overload that also takes a site
        // context, built from the client and the current request. Other requests use the
        // two-argument form.
        if (pageRequest.isFromPagesList()) {
            LiveSiteContext lsContext = getLiveSiteContext(getCSClient(), request);
            pages = service.getPages(getCSClient(), pageRequest,
                    lsContext);
        } else {
            pages = service.getPages(getCSClient(), pageRequest);
        }
        return pages;
    }

    /**
     * Creates a page in the site from the posted form. Its permission entry checks create rights
     * on the siteId path variable, not on a page.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/newPage", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public Page createPage(@PathVariable String projectId,
                           @PathVariable String siteId,
                           @RequestBody NewPageForm pageForm) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.createPage(getCSClient(), projectId, siteId, pageForm, request);
    }
    
    /**
     * Takes the same new-page form as createPage and returns string lists keyed by string, exactly
     * as the service builds them.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/categoriesAndTypes", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public Map<String, List<String>> getCategoriesAndTypes(@PathVariable String projectId,
                           @PathVariable String siteId,
                           @RequestBody NewPageForm pageForm) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.getDCRCategoriesAndTypes(getCSClient(), projectId, siteId, pageForm, request);
    }

    /**
     * A GET to .../pages/getPageId also fits this {pageId} pattern. Spring prefers the more
     * specific literal mapping, so that URL goes to getPageId below and never reaches this
     * handler.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public Page getPage(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId) {
        PageService service = (PageService) getService(RequestType.PAGES);
        Page aPage = service.getPage(getCSClient(), projectId, siteId, pageId,
                request);
        return aPage;
    }

    /**
     * Turns a page path into an encoded page id without any lookup. The returned Page has only its
     * id set, so it carries no other fields and does not show that the page exists.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/getPageId", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public Page getPageId(@PathVariable String projectId, @PathVariable String siteId, @RequestParam(required = true) String pagePath) {
        String decodedPagePath = pagePath;
        try {
            // UTF-8 is always supported, so in practice the catch never keeps the raw path.
            // URLDecoder also turns '+' into a space. A malformed escape such as '%zz' raises
            // IllegalArgumentException, which propagates out of this handler.
            decodedPagePath = URLDecoder.decode(pagePath, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.error("Error decoding the page path " + pagePath, e);
        }
        
        // Normalises the path so it starts with 'sites' and has no leading slash. 'mysite/home'
        // becomes 'sites/mysite/home', and so does '/mysite/home'. '/sites/mysite/home' only loses
        // its leading slash, and 'sites/mysite/home' is kept. The test is a plain prefix check, so
        // 'sitesX/home' is kept as is.
        if (!decodedPagePath.startsWith("sites") && !decodedPagePath.startsWith("/sites")) {
            String prependStr = "sites";
            if (!decodedPagePath.startsWith("/")) {
                prependStr += "/";
            }
            decodedPagePath = prependStr + decodedPagePath;
        } else if (decodedPagePath.startsWith("/sites")) {
            decodedPagePath = decodedPagePath.substring(1);
        }
        
        decodedPagePath.replaceAll("\\+", " ");
        // The id is the encoded form of the normalised path, and no service call checks it.
        String pageId = VPathEncodeUtil.encode(decodedPagePath);
        Page page = new Page();
        page.setId(pageId);        
        return page;
    }

    /**
     * PUT with a full Page object in the body; the service gets the path ids as separate arguments
     * alongside it.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}", method = RequestMethod.PUT, produces = "application/json")
    @ResponseBody
    public PageResponse updatePageProperties(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                             @RequestBody Page page) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.updatePageProperties(getCSClient(), projectId, siteId, pageId, request, page);
    }
    
    /**
     * Every value comes from the path. Spring converts isICMMode from text such as 'true' or
     * 'false', and pageVersion must parse as an int, or Spring rejects the request before this
     * method runs.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}/syncCTLFlag/{isICMMode}/{id}/{pageVersion}", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public PageWinnerResponse synchronizeCTLFlag(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
            @PathVariable boolean isICMMode, @PathVariable String id, @PathVariable int pageVersion) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.synchronizeCTLFlag(getCSClient(), projectId, siteId, pageId, isICMMode, id, pageVersion);
    }
    
    /**
     * Only pageId and pageVersion reach the service. The project segment and the bound siteId are
     * matched in the URL but never passed on.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}/checkWinnerDataAvailable/{pageVersion}", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public OptimostServiceResponse checkWinnerDataAvailable(@PathVariable String siteId, @PathVariable String pageId,
            @PathVariable int pageVersion) { 
        PageService service = (PageService) getService(RequestType.PAGES);
        return  service.checkWinnerDataAvailable(getCSClient(), pageId, pageVersion);
    }
    
    /**
     * Here pageVersion is a long, while synchronizeCTLFlag and checkWinnerDataAvailable take an
     * int, so a version above the int range binds only on this route.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}/{id}/{pageVersion}/syncWinnerData", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public OptimostWinnerResponse syncWinnerData(@PathVariable String projectId, @PathVariable String siteId,
            @PathVariable String pageId, @PathVariable String id,
            @PathVariable long pageVersion) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.syncWinnerData(getCSClient(), projectId, siteId, pageId, id, pageVersion);
    }
    
    /**
     * Returns no body. The service method it calls is named rejectWinnerChange, in the singular.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}/rejectWinnerChanges", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public void rejectWinnerChanges(@PathVariable String projectId, @PathVariable String siteId,
            @PathVariable String pageId) {
        PageService service = (PageService) getService(RequestType.PAGES);
        service.rejectWinnerChange(getCSClient(), projectId, siteId, pageId);
    }
    
    /**
     * Same shape as rejectWinnerChanges but calls the service's save method; both sit under edit
     * permission on pageId.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}/saveWinnerChanges", method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public void saveWinnerChanges(@PathVariable String projectId, @PathVariable String siteId,
            @PathVariable String pageId) {
        PageService service = (PageService) getService(RequestType.PAGES);
        service.saveWinnerChanges(getCSClient(), projectId, siteId, pageId);
    }

    /**
     * Returns the page's template data, passing the current request along with the three ids.
     */
    @RequestMapping(value = "/sites/{siteId}/pages/{pageId}/template", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public PageTemplateData getTemplate(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.getPageTemplate(getCSClient(), projectId, siteId,
                pageId, request);
    }

    /**
     * variantId is optional, and the service receives null when it is absent. The ApiParam
     * annotation only documents the parameter for Swagger and does not change binding.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public PageTemplateComponent getComponent(@PathVariable String projectId,
                                              @PathVariable String siteId,
                                              @PathVariable String pageId,
                                              @PathVariable String componentId,
                                              @ApiParam(value= "Variant id") @RequestParam(value = "variantId",required = false) String variantId){

        PageService service = (PageService) getService(RequestType.PAGES);
        PageTemplateComponent component = service.getComponent(getCSClient(), projectId,
                siteId, pageId, componentId, variantId, request);
        return component;

    }

    /**
     * Uses the same optional variantId handling as getComponent and returns the component list the
     * service builds for the page.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/components"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<PageTemplateComponent> getComponents(@PathVariable String projectId,
                                                     @PathVariable String siteId,
                                                     @PathVariable String pageId,
                                                     @RequestParam(value = "variantId",required = false) String variantId
                                                     ){

        PageService service = (PageService) getService(RequestType.PAGES);
        List<PageTemplateComponent> components = service.getComponents(getCSClient(), projectId,
                siteId, pageId, variantId, request);
        return components;

    }

    /**
     * Returns the page's forms as the service lists them; this route takes no form id, unlike
     * getEUForm.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/euForms"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<WCMPageEUForm> getEUForms(@PathVariable String projectId,
                                          @PathVariable String siteId,
                                          @PathVariable String pageId){
        PageService service = (PageService) getService(RequestType.PAGES);
        List<WCMPageEUForm> euForms = service.getEUForms(getCSClient(), projectId,
                siteId, pageId, request);
        return euForms;

    }

    /**
     * offset and limit are optional and default to 0 and -1. Both are passed on unchanged, so the
     * service decides what -1 means. A non-numeric value fails Spring's int conversion before this
     * method runs.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/localizedRenditions"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<Page> getLocalizedRenditions(@PathVariable String projectId,
            @PathVariable String siteId,
            @PathVariable String pageId,
            @RequestParam(value="offset", required=false, defaultValue="0")
            int offset,
            @RequestParam(value="limit", required=false, defaultValue="-1")
            int limit) {

        PageService service = (PageService) getService(RequestType.PAGES);
        List<Page> localizedRenditions = service.getLocalizedRenditions(
                getCSClient(), projectId, siteId, pageId, request, offset, limit);
        return localizedRenditions;

    }

    /**
     * Takes no module id; only the project, site and page ids and the request reach the service.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/module"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public WCMPageModule getModule(@PathVariable String projectId,
                                   @PathVariable String siteId,
                                   @PathVariable String pageId){
        PageService service = (PageService) getService(RequestType.PAGES);
        WCMPageModule module = service.getModule(getCSClient(), projectId,
                siteId, pageId, request);
        return module;

    }

    /**
     * Looks up a single form by the formId path segment. The mapping spells it 'euForm', while the
     * delete routes use 'euform'.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/euForm/{formId}"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public WCMPageEUForm getEUForm(@PathVariable String projectId,
                                   @PathVariable String siteId,
                                   @PathVariable String pageId,
                                   @PathVariable String formId){
        PageService service = (PageService) getService(RequestType.PAGES);
        WCMPageEUForm euForm = service.getEUForm(getCSClient(), projectId,
                siteId, pageId, formId, request);
        return euForm;

    }

    /**
     * The route name differs from the service method: the handler returns the service's
     * placeholder-components map, whose values are component lists keyed by string.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/swappedComponents"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public Map<String, List<PageTemplateComponent>> getSwappedComponents(@PathVariable String projectId,
                                                                         @PathVariable String siteId,
                                                                         @PathVariable String pageId){

        PageService service = (PageService) getService(RequestType.PAGES);
        Map<String, List<PageTemplateComponent>> placeHolderComponentsMap = service.getPlaceHolderComponentsMap(getCSClient(), projectId,
                siteId, pageId, request);
        return placeHolderComponentsMap;

    }

    /**
     * Returns the page's placeholders as the service lists them, with no filtering here.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/placeholders"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public List<PageTemplatePlaceHolder> getPlaceHolders(@PathVariable String projectId,
                                                         @PathVariable String siteId,
                                                         @PathVariable String pageId){

        PageService service = (PageService) getService(RequestType.PAGES);
        List<PageTemplatePlaceHolder> placeHolders = service.getPlaceHolders(getCSClient(), projectId,
                siteId, pageId, request);
        return placeHolders;
    }

    /**
     * Shares its URL with getComponent and removeComponent and is told apart from them by the HTTP
     * method. The body is an untyped map wrapped in UpdateComponentRequest, so that class, not
     * JSON binding, decides which keys count. The service's boolean is sent back as the body.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public boolean updateComponent(@PathVariable String projectId,
                                   @PathVariable String siteId,
                                   @PathVariable String pageId,
                                   @PathVariable String componentId,
                                   @Valid @RequestBody HashMap<String, Object> updateComponentRequestMap) {

        PageService service = (PageService) getService(RequestType.PAGES);
        UpdateComponentRequest updateComponentTextRequest = new UpdateComponentRequest(updateComponentRequestMap);
        boolean componentDataDatum = service.updateComponentDataDatum(getCSClient(), projectId,
                siteId, pageId, componentId, updateComponentTextRequest, request);
        return componentDataDatum;

    }

    /**
     * The four synchronize handlers (template, component, module and form) differ only in their
     * typed body and the service method they call. Each validates its body and returns no content.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/synchronizeTemplate"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public void synchronizeTemplate(@PathVariable String projectId,
                                    @PathVariable String siteId,
                                    @PathVariable String pageId,
                                    @Valid @RequestBody SynchronizeTemplateRequest synchronizeTemplateRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        service.synchronizeTemplate(getCSClient(), projectId, siteId,
                pageId, synchronizeTemplateRequest, request);

    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/synchronizeComponent"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public void synchronizeComponent(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                     @Valid @RequestBody SynchronizeComponentRequest syncComponentRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        service.synchronizeComponent(getCSClient(), projectId, siteId, pageId,
                syncComponentRequest, request);
    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/synchronizeModule"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public void synchronizeModule(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                  @Valid @RequestBody SynchronizeModuleRequest syncModuleRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        service.synchronizeModule(getCSClient(), projectId, siteId, pageId,
                syncModuleRequest, request);
    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/synchronizeEUForm"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public void synchronizeEUForm(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                  @Valid @RequestBody SynchronizeEUFormRequest syncEUFormRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        service.synchronizeEUForm(getCSClient(), projectId, siteId, pageId,
                syncEUFormRequest, request);
    }

    /**
     * addComponent and addComponentToPlaceHolder take the same request type and differ only in
     * route and service method, so the URL a client chooses decides which service path handles the
     * component.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation addComponent(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                           @Valid @RequestBody AddComponentRequest addComponentRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.addComponent(getCSClient(), projectId, siteId, pageId,
                addComponentRequest, request);

    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/componentToPlaceHolder"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation addComponentToPlaceHolder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                        @Valid @RequestBody AddComponentRequest addComponentRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.addComponentToPlaceHolder(getCSClient(), projectId, siteId, pageId,
                addComponentRequest, request);

    }

    /**
     * Deletes by the componentId path segment and returns the service's delete operation. The URL
     * is the same as for the component GET and POST, told apart by the DELETE method.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}"}, method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public LayoutDeleteOperation removeComponent(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                 @PathVariable String componentId) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.removeComponent(getCSClient(), projectId, siteId, pageId,
                componentId, request);

    }

    /**
     * The segment here is lower-case 'euform', while getEUForm uses 'euForm'. Spring matches paths
     * case-sensitively by default, so these are separate routes.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/euform/{euFormComponentId}"}, method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public LayoutDeleteOperation removeEUForm(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                 @PathVariable String euFormComponentId) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.removeEUForm(getCSClient(), projectId, siteId, pageId,
                euFormComponentId, request);

    }

    /**
     * The URL puts the placeholder before the component, but the service takes componentId before
     * placeHolderId. The same swap appears in the module and form removals below, so argument
     * order matters when changing any of these calls.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/placeholder/{placeHolderId}/component/{componentId}"}, method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public LayoutDeleteOperation removeComponentFromPlaceholder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                                @PathVariable String placeHolderId, @PathVariable String componentId) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.removeComponentFromPlaceHolder(getCSClient(), projectId, siteId, pageId,
                componentId, placeHolderId, request);

    }

    /**
     * Same argument swap as the component removal: moduleComponentId goes to the service ahead of
     * placeHolderId.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/placeholder/{placeHolderId}/module/{moduleComponentId}"}, method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public LayoutDeleteOperation removeModuleFromPlaceholder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                             @PathVariable String placeHolderId, @PathVariable String moduleComponentId) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.removeModuleFromPlaceHolder(getCSClient(), projectId, siteId, pageId,
                moduleComponentId, placeHolderId, request);

    }

    /**
     * The handler name is used as it stands in the permission map, so both spellings have to match
     * for its entry to apply.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/placeholder/{placeHolderId}/euform/{euFormComponentId}"}, method = RequestMethod.DELETE, produces = "application/json")
    @ResponseBody
    public LayoutDeleteOperation removeFormFormPlaceHolder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                           @PathVariable String placeHolderId, @PathVariable String euFormComponentId) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.removeEUFormFromPlaceHolder(getCSClient(), projectId, siteId, pageId,
                euFormComponentId, placeHolderId, request);

    }

    /**
     * Duplicates the component named in the path; the body carries the duplication details, and
     * the service returns an add operation describing the copy.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}/duplicate"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation duplicateComponent(@PathVariable String projectId,
                                                 @PathVariable String siteId,
                                                 @PathVariable String pageId,
                                                 @PathVariable String componentId,
                                                 @Valid @RequestBody DuplicateComponentRequest duplicateComponentRequest
    ) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.duplicateComponent(getCSClient(), projectId,
                siteId, pageId, componentId, duplicateComponentRequest, request);

    }

    /**
     * The four move handlers share one shape: component id from the path, a typed and validated
     * body, and a move operation from the service. Only the adjacent-move handler runs its own
     * check first.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}/moveToColumn"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutMoveOperation moveComponentToColumn(@PathVariable String projectId,
                                                     @PathVariable String siteId,
                                                     @PathVariable String pageId,
                                                     @PathVariable String componentId,
                                                     @Valid @RequestBody MoveComponentToColumnRequest moveComponentToColumnRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.moveComponentToColumn(getCSClient(), projectId,
                siteId, pageId, componentId, moveComponentToColumnRequest, request);

    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}/moveToRootLayout"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutMoveOperation moveComponentToRootLayout(@PathVariable String projectId,
                                                         @PathVariable String siteId,
                                                         @PathVariable String pageId,
                                                         @PathVariable String componentId,
                                                         @Valid @RequestBody MoveComponentToRootLayoutRequest moveComponentToRootLayoutRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.moveComponentToRootLayout(getCSClient(), projectId,
                siteId, pageId, componentId, moveComponentToRootLayoutRequest, request);

    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}/moveToNewColumn"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutMoveOperation moveComponentToNewColumn(@PathVariable String projectId,
                                                        @PathVariable String siteId,
                                                        @PathVariable String pageId,
                                                        @PathVariable String componentId,
                                                        @Valid @RequestBody MoveComponentToNewColumnRequest moveComponentToNewColumnRequest) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.moveComponentToNewColumn(getCSClient(), projectId,
                siteId, pageId, componentId, moveComponentToNewColumnRequest, request);

    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/component/{componentId}/moveAdjacentToComponent"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutMoveOperation moveComponentAdjacentToComponent(@PathVariable String projectId,
                                                                @PathVariable String siteId,
                                                                @PathVariable String pageId,
                                                                @PathVariable String componentId,
                                                                @Valid @RequestBody MoveComponentAdjacentToComponentRequest moveComponentAdjacentToComponentRequest) {

        // Moving a component next to itself is rejected with an invalid-parameters error before
        // the service is called. A null adjacent id passes this check, because equals on the
        // non-null path value returns false, and is left for the service to handle.
        String adjacentComponentId = moveComponentAdjacentToComponentRequest.getAdjacentComponentId();
        if (componentId.equals(adjacentComponentId)) {
            log.error("The adjacent component ID could not be same as component ID");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.moveComponentAdjacentToComponent(getCSClient(), projectId,
                siteId, pageId, componentId, moveComponentAdjacentToComponentRequest, request);

    }

    /**
     * Parses two comma-separated lists, column ids and column sizes, into an id-to-size map and
     * hands it to the service. Any mismatch or bad value raises the same invalid-parameters error
     * before the service is called.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/resizeColumns"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutUpdateOperation resizeColumns(@PathVariable String projectId,
                                               @PathVariable String siteId,
                                               @PathVariable String pageId,
                                               @Valid @RequestBody ResizeColumnsRequest resizeColumnsRequest) {

        String ids = resizeColumnsRequest.getColumnIds();
        String sizes = resizeColumnsRequest.getColumnSizes();
        // The regex also eats spaces around each comma. For example, 'c1, c2' and '50 , 50' give
        // ['c1','c2'] and ['50','50'], which pair by index. A leading space before the first item
        // or a trailing one after the last item is not removed.
        String[] columnIds = ids.split("\\s*,\\s*");
        String[] columnSizes = sizes.split("\\s*,\\s*");
        // The lists pair by position, so differing counts are rejected. For example, ids 'c1,c2'
        // with sizes '50' gives 2 against 1.
        if (columnIds.length != columnSizes.length) {
            log.error("Unmatched number of column IDs and sizes.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        // Keyed by column id, so if an id appears twice, only the size given for its last
        // occurrence is kept.
        Map<String, Integer> columnsToResize = new HashMap<>();
        for (int i = 0;i < columnIds.length; i++) {
            String id = columnIds[i];
            String columnSize = columnSizes[i];
            // split never yields null elements, so the length test is what catches an empty id, as
            // in ',c2', whose first id is empty. Trailing empty items are dropped by split, so
            // 'c1,c2,' yields two ids.
            if (id == null || id.trim().length() == 0) {
                log.error("Invalid column IDs parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (columnSize == null || id.trim().length() == 0) {
                log.error("Invalid column sizes parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            // Integer.valueOf rejects decimals, values outside the int range, and a stray space
            // left at the very start or end of the size list. For example, sizes ' 50,50' fail on
            // ' 50'. Each case is reported as the same invalid-parameters error.
            try {
                columnsToResize.put(id, Integer.valueOf(columnSize));
            } catch (NumberFormatException e) {
                log.error("Invalid column sizes parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }
        }

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.resizeColumns(getCSClient(), projectId, siteId,
                pageId, columnsToResize, request);

    }

    /**
     * Returns the editor configuration the service builds for this page; no body or query
     * parameters are read.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/editorConfiguration"}, method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public EditorConfiguration getEditorConfiguration(@PathVariable String projectId,
                                                      @PathVariable String siteId,
                                                      @PathVariable String pageId) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.getEditorConfiguration(getCSClient(), projectId,
                siteId, pageId, request);

    }

    /**
     * Checks a proposed name for an existing page. Unlike uniqueName, it passes the page's own id
     * and does not pass the request to the service.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/validate-name"}, method = RequestMethod.GET)
    @ResponseBody
    public UniqueFieldResponse validateName(@PathVariable String projectId,
                                            @PathVariable String siteId,
                                            @PathVariable String pageId,
                                            @RequestParam String pagename) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.validateName(getCSClient(), projectId, siteId, pageId,
                pagename);

    }


    /**
     * Checks a proposed name for a page not yet created, so no page id is involved; the current
     * request is passed on.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/unique-name"}, method = RequestMethod.GET)
    @ResponseBody
    public UniqueFieldResponse uniqueName(@PathVariable String projectId,
                                          @PathVariable String siteId,
                                          @RequestParam String pagename) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.uniqueName(getCSClient(), projectId, siteId, pagename, request);

    }

    /**
     * A null pageId marks a page that does not exist yet. uniquePageAliasInEdit calls the same
     * service method with the page's own id.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/unique-pageAlias"}, method = RequestMethod.GET)
    @ResponseBody
    public UniqueFieldResponse uniquePageAlias(@PathVariable String projectId,
                                          @PathVariable String siteId,
                                          @RequestParam String pageAlias) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.uniquePageAlias(getCSClient(), projectId, siteId, null, pageAlias, request);

    }

    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/unique-pageAlias"}, method = RequestMethod.GET)
    @ResponseBody
    public UniqueFieldResponse uniquePageAliasInEdit(@PathVariable String projectId,
                                               @PathVariable String siteId,
                                               @PathVariable String pageId,
                                          @RequestParam String pageAlias) {

        PageService service = (PageService) getService(RequestType.PAGES);
        return service.uniquePageAlias(getCSClient(), projectId, siteId, pageId, pageAlias, request);

    }

    /**
     * The body is a plain JSON array of page ids, and the result is the list of update records the
     * service builds. Its permission entry has no object source, unlike the page edits.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/restore"}, method = RequestMethod.POST)
    @ResponseBody
    public List<WorkareaUpdateRecord> restoreDeletedPages(@PathVariable String projectId,
            @PathVariable String siteId, @Valid @RequestBody List<String> pageIds) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.restoreDeletedPages(getCSClient(), projectId, siteId, pageIds);

    }
    
    /**
     * Queues the bulk page-template update as an asynchronous job and returns the registered job
     * object at once, without waiting for the update to run.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/updatePages"}, method = RequestMethod.POST)
    @ResponseBody
    public AbstractAsyncJob updatePages(@PathVariable String projectId,
                                           @PathVariable String siteId,
                                           @RequestBody UpdatePagesTemplatesRequest updatePagesRequest) {
        
        AsyncJobContext jobContext = new AsyncJobContext();
        // The five entries csClient, projectId, siteId, lsContext and updateRequest are everything
        // this handler hands the job through its context, so their string keys must match what the
        // job reads.
        Map<String, Object> params = new HashMap<>();
        params.put("csClient", getCSClient());
        params.put("projectId", projectId);
        params.put("siteId", siteId);
        LiveSiteContext lsContext = getLiveSiteContext(getCSClient(), request);
        params.put("lsContext", lsContext);       
        // The update type is forced to PAGES whatever the client sent, and the global flag is
        // computed from the project id, so the body cannot set either one.
        updatePagesRequest.setUpdateType(UpdatePagesTemplatesRequest.UpdateType.PAGES);
        updatePagesRequest.setGlobal(StoreServiceHelper.isGlobalProject(projectId));
        params.put("updateRequest", updatePagesRequest);
        jobContext.setJobParams(params);
        // The factory tied to the current request creates the job instance, which is then
        // registered; the value registerJob returns becomes the response body.
        return asyncJobService.registerJob(AsyncJobFactory.getInstance(request)
                .<UpdatePagesTemplatesJob>createJobInstance(UpdatePagesTemplatesJob.class, jobContext));

    }



    /**
     * Returns the shared static map itself, not a copy, so any change a caller makes is seen by
     * every later lookup.
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return pageMethodToOperationMap;

    }

    /**
     * This route sits directly under the project, with no site segment, and is always allowed. The
     * HttpServletRequest parameter shadows the inherited request field inside this method, so the
     * service receives the request Spring injects here.
     */
    @RequestMapping(value = "/pages/export/{format}", method = RequestMethod.POST)
    @ResponseBody
    public byte[] export(HttpServletRequest request, @PathVariable String format, @RequestBody String[] pageVPaths, @PathVariable String projectId) {
        PageService pageservice = (PageService) getService(RequestType.PAGES);
        // An unrecognised format name makes ExportFormat.getFormat return null. It is rejected
        // with the unsupported-format error key before any export work starts.
        ExportFormat exportFormat = ExportFormat.getFormat(format);
        if (exportFormat == null) {
            LOGGER.error("The mentioned format " + format + " isn't supported");
            throw new TeamsiteControllerException("Service.Export.Format.Unsupported.Error");
        }
        // The posted array of page paths is passed unchanged, and the bytes the service produces
        // are written as the raw response body.
        return pageservice.exportResults(pageVPaths, getCSClient(), exportFormat, projectId, request);

    }
    
    /**
     * The placeholder adders below share one shape: a typed and validated body, a matching service
     * method, and the add operation it returns.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/moduleToPlaceHolder"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation addModuleToPlaceHolder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                        @Valid @RequestBody AddModuleRequest addModuleRequest) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.addModuleToPlaceHolder(getCSClient(), projectId, siteId, pageId,
                addModuleRequest, request);

    }
    
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/contentItemToPlaceHolder"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation addContentItemToPlaceHolder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                        @Valid @RequestBody AddContentItemRequest addContentItemeRequest) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.addContentItemToPlaceHolder(getCSClient(), projectId, siteId, pageId,
        		addContentItemeRequest, request);

    }
    
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/resourceToPlaceHolder"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation addResourceToPlaceHolder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                        @Valid @RequestBody AddResourceRequest addResourceRequest) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.addResourceToPlaceHolder(getCSClient(), projectId, siteId, pageId,
        		addResourceRequest, request);

    }
    
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/euFormToPlaceHolder"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation addEUFormToPlaceHolder(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String pageId,
                                                        @Valid @RequestBody AddEUFormRequest addEUFormRequest) {
        PageService service = (PageService) getService(RequestType.PAGES);
        return service.addEUFormToPlaceHolder(getCSClient(), projectId, siteId, pageId,
        		addEUFormRequest, request);

    }
    
    
    /**
     * Unlike the other adders, this handler does not bind siteId even though the URL contains it,
     * and the service call takes no site id.
     */
    @RequestMapping(value = {"/sites/{siteId}/pages/{pageId}/mediaToPlaceHolder"}, method = RequestMethod.POST, produces = "application/json")
    @ResponseBody
    public LayoutAddOperation addMediaToPlaceHolder(@PathVariable String projectId, @PathVariable String pageId, 
                                                        @Valid @RequestBody AddMediaRequest addMediaRequest) {
        PageService service = (PageService) getService(RequestType.PAGES);
        // The client is fetched once and reused, so the site context and the add both run on the
        // same client.
        CSClient csClient = getCSClient();
        LayoutAddOperation operation = null;
        try {
            // The site context comes from the concrete PageServiceImpl, so this cast requires
            // getService to return that class; any other PageService would throw
            // ClassCastException here.
            operation = service.addMediaToPlaceHolder(csClient, projectId, pageId,
        		addMediaRequest, ((PageServiceImpl)service).getLiveSiteContext(csClient, request));
        } catch (CSException e) {
            // CSException is checked, so it is wrapped in PageServiceException with the general
            // pages error key, keeping the original as the cause.
            throw new PageServiceException("Service.Pages.Error", e);
        }
        return operation;

    }
    
    
}
