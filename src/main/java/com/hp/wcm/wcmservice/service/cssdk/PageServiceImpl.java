/*
 * Implements the page service: listing, exporting and restoring pages, creating pages from
 * templates, reading a page's templates, components, forms, modules and placeholders, and editing
 * its layout by adding, removing, duplicating, moving and resizing parts. Most public methods
 * first turn the project, site and page ids into vpaths through inherited helpers. They reject a
 * null site or page vpath or a page outside the site, then obtain a business-layer context and
 * delegate to its page, component or updater objects. Layout results are copied into the service's
 * own operation models with the inherited beanMapper, and failures are logged and rethrown as
 * TeamsiteServiceException or PageServiceException carrying a message key. Overloads taking an
 * HttpServletRequest build the context and forward to overloads taking it directly, so composite
 * calls such as addMediaToPlaceHolder reuse one context across their steps.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.PageServiceException;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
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
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.SynchronizeComponentRequest;
import com.hp.wcm.wcmservice.request.SynchronizeEUFormRequest;
import com.hp.wcm.wcmservice.request.SynchronizeModuleRequest;
import com.hp.wcm.wcmservice.request.SynchronizeTemplateRequest;
import com.hp.wcm.wcmservice.request.UpdateComponentRequest;
import com.hp.wcm.wcmservice.response.PageResponse;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.livesite.business.BusinessComponent;
import com.melvaza.livesite.business.BusinessComponentProperties;
import com.melvaza.livesite.business.BusinessComponentUpdater;
import com.melvaza.livesite.business.BusinessPage;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.common.web.BeanList;
import com.melvaza.livesite.common.web.LabelValueBean;
import com.melvaza.livesite.file.impl.CsFileDal;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.layout.exception.NoSuchElementException;
import com.melvaza.livesite.model.Site;
import com.melvaza.livesite.model.embeddedlayout.AddComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.AddComponentToPlaceHolderOperation;
import com.melvaza.livesite.model.embeddedlayout.DeleteComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.MoveComponentOperation;
import com.melvaza.livesite.model.embeddedlayout.UpdateLayoutOperation;
import com.melvaza.livesite.model.metadata.PageComponentInfo;
import com.melvaza.livesite.model.metadata.PageTemplateInfo;
import com.melvaza.livesite.model.page.BaseEUForm;
import com.melvaza.livesite.model.page.BaseModule;
import com.melvaza.livesite.model.page.PageComponent;
import com.melvaza.livesite.model.page.PageEUForm;
import com.melvaza.livesite.model.page.PageModule;
import com.melvaza.livesite.model.page.PageTemplate;
import com.melvaza.livesite.model.rendering.ComponentMapping;
import com.melvaza.livesite.optimostwinner.factory.OptimostConsoleClientFactory;
import com.melvaza.livesite.optimostwinner.model.OptimostServiceResponse;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerAssociation;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerResponse;
import com.melvaza.livesite.optimostwinner.model.PageInfo;
import com.melvaza.livesite.optimostwinner.service.OptimostWinnerService;
import com.melvaza.livesite.optimostwinner.util.OptimostWinnerUtil;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.livesite.web.site.form.ComponentPropertiesForm;
import com.melvaza.ui.formspub.utils.TemplateManager;
import com.melvaza.ui.formspub.utils.TemplateManagerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean. Helpers called here without a receiver, such as getSiteVPath, getPageVPath,
 * getWorkAreaVPath, getLiveSiteContext, getSite, copyEUFormDepenedentFiles and the beanMapper
 * field, are inherited rather than declared in this class.
 */
@Service
public class PageServiceImpl extends BasePageService implements PageService {
    /**
     * Injected winner service. checkWinnerDataAvailable, syncWinnerData, rejectWinnerChange and
     * saveWinnerChanges resolve the page vpath where needed and hand the call to it, turning int
     * or long versions into strings on the way.
     */
    @Autowired
    private OptimostWinnerService optimostWinnerService;
    /**
     * Client factory that is set only through the setter below; unlike the winner service it
     * carries no injection annotation, so it stays null unless something calls that setter.
     */
    private OptimostConsoleClientFactory optimostConsoleClientFactory;

    public OptimostConsoleClientFactory getOptimostSegmentClientFactory() {
        return this.optimostConsoleClientFactory;
    }

    public void setOptimostSegmentClientFactory(OptimostConsoleClientFactory optConsoleClientFactory) {
        this.optimostConsoleClientFactory = optConsoleClientFactory;
    }

    /**
     * Shared logger. Debug output throughout is wrapped in isDebugEnabled checks so the string
     * concatenation is skipped when debug logging is off.
     */
    private static final Log LOGGER = LogFactory.getLog(PageServiceImpl.class);

    /**
     * Prefix written into datum values that point to an asset path. addResourceToPlaceHolder and
     * addMediaToPlaceHolder prepend it, so a path images/logo.png is stored as
     * $URL_PREFIX/images/logo.png.
     */
    private static final String DATUM_URL_PREFIX = "$URL_PREFIX" + "/";
    /**
     * String.format pattern for keys in a component update map; wrapDatumIdProperty turns a datum
     * id src into $PROPERTY_ID[src].
     */
    private static final String DATUM_PROPERTY_ID_WRAPPER = "$PROPERTY_ID[%s]";
    /**
     * Public message keys whose text matches the literals thrown by addMediaToPlaceHolder when its
     * add step or its datum update step fails, so callers can compare against them.
     */
    public static final String PAGE_MEDIA_PLACEHOLDER_ADD_COMPONENT_ERROR =
        "Service.Page.AddMediaToPlaceHolder.AddComponent.Error";
    public static final String PAGE_MEDIA_PLACEHOLDER_UPDATE_COMPONENT_ERROR =
        "Service.Page.AddMediaToPlaceHolder.UpdateComponent.Error";

    /**
     * Entry point without a context. Deleted requests go to getDeletedPages and the rest go to
     * getNonDeletedPages with a null context, so the permalink and canonical URL fields are never
     * filled from this overload.
     */
    @Override
    public PaginationResponse<Page> getPages(CSClient csClient, PageRequest request)
        throws TeamsiteServiceException {
        if (request.isDeleted()) {
            return getDeletedPages(csClient, request);
        } else {

            return getNonDeletedPages(csClient, request, null);
        }
    }

    /**
     * Same split as the overload above, but the context reaches getNonDeletedPages so the
     * pages-list enrichment can run; getDeletedPages takes no context, so the context is ignored
     * for deleted pages.
     */
    @Override
    public PaginationResponse<Page> getPages(CSClient csClient, PageRequest request,
                                             LiveSiteContext lsContext) throws TeamsiteServiceException {
        if (request.isDeleted()) {
            return getDeletedPages(csClient, request);
        } else {

            return getNonDeletedPages(csClient, request, lsContext);
        }
    }

    /**
     * Lists live pages of one site. It resolves the site directory, narrows the query to pages in
     * active tasks when a publish status is given, and runs a paged query through a mode-dependent
     * query service. For the pages list it then reloads each hit to fill permalink and canonical
     * URL. ProjectNotFoundException passes through unchanged; other failures map to message keys.
     */
    private PaginationResponse<Page> getNonDeletedPages(CSClient csClient, PageRequest request,
                                                        LiveSiteContext lsContext) throws TeamsiteServiceException {

        try {
            String projectId = request.getProjectId();
            String siteId = request.getSiteId();


            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get pages for project " + projectId + " and site " + siteId);
            }

            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("siteVpath=" + siteVPath);
            }

            PaginationResponse<Page> response = new PaginationResponse<Page>();
            response.setRequest(request);

