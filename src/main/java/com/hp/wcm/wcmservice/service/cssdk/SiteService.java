package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.migratesitepub.model.MigrationPage;
import com.hp.wcm.wcmservice.migratesitepub.model.SitePubMigrationReport;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.PageTypeInfo;
import com.hp.wcm.wcmservice.model.PageUrl;
import com.hp.wcm.wcmservice.model.ProjectLocale;
import com.hp.wcm.wcmservice.model.SegmentSiteBean;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.SiteForm;
import com.hp.wcm.wcmservice.model.SiteProperties;
import com.hp.wcm.wcmservice.model.TreeNode;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.request.builder.SiteRequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.runtime.ApplicationType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

/**
 * Service for site related operations
 * 
 * 
 */
public interface SiteService extends Service {

    /** The Constant SITE_CREATE_ERROR. */
    public static final String SITE_CREATE_ERROR = "Service.Sites.Create.Error";

    /** The Constant SITE_EXISTS_ERROR. */
    public static final String SITE_EXISTS_ERROR = "Service.Sites.Exists.Error";

    /** The Constant SITE_MASTER_ERROR. */
    public static final String SITE_MASTER_ERROR = "Service.Sites.Masters.Error";

    /** The Constant SITE_LOCALES_ERRROR. */
    public static final String SITE_LOCALES_ERRROR = "Service.Sites.Locales.Error";

    /**
     * Message keys for SiteServiceException; callers resolve them to text.
     */
    public static final String SITE_PROPERTIES_LIVESITE_ERROR = "Service.Sites.LiveSite.Error";

    public static final String SITE_PROPERTIES_RETRIEVAL_ERROR = "Service.Sites.Retrieval.Error";

    public static final String SITE_FOLDER_RETRIEVAL_ERROR = "Service.Sites.Folder.Retrieval.Error";
    
    public static final String SITE_PROPERTIES_NONEXISTENT_ERROR = "Service.Sites.Nonexistent.Error";

    public static final String SITE_ID_INVALID_ERROR = "Service.Sites.Invalid.Error";
    
    public static final String SITE_FILE_INVALID_ERROR = "Service.Sites.InvalidSiteFile.Error";

    public static final String SITE_PROPERTIES_UPDATE_ERROR = "Service.Sites.Update.Error";

    /**
     * Same key as SITE_PROPERTIES_UPDATE_ERROR, so a start-page failure shows the general update
     * error text.
     */
    public static final String SITE_STARTPAGE_UPDATE_ERROR = "Service.Sites.Update.Error";
    
    public static final String SITE_STARTPAGE_ID_INVALID_ERROR = "Service.Sites.StartPage.Invalid.Error";

    public static final String SITEPUB_MIGRATION_REPORT_NOTFOUND_ERROR = "Service.Sitepub.MigrationReport.NotFound.Error";

    public static final String SITEPUB_REVERT_REPORT_NOTFOUND_ERROR = "Service.Sitepub.RevertReport.NotFound.Error";
    
    public static final String SITEPUB_MIGRATION_TEMPLATE_NOTFOUND_ERROR = "Service.Sitepub.TemplateGroup.NotFound.Error";

    /**
     * Values of formField accepted by validateForm, each naming one field whose uniqueness is
     * checked.
     */
    public static final String SITE_NAME_VALIDATION = "sitename";

    public static final String SITE_ALIAS_VALIDATION = "sitealias";

    public static final String SITE_SERVER_ADDRESS_VALIDATION = "serveraddress";

    /**
     * Separator used to tell whether a server address already includes a protocol.
     */
    public static final String URL_PATTERN = "://";


    /**
     * Get total list of sites for this work area
     * 
     * @param csClient
     * @param siteRequest
     * @param request
     * @return PaginationResponse<Site>
     * @throws TeamsiteServiceException
     */
    PaginationResponse<Site> getSites(CSClient csClient, SiteRequest siteRequest,
            HttpServletRequest request) throws TeamsiteServiceException;

    /**
     * Creates the site.
     * 
     * @param csClient
     *            the cs client
     * @param workareaVpath
     *            the workarea vpath
     * @param request
     *            the request
     * @param siteForm
     *            the site form
     * @return the site
     */
    public Site createSite(CSClient csClient, String workareaVpath, HttpServletRequest request,
            SiteForm siteForm) throws SiteServiceException;

    /**
     * Gets the unused locales.
     * 
     * @param csClient
     *            the cs client
     * @param workareaVpath
     *            the workarea vpath
     * @param request
     *            the request
     * @param projectId
     * @return the unused locales
     * @throws SiteServiceException
     */
    Set<ProjectLocale> getUnusedLocales(CSClient csClient, String projectId, String workareaVpath,
            HttpServletRequest request) throws SiteServiceException;

    /**
     * Gets the master sites.
     * 
     * @param csClient
     *            the cs client
     * @param request
     *            the request
     * @param projectId
     * @return the master sites
     * @throws SiteServiceException
     */
    List<Site> getMasterSites(CSClient csClient, String projectId, HttpServletRequest request)
            throws SiteServiceException;

    /**
     * Get allowed page types for site type
     * 
     * @param siteType
     * @return List<PageTypeInfo>
     * @throws SiteServiceException
     */
    List<PageTypeInfo> getAllowedPageTypes(String siteType) throws SiteServiceException;

    /**
     * Get site properties.
     * 
     * @param csClient
     * @param projectId
     * @param siteId
     * @param request
     * @return SiteProperties
     * @throws SiteServiceException
     */
    SiteProperties getSiteProperties(CSClient csClient, String projectId, String siteId,
            HttpServletRequest request) throws SiteServiceException;

    /**
     * Validate the site properties form against it's corresponding data in
     * seedConfig, logicConig and BusinessRules.
     * 
     * @param csClient
     * @param request
     * @param projectId
     * @param siteId
     * @param formField
     * @return UniqueFieldResponse
     * @throws SiteServiceException
     */
    UniqueFieldResponse validateForm(CSClient csClient, HttpServletRequest request,
            String projectId, String siteId, String formField) throws SiteServiceException;

    /**
     * Builds the folder hierarchy of one site in the given project; declares no checked exception.
     */
    TreeNode getSiteFolderTree(CSClient csClient, String projectId, String siteId);

    /**
     * Get a Site based on its site ID
     * 
     * @param csClient
     * @param projectId
     * @param siteId
     * @param srb
     * @param request
     * @return Site
     * @throws TeamsiteServiceException
     */

    Site getSiteById(CSClient csClient, String projectId, String siteId,
            SiteRequestBuilder srb, HttpServletRequest request)
            throws TeamsiteServiceException;

    /**
     * Get details for a single site.
     * 
     * @param projectName
     * @param siteId
     * @param fbClient
     *            Optional CS Client for accessing file browser Assets
     * @param request
     *            Optional Http request for use when running in agent
     * @return Site
     * @throws SiteServiceException
     */
    Site getSite(String projectName, String siteId, CSClient fbClient,
            HttpServletRequest request) throws SiteServiceException;

    /**
     * Get the supported application types for a site
     * 
     * @param siteVPath
     * @return Set<ApplicationType>
     */

    Set<ApplicationType> getApplicationTypes(String siteVPath);

    /**
     * Get site properties having startPageId, errorPageId, serverAddressId.
     * 
     * @param csClient
     * @param workareaVpath
     * @param siteId
     * @param request
     * @return SiteProperties
     * @throws SiteServiceException
     */
    SiteProperties getSiteHomePageId(CSClient csClient, String workareaVpath, String siteId,
                                     HttpServletRequest request) throws SiteServiceException;

    /**
     * Update specific site properties.
     *
     * @param csClient
     * @param workareaVpath
     * @param siteId
     * @param siteProperties property object containing attributes to be updated.
     * @param request
     * @return SiteProperties
     * @throws SiteServiceException
     */
    SiteProperties updateSiteProperties(CSClient csClient, String workareaVpath,
            String siteId, SiteProperties siteProperties, HttpServletRequest request) throws SiteServiceException;

    
    /**
    *
    * Update startPageId of a site.
    * 
    * @param csClient
    * @param workareaVpath
    * @param siteId
    * @param startPage
    *            pageId to be updated as new StartPage.
    * @param request
    * @return SiteProperties
    * @throws SiteServiceException
    */
   SiteProperties setStartPage(CSClient csClient, String workareaVpath, String siteId, String startPage,
           HttpServletRequest request) throws SiteServiceException;
   