            List<Page> pages = new ArrayList<Page>();
            // A site that is absent, or present only as a CSHole, yields an empty response with
            // both counts at 0 instead of an error.
            CSNode siteNode = (CSNode) csClient.getRoot().lookupByVPath(siteVPath);
            if (siteNode == null || siteNode instanceof CSHole) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("There is no site for project " + projectId + " and site " + siteId);
                }
                response.setTotalCount(0L);
                response.setCurrentCount(0);
                response.setItems(pages);
                return response;
            }

            CSDir siteDir = (CSDir) siteNode;

            // Active task file paths are fetched only when a publish status filter is set. If the
            // filter is PENDING and no task files are active, nothing can match, so the query is
            // skipped and the response reports 0 pages.
            List<String> taskPaths = new ArrayList<String>();
            boolean doExecuteQuery = true;
            if (request.getPublishStatus() != null) {
                taskPaths = getActiveTaskFilesVPath(csClient, projectId);
                if (request.getPublishStatus() == PublishStatus.PENDING && taskPaths.size() == 0) {
                    doExecuteQuery = false;
                }
            }


            long totalCount = 0;
            if (doExecuteQuery) {
                QueryService queryService = null;
                // BROWSE mode queries the content store through StoreServiceFactory; any other
                // mode, including a null mode, uses the LSCS query service from
                // LscsServiceFactory.
                Mode mode = request.getMode();
                if (mode == Mode.BROWSE) {
                    StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }

                // Only task paths ending in .page reach the query, so a task holding home.page and
                // banner.xml contributes just home.page; null entries are dropped as well.
                List<String> filteredTaskPaths = new ArrayList<String>();
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath != null && taskPath.endsWith(".page")) {
                            filteredTaskPaths.add(taskPath);
                        }
                    }
                }

                // The query receives the site directory and the filtered task paths and does the
                // paging itself. A null result leaves totalCount at 0 and the empty list in place.
                PaginationResponse<Page> queryResult = queryService
                    .queryPages(csClient, request, siteDir, filteredTaskPaths);
                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    pages = queryResult.getItems();
                }
            }

            // Enrichment runs only for the pages list and only with a context. Each page in the
            // current slice is reloaded through getBasePage to read its alias and canonical flag,
            // which costs one extra read per page returned.
            if (request.isFromPagesList() && lsContext != null) {
                for (Page page : pages) {
                    Page basePage = getBasePage(csClient, projectId, siteId, page.getId(), lsContext);
                    String permalinkValue = basePage.getPageProperties().getPageAlias();
                    String canonicalURLValue = basePage.getPageProperties().getEnableCanonicalUrl();
                    // Canonical flag mapping: "true" with a non-blank alias gives Permalink, and
                    // "true" with a blank alias gives Folder Path. Any other non-blank value gives
                    // an empty string, and a null or blank value is copied unchanged.
                    if (StringUtils.isNotBlank(canonicalURLValue)) {
                        if (canonicalURLValue.equals("true")) {
                            canonicalURLValue =
                                (StringUtils.isNotBlank(permalinkValue) ? "Permalink" : "Folder Path");
                        } else {
                            canonicalURLValue = "";
                        }
                    }
                    page.setCanonicalURL(canonicalURLValue);
                    page.setPermalink(permalinkValue);
                }
            }

            // totalCount is the query's count of all matches while currentCount is the size of
            // this slice, so a slice of 20 out of 135 hits reports 135 and 20.
            response.setTotalCount(totalCount);
            response.setCurrentCount(pages.size());
            response.setItems(pages);
            return response;

        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get pages.", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to get pages.", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        }
    }

    /**
     * Lists deleted pages with the same flow as getNonDeletedPages, minus the permalink
     * enrichment. A NEVER or PUBLISHED filter skips the query entirely and returns an empty result
     * with counts at 0.
     */
    private PaginationResponse<Page> getDeletedPages(CSClient csClient, PageRequest request)
        throws TeamsiteServiceException {

        try {
            String projectId = request.getProjectId();
            String siteId = request.getSiteId();


            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get deleted pages for project " + projectId + " and site " + siteId);
            }

            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("siteVpath=" + siteVPath);
            }

            PaginationResponse<Page> response = new PaginationResponse<Page>();
            response.setRequest(request);

            List<Page> pages = new ArrayList<Page>();
            CSNode siteNode = (CSNode) csClient.getRoot().lookupByVPath(siteVPath);
            if (siteNode == null || siteNode instanceof CSHole) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("There is no site for project " + projectId + " and site " + siteId);
                }
                response.setTotalCount(0L);
                response.setCurrentCount(0);
                response.setItems(pages);
                return response;
            }

            CSDir siteDir = (CSDir) siteNode;

            List<String> taskPaths = new ArrayList<String>();
            boolean doExecuteQuery = true;
            PublishStatus publishStatus = request.getPublishStatus();
            if (publishStatus != null) {
                if (publishStatus == PublishStatus.NEVER || publishStatus == PublishStatus.PUBLISHED) {

                    doExecuteQuery = false;
                } else {
                    // Any other non-null status fetches active task files; PENDING with none
                    // active again skips the query.
                    taskPaths = getActiveTaskFilesVPath(csClient, projectId);
                    if (publishStatus == PublishStatus.PENDING && taskPaths.size() == 0) {
                        doExecuteQuery = false;
                    }
                }
            }


            long totalCount = 0;
            if (doExecuteQuery) {
                QueryService queryService = null;
                Mode mode = request.getMode();
                if (mode == Mode.BROWSE) {
                    StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }
                // The query call is identical to the live-page one, so the deleted flag reaches
                // the query service only inside the request object.
                List<String> filteredTaskPaths = new ArrayList<String>();
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath != null && taskPath.endsWith(".page")) {
                            filteredTaskPaths.add(taskPath);
                        }
                    }
                }

                PaginationResponse<Page> queryResult = queryService
                    .queryPages(csClient, request, siteDir, filteredTaskPaths);
                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    pages = queryResult.getItems();
                }
            }

            response.setTotalCount(totalCount);
            response.setCurrentCount(pages.size());
            response.setItems(pages);
            return response;

        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get pages.", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to get pages.", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        }
    }

    /**
     * Records in the site's winner meta file whether a page is associated, and reports the result.
     * Missing page or site vpaths throw PageServiceException before any store access. The meta
     * file is created on first use, and any failure inside is logged and rethrown as
     * TeamsiteServiceException with the cause attached.
     */
    @Override
    public PageWinnerResponse synchronizeCTLFlag(CSClient csClient, String projectId, String siteId,
                                                 String pageId, boolean isICMMode, String pageInternalId,
                                                 int version) {
        CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
        CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
        if (pageVPath == null) {
            LOGGER.error("synchronizeCTLFlag: null page vpath from project id " + projectId
                + "and page id " + pageId + ".");
            throw new PageServiceException("Service.Invalid.VPath.Error");
        }

        if (siteVPath == null) {
            LOGGER.error("synchronizeCTLFlag: null site vpath from project id " + projectId
                + "and site id " + siteId + ".");
            throw new PageServiceException("Service.Invalid.VPath.Error");
        }


        try {


            // Looks up the site's winner meta file and creates it when absent, so the association
            // update below always has a file to write to.
            CSSimpleFile siteOTWinnerMetaFile =
                OptimostWinnerUtil.getOptimostWinnerMetaFile(csClient, siteVPath);
            if (null == siteOTWinnerMetaFile) {
                siteOTWinnerMetaFile =
                    OptimostWinnerUtil.createOptimostWinnerMetaFile(csClient, siteVPath);
            }

            // The page entry is keyed by the caller's internal id and version plus the page vpath
            // without its server part.
            PageInfo pageInfo = new PageInfo(pageInternalId, version, pageVPath.getPathNoServer()
                .toString());

            // The isICMMode flag drives the association update and is echoed back as the CTL flag
            // of the response.
            OptimostWinnerUtil.updateOptimostWinnerAssociation(csClient, siteOTWinnerMetaFile,
                isICMMode, siteId, pageInfo);

            PageWinnerResponse response = new PageWinnerResponse();
            response.setPageId(pageVPath.getName());
            response.setCTLFlag(isICMMode);
            // The meta file location is returned as its area-relative path with a leading slash
            // added, not as a full vpath.
            response.setMetaFileVpath("/"
                + siteOTWinnerMetaFile.getVPath().getAreaRelativePath().toString());
            return response;

        } catch (Exception e) {
            LOGGER.error("Exception in synchronizeCTLFlag process :", e);
            throw new TeamsiteServiceException("Service.Pages.Error", e);

        }


    }

    /**
     * Delegates directly; the int version is passed as its decimal string, so 3 becomes "3".
     */
    @Override
    public OptimostServiceResponse checkWinnerDataAvailable(CSClient csClient, String pageId,
                                                            int version) {

        return optimostWinnerService.checkWinnerDataAvailable(csClient, pageId,
            String.valueOf(version));
    }

    /**
     * Resolves the page vpath from the project and page ids and delegates, passing the long
     * version as a decimal string.
     */
    @Override
    public OptimostWinnerResponse syncWinnerData(CSClient csClient, String projectId, String siteId,
                                                 String pageId, String internalId, long pageVersion) {
        return optimostWinnerService.syncWinnerChanges(csClient,
            getPageVPath(csClient, projectId, pageId), internalId, String.valueOf(pageVersion));
    }

    /**
     * Loads a page's base properties and sets its CTL flag. Null page or site vpaths throw
     * PageServiceException before the try. Inside the try, a missing page file and any other
     * failure leave as TeamsiteServiceException with key Service.Pages.Error, because the generic
     * catch also catches the not-found exception thrown there.
     */
    @Override
    public Page getBasePage(CSClient csClient, String projectId, String siteId, String pageId,
                            LiveSiteContext lsContext) throws PageServiceException {

        Page page = null;

        CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
        CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

        if (pageVPath == null) {
            LOGGER.error("getBasePage: null page vpath from project id " + projectId
                + "and page id " + pageId + ".");
            throw new PageServiceException("Service.Invalid.VPath.Error");
        }

        if (siteVPath == null) {
            LOGGER.error("getBasePage: null site vpath from project id " + projectId
                + "and site id " + siteId + ".");
            throw new PageServiceException("Service.Invalid.VPath.Error");
        }

        try {
            CSFile pageCSFile = csClient.getFile(pageVPath);

            if (pageCSFile == null) {
                LOGGER.error("getBasePage: Page not found error from page vpath " + pageVPath + ".");
                throw new PageServiceException("Service.BasePage.PageNotfound");
            }

            // The inherited overload fills the fresh Page from the page file, using the site vpath
            // and context; its result is cast back to Page.
            page =
                (Page) getBasePage(csClient, siteVPath, pageVPath, lsContext, new Page(), pageCSFile);

            // The CTL flag is set only when the site has a winner association; with none, the page
            // keeps whatever value it was built with. Membership is tested with a lookup entry
            // carrying the page id, version 0 and the server-less page path.
            OptimostWinnerAssociation association =
                OptimostWinnerUtil.getOptimostWinnerAssociation(csClient, siteVPath);

            if (association != null) {
                PageInfo pageInfo =
                    new PageInfo(page.getId(), 0, pageVPath.getPathNoServer().toString());
                if (association.getAssociations().contains(pageInfo)) {
                    page.setCTLFlag(true);
                } else {
                    page.setCTLFlag(false);
                }
            }


        } catch (CSException e) {
            LOGGER.error("Exception in getBasePage call:", e);
            throw new TeamsiteServiceException("Service.Pages.Error", e);
        } catch (Exception e) {
            LOGGER.error("Exception in getBasePage call:", e);
            throw new TeamsiteServiceException("Service.Pages.Error", e);
        }

        return page;
    }

    /**
     * Builds a context from the HTTP request and forwards. Only a failure to build that context is
     * caught here, and it becomes Service.Pages.Error.
     */
    @Override
    public Page getPage(CSClient csClient, String projectId, String siteId, String pageId,
                        HttpServletRequest request) throws TeamsiteServiceException {
        try {
            return getPage(csClient, projectId, siteId, pageId,
                getLiveSiteContext(csClient, request));
        } catch (CSException e) {
            LOGGER.error("Failed to get page.", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        }
    }

    /**
     * Loads the base page and adds its path relative to the site folder, computed from the page's
     * full vpath.
     */
    @Override
    public Page getPage(CSClient csClient, String projectId, String siteId, String pageId,
                        LiveSiteContext lsContext) throws TeamsiteServiceException {
        Page page;
        page = getBasePage(csClient, projectId, siteId, pageId, lsContext);

        // add the site relative path
        page.setPath(VPathUtils.getSiteRelativePath(new CSVPath(page.getVPath())));

        return page;
    }

    /**
     * Creates a page in a site folder from a base template, sets its properties and returns it as
     * reread by getBasePage. Missing folders are created, and the template may come from the
     * master site. End-user forms inherited from the template have their dependent files copied.
     * Any failure, including the invalid-parameter exceptions thrown inside, leaves as
     * Service.Pages.CreateError.
     */
    @Override
    public Page createPage(CSClient csClient, String projectId, String siteId, NewPageForm pageForm,
                           HttpServletRequest request) throws TeamsiteServiceException {

        Page thispage = null;
        try {
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            String path = pageForm.getPath();
            CSVPath sitesFolder = getSiteVPath(csClient, projectId, siteId);
            CSVPath folderPath = null;
            // An empty path or "/" means the site folder itself. Any other path is appended only
            // after hasParentSegment rejects a .. segment, so sub/../../x cannot climb out of the
            // site folder.
            if (StringUtils.isNotEmpty(path) && !path.equals("/")) {
                if (hasParentSegment(path)) {
                    LOGGER.error("Invalid page folder path: " + path);
                    throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
                }
                folderPath = sitesFolder.concat(path);
            } else {
                folderPath = sitesFolder;
            }

            // Missing folders are created along the whole path before the page is inserted.
            if (folderPath != null && csClient.getFile(folderPath) == null) {
                createDirRecursive(csClient, folderPath);
            }

            // The folder vpath is reread from the file object, so later steps use the store's form
            // of the path rather than the concatenated one.
            folderPath = csClient.getFile(folderPath).getVPath();

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("folderPath: " + folderPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            Site site = lsContext.getBusinessSite().getSite(siteVPath.toString());

            String templateSiteId = null;
            // The template is taken from this site when the site is its own master, or when the
            // form says the base template is not a master template. Otherwise it comes from the
            // first site in the master site's package.
            if (site.getId().equals(site.getMasterSiteId()) || !pageForm.getBaseTemplateIsMaster()) {
                templateSiteId = siteId;
            } else {
                List sitePackage = lsContext.getBusinessSite().getMasterSite(siteVPath.toString())
                    .getPackage();
                templateSiteId = ((Site) sitePackage.get(0)).getName();
            }

            // The template file is <templates staging of the chosen
            // site>/<baseTemplateId>.template, so an id home gives .../home.template. Its page
            // layout configuration seeds the new page.
            CSVPath localTemplateFile = getTemplatesStagingVPath(csClient, projectId, templateSiteId)
                .concat(pageForm.getBaseTemplateId() + ".template");
            com.melvaza.livesite.model.page.Page template = businessPage.getPage(
                localTemplateFile.toString(), true);
            String[] templates = new String[] { localTemplateFile.toString() };

            // The page is inserted with the form's name in the resolved folder, linked to the
            // single template vpath in the array.
            com.melvaza.livesite.model.page.Page page = businessPage.insertPage(pageForm
                .getName(), template.getProperties().getPageLayoutConfigInfo(), folderPath
                .toString(), site, false, false, templates, false, true);

            // An alias is registered right after insertion, but only when a non-empty one is
            // given.
            if (pageForm.getPageAlias() != null && !pageForm.getPageAlias().equals("")) {
                businessPage.createPageAlias(page, site, pageForm.getPageAlias());
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("new page created: " + page.getVPath());
            }

            // mark the page with the IsEstudio extended attribute
            CSVPath pageVPath = new CSVPath(page.getVPath());
            CSExtendedAttribute isEstudio = new CSExtendedAttribute("TeamSite/LiveSite/IsEstudio", "true");
            CSExtendedAttribute[] attrs = new CSExtendedAttribute[] { isEstudio };
            CSSimpleFile simpleFile = (CSSimpleFile) csClient.getFile(pageVPath);
            simpleFile.setExtendedAttributes(attrs);

            // get page id from vpath
            String pageId = VPathEncodeUtil.encode(pageVPath.getAreaRelativePath().toString());
            LOGGER.debug("page id: "
                + new CSVPath(page.getVPath()).getAreaRelativePath().toString());

            // update page property
            BusinessComponentUpdater businessUpdater = lsContext.getBusinessComponentUpdater();
            // Template properties are copied from the first page template, which is the one
            // template passed to insertPage.
            businessUpdater.updateTemplateProperties(page, ((PageTemplate) page.getPageTemplates().get(0)).getVPath());

            // Null form values become empty strings before they are stored, so this method never
            // leaves a null description, alias or canonical flag on the page.
            String description = pageForm.getDescription();
            if (description == null) {
                description = "";
            }
            page.setDescription(description);

            String allowedContentType = "";
            // Allowed content type is category/type, so News and Article give News/Article. If
            // either is null or empty, the field is set to an empty string.
            if (pageForm.getCategory() != null && !pageForm.getCategory().equals("")
                && pageForm.getType() != null && !pageForm.getType().equals("")) {
                allowedContentType = pageForm.getCategory() + "/" + pageForm.getType();
            }
            page.getProperties().setAllowedContentType(allowedContentType);

            String pageAlias = pageForm.getPageAlias();
            if (pageAlias == null) {
                pageAlias = "";
            }
            page.getProperties().setPageAlias(pageAlias);

            String enableCanonical = pageForm.getEnableCanonicalUrl();
            if (enableCanonical == null) {
                enableCanonical = "";
            }
            page.getProperties().setEnableCanonicalUrl(enableCanonical);

            // Inherit-permalink is copied as given. Allow-permalink is copied only when the form
            // supplies a value, so a null leaves the page's default.
            page.getProperties().setInheritPagePermalink(pageForm.getInheritPagePermalink());
            if (pageForm.getAllowPagePermalink() != null) {
                page.getProperties().setAllowPermalink(pageForm.getAllowPagePermalink());
            }

            // For each end-user form on the new page, the base form vpath is resolved against the
            // global project staging vpath for global scope, or against this site's project
            // staging vpath otherwise. The form's dependent files are then copied for the page.
            try {
                Collection<PageEUForm> pageEUForms = page.getEUForms();
                com.hp.wcm.wcmservice.model.Site wcmsite = getSite(csClient, siteVPath, projectId, request);
                for (PageEUForm pageEUForm : pageEUForms) {
                    String baseEUFormVPath = pageEUForm.getBaseEUFormVpath();
                    boolean isGlobal = pageEUForm.getScope().name().equals(PageEUForm.FormScope.global.name());

                    String baseEndUserFormVPath = isGlobal ? getGlobalProjectStagingVPath().concat(baseEUFormVPath).toString()
                        : new CSVPath(VPathHelper.getInstance().getProjectStaginVpath(siteVPath))
                        .concat(baseEUFormVPath).toString();

                    copyEUFormDepenedentFiles(csClient, projectId, baseEndUserFormVPath, isGlobal,
                        wcmsite, false, page.getVPath(), lsContext);
                }
            } catch (Exception e) {
                LOGGER.error("Unable to create template", e);
                throw new TeamsiteServiceException("Service.Pages.CreateError");
            }

            // The modified page is handed back to the business layer once, after all the property
            // changes above.
            businessPage.updatePage(page, site, false);

            // The returned page is reread with a freshly built context, using the encoded
            // area-relative id of the new page.
            thispage = getBasePage(csClient, projectId, siteId, pageId, getLiveSiteContext(csClient, request));
        } catch (Exception e) {
            LOGGER.error("Unable to create template", e);
            throw new TeamsiteServiceException("Service.Pages.CreateError");
        }

        return thispage;
    }

    /**
     * Lists content categories and their types from the DCR directory of the project's workarea.
     * Each subdirectory is a category and each of its subdirectories a type, so News with Article
     * and Brief gives News mapped to [Article, Brief]. A store error is logged and whatever was
     * collected so far is returned; a missing directory gives an empty map.
     */
    @Override
    public Map getDCRCategoriesAndTypes(CSClient csClient, String projectId, String siteId,
                                        NewPageForm pageForm, HttpServletRequest request) throws TeamsiteServiceException {

        Map categoriesAndTypesMap = new HashMap();
        CSVPath branch = getWorkAreaVPath(csClient, projectId);
        CSVPath dcrDirVpath = new CSVPath(VPathHelper.getInstance().getDCRDirectory(
            branch.toString()));

        try {
            CSNode csNode = csClient.getRoot().lookupByVPath(dcrDirVpath);
            if (csNode != null && csNode instanceof CSDir) {
                for (CSNode child : csNode.getChildren()) {
                    // Only kind 2 nodes are cast to CSDir and collected, at both levels; other
                    // kinds are skipped.
                    if (child.getKind() == 2) {
                        CSDir category = (CSDir) child;
                        String categoryName = category.getName();
                        List<String> types = new ArrayList<String>();
                        for (CSNode childNode : category.getChildren()) {
                            if (childNode.getKind() == 2) {
                                types.add(((CSDir) childNode).getName());
                            }
                        }
                        categoriesAndTypesMap.put(categoryName, types);
                    }
                }
            }
        } catch (CSException cs) {
            LOGGER.error("Unable to get categories and types", cs);
        }

        return categoriesAndTypesMap;

    }

    /**
     * Delegates to the base implementation and returns, as the response id, the page id it hands
     * back, which replaces the id passed in.
     */
    @Override
    public PageResponse updatePageProperties(CSClient csClient, String projectId, String siteId,
                                             String pageId, HttpServletRequest request, Page page) throws TeamsiteServiceException {

        pageId = super.updatePageProperties(csClient, projectId, siteId, pageId, request, page);
        PageResponse response = new PageResponse();
        response.setId(pageId);
        return response;
    }

    /**
     * Restores deleted pages by updating the project workarea from staging for each page file and,
     * when one exists, its thumbnail. A null or empty id list does nothing and returns null. A
     * store error becomes Service.Page.Restore.Error with the cause.
     */
    @Override
    public List<WorkareaUpdateRecord> restoreDeletedPages(CSClient csClient, String projectId,
                                                          String siteId, List<String> pageIds) throws TeamsiteServiceException {

        if (pageIds != null && pageIds.size() > 0) {

            try {
                CSVPath projectWorkareaVpath = getWorkAreaVPath(csClient, projectId);
                CSWorkarea workarea = csClient.getWorkarea(projectWorkareaVpath, true);
                List<CSAreaRelativePath> areaRelativePaths = new ArrayList<CSAreaRelativePath>();
                for (int i = 0; i < pageIds.size(); i++) {
                    CSVPath pageVPath = getPageVPath(csClient, projectId, pageIds.get(i));
                    // The thumbnail path is derived from the page vpath, and it is added only if a
                    // file is found for it.
                    CSVPath thumbnailVPath = new CSVPath(getThumbnailPath(pageVPath.toString()));
                    CSFile thumbnailFile = csClient.getFile(thumbnailVPath);
                    areaRelativePaths.add(pageVPath.getAreaRelativePath());
                    if (thumbnailFile != null) {
                        areaRelativePaths.add(thumbnailVPath.getAreaRelativePath());
                    }
                }
                // All paths go into one array, so pages and thumbnails are restored in a single
                // workarea update; the boolean argument is fixed to true.
                CSAreaRelativePath[] areaRelPathArray = new CSAreaRelativePath[areaRelativePaths
                    .size()];
                areaRelPathArray = areaRelativePaths.toArray(areaRelPathArray);
                return updateWorkareaFromStaging(workarea, areaRelPathArray, true);
            } catch (CSException e) {
                LOGGER.error("Exception while restore deleted templates.", e);
                throw new TeamsiteServiceException("Service.Page.Restore.Error", e);
            }
        }

        return null;
    }

    /**
     * Returns the first template of a page with its out-of-date, moved and deleted flags. The
     * all-arguments null check throws Invalid.Error directly. The later site, page and membership
     * checks sit inside the try, so like every other failure they leave through the catch with key
     * Service.Page.GetTemplates.Error.
     */
    @SuppressWarnings("unchecked")
    @Override
    public PageTemplateData getPageTemplate(CSClient csClient, String projectId, String siteId,
                                            String pageId, HttpServletRequest request) throws TeamsiteServiceException {

        if (csClient == null || projectId == null || siteId == null || pageId == null
            || request == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {

            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get template for page " + pageVPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            CSFile pageCSFile = csClient.getFile(pageVPath);
            com.melvaza.livesite.model.page.Page page = null;

            // If the workarea copy is a CSHole, the page and site are read from STAGING instead,
            // built as <branch>/STAGING/<area-relative path>. For example, a branch
            // /default/main/web with page sites/en/a.page gives
            // /default/main/web/STAGING/sites/en/a.page.
            if (pageCSFile instanceof CSHole) {
                String pageVPathStaging = pageVPath.getBranch().toString() + "/STAGING/" + pageVPath
                    .getAreaRelativePath().toString();
                String siteVPathStaging = siteVPath.getBranch().toString() + "/STAGING/" + siteVPath
                    .getAreaRelativePath().toString();
                page = businessPage.getPage(pageVPathStaging.toString(), siteVPathStaging
                    .toString(), true);
            } else {
                page = businessPage.getPage(pageVPath.toString(), siteVPath.toString(), true);
            }

            List<PageTemplate> pageTemplates = (List<PageTemplate>) page.getPageTemplates();
            List<PageTemplateData> templates = new ArrayList<PageTemplateData>();
            Map<String, PageTemplateData> pageTemplatesMap = new HashMap<String, PageTemplateData>();
            PageTemplateData pageTemplateModel = null;
            // Each template is mapped to the service model and indexed by id, so the out-of-date
            // pass below can find it.
            for (PageTemplate pageTemplate : pageTemplates) {
                pageTemplateModel = null;
                if (pageTemplate != null) {
                    pageTemplateModel = beanMapper.map(pageTemplate, PageTemplateData.class);
                }
                templates.add(pageTemplateModel);
                pageTemplatesMap.put(pageTemplateModel.getId(), pageTemplateModel);

                LOGGER.debug("page template :" + pageTemplate);

            }


            // The updater reports which templates need an update. Each listed template found in
            // the map is marked out of date, and its moved-or-renamed flag is copied from the
            // update info.
            BusinessComponentUpdater componentUpdater = lsContext.getBusinessComponentUpdater();
            com.melvaza.livesite.model.metadata.PageInfo pageInfo =
                componentUpdater.getOutofDateInfo(page);
            if (pageInfo.isNeedingTemplateUpdate()) {
                List<PageTemplateInfo> updatedTemplates = pageInfo.getTemplatesForUpdate();
                if (updatedTemplates != null) {
                    Iterator<PageTemplateInfo> iterator = updatedTemplates.iterator();
                    while (iterator != null && iterator.hasNext()) {
                        PageTemplateInfo templateInfo = (PageTemplateInfo) iterator.next();

                        String id = templateInfo.getID();
                        PageTemplateData template = pageTemplatesMap.get(id);
                        if (template != null) {
                            template.setIsOutOfDate(true);
                        }
                        template.setIsMovedOrRenamed(templateInfo.isBaseMovedOrRenamed());
                        // The template file is looked up by name in this site. When it is a CSHole
                        // and the base was not moved or renamed, the template counts as deleted
                        // and is no longer reported as out of date.
                        CSVPath templateVPath = getTemplateVPath(csClient, projectId, siteId, template
                            .getName());
                        CSFile templateCSFile = csClient.getFile(templateVPath);

                        if (templateCSFile instanceof CSHole && !template.isMovedOrRenamed()) {
                            template.setIsDeleted(true);
                            template.setIsOutOfDate(false);
                        }
                    }
                }
            }

            // Only the first template is returned, even when the page has several.
            return (PageTemplateData) templates.get(0);


        } catch (Exception e) {
            LOGGER.error("Failed to get template for a page.", e);
            throw new TeamsiteServiceException("Service.Page.GetTemplates.Error");
        }
    }

    /**
     * Reads one component of a page with its update and prerender flags. The page is loaded
     * against its site to find the component; a missing component yields an empty model with a
     * null id rather than an error. All failures, including the parameter checks inside the try,
     * leave as Service.Page.GetComponent.Error.
     */
    @Override
    public PageTemplateComponent getComponent(CSClient csClient, String projectId, String siteId,
                                              String pageId, String componentId, String variantId, HttpServletRequest request)
        throws TeamsiteServiceException {

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }


            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get a component " + componentId + " in p" + " " + pageVPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            PageComponent pageComponent = businessPage.getPage(pageVPath.toString(), siteVPath
                .toString(), true).getComponent(componentId);
            PageTemplateComponent templateComponent = null;
            if (pageComponent != null) {
                // The model is built from the page component and the requested variant id.
                templateComponent = new PageTemplateComponent(pageComponent, variantId);

                BusinessComponentUpdater componentUpdater = lsContext.getBusinessComponentUpdater();
                // Out-of-date information is computed on the page as loaded without a site vpath.
                com.melvaza.livesite.model.page.Page page = businessPage.getPage(pageVPath
                    .toString(), true);
                com.melvaza.livesite.model.metadata.PageInfo pageInfo =
                    componentUpdater.getOutofDateInfo(page);
                // A component listed for update is flagged out of date when its id equals
                // componentId exactly.
                if (pageInfo.isNeedingComponentUpdate()) {
                    List<PageComponentInfo> updatedComponents = pageInfo.getComponentsForUpdate();
                    if (updatedComponents != null) {
                        Iterator<PageComponentInfo> iterator = updatedComponents.iterator();
                        while (iterator != null && iterator.hasNext()) {
                            PageComponentInfo pageComponentInfo = iterator.next();

                            String id = pageComponentInfo.getID();
                            if (id.equals(componentId)) {
                                templateComponent.setIsOutOfDate(true);
                            }
                        }
                    }
                }
                // For a matching prerender entry, summary prerender takes precedence and sets the
                // summary flag and type; otherwise the plain prerender flag is set.
                if (pageInfo.isNeedingComponentPrerender()) {
                    List<PageComponentInfo> updatedComponents = pageInfo.getComponentsForPrerender();
                    if (updatedComponents != null) {
                        Iterator<PageComponentInfo> iterator = updatedComponents.iterator();
                        while (iterator != null && iterator.hasNext()) {
                            PageComponentInfo pageComponentInfo = iterator.next();

                            String id = pageComponentInfo.getID();
                            if (id.equals(componentId)) {
                                if (pageComponentInfo.isNeedingSummaryPrerender()) {
                                    templateComponent.setNeedsSummaryPrerender(true);
                                    templateComponent.setSummaryPrerenderType(pageComponentInfo
                                        .getSummaryPrerenderType());
                                } else {
                                    templateComponent.setNeedsPrerender(true);
                                }
                            }
                        }
                    }
                }

            } else {
                templateComponent = new PageTemplateComponent();
                templateComponent.setId(null);
            }

            return (PageTemplateComponent) templateComponent;


        } catch (Exception e) {
            LOGGER.error("Failed to get a component in a page.", e);
            throw new TeamsiteServiceException("Service.Page.GetComponent.Error");
        }
    }

    /**
     * Lists a page's components for a variant through the inherited vpath-based getComponents. The
     * null-id check throws Invalid.Error directly; the later checks and any other failure leave
     * through the catch as Service.Page.GetComponents.Error.
     */
    @Override
    public List<PageTemplateComponent> getComponents(CSClient csClient, String projectId,
                                                     String siteId, String pageId, String variantId, HttpServletRequest request)
        throws TeamsiteServiceException {

        if (projectId == null || siteId == null || pageId == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get components in page " + pageId);
            }
            List<PageTemplateComponent> components = getComponents(csClient, pageVPath, variantId,
                request);
            return components;

        } catch (Exception e) {
            LOGGER.error("Failed to get components in a page.", e);
            throw new TeamsiteServiceException("Service.Page.GetComponents.Error");
        }
    }

    /**
     * Reads one end-user form of a page and flags it out of date against its base form. Parameter
     * checks run before the try and throw Invalid.Error. A form id not on the page returns null,
     * and other failures become Service.Page.GetEUForm.Error.
     */
    @Override
    public WCMPageEUForm getEUForm(CSClient csClient, String projectId, String siteId,
                                   String pageId, String formId, HttpServletRequest request) throws TeamsiteServiceException {

        CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
        CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

        if (siteVPath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVPath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }
        try {

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            com.melvaza.livesite.model.page.Page page = businessPage.getPage(pageVPath
                .toString(), true);
            PageEUForm pageEUForm = page.getEUForm(formId);
            if (pageEUForm == null) {
                LOGGER.error("The request form does not exist in the page.");
                return null;
            }

            WCMPageEUForm wcmEUForm = new WCMPageEUForm(pageEUForm);

            BusinessComponent businessComponent = lsContext.getBusinessComponent();

            boolean isGlobal = PageEUForm.FormScope.global.equals(pageEUForm.getScope());
            // Global base forms live under the global project staging vpath. Other base forms live
            // under <page branch>/STAGING/ followed by the base form's relative path.
            String baseEUFormVPath = isGlobal ? getGlobalProjectStagingVPath().concat(
                pageEUForm.getBaseEUFormVpath()).toString() : pageVPath.getBranch().toString()
                .concat("/STAGING/").concat(pageEUForm.getBaseEUFormVpath()).toString();

            CSFile formFile = null;
            BaseEUForm baseEUForm = null;
            // If the base form still exists at that path, it is loaded there. If it was moved, the
            // recorded new vpath is used. Otherwise both the file and the form stay null.
            if (businessComponent.euFormExists(baseEUFormVPath)) {
                formFile = lsContext.getCSClient().getFile(new CSVPath(baseEUFormVPath));
                baseEUForm = businessComponent.getBaseEUForm(baseEUFormVPath, -1);
            } else if (businessComponent.euFormMoved(baseEUFormVPath)) {
                String newVPath = businessComponent.getMovedEUFormVPath(baseEUFormVPath);
                formFile = lsContext.getCSClient().getFile(new CSVPath(newVPath));
                baseEUForm = businessComponent.getBaseEUForm(newVPath, -1);
            }
            if (baseEUForm != null && formFile != null) {
                // The base form's version is set from the file's revision number, narrowed to int,
                // before the comparison below.
                baseEUForm.setVersion((int) formFile.getRevisionNumber());
            }
            // A base form that cannot be found, or one for which needsUpdate is true, marks the
            // page's form out of date.
            if (baseEUForm == null || pageEUForm.needsUpdate(baseEUForm)) {
                wcmEUForm.setIsOutOfDate(true);
            }
            return wcmEUForm;
        } catch (Exception e) {
            LOGGER.error("Failed to get the form in a page.", e);
            throw new TeamsiteServiceException("Service.Page.GetEUForm.Error");
        }
    }

    /**
     * Lists a page's end-user forms after the same checks as getComponents, delegating to the
     * inherited vpath-based getEUForms; failures become Service.Page.GetComponents.Error.
     */
    @Override
    public List<WCMPageEUForm> getEUForms(CSClient csClient, String projectId, String siteId,
                                          String pageId, HttpServletRequest request) throws TeamsiteServiceException {

        if (projectId == null || siteId == null || pageId == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get forms in page " + pageId);
            }
            return getEUForms(csClient, pageVPath, projectId, request);

        } catch (Exception e) {
            LOGGER.error("Failed to get form in a page.", e);
            throw new TeamsiteServiceException("Service.Page.GetComponents.Error");
        }
    }

    /**
     * Reads the page's module and flags it out of date against its base module, which is always
     * resolved under the global project staging vpath. A page without a module returns null. The
     * rest mirrors getEUForm, including its error key.
     */
    @Override
    public WCMPageModule getModule(CSClient csClient, String projectId, String siteId,
                                   String pageId, HttpServletRequest request) throws TeamsiteServiceException {

        CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
        CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

        if (siteVPath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVPath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }
        try {

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            com.melvaza.livesite.model.page.Page page = businessPage.getPage(pageVPath
                .toString(), true);
            PageModule pageModule = page.getModule();
            if (pageModule == null) {
                return null;
            }

            WCMPageModule wcmModule = new WCMPageModule(pageModule);

            BusinessComponent businessComponent = lsContext.getBusinessComponent();

            String baseModuleVPath = getGlobalProjectStagingVPath().concat(
                pageModule.getBaseModuleVpath()).toString();

            CSFile moduleFile = null;
            BaseModule baseModule = null;
            // The base module is resolved the same way as base forms: the existing base first,
            // then the moved base, else null, which marks the module out of date.
            if (businessComponent.moduleExists(baseModuleVPath)) {
                moduleFile = lsContext.getCSClient().getFile(new CSVPath(baseModuleVPath));
                baseModule = businessComponent.getBaseModule(baseModuleVPath, -1);
            } else if (businessComponent.moduleMoved(baseModuleVPath)) {
                String newVPath = businessComponent.getMovedModuleVPath(baseModuleVPath);
                moduleFile = lsContext.getCSClient().getFile(new CSVPath(newVPath));
                baseModule = businessComponent.getBaseModule(newVPath, -1);
            }
            if (baseModule != null && moduleFile != null) {
                baseModule.setVersion((int) moduleFile.getRevisionNumber());
            }
            if (baseModule == null || pageModule.needsUpdate(baseModule)) {
                wcmModule.setIsOutOfDate(true);
            }
            return wcmModule;
        } catch (Exception e) {
            LOGGER.error("Failed to get the module in a page.", e);
            throw new TeamsiteServiceException("Service.Page.GetEUForm.Error");
        }
    }

    /**
     * Lists a page's placeholders after validating the ids and site membership, delegating to the
     * inherited vpath-based overload; failures become Service.Page.GetComponents.Error.
     */
    @Override
    public List<PageTemplatePlaceHolder> getPlaceHolders(CSClient csClient, String projectId,
                                                         String siteId, String pageId, HttpServletRequest request)
        throws TeamsiteServiceException {

        if (projectId == null || siteId == null || pageId == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site."
                    + pageVPath.toString());
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get place holders in page " + pageId);
            }
            return getPlaceHolders(csClient, pageVPath, request);

        } catch (Exception e) {
            LOGGER.error("Failed to get place holders in the page.", e);
            throw new TeamsiteServiceException("Service.Page.GetComponents.Error");
        }
    }

    /**
     * Returns the inherited getPlaceHolderComponentMap result, which maps String keys to component
     * lists, after the same checks as getPlaceHolders.
     */
    @Override
    public Map<String, List<PageTemplateComponent>> getPlaceHolderComponentsMap(CSClient csClient,
                                                                                String projectId, String siteId, String pageId, HttpServletRequest request)
        throws TeamsiteServiceException {

        if (projectId == null || siteId == null || pageId == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site."
                    + pageVPath.toString());
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Get place holders in page " + pageId);
            }
            Map<String, List<PageTemplateComponent>> placeHolders = getPlaceHolderComponentMap(
                csClient, pageVPath, request);
            return placeHolders;

        } catch (Exception e) {
            LOGGER.error("Failed to get place holders in the page.", e);
            throw new TeamsiteServiceException("Service.Page.GetComponents.Error");
        }
    }

    /**
     * Builds a context from the request and forwards. A failure to build it becomes
     * PageServiceException with the AddComponentToPlaceHolder key.
     */
    @Override
    public LayoutAddOperation addComponentToPlaceHolder(CSClient csClient, String projectId,
                                                        String siteId, String pageId, AddComponentRequest addComponentRequest,
                                                        HttpServletRequest request) throws TeamsiteServiceException {
        try {
            return addComponentToPlaceHolder(csClient, projectId, siteId, pageId,
                addComponentRequest, getLiveSiteContext(csClient, request));
        } catch (CSException e) {
            LOGGER.error("Failed to get LiveSiteContent from the request");
            throw new PageServiceException("Service.Page.AddComponentToPlaceHolder.Error", e);
        }
    }

    /**
     * Adds a library component to a placeholder at an index. The business page performs the add,
     * and the resulting operation is mapped to LayoutAddOperation; a null result returns null.
     * Project-not-found passes through. Everything else, including parameter errors raised inside,
     * becomes Service.Page.AddComponentToPlaceHolder.Error.
     */
    @Override
    public LayoutAddOperation addComponentToPlaceHolder(CSClient csClient, String projectId,
                                                        String siteId, String pageId, AddComponentRequest addComponentRequest,
                                                        LiveSiteContext lsContext) throws TeamsiteServiceException {

        String componentId = addComponentRequest.getComponentId();
        String placeHolderId = addComponentRequest.getPlaceHolderId();
        int index = addComponentRequest.getIndex();
        boolean fullWidth = addComponentRequest.isFullWidth();

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid template input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            // The decoded id is joined to the component staging vpath with a slash, so
            // components/banner.component becomes <staging>/components/banner.component.
            String componentAreaRelativePath = VPathEncodeUtil.decode(componentId);
            String componentVPath = getComponentStagingVPath() + "/" + componentAreaRelativePath;
            if (componentVPath == null) {
                LOGGER.error("Invalid component id input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Add a component " + componentId + " into page " + pageVPath);
                LOGGER.debug("decoded component vpath " + componentVPath);
            }

            AddComponentToPlaceHolderOperation addComponent = null;

            addComponent = lsContext.getBusinessPage().addComponentToPlaceHolder(
                pageVPath.toString(), componentVPath, placeHolderId, fullWidth, new Integer(index));

            // Besides the updated layout and fragment, a placeholder add reports the new
            // component's id and fragment and the id of any component it removed.
            if (LOGGER.isDebugEnabled() && addComponent != null) {
                LOGGER.debug("addComponent.getUpdatedLayout():" + addComponent.getUpdatedLayout());
                LOGGER.debug("addComponent.getUpdatedFragment():"
                    + addComponent.getUpdatedFragment());
                LOGGER.debug("addComponent.getAddedComponentId():"
                    + addComponent.getComponentId());
                LOGGER.debug("addComponent.getAddedFragment():" + addComponent.getFragment());
                LOGGER.debug("addComponent.getRemovedComponentId():"
                    + addComponent.getRemovedComponentId());
            }
            LayoutAddOperation layoutAdd = null;
            if (addComponent != null) {
                layoutAdd = beanMapper.map(addComponent, LayoutAddOperation.class);
            }

            return layoutAdd;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to add a component.", be);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a component into a template page.", e);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        }
    }

    /**
     * Builds a context from the request and forwards; only a failure to build it is caught here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean updateComponentDataDatum(CSClient csClient, String projectId, String siteId,
                                            String pageId, String componentId,
                                            UpdateComponentRequest updateComponentRequest, HttpServletRequest request)
        throws TeamsiteServiceException {

        try {
            return updateComponentDataDatum(csClient, projectId, siteId, pageId, componentId,
                updateComponentRequest, getLiveSiteContext(csClient, request));
        } catch (CSException e) {
            LOGGER.error("Failed to update component in a page.", e);
            throw new TeamsiteServiceException("Service.Page.UpdateComponent.Error");
        }
    }

    /**
     * Saves data properties of one component on a page from a request map. The map is wrapped in a
     * properties form that names the page, site and component, copies the preview, in-context and
     * property-type settings, and marks the target as not a template. The save goes through a file
     * layer rooted at the project workarea. Returns whether anything changed; every failure
     * becomes Service.Page.UpdateComponent.Error.
     */
    @SuppressWarnings("unchecked")
    @Override
    public boolean updateComponentDataDatum(CSClient csClient, String projectId, String siteId,
                                            String pageId, String componentId,
                                            UpdateComponentRequest updateComponentRequest, LiveSiteContext lsContext)
        throws TeamsiteServiceException {

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("updating ComponentData Datum:\n"
                    + updateComponentRequest.getRequestMap());
            }
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Update component " + componentId + " data datum in template "
                    + pageVPath);
            }
            BusinessComponentProperties propertiesIfc = lsContext
                .getBusinessComponentProperties();
            ComponentPropertiesForm propertiesForm = new ComponentPropertiesForm(
                updateComponentRequest.getRequestMap());
            propertiesForm.setVpath(pageVPath.toString());
            propertiesForm.setSiteVpath(siteVPath.toString());
            propertiesForm.setID(componentId);
            propertiesForm.setIsComponentPreview(updateComponentRequest.isComponentPreview());
            propertiesForm.setIsInContextEdit(updateComponentRequest.isInContextEdit());
            propertiesForm.setTypeOfProperties(updateComponentRequest.getTypeOfProperties());
            propertiesForm.setIsTemplate(false);
            // The result decides whether addMediaToPlaceHolder keeps the component it has just
            // added.
            boolean changed = propertiesIfc.saveDataProperties(propertiesForm, new CsFileDal(
                getWorkAreaVPath(csClient, projectId).toString(), lsContext.getCSClient()), true);

            return changed;

        } catch (Exception e) {
            LOGGER.error("Failed to update component in a page.", e);
            throw new TeamsiteServiceException("Service.Page.UpdateComponent.Error");
        }
    }

    /**
     * Updates one template of a page from its base. Action 1 is passed as true for the boolean
     * argument and any other value as false; the final argument is fixed to true. All failures
     * become Service.Page.SynchronizeTemplate.Error.
     */
    @Override
    public void synchronizeTemplate(CSClient csClient, String projectId, String siteId,
                                    String pageId,
                                    SynchronizeTemplateRequest synchronizeTemplateRequest, HttpServletRequest request)
        throws TeamsiteServiceException {

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Synchronize template on page " + pageVPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessComponentUpdater bizUpdater = lsContext.getBusinessComponentUpdater();
            bizUpdater.updatePageTemplates(pageVPath.toString(), synchronizeTemplateRequest
                .getTemplateId(), synchronizeTemplateRequest.getAction() == 1, true);

        } catch (Exception e) {
            LOGGER.error("Failed to synchonize template in a page.", e);
            throw new TeamsiteServiceException("Service.Page.SynchronizeTemplate.Error");
        }
    }

    /**
     * Updates one component of a page from its base after the usual checks. Action 1 becomes true
     * and any other value false. Failures become Service.Page.SynchronizeComponent.Error.
     */
    @Override
    public void synchronizeComponent(CSClient csClient, String projectId, String siteId,
                                     String pageId,
                                     SynchronizeComponentRequest synComponentRequest, HttpServletRequest request)
        throws TeamsiteServiceException {

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Synchronize component on page " + pageVPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessComponentUpdater bizUpdater = lsContext.getBusinessComponentUpdater();
            bizUpdater.updatePageComponent(pageVPath.toString(), synComponentRequest
                .getComponentId(), synComponentRequest.getAction() == 1);

        } catch (Exception e) {
            LOGGER.error("Failed to synchonize component in a page.", e);
            throw new TeamsiteServiceException("Service.Page.SynchronizeComponent.Error");
        }
    }

    /**
     * Converts action 1 to overwrite true, and any other value to false, then builds a context and
     * forwards; only a context failure is caught here.
     */
    @Override
    public void synchronizeModule(CSClient csClient, String projectId, String siteId, String pageId,
                                  SynchronizeModuleRequest syncModuleRequest, HttpServletRequest request)
        throws TeamsiteServiceException {

        Boolean overwrite = syncModuleRequest.getAction() == 1;
        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            synchronizeModule(csClient, projectId, siteId, pageId, overwrite, lsContext);
        } catch (CSException e) {
            LOGGER.error("Failed to synchonize module in a page.", e);
            throw new TeamsiteServiceException("Service.Page.SynchronizeModule.Error");
        }
    }

    /**
     * Updates a page's module from its base module. A page with no module returns quietly without
     * any update, and other failures become Service.Page.SynchronizeModule.Error.
     */
    @Override
    public void synchronizeModule(CSClient csClient, String projectId, String siteId, String pageId,
                                  Boolean overwrite, LiveSiteContext lsContext) throws TeamsiteServiceException {
        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!VPathHelper.getInstance().isFileInsite(siteVPath, pageVPath)) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Synchronize module on page " + pageVPath);
            }

            BusinessComponentUpdater bizUpdater = lsContext.getBusinessComponentUpdater();
            BusinessPage businessPage = lsContext.getBusinessPage();
            com.melvaza.livesite.model.page.Page page = businessPage.getPage(pageVPath
                .toString(), true);
            PageModule pageModule = page.getModule();
            if (null == pageModule) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Bailing out of a module update for non-module page. " + pageId);
                }
                return;
            }
            bizUpdater.updatePageModule(page, overwrite);
        } catch (Exception e) {
            LOGGER.error("Failed to synchonize module in a page.", e);
            throw new TeamsiteServiceException("Service.Page.SynchronizeModule.Error");
        }
    }


    /**
     * Updates one end-user form on a page from its base, then copies the base form's dependent
     * files for the page. Here the page-in-site check is a substring test on the vpath strings. A
     * form id not on the page returns quietly; all failures, including the checks, become
     * Service.Page.SynchronizeEUForm.Error.
     */
    @Override
    public void synchronizeEUForm(CSClient csClient, String projectId, String siteId, String pageId,
                                  SynchronizeEUFormRequest syncEUFormRequest, HttpServletRequest request)
        throws TeamsiteServiceException {

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (!pageVPath.toString().contains(siteVPath.toString())) {
                LOGGER.error("The request page does not under the given site.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Synchronize form on page " + pageVPath);
            }

            // The service-model site is loaded up front and used only by the file copy at the end.
            com.hp.wcm.wcmservice.model.Site site = getSite(csClient, siteVPath, projectId, request);

            BusinessComponentUpdater bizUpdater = lsContext.getBusinessComponentUpdater();
            BusinessPage businessPage = lsContext.getBusinessPage();
            com.melvaza.livesite.model.page.Page page = businessPage.getPage(pageVPath
                .toString(), true);
            PageEUForm pageEUForm = page.getEUForm(syncEUFormRequest.getEUFormId());
            if (null == pageEUForm) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Bailing out of a EUform update for non-EUform page. " + pageId);
                }
                return;
            }


            boolean isGlobal = PageEUForm.FormScope.global.equals(pageEUForm.getScope());
            // For global scope, the base form vpath resolves against the global project staging
            // vpath; otherwise it resolves against the project staging vpath derived from the page
            // vpath.
            String baseEUFormVPath = isGlobal ? getGlobalProjectStagingVPath().concat(
                pageEUForm.getBaseEUFormVpath()).toString() : VPathHelper.getInstance()
                .getProjectStaginVpath(new CSVPath(pageVPath.toString())).concat(
                    pageEUForm.getBaseEUFormVpath()).toString();

            // Action 1 becomes true for the boolean argument; the base vpath and project id are
            // passed along with the form id.
            bizUpdater.updatePageEUForm(page, syncEUFormRequest.getEUFormId(), syncEUFormRequest
                .getAction() == 1, baseEUFormVPath, projectId);

            // Dependent files are copied after the update with the flag false, whereas
            // addEUFormToPlaceHolder passes true when a form is first added.
            copyEUFormDepenedentFiles(csClient, projectId, baseEUFormVPath, isGlobal, site, false,
                page.getVPath(), lsContext);
        } catch (Exception e) {
            LOGGER.error("Failed to synchonize EUForm in a page.", e);
            throw new TeamsiteServiceException("Service.Page.SynchronizeEUForm.Error");
        }
    }

    /**
     * Adds a library component to a page layout. Parameter checks run before the try and throw
     * Invalid.Error. A null layout element id adds the component at the root with the full-width
     * flag; otherwise it goes into that element at the index, without the flag. A missing element
     * gives LayoutElement.NotFound, and other failures give AddComponent.Error.
     */
    @Override
    public LayoutAddOperation addComponent(CSClient csClient, String projectId, String siteId,
                                           String pageId, AddComponentRequest addComponentRequest,
                                           HttpServletRequest request) throws TeamsiteServiceException {

        String componentId = addComponentRequest.getComponentId();
        String layoutElementId = addComponentRequest.getLayoutElementId();
        int index = addComponentRequest.getIndex();
        boolean fullWidth = addComponentRequest.isFullWidth();

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("siteVPath = " + siteVpath.toString());
            LOGGER.debug("pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {

            String componentAreaRelativePath = VPathEncodeUtil.decode(componentId);
            String componentVPath = getComponentStagingVPath() + "/" + componentAreaRelativePath;

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Add a component " + componentVPath + " into page "
                    + pageVpath.toString());
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            AddComponentOperation addComponent = null;

            if (layoutElementId == null) {
                addComponent = lsContext.getBusinessPage().addComponent(pageVpath.toString(),
                    componentVPath, index, fullWidth);
            } else {
                addComponent = lsContext.getBusinessPage().addComponent(pageVpath.toString(),
                    componentVPath, layoutElementId, index);
            }

            if (LOGGER.isDebugEnabled() && addComponent != null) {
                LOGGER.debug("addComponent.getUpdatedLayout():" + addComponent.getUpdatedLayout());
                LOGGER.debug("addComponent.getUpdatedFragment():"
                    + addComponent.getUpdatedFragment());
            }

            LayoutAddOperation addOperation = null;
            if (addComponent != null) {
                addOperation = beanMapper.map(addComponent, LayoutAddOperation.class);
            }

            return addOperation;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to add a component in a page.", be);
            throw new TeamsiteServiceException("Service.Page.AddComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The layout element " + layoutElementId
                + " does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.LayoutElement.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a component into a page.", e);
            throw new TeamsiteServiceException("Service.Page.AddComponent.Error");
        }
    }

    /**
     * Deletes a component from a page layout and returns the mapped delete result, or null when
     * the business layer returns none; the false argument to deleteComponent is fixed. A missing
     * component maps to Component.NotFound, and other failures map to RemoveComponent.Error.
     */
    @Override
    public LayoutDeleteOperation removeComponent(CSClient csClient, String projectId,
                                                 String siteId, String pageId, String componentId, HttpServletRequest request)
        throws TeamsiteServiceException {

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPagePreviewUrl(): siteVPath = " + siteVpath.toString());
            LOGGER.debug("getPagePreviewUrl(): pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            DeleteComponentOperation deleteComponent = lsContext.getBusinessPage().deleteComponent(
                pageVpath.toString(), componentId, false);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("deleteComponent.getUpdatedLayout():"
                    + deleteComponent.getUpdatedLayout());
                LOGGER.debug("deleteComponent.getFragmentId():"
                    + deleteComponent.getFragmentId());
            }

            LayoutDeleteOperation updatedEditorLayout = null;
            if (deleteComponent != null) {
                updatedEditorLayout = beanMapper.map(deleteComponent, LayoutDeleteOperation.class);
            }
            return updatedEditorLayout;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to remove a component from a page.", be);
            throw new TeamsiteServiceException("Service.Page.RemoveComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The component to be removed does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.Component.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to remove component from a page.", e);
            throw new TeamsiteServiceException("Service.Page.RemoveComponent.Error");
        }
    }


    /**
     * Deletes an end-user form from a page. It throws PageServiceException with separate keys for
     * an invalid site, an invalid page, a page outside the site, a missing project, a missing form
     * and any other failure.
     */
    @Override
    public LayoutDeleteOperation removeEUForm(CSClient csClient, String projectId, String siteId,
                                              String pageId, String euFormComponentId, HttpServletRequest request)
        throws TeamsiteServiceException {

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new PageServiceException("Service.Parameters.Invalid.InvalidSite");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new PageServiceException("Service.Parameters.Invalid.InvalidPage");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPagePreviewUrl(): siteVPath = " + siteVpath.toString());
            LOGGER.debug("getPagePreviewUrl(): pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new PageServiceException("Service.Parameters.Invalid.PageNotInSite");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            com.melvaza.livesite.model.page.Page page = businessPage.getPage(pageVpath
                .toString(), true);
            DeleteComponentOperation deleteEuForm =
                lsContext.getBusinessPage().deleteEUForm(page, euFormComponentId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("deleteComponent.getUpdatedLayout():"
                    + deleteEuForm.getUpdatedLayout());
                LOGGER.debug("deleteComponent.getFragmentId():" + deleteEuForm.getFragmentId());
            }

            LayoutDeleteOperation updatedEditorLayout = null;
            if (deleteEuForm != null) {
                updatedEditorLayout = beanMapper.map(deleteEuForm,
                    LayoutDeleteOperation.class);
            }
            return updatedEditorLayout;
        } catch (ProjectNotFoundException projectNotFound) {
            LOGGER.error("Failed to remove a EU form  from a page.", projectNotFound);
            throw new PageServiceException("Service.ProjectNotFound");
        } catch (BusinessException be) {
            LOGGER.error("Failed to remove a EU form  from a page.", be);
            throw new PageServiceException("Service.EuForms.Errors.RemoveEUForm");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The form to be removed does not exist in a page.", nsee);
            throw new PageServiceException("Service.EuForms.Errors.EUFormNonExisting");
        } catch (Exception e) {
            LOGGER.error("Failed to remove component from a page.", e);
            throw new PageServiceException("Service.EuForms.Errors.RemoveEUForm");
        }
    }

    /**
     * Builds a context from the request and forwards; a context failure becomes
     * RemoveComponent.Error.
     */
    @Override
    public LayoutDeleteOperation removeComponentFromPlaceHolder(CSClient csClient, String projectId,
                                                                String siteId, String pageId, String componentId, String placeholderId,
                                                                HttpServletRequest request)

        throws TeamsiteServiceException {

        LiveSiteContext lsContext;
        try {
            lsContext = getLiveSiteContext(csClient, request);
        } catch (CSException e) {
            LOGGER.error("Failed to remove component from a page.", e);
            throw new TeamsiteServiceException("Service.Page.RemoveComponent.Error");
        }

        return removeComponentFromPlaceHolder(csClient, projectId, siteId, pageId, componentId,
            placeholderId, lsContext);
    }

    /**
     * Deletes a component from a named placeholder using a supplied context. addMediaToPlaceHolder
     * calls this to undo its add when the datum save reports no change. The error mapping matches
     * removeComponent.
     */
    @Override
    public LayoutDeleteOperation removeComponentFromPlaceHolder(CSClient csClient, String projectId,
                                                                String siteId, String pageId, String componentId, String placeholderId,
                                                                LiveSiteContext lsContext)

        throws TeamsiteServiceException {
        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPagePreviewUrl(): siteVPath = " + siteVpath.toString());
            LOGGER.debug("getPagePreviewUrl(): pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            DeleteComponentOperation deleteComponent =
                lsContext.getBusinessPage().deleteComponentFromPlaceHolder(
                    pageVpath.toString(), componentId, placeholderId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("deleteComponent.getUpdatedLayout():"
                    + deleteComponent.getUpdatedLayout());
                LOGGER.debug("deleteComponent.getFragmentId():"
                    + deleteComponent.getFragmentId());
            }

            LayoutDeleteOperation updatedEditorLayout = null;
            if (deleteComponent != null) {
                updatedEditorLayout = beanMapper.map(deleteComponent,
                    LayoutDeleteOperation.class);
            }
            return updatedEditorLayout;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to remove a component from a page.", be);
            throw new TeamsiteServiceException("Service.Page.RemoveComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The component to be removed does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.Component.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to remove component from a page.", e);
            throw new TeamsiteServiceException("Service.Page.RemoveComponent.Error");
        }
    }

    /**
     * Deletes a module from a placeholder. The structure and error mapping match
     * removeComponentFromPlaceHolder, with module-specific keys.
     */
    @Override
    public LayoutDeleteOperation removeModuleFromPlaceHolder(CSClient csClient, String projectId,
                                                             String siteId, String pageId, String moduleComponentId, String placeholderId,
                                                             HttpServletRequest request)

        throws TeamsiteServiceException {

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPagePreviewUrl(): siteVPath = " + siteVpath.toString());
            LOGGER.debug("getPagePreviewUrl(): pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            DeleteComponentOperation deleteModule =
                lsContext.getBusinessPage().deleteModuleFromPlaceHolder(pageVpath.toString(),
                    moduleComponentId, placeholderId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("deleteModule.getUpdatedLayout():" + deleteModule.getUpdatedLayout());
                LOGGER.debug("deleteModule.getFragmentId():" + deleteModule.getFragmentId());
            }

            LayoutDeleteOperation updatedEditorLayout = null;
            if (deleteModule != null) {
                updatedEditorLayout = beanMapper.map(deleteModule, LayoutDeleteOperation.class);
            }
            return updatedEditorLayout;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to remove a module from a page.", be);
            throw new TeamsiteServiceException("Service.Page.RemoveModule.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The module to be removed does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.Module.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to remove module from a page.", e);
            throw new TeamsiteServiceException("Service.Page.RemoveModule.Error");
        }
    }


    /**
     * Deletes an end-user form from a placeholder. Parameter checks throw PageServiceException
     * with specific keys, and every failure inside the try becomes
     * Service.EuForms.Errors.RemoveEUForm.
     */
    @Override
    public LayoutDeleteOperation removeEUFormFromPlaceHolder(CSClient csClient,
                                                             String projectId, String siteId, String pageId, String euFormComponentId,
                                                             String placeholderId, HttpServletRequest request)
        throws TeamsiteServiceException {

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new PageServiceException("Service.Parameters.Invalid.InvalidSite");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new PageServiceException("Service.Parameters.Invalid.InvalidPage");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPagePreviewUrl(): siteVPath = " + siteVpath.toString());
            LOGGER.debug("getPagePreviewUrl(): pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new PageServiceException("Service.Parameters.Invalid.PageNotInSite");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            BusinessPage businessPage = lsContext.getBusinessPage();
            com.melvaza.livesite.model.page.Page page = businessPage.getPage(pageVpath
                .toString(), true);
            DeleteComponentOperation deleteEUForm =
                lsContext.getBusinessPage().deleteEUFormFromPlaceHolder(page, euFormComponentId,
                    placeholderId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("deleteModule.getUpdatedLayout():" + deleteEUForm.getUpdatedLayout());
                LOGGER.debug("deleteModule.getFragmentId():" + deleteEUForm.getFragmentId());
            }

            LayoutDeleteOperation updatedEditorLayout = null;
            if (deleteEUForm != null) {
                updatedEditorLayout = beanMapper.map(deleteEUForm, LayoutDeleteOperation.class);
            }
            return updatedEditorLayout;

        } catch (Exception e) {
            LOGGER.error("Failed to delete end user form from page", e);
            throw new PageServiceException("Service.EuForms.Errors.RemoveEUForm");
        }

    }



    /**
     * Duplicates a component within a page into a layout element at an index. The business layer
     * receives the component id as given, the target element, the index and the name prefix "Copy
     * of ". Errors map as in addComponent, with DuplicateComponent keys.
     */
    @Override
    public LayoutAddOperation duplicateComponent(CSClient csClient, String projectId, String siteId,
                                                 String pageId, String componentId, DuplicateComponentRequest duplicateComponentRequest,
                                                 HttpServletRequest request) throws TeamsiteServiceException {

        String layoutElementId = duplicateComponentRequest.getLayoutElementId();
        int index = duplicateComponentRequest.getIndex();

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("siteVPath = " + siteVpath.toString());
            LOGGER.debug("pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }



        try {
            String componentAreaRelativePath = VPathEncodeUtil.decode(componentId);
            String componentVPath = getComponentStagingVPath() + "/" + componentAreaRelativePath;

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Add a component " + componentVPath + " into a page " + pageVpath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            AddComponentOperation addComponent =
                lsContext.getBusinessPage().duplicateComponent(pageVpath.toString(), componentId,
                    layoutElementId, index, "Copy of ");

            if (LOGGER.isDebugEnabled() && addComponent != null) {
                LOGGER.debug("addComponent.getUpdatedLayout():" + addComponent.getUpdatedLayout());
                LOGGER.debug("addComponent.getUpdatedFragment():"
                    + addComponent.getUpdatedFragment());
            }
            LayoutAddOperation addOperation = null;
            if (addComponent != null) {
                addOperation = beanMapper.map(addComponent, LayoutAddOperation.class);
            }
            return addOperation;

        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to duplicate a component in a page.", be);
            throw new TeamsiteServiceException("Service.Page.DuplicateComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The layout element " + layoutElementId
                + " does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.LayoutElement.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a component into a page.", e);
            throw new TeamsiteServiceException("Service.Page.DuplicateComponent.Error");
        }
    }

    /**
     * Moves a component into an existing layout element at an index, with the final flag fixed to
     * false, and returns the mapped move result or null.
     */
    @Override
    public LayoutMoveOperation moveComponentToColumn(CSClient csClient, String projectId,
                                                     String siteId, String pageId, String componentId,
                                                     MoveComponentToColumnRequest moveComponentToColumnRequest,
                                                     HttpServletRequest request) throws TeamsiteServiceException {

        String layoutElementId = moveComponentToColumnRequest.getLayoutElementId();
        int index = moveComponentToColumnRequest.getIndex();

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);

        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("siteVPath = " + siteVpath.toString());
            LOGGER.debug("pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Move a component " + componentId + " within a page "
                    + pageVpath + " into an existing layout element " + layoutElementId
                    + ".");
            }

            MoveComponentOperation moveComponent =
                lsContext.getBusinessPage().moveComponent(pageVpath.toString(), componentId,
                    layoutElementId, index, Boolean.valueOf(false));

            if (LOGGER.isDebugEnabled() && moveComponent != null) {
                LOGGER.debug("moveComponent.getUpdatedLayout():"
                    + moveComponent.getUpdatedLayout());
                LOGGER.debug("moveComponent.getDeleteInfo().getFragmentId():"
                    + moveComponent.getDeleteInfo().getFragmentId());
            }
            LayoutMoveOperation moveOperation = null;
            if (moveComponent != null) {
                moveOperation = beanMapper.map(moveComponent, LayoutMoveOperation.class);
            }
            return moveOperation;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to move a component in a page.", be);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The layout element " + layoutElementId
                + " does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.LayoutElement.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a component into a page.", e);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        }
    }

    /**
     * Moves a component to the root of the layout at an index, passing the full-width and
     * placeholder flags from the request unchanged.
     */
    @Override
    public LayoutMoveOperation moveComponentToRootLayout(CSClient csClient, String projectId,
                                                         String siteId, String pageId, String componentId,
                                                         MoveComponentToRootLayoutRequest moveComponentToRootLayoutRequest,
                                                         HttpServletRequest request) throws TeamsiteServiceException {
        int index = moveComponentToRootLayoutRequest.getIndex();

        boolean fullWidth = moveComponentToRootLayoutRequest.isFullWidth();
        boolean isPlaceHolder = moveComponentToRootLayoutRequest.getIsPlaceholder();

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Move a component " + componentId + " within a page "
                + pageVpath + " to the root of the layout.");
        }

        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("siteVPath = " + siteVpath.toString());
            LOGGER.debug("pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

            MoveComponentOperation moveComponent =
                lsContext.getBusinessPage().moveComponent(pageVpath.toString(), componentId,
                    fullWidth, index, isPlaceHolder);

            if (LOGGER.isDebugEnabled() && moveComponent != null) {
                LOGGER.debug("moveComponent.getUpdatedLayout():"
                    + moveComponent.getUpdatedLayout());
                LOGGER.debug("moveComponent.getDeleteInfo().getFragmentId():"
                    + moveComponent.getDeleteInfo().getFragmentId());
            }

            LayoutMoveOperation moveOperation = null;
            if (moveComponent != null) {
                moveOperation = beanMapper.map(moveComponent, LayoutMoveOperation.class);
            }
            return moveOperation;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to move a component in a page.", be);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The component to be moved does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.Component.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to move a component in the page.", e);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        }
    }

    /**
     * Moves a component into a new column of a layout element at the given column index through
     * moveComponentAddColumn; the trailing flag is fixed to false.
     */
    @Override
    public LayoutMoveOperation moveComponentToNewColumn(CSClient csClient, String projectId,
                                                        String siteId, String pageId, String componentId,
                                                        MoveComponentToNewColumnRequest moveComponentToNewColumnRequest,
                                                        HttpServletRequest request) throws TeamsiteServiceException {

        String layoutElementId = moveComponentToNewColumnRequest.getLayoutElementId();
        int columnIndex = moveComponentToNewColumnRequest.getColumnIndex();

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Move a component " + componentId + " within a page "
                + pageVpath + " into layout element " + layoutElementId + ".");
        }


        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("siteVPath = " + siteVpath.toString());
            LOGGER.debug("pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

            MoveComponentOperation moveComponent =
                lsContext.getBusinessPage().moveComponentAddColumn(pageVpath.toString(),
                    componentId, layoutElementId, columnIndex, false);

            if (LOGGER.isDebugEnabled() && moveComponent != null) {
                LOGGER.debug("moveComponent.getUpdatedLayout():"
                    + moveComponent.getUpdatedLayout());
                LOGGER.debug("moveComponent.getDeleteInfo().getFragmentId():"
                    + moveComponent.getDeleteInfo().getFragmentId());
            }
            LayoutMoveOperation moveOperation = null;
            if (moveComponent != null) {
                moveOperation = beanMapper.map(moveComponent, LayoutMoveOperation.class);
            }
            return moveOperation;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to move a component in a page.", be);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The layout element " + layoutElementId
                + " does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.LayoutElement.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a component into a page.", e);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        }
    }

    /**
     * Moves a component next to another component through moveComponentNestColumn at the given
     * column index, with both boolean arguments fixed to false. A missing parent element maps to
     * LayoutElement.NotFound.
     */
    @Override
    public LayoutMoveOperation moveComponentAdjacentToComponent(CSClient csClient, String projectId,
                                                                String siteId, String pageId, String componentId,
                                                                MoveComponentAdjacentToComponentRequest moveComponentAdjacentToComponentRequest,
                                                                HttpServletRequest request) throws TeamsiteServiceException {

        String adjacentComponentId = moveComponentAdjacentToComponentRequest
            .getAdjacentComponentId();
        int columnIndex = moveComponentAdjacentToComponentRequest.getColumnIndex();

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Move a component " + componentId + " within a page "
                + pageVpath + ". The component will be moved to adjacent to compoent "
                + adjacentComponentId + ".");
        }

        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("siteVPath = " + siteVpath.toString());
            LOGGER.debug("pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

            MoveComponentOperation moveComponent =
                lsContext.getBusinessPage().moveComponentNestColumn(pageVpath.toString(),
                    componentId, false, adjacentComponentId, false, columnIndex);

            if (LOGGER.isDebugEnabled() && moveComponent != null) {
                LOGGER.debug("moveComponent.getUpdatedLayout():"
                    + moveComponent.getUpdatedLayout());
                LOGGER.debug("moveComponent.getDeleteInfo().getFragmentId():"
                    + moveComponent.getDeleteInfo().getFragmentId());
            }
            LayoutMoveOperation moveOperation = null;
            if (moveComponent != null) {
                moveOperation = beanMapper.map(moveComponent, LayoutMoveOperation.class);
            }

            return moveOperation;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to move a component in a page.", be);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        } catch (NoSuchElementException nsee) {
            LOGGER.error("The parent layout element does not exist in a page.", nsee);
            throw new TeamsiteServiceException("Service.Page.LayoutElement.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a component into a page.", e);
            throw new TeamsiteServiceException("Service.Page.MoveComponent.Error");
        }
    }

    /**
     * Passes the width map unchanged to the business page's resizeColumns and maps the updated
     * layout. A missing element gives LayoutElement.NotFound, and anything else gives
     * ResizeColumns.Error.
     */
    @Override
    public LayoutUpdateOperation resizeColumns(CSClient csClient, String projectId, String siteId,
                                               String pageId, Map<String, Integer> columnWidths, HttpServletRequest request)
        throws TeamsiteServiceException {

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);
        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("siteVPath = " + siteVpath.toString());
            LOGGER.debug("pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            UpdateLayoutOperation updatedLayout =
                lsContext.getBusinessPage().resizeColumns(pageVpath.toString(), columnWidths);
            LayoutUpdateOperation updatedEditorLayout = null;
            if (updatedLayout != null) {
                updatedEditorLayout = beanMapper.map(updatedLayout,
                    LayoutUpdateOperation.class);
            }
            return updatedEditorLayout;
        } catch (NoSuchElementException nsee) {
            LOGGER.error("Layout element does not exist.", nsee);
            throw new TeamsiteServiceException("Service.Page.LayoutElement.NotFound.Error");
        } catch (Exception e) {
            LOGGER.error("falsed to resize columns for a page file.", e);
            throw new TeamsiteServiceException("Service.Page.ResizeColumns.Error");
        }
    }

    /**
     * Collects the same page across localized sites and returns a slice of the list. The requested
     * page comes first with its site-relative path, locale and master flag. From a master site,
     * the page is looked up in each child site. From a child site with exactly one master, the
     * master's copy comes next, then copies in the master's other children. Only CSException is
     * caught here.
     */
    @Override
    public List<Page> getLocalizedRenditions(CSClient csClient, String projectId, String siteId,
                                             String pageId, HttpServletRequest request, int offset, int limit)
        throws TeamsiteServiceException {
        List<Page> renditions = new ArrayList<Page>();

        CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
        LiveSiteContext lsContext;
        try {
            lsContext = getLiveSiteContext(csClient, request);
            BusinessSite businessSite = new BusinessSite(lsContext);
            int pagesAdded = 0;

            // Unlike the lookups in other sites, a failure to load the requested page is not
            // swallowed and ends the call.
            Page pageToAdd = getBasePage(csClient, projectId, siteId, pageId, lsContext);

            pageToAdd.setPath(VPathUtils.getSiteRelativePath(new CSVPath(pageToAdd.getVPath())));
            pageToAdd.setLocale(businessSite.getSiteLocale(siteVPath.toString()).getValue());
            pageToAdd.setInMasterSite(businessSite.isMasterSite(siteVPath.toString()));
            pageToAdd.setSiteId(siteId);
            renditions.add(pageToAdd);
            pageToAdd.getName();
            pagesAdded++;

            if (businessSite.isMasterSite(siteVPath.toString())) {
                List<Site> childSites = businessSite.getChildSites(siteVPath.toString())
                    .getPackage();
                for (Site site : childSites) {
                    renditions = addPageToLocalizedRenditionsResults(site, pageToAdd.getPath(),
                        renditions, csClient, projectId, businessSite, lsContext);
                    pagesAdded++;
                }
            } else {
                List<Site> masterSites = businessSite.getMasterSite(siteVPath.toString())
                    .getPackage();
                // With zero or several master sites, nothing beyond the requested page is added.
                if (masterSites.size() == 1) {
                    List<Site> childSites = businessSite.getChildSites(masterSites.get(0).getVPath())
                        .getPackage();
                    renditions = addPageToLocalizedRenditionsResults(masterSites.get(0),
                        pageToAdd.getPath(), renditions, csClient, projectId, businessSite, lsContext);
                    pagesAdded++;
                    for (Site site : childSites) {
                        // The requesting site is skipped by name, so its page is not listed twice.
                        if (!siteId.equals(site.getName())) {
                            renditions = addPageToLocalizedRenditionsResults(site, pageToAdd
                                .getPath(), renditions, csClient, projectId, businessSite,
                                lsContext);
                            pagesAdded++;
                        }
                    }
                }
            }

        } catch (CSException e) {
            LOGGER.error("Exception when getting LSContext:", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        }

        // With limit 3 and offset 2 on 4 renditions, endIndex is min(5, 4) = 4, giving items 2 and
        // 3; an offset at or past the size returns a new empty list. A limit of -1 returns
        // everything from offset. A non-empty slice is a subList view of the list built above.
        if (limit != -1) {

            int endIndex = offset + limit > renditions.size() ? renditions.size() : offset + limit;
            return offset < renditions.size() ? renditions.subList(offset, endIndex)
                : new ArrayList<Page>();
        } else {

            return offset < renditions.size() ? renditions.subList(offset, renditions.size())
                : new ArrayList<Page>();
        }
    }

    /**
     * Adds the page at a site-relative path in another site, if it exists there. The page id is
     * the encoding of /sites/<site>/ followed by the path, so site fr and path about/team.page
     * give /sites/fr/about/team.page. A missing file or CSHole returns the list unchanged. Any
     * failure is logged and swallowed so one site cannot stop the others. The list is changed in
     * place and also returned.
     */
    private List<Page> addPageToLocalizedRenditionsResults(Site site, String pageName,
                                                           List<Page> renditions, CSClient csClient, String projectId,
                                                           BusinessSite businessSite, LiveSiteContext lsContext) {
        try {
            String pageIdToAdd = VPathEncodeUtil.encode(new StringBuilder().append("/sites/")
                .append(site.getName()).append("/").append(pageName).toString());
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageIdToAdd);

            if (csClient.getFile(pageVPath) == null || csClient.getFile(pageVPath) instanceof CSHole) {
                return renditions;
            }

            Page pageToAdd = getBasePage(csClient, projectId, site.getName(), pageIdToAdd,
                lsContext);
            pageToAdd.setLocale(site.getLocale());
            pageToAdd.setInMasterSite(businessSite.isMasterSite(getSiteVPath(csClient,
                projectId, site.getName()).toString()));
            pageToAdd.setSiteId(site.getName());
            renditions.add(pageToAdd);
        } catch (PageServiceException e) {
            LOGGER.error("Could not find " + pageName + " for " + site.getName());
        } catch (Exception e) {
            LOGGER.error("Could not fetch the  " + pageName + " from vpath for "
                + site.getName());
        }
        return renditions;

    }

    /**
     * Validates the ids and site membership, then builds the editor configuration with a context
     * obtained from the request; any failure becomes Service.Page.EditorConfiguration.Error.
     */
    @Override
    public EditorConfiguration getEditorConfiguration(CSClient csClient, String projectId,
                                                      String siteId, String pageId, HttpServletRequest request)
        throws TeamsiteServiceException {

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);

        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPagePreviewUrl(): siteVPath = " + siteVpath.toString());
            LOGGER.debug("getPagePreviewUrl(): pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        EditorConfiguration editorConfiguration;

        try {
            editorConfiguration = getEditorConfiguration(csClient, pageVpath, siteVpath,
                request);
        } catch (Exception e) {
            LOGGER.error("Failed to get page editor configuration.", e);
            throw new TeamsiteServiceException("Service.Page.EditorConfiguration.Error");
        }

        return editorConfiguration;
    }

    /**
     * Same as the overload above, but with a supplied context.
     */
    @Override
    public EditorConfiguration getEditorConfiguration(CSClient csClient, String projectId,
                                                      String siteId, String pageId, LiveSiteContext lsContext)
        throws TeamsiteServiceException {

        CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
        CSVPath pageVpath = getPageVPath(csClient, projectId, pageId);

        if (siteVpath == null) {
            LOGGER.error("Invalid site input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (pageVpath == null) {
            LOGGER.error("Invalid page input parameter.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("getPagePreviewUrl(): siteVPath = " + siteVpath.toString());
            LOGGER.debug("getPagePreviewUrl(): pageVPath = " + pageVpath.toString());
        }

        if (!VPathHelper.getInstance().isFileInsite(siteVpath, pageVpath)) {
            LOGGER.error("The request page does not under the given site.");
            throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
        }

        EditorConfiguration editorConfiguration;

        try {
            editorConfiguration = getEditorConfiguration(csClient, pageVpath, siteVpath,
                lsContext);
        } catch (Exception e) {
            LOGGER.error("Failed to get page editor configuration.", e);
            throw new TeamsiteServiceException("Service.Page.EditorConfiguration.Error");
        }

        return editorConfiguration;
    }

    /**
     * Checks whether a name is free in the folder of an existing page. The page id is decoded to a
     * workarea-relative path, its parent folder is taken and the new name appended. For page
     * sites/en/about/old.page and name new.page, the file checked is
     * <workarea>/sites/en/about/new.page. An existing file of any kind other than 3 makes the name
     * not unique.
     */
    @Override
    public UniqueFieldResponse validateName(CSClient csClient, String projectId, String siteId,
                                            String pageId, String pageName) throws TeamsiteServiceException {

        UniqueFieldResponse response = new UniqueFieldResponse();
        response.setUnique(true);

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectId: " + projectId + ";siteId: " + siteId + "; pageId: "
                    + pageId + "; pageName: " + pageName);
            }

            CSVPath projectVPath = getWorkAreaVPath(csClient, projectId);
            String location = VPathEncodeUtil.decode(pageId);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectVPath: " + projectVPath + ", WorkAreaRelativeVPath: "
                    + location);
            }
            CSVPath fullVPath = projectVPath.concat(location);
            CSVPath pageDir = fullVPath.getParentPath();
            CSVPath localPageVPath = pageDir.concat(pageName);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("localPageVPath: " + localPageVPath.toString());
            }
            CSFile localPageFile = csClient.getFile(localPageVPath);
            // A null file, or one of kind 3, leaves the response unique.
            if (localPageFile != null && localPageFile.getKind() != 3) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("localPageVPath " + localPageVPath + " exists");
                }
                response.setUnique(false);
                return response;
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("localPageVPath " + localPageVPath + " does not exist");
            }
            return response;

        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get page.", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (Exception e) {
            // Unexpected failures are logged at debug level only, then rethrown as
            // Service.Targeting.Error.
            LOGGER.debug("Exception: ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        }
    }

    /**
     * Marks a name as not unique if any page listed for the site has exactly that label. The
     * comparison is case-sensitive, and the loop runs through the whole list even after a match.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public UniqueFieldResponse uniqueName(CSClient csClient, String projectId, String siteId,
                                          String pageName, HttpServletRequest request) throws TeamsiteServiceException {
        UniqueFieldResponse response = new UniqueFieldResponse();
        response.setUnique(true);

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient,request);
            BusinessSite bSite = lsContext.getBusinessSite();
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
            BeanList pageList;
            pageList = bSite.getPages(siteVPath.toString());
            Iterator i = pageList.iterator();
            while (i.hasNext()) {
                LabelValueBean lvb = (LabelValueBean) i.next();
                if (lvb.getLabel().equals(pageName)) {
                    response.setUnique(false);
                }
            }
            return response;
        } catch (CSException e) {
            LOGGER.error("Exception in page unique name validation call:", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        }

    }

    /**
     * Checks that an alias is used by no other page of the site. Each listed page's PageAlias
     * attribute is compared with the alias and with the alias preceded by a slash, so stored
     * values promo and /promo both conflict with promo. When a page id is given, pages whose label
     * equals that page's name, ignoring case, are skipped.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    @Override
    public UniqueFieldResponse uniquePageAlias(CSClient csClient, String projectId, String siteId,
                                               String pageId, String pageAlias, HttpServletRequest request) throws TeamsiteServiceException {
        String pageName = "";

        if (pageId != null) {
            pageName = VPathHelper.getInstance().getPageName(
                getPageVPath(csClient, projectId, pageId).toString());
        }
        UniqueFieldResponse response = new UniqueFieldResponse();
        response.setUnique(true);

        // Only one trailing slash is removed: promo/ becomes promo, but promo// becomes promo/.
        if (pageAlias.endsWith("/")) {
            pageAlias = pageAlias.substring(0, pageAlias.lastIndexOf("/"));
        }

        try {
            LiveSiteContext lsContext = getLiveSiteContext(csClient,request);
            BusinessSite bSite = lsContext.getBusinessSite();
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);
            Site site = bSite.getSite(VPathHelper.getInstance().getSiteVPath(siteVPath.toString()));
            BeanList pageList = bSite.getPages(site, false);
            Iterator i = pageList.iterator();

            while (i.hasNext()) {
                LabelValueBean lvb = (LabelValueBean) i.next();
                CSSimpleFile page;

                // Each list value is a vpath, read as a simple file to get its extended
                // attributes.
                page = (CSSimpleFile) csClient.getFile(new CSVPath(lvb.getValue()));

                // the page being validated does not conflict with itself
                if (pageId != null && pageName.equalsIgnoreCase(lvb.getLabel())) {
                    continue;
                }
                CSExtendedAttribute ea = page
                    .getExtendedAttribute("TeamSite/LiveSite/PageAlias");
                if (ea != null
                    && ea.getValue() != null
                    && (ea.getValue().equals(pageAlias) || ea.getValue().equals(
                    new StringBuilder().append("/").append(pageAlias).toString()))) {
                    response.setUnique(false);

                }
            }
            return response;
        } catch (CSException e) {
            LOGGER.error("Exception in page unique name validation call:", e);
            throw new TeamsiteServiceException("Service.Pages.Error");
        }
    }

    /**
     * Builds page models for a list of vpaths. Entries with no site id, an unresolvable site or an
     * unreadable file are skipped. CSHole entries are kept and marked deleted. The locale comes
     * from the G11N/Locale attribute of the site's default.site file. A store error aborts the
     * whole call as Service.Pages.Retrieval.Error.
     */
    @Override
    public List<Page> getPagesfromVPaths(String[] vPaths, CSClient csClient, String projectId,
                                         HttpServletRequest request) {

        List<Page> pages = new ArrayList<Page>();
        int count = 0;
        CSVPath siteVPath = null;
        Page page = null;
        CSFile pageFile = null;
        CSFile siteFile = null;
        try {
            for (String vpath : vPaths) {
                // A null site id means the vpath is not read as a page vpath; the entry is logged
                // and skipped.
                String siteId = getSiteId(vpath);

                if (siteId == null) {
                    LOGGER.error("Vpath: " + vpath + " is not a valid page vpath.");
                } else {
                    siteVPath = getSiteVPath(csClient, projectId, siteId);

                    if (siteVPath != null) {
                        pageFile = csClient.getFile(new CSVPath(vpath));
                        if (pageFile != null) {
                            page = (Page) getBasePageCSProperties(csClient, new Page(), pageFile);
                            if (page != null) {
                                page.setPath(VPathUtils.getSiteRelativePath(new CSVPath(page.getVPath())));
                                if (pageFile instanceof CSHole) {
                                    page.setDeleted(true);
                                }
                                // The site folder's default.site file carries the locale. If it is
                                // missing or not a simple file, the page gets no locale from this
                                // step.
                                siteFile = csClient.getFile(siteVPath.concat("default.site"));
                                if (siteFile != null
                                    && siteFile instanceof CSSimpleFile) {
                                    CSExtendedAttribute eaLocale =
                                        ((CSSimpleFile) siteFile)
                                            .getExtendedAttribute("G11N/Locale");
                                    if (eaLocale != null && eaLocale.getValue() != null) {
                                        page.setLocale(eaLocale.value);
                                    }
                                }
                                pages.add(page);

                                if (LOGGER.isDebugEnabled()) {
                                    LOGGER.debug("The page with the vpath " + page.getVPath()
                                        + "was retrieved successfully");
                                }
                            }
                        }
                    }

                }
            }
            return pages;
        } catch (CSException e) {
            LOGGER
                .error(
                    "Exception in getPagesfromVPaths call: Unable to retrieve all pages from their respective vpaths",
                    e);
            throw new TeamsiteServiceException("Service.Pages.Retrieval.Error", e);
        }
    }

    /**
     * Exports the pages found for the given vpaths in the requested format; entries skipped by
     * getPagesfromVPaths do not appear in the export.
     */
    @Override
    public byte[] exportResults(String[] pageVPaths, CSClient csClient, ExportFormat format,
                                String projectId, HttpServletRequest request) {
        List<Page> pages = getPagesfromVPaths(pageVPaths, csClient, projectId, request);
        return ExportUtil.export(format, pages);
    }

    /**
     * Adds a module to a placeholder. The module id is decoded and resolved under the global
     * project staging vpath, and the base module is loaded from there. Its version is set from the
     * revision of its own base module file, and then the business page performs the add. Errors
     * map to the AddComponentToPlaceHolder key.
     */
    @Override
    public LayoutAddOperation addModuleToPlaceHolder(CSClient csClient, String projectId,
                                                     String siteId, String pageId, AddModuleRequest addModuleRequest,
                                                     HttpServletRequest request) throws TeamsiteServiceException {


        String moduleId = addModuleRequest.getModuleId();
        String placeHolderId = addModuleRequest.getPlaceHolderId();
        int index = addModuleRequest.getIndex();
        boolean fullWidth = addModuleRequest.isFullWidth();

        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid template input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            String moduleAreaRelativePath = VPathEncodeUtil.decode(moduleId);
            String moduleVPath = getGlobalProjectStagingVPath().concat(
                moduleAreaRelativePath).toString();
            if (moduleVPath == null) {
                LOGGER.error("Invalid module id input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Add a module " + moduleAreaRelativePath + " into page "
                    + pageVPath);
                LOGGER.debug("decoded module vpath " + moduleVPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);

            BusinessComponent componentIfc = lsContext.getBusinessComponent();
            BaseModule baseModule = componentIfc.getBaseModule(moduleVPath, -1);


            // The version comes from the file named by the module's own base vpath, not from the
            // path the module was loaded from.
            String baseModuleVPath = getGlobalProjectStagingVPath().concat(
                baseModule.getBaseModuleVpath()).toString();
            CSFile moduleFile = lsContext.getCSClient().getFile(new CSVPath(baseModuleVPath));
            if (baseModule != null && moduleFile != null) {
                baseModule.setVersion((int) moduleFile.getRevisionNumber());
            }

            AddComponentToPlaceHolderOperation addComponentToPlaceHolderOperation =
                lsContext.getBusinessPage().addModuleToPlaceHolder(pageVPath.toString(),
                    placeHolderId, fullWidth, baseModule, new Integer(index));

            if (LOGGER.isDebugEnabled() && addComponentToPlaceHolderOperation != null) {
                LOGGER.debug("addComponent.getUpdatedLayout():"
                    + addComponentToPlaceHolderOperation.getUpdatedLayout());
                LOGGER.debug("addComponent.getUpdatedFragment():"
                    + addComponentToPlaceHolderOperation.getUpdatedFragment());
                LOGGER.debug("addComponent.getAddedComponentId():"
                    + addComponentToPlaceHolderOperation.getComponentId());
                LOGGER.debug("addComponent.getAddedFragment():"
                    + addComponentToPlaceHolderOperation.getFragment());
                LOGGER.debug("addComponent.getRemovedComponentId():"
                    + addComponentToPlaceHolderOperation.getRemovedComponentId());
            }
            LayoutAddOperation layoutAdd = null;
            if (addComponentToPlaceHolderOperation != null) {
                layoutAdd = beanMapper.map(addComponentToPlaceHolderOperation,
                    LayoutAddOperation.class);
            }
            return layoutAdd;

        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to add a module.", be);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a module into a page.", e);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        }
    }

    /**
     * Adds a content item to a placeholder together with a presentation template. The template is
     * the first file in <DCR dir>/<category>/<type>/presentation whose name ends in tpl or xsl and
     * that the template manager accepts. If none is found, the display view passed on is null.
     */
    @Override
    public LayoutAddOperation addContentItemToPlaceHolder(CSClient csClient, String projectId,
                                                          String siteId, String pageId, AddContentItemRequest addContentItemRequest,
                                                          HttpServletRequest request) throws TeamsiteServiceException {

        CSVPath branch = getWorkAreaVPath(csClient, projectId);
        CSVPath dcrDirVpath = new CSVPath(VPathHelper.getInstance().getDCRDirectory(
            branch.toString()));

        String placeHolderId = addContentItemRequest.getPlaceHolderId();
        addContentItemRequest.isFullWidth();
        int index = addContentItemRequest.getIndex();

        try {
            CSVPath presentationTemplateVpath = dcrDirVpath.concat(
                addContentItemRequest.getCategory()).concat(addContentItemRequest.getType()).concat(
                "presentation");
            CSNode presentationTemplateFDir = csClient.getRoot().lookupByVPath(
                presentationTemplateVpath);

            CSVPath displayViewVpath = null;
            // Only a kind 2 node is cast to CSDir and scanned; within it, only kind 1 entries are
            // cast to CSSimpleFile and considered.
            if (null != presentationTemplateFDir && presentationTemplateFDir.getKind() == 2) {
                TemplateManager templManager = TemplateManagerFactory.templateManager(csClient);

                CSDir presentationTemplateDir = (CSDir) presentationTemplateFDir;
                // Scanning stops at the first match, so the order of the directory's children
                // decides which template is used.
                for (CSNode file : presentationTemplateDir.getChildren()) {

                    // Only valid tpl and xsl presentation templates are used.
                    if (file.getKind() == 1
                        && (((CSSimpleFile) file).getName().endsWith("tpl") || ((CSSimpleFile) file)
                        .getName().endsWith("xsl"))
                        && templManager.isPTValid(addContentItemRequest.getCategory(),
                        addContentItemRequest.getType(), ((CSSimpleFile) file).getName())) {
                        displayViewVpath = file.getVPath();
                        break;
                    }
                }
            }
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Adding content item " + addContentItemRequest.getDcrPath()
                    + " into page " + pageVPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            // The page is loaded only to pass its vpath to the add call.
            com.melvaza.livesite.model.page.Page page = lsContext.getBusinessPage().getPage(
                pageVPath.toString());

            String dislpayViewVpathStr = displayViewVpath == null ? null : displayViewVpath.toString();

            AddComponentToPlaceHolderOperation addComponentToPlaceHolderOperation =
                lsContext.getBusinessPage().addContentItemToPlaceHolder(page.getVPath().toString(),
                    placeHolderId, addContentItemRequest.isFullWidth(),
                    addContentItemRequest.getDcrPath(), dislpayViewVpathStr, new Integer(index));

            if (LOGGER.isDebugEnabled() && addComponentToPlaceHolderOperation != null) {
                LOGGER.debug("addComponent.getUpdatedLayout():"
                    + addComponentToPlaceHolderOperation.getUpdatedLayout());
                LOGGER.debug("addComponent.getUpdatedFragment():"
                    + addComponentToPlaceHolderOperation.getUpdatedFragment());
                LOGGER.debug("addComponent.getAddedComponentId():"
                    + addComponentToPlaceHolderOperation.getComponentId());
                LOGGER.debug("addComponent.getAddedFragment():"
                    + addComponentToPlaceHolderOperation.getFragment());
                LOGGER.debug("addComponent.getRemovedComponentId():"
                    + addComponentToPlaceHolderOperation.getRemovedComponentId());
            }
            LayoutAddOperation layoutAdd = null;
            if (addComponentToPlaceHolderOperation != null) {
                layoutAdd = beanMapper.map(addComponentToPlaceHolderOperation,
                    LayoutAddOperation.class);
            }
            return layoutAdd;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to add a content template.", be);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a content template.", e);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        }
    }

    /**
     * Adds a resource path to a placeholder in the same way as a content item, but the
     * presentation template is always looked up under Summary/SmartContent/presentation. The
     * stored path is prefixed with $URL_PREFIX/, so docs/guide.pdf is stored as
     * $URL_PREFIX/docs/guide.pdf.
     */
    @Override
    public LayoutAddOperation addResourceToPlaceHolder(CSClient csClient, String projectId,
                                                       String siteId, String pageId, AddResourceRequest addResourceRequest,
                                                       HttpServletRequest request) throws TeamsiteServiceException {
        CSVPath branch = getWorkAreaVPath(csClient, projectId);
        CSVPath dcrDirVpath = new CSVPath(VPathHelper.getInstance().getDCRDirectory(
            branch.toString()));

        String placeHolderId = addResourceRequest.getPlaceHolderId();
        addResourceRequest.isFullWidth();
        int index = addResourceRequest.getIndex();

        try {
            CSVPath presentationTemplateVpath = dcrDirVpath.concat("Summary")
                .concat("SmartContent").concat("presentation");
            CSNode presentationTemplateFDir = csClient.getRoot().lookupByVPath(
                presentationTemplateVpath);

            CSVPath displayViewVpath = null;
            if (null != presentationTemplateFDir && presentationTemplateFDir.getKind() == 2) {
                TemplateManager templManager = TemplateManagerFactory.templateManager(csClient);

                CSDir presentationTemplateDir = (CSDir) presentationTemplateFDir;
                for (CSNode file : presentationTemplateDir.getChildren()) {

                    // Only valid tpl and xsl presentation templates are used.
                    if (file.getKind() == 1
                        && (((CSSimpleFile) file).getName().endsWith("tpl") || ((CSSimpleFile) file)
                        .getName().endsWith("xsl"))
                        && templManager.isPTValid("Summary", "SmartContent",
                        ((CSSimpleFile) file).getName())) {
                        displayViewVpath = file.getVPath();
                        break;
                    }
                }
            }
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid page input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Adding resource " + addResourceRequest.getPath() + " into page "
                    + pageVPath);
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            com.melvaza.livesite.model.page.Page page = lsContext.getBusinessPage().getPage(
                pageVPath.toString());

            String dislpayViewVpathStr = displayViewVpath == null ? null : displayViewVpath.toString();

            AddComponentToPlaceHolderOperation addComponentToPlaceHolderOperation =
                lsContext.getBusinessPage().addResourceToPlaceHolder(page.getVPath().toString(),
                    placeHolderId, addResourceRequest.isFullWidth(), DATUM_URL_PREFIX
                        + addResourceRequest.getPath(), dislpayViewVpathStr, new Integer(
                    index));

            if (LOGGER.isDebugEnabled() && addComponentToPlaceHolderOperation != null) {
                LOGGER.debug("addComponent.getUpdatedLayout():"
                    + addComponentToPlaceHolderOperation.getUpdatedLayout());
                LOGGER.debug("addComponent.getUpdatedFragment():"
                    + addComponentToPlaceHolderOperation.getUpdatedFragment());
                LOGGER.debug("addComponent.getAddedComponentId():"
                    + addComponentToPlaceHolderOperation.getComponentId());
                LOGGER.debug("addComponent.getAddedFragment():"
                    + addComponentToPlaceHolderOperation.getFragment());
                LOGGER.debug("addComponent.getRemovedComponentId():"
                    + addComponentToPlaceHolderOperation.getRemovedComponentId());
            }
            LayoutAddOperation layoutAdd = null;
            if (addComponentToPlaceHolderOperation != null) {
                layoutAdd = beanMapper.map(addComponentToPlaceHolderOperation,
                    LayoutAddOperation.class);
            }
            return layoutAdd;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to add a resource.", be);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add a resource.", e);
            throw new TeamsiteServiceException("Service.Page.AddComponentToPlaceHolder.Error");
        }
    }


    /**
     * Adds an end-user form to a placeholder, copies its dependent files and registers a
     * dependency between the site, the page and the page file. Global forms resolve under the
     * global project staging vpath, and others under the site's project staging vpath. Errors map
     * to Service.Page.AddEUFormToPlaceHolder.Error.
     */
    @Override
    public LayoutAddOperation addEUFormToPlaceHolder(CSClient csClient, String projectId,
                                                     String siteId, String pageId, AddEUFormRequest addEUFormRequest,
                                                     HttpServletRequest request) {


        String endUserFormID = addEUFormRequest.getEndUserFormId();
        String placeHolderID = addEUFormRequest.getPlaceHolderId();
        boolean fullWidth = addEUFormRequest.isFullWidth();
        int index = addEUFormRequest.getIndex();
        boolean isGlobal = PageEUForm.FormScope.global.equals(addEUFormRequest.getScope());


        try {
            CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
            CSVPath siteVPath = getSiteVPath(csClient, projectId, siteId);

            if (siteVPath == null) {
                LOGGER.error("Invalid site input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            if (pageVPath == null) {
                LOGGER.error("Invalid template input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            String endUserFormRelativePath = VPathEncodeUtil.decode(endUserFormID);
            String endUserFormVPath = isGlobal ? getGlobalProjectStagingVPath().concat(
                endUserFormRelativePath).toString() : VPathHelper.getInstance()
                .getProjectStaginVpath(siteVPath).concat(endUserFormRelativePath).toString();

            if (endUserFormVPath == null) {
                LOGGER.error("Invalid endUserForm id input parameter.");
                throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
            }

            LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
            com.hp.wcm.wcmservice.model.Site site = getSite(csClient, siteVPath, projectId, request);
            BusinessComponent componentIfc = lsContext.getBusinessComponent();
            BaseEUForm baseEndUserForm = componentIfc.getBaseEUForm(endUserFormVPath, -1);


            // The version is read from the file at the base form's own base vpath, which is
            // resolved with the same scope rule.
            String baseEndUserFormVPath = isGlobal ? getGlobalProjectStagingVPath().concat(
                baseEndUserForm.getBaseEUFormVpath()).toString() : new CSVPath(
                    VPathHelper.getInstance().getProjectStaginVpath(siteVPath)).concat(
                    baseEndUserForm.getBaseEUFormVpath()).toString();

            CSFile endUserFormFile = lsContext.getCSClient().getFile(
                new CSVPath(baseEndUserFormVPath));
            if (baseEndUserFormVPath != null && endUserFormFile != null) {
                baseEndUserForm.setVersion((int) endUserFormFile.getRevisionNumber());
            }

            AddComponentToPlaceHolderOperation addComponentToPlaceHolderOperation =
                lsContext.getBusinessPage().addEUFormToPlaceHolder(pageVPath.toString(),
                    placeHolderID, fullWidth, baseEndUserForm, new Integer(index));

            // Dependent files are copied after the add, with the flag set to true.
            copyEUFormDepenedentFiles(csClient, projectId, baseEndUserFormVPath, isGlobal, site,
                true, pageVPath.toString(), lsContext);

            // The page is reloaded after the add and registered, with its file, as a dependent of
            // the site.
            com.melvaza.livesite.model.page.Page page = lsContext.getBusinessPage().getPage(
                pageVPath.toString(), true);
            CSSimpleFile file = (CSSimpleFile) csClient.getFile(pageVPath);
            lsContext.getBusinessDependencyService().registerDependency(
                lsContext.getBusinessSite().getSite(site.getVPath()), page, file);
            LayoutAddOperation layoutAdd = null;
            if (addComponentToPlaceHolderOperation != null) {
                layoutAdd = beanMapper.map(addComponentToPlaceHolderOperation,
                    LayoutAddOperation.class);
            }
            return layoutAdd;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (BusinessException be) {
            LOGGER.error("Failed to add an end user form.", be);
            throw new TeamsiteServiceException("Service.Page.AddEUFormToPlaceHolder.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to add an end user form into a page.", e);
            throw new TeamsiteServiceException("Service.Page.AddEUFormToPlaceHolder.Error");
        }
    }


    /**
     * Places a media asset in a placeholder in two steps: add the component mapped to the asset
     * type, then point its source datum at the asset. If the save reports no change, the added
     * component is removed again before throwing, so no unconfigured component is left behind.
     * Failures of either step become PageServiceException with the matching key.
     */
    @Override
    public LayoutAddOperation addMediaToPlaceHolder(CSClient csClient, String projectId,
                                                    String pageId, AddMediaRequest request, LiveSiteContext lsContext)
        throws PageServiceException {
        String areaRelativePageVPath = VPathEncodeUtil.decode(pageId);
        // The site id is taken from the page's vpath (getSiteId reads a vpath, not an
        // area-relative path), not passed in by the caller.
        String siteId = getSiteId(getPageVPath(csClient, projectId, pageId).toString());
        // A type with no component mapping is rejected before anything is changed.
        ComponentMapping mapping = ComponentMapping.getComponentMapping(request.getType()
            .getAssetType());

        if (mapping == null) {
            LOGGER.error("Invalid input type: " + request.getType());
            throw new PageServiceException("Service.Parameters.Invalid.Error");
        }

        String assetVPath = VPathEncodeUtil.decode(request.getAssetId());

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Adding asset: " + assetVPath + " of type: " + request.getType()
                + " to page: " + areaRelativePageVPath);
            LOGGER.debug("Placeholder Id: " + request.getPlaceHolderId());
            LOGGER.debug("Index: " + request.getIndex());
            LOGGER.debug("Component used for the asset: " + mapping.getVpath());
        }

        // The add request reuses the asset's index, placeholder and width, with the mapped
        // component's vpath encoded as its component id.
        AddComponentRequest addComponentRequest = new AddComponentRequest();
        addComponentRequest.setIndex(request.getIndex());
        addComponentRequest.setPlaceHolderId(request.getPlaceHolderId());
        addComponentRequest.setComponentId(VPathEncodeUtil.encode(mapping.getVpath()));
        addComponentRequest.setFullWidth(request.isFullWidth());


        LayoutAddOperation addCompToPlaceholder;
        try {
            addCompToPlaceholder =
                addComponentToPlaceHolder(csClient, projectId, siteId, pageId, addComponentRequest,
                    lsContext);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Successfully added component to placeholder: "
                    + request.getPlaceHolderId());
                LOGGER.debug("Updating the source of the new component"
                    + addCompToPlaceholder.getComponentId());
            }
        } catch (TeamsiteServiceException e) {
            LOGGER.error("Failed to add component before adding asset to placeholder", e);
            throw new PageServiceException("Service.Page.AddMediaToPlaceHolder.AddComponent.Error");
        }

        // For a source datum src and an asset images/a.png, the map holds $PROPERTY_ID[src] set to
        // $URL_PREFIX/images/a.png and propertyID set to $PROPERTY_ID[src]. Each extra mapped
        // datum d adds $PROPERTY_ID[d] with its value and position:$PROPERTY_ID[d] with 0.
        Map<String, Object> updateComponentRequestMap = new HashMap<String, Object>();
        String sourceDatumId = wrapDatumIdProperty(mapping.getSourceDatumId());
        updateComponentRequestMap.put(sourceDatumId, DATUM_URL_PREFIX + assetVPath);
        updateComponentRequestMap.put("propertyID", sourceDatumId);
        for (String additionalDatumId : mapping.getDatum().keySet()) {
            String datumId = wrapDatumIdProperty(additionalDatumId);
            updateComponentRequestMap.put(datumId, mapping.getDatum().get(additionalDatumId));
            updateComponentRequestMap.put("position:" + datumId, "0");
        }

        try {
            UpdateComponentRequest updateComponentRequest =
                new UpdateComponentRequest(updateComponentRequestMap);
            boolean update =
                updateComponentDataDatum(csClient, projectId, siteId, pageId, addCompToPlaceholder
                    .getComponentId(), updateComponentRequest, lsContext);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Update status for changing source datum for the new component: "
                    + update);
            }
            if (!update) {
                removeComponentFromPlaceHolder(csClient, projectId, siteId, pageId,
                    addCompToPlaceholder.getComponentId(), request.getPlaceHolderId(), lsContext);
                LOGGER.error("Failed to update component source property with asset path");
                throw new PageServiceException(
                    "Service.Page.AddMediaToPlaceHolder.UpdateComponent.Error");
            } else {
                return addCompToPlaceholder;
            }
        } catch (TeamsiteServiceException e) {
            LOGGER.error("Failed to update component source property with asset path.", e);
            throw new PageServiceException(
                "Service.Page.AddMediaToPlaceHolder.UpdateComponent.Error");
        }
    }


    /**
     * Wraps a datum id in the property-key format, so alt becomes $PROPERTY_ID[alt].
     */
    public static String wrapDatumIdProperty(String datum) {
        return String.format(DATUM_PROPERTY_ID_WRAPPER, datum);
    }

    /**
     * Splits on forward and back slashes and reports any segment equal to .. after trimming. So
     * a/../b and a\ .. \b match, while a..b and ... do not.
     */
    private static boolean hasParentSegment(String path) {
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Resolves the page vpath and hands the reject to the winner service.
     */
    @Override
    public void rejectWinnerChange(CSClient csClient, String projectId, String siteId, String pageId) {
        CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
        optimostWinnerService.rejectWinnerChange(csClient, pageVPath);
    }

    /**
     * Resolves the page vpath and hands the save to the winner service.
     */
    @Override
    public void saveWinnerChanges(CSClient csClient, String projectId, String siteId, String pageId) {
        CSVPath pageVPath = getPageVPath(csClient, projectId, pageId);
        optimostWinnerService.saveWinnerChanges(csClient, pageVPath);
    }
}