   /**
    * Update specific site properties.
    *
    * @param csClient
    * @param workareaVpath
    * @param siteId
    * @param pageId page that is to be set as start page or error page
    * @param isStartPage boolean that indicates if the page is to be set as the start page
    * @param isErrorPage boolean that indicates if the page is to be set as the error page
    * @param request
    * @return SiteProperties
    * @throws SiteServiceException
    */
   SiteProperties setErrorOrStartPage(CSClient csClient, String workareaVpath, String siteId, String pageId,
           boolean isStartPage, boolean isErrorPage, HttpServletRequest request) throws SiteServiceException;

    /**
     * Restores sites that are marked for delete to their original state in the workarea
     *
     * @param csClient
     * @param workareaVpath
     * @param siteIds
     * @return List<WorkareaUpdateRecord> containing the details of sites that were restored.
     * @throws TeamsiteServiceException
     */
    List<WorkareaUpdateRecord> restoreDeletedSites(CSClient csClient, String workareaVpath, List<String> siteIds) throws TeamsiteServiceException;

    /**
     * Lists the segments enabled for one site in the given work area, using an existing LiveSite
     * context.
     */
    List<SegmentSiteBean> getEnabledSegments(LiveSiteContext liveSiteContext, String workareaVPath, String siteId) throws TeamsiteServiceException;

    /**
     * Get MigrationReport for sitepub Migration
     *
     * @param workareaVpath
     * @param csClient
     *
     * @return SitePubMigrationReport
     *
     */

    SitePubMigrationReport getSitepubMigrationTemplates(String workareaVpath, CSClient csClient);

    /**
     * Get MigrationReport Templates based on requested parameters
     *
     * @param projectId, rootId, csClient, page, pageSize, order
     *
     * @return PaginationResponse<MigrationPage>
     *
     */

    PaginationResponse<MigrationPage> getSitepubMigrationTemplatePages(String projectId, String rootId, CSClient csClient, int page, int pageSize, Order order);

    /**
     * Get MigrationReport Pages based on errortype
     *
     * @param workareaVpath, csClient, page, pageSize, errorType
     *
     * @return PaginationResponse<MigrationPage>
     *
     */

    PaginationResponse<MigrationPage> getSitepubMigrationErrorPages(String workareaVpath, CSClient csClient, int page, int pageSize, MigrationPage.MigrationErrorType errorType);

    /**
     * Resolves the URL for a page of the given project.
     */
    PageUrl getPageUrl(CSClient csClient, String projectId, String pageId, HttpServletRequest request);
    
    /**
     * Loads a Site for each given site path; the list follows the order of the input array.
     */
    List<Site> getSitesfromVPaths(String[] siteVpaths, CSClient csClient, String projectId, HttpServletRequest request);

    /**
     * Serializes the given sites in the chosen export format and returns the raw bytes to send to
     * the caller.
     */
    byte[] exportResults(String[] siteVpaths, CSClient csClient, ExportFormat format, String workareaVpath, HttpServletRequest request);

    /**
     * The Revert methods mirror the migration report queries, but read the revert report for the
     * work area.
     */
    PaginationResponse<MigrationPage> getSitepubRevertErrorPages(String workareaVpath, CSClient csClient, int page, int pageSize, MigrationPage.MigrationErrorType errorType);

    PaginationResponse<MigrationPage> getSitepubRevertErrorTemplates(String workareaVpath, CSClient csClient, int page, int pageSize, MigrationPage.MigrationErrorType errorType);

    PaginationResponse<MigrationPage> getSitepubRevertPages(String workareaVpath, CSClient csClient, int page, int pageSize, Order order);

    PaginationResponse<MigrationPage> getSitepubRevertTemplates(String workareaVpath, CSClient csClient, int page, int pageSize, Order order);
    
    /**
	 * Copy layout file data from old file to new file using the map of VPaths and action IDs
	 * @param csClient
	 * @param masterWebVPath
	 * @param sectionVPath
	 * @param layoutPagesFileMap
	 */
	void copyLayoutFiles(CSClient csClient, String masterWebVPath, String sectionVPath, Map<String, String> layoutPagesFileMap);
	
	/**
	 * Mark files in template group as edited
	 * @param csClient
	 * @param areaVPath
	 * @param templateSubGroup
	 * @param fileNames
	 */
	void submitTemplateFiles(final CSClient csClient, final String areaVPath, 
										   final CSDir templateSubGroup, final List<String> fileNames);

}
