/*
 * Serves asset listing, detail, tag, name-check, copy, restore and export requests against the
 * content store client, relying on inherited helpers (workarea and staging vpath resolution,
 * predecessors of deleted entries, task file lookup, node naming, workarea update from staging)
 * and the inherited estudioBlc field. Listing resolves a project root, either the global project's
 * staging or workarea or a regular project's workarea, decides from the publish or submit filter
 * and the active task files whether a query is worth running, then delegates to a query service
 * chosen by request mode. Per-file conversion goes through getAssetBase, which getAsset and
 * getAssetsfromVPaths build on, and exportResults builds on getAssetsfromVPaths. Most failures are
 * logged and rethrown as TeamsiteServiceException carrying a message key, while
 * ProjectNotFoundException is passed through unchanged.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Asset;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.AssetMetaTag;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.AssetTypeServiceImpl;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.contentsources.ContentSourcesService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSGroup;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.impl.CSWorkareaImpl;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.model.SubmitStatus;
import com.melvaza.pluggable.service.authentication.IOauthProvider;
import com.melvaza.pluggable.util.AuthenticationProviderUtil;
import com.melvaza.ui.formspub.utils.TSTPathUtils;
import com.melvaza.ui.formspub.utils.TemplateManagerFactory;
import com.melvaza.ui.formspub.utils.TemplatingDataType;
import com.melvaza.ui.teamsite.g11n.G11NUtilities;
import com.melvaza.wcm.service.g11n.GlobalizationService;
import com.melvaza.wcm.service.g11n.GlobalizationServiceFactory;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Service class that has asset specific functions such as getAssets , etc...
 */
@Service
public class AssetServiceImpl extends StoreService implements AssetService {

    /**
     * Many debug messages below are wrapped in isDebugEnabled so that their string concatenation
     * runs only when debug logging is on.
     */
    private static final Log LOGGER = LogFactory.getLog(AssetServiceImpl.class);

    /**
     * Maps file extensions to asset types and types to categories. Several methods assign a
     * directly constructed AssetTypeServiceImpl here when injection left the field null, so the
     * field is reassignable and that instance is then reused by later calls.
     */
    @Autowired
    private AssetTypeService assetTypeService;

    /**
     * Contributes edit details for non-DCR assets of known type and adds extended attributes and
     * constraints to content source queries.
     */
    @Autowired
    private ContentSourcesService contentSourceService;

    /**
     * Dispatches on request.isDeleted(): true goes to getDeletedAssets, which skips the query for
     * more filter combinations, and false goes to getNonDeletedAssets. Both return the same
     * paginated shape and map errors the same way.
     */
    @Override
    public PaginationResponse<AssetBase> getAssets(final CSClient csClient, final AssetRequest request)
        throws TeamsiteServiceException {

        if (request.isDeleted()) {
            return getDeletedAssets(csClient, request);
        } else {
            return getNonDeletedAssets(csClient, request);
        }
    }  

    /**
     * Get active project assets by category and locale
     * @param csClient
     * @param request
     * @return
     * @throws TeamsiteServiceException
     */
    private PaginationResponse<AssetBase> getNonDeletedAssets(final CSClient csClient, final AssetRequest request)
        throws TeamsiteServiceException {
        // Declared outside the try so the catch blocks can put the project name and category into
        // log messages; they are still null there if the failure happens before they are assigned.
        String projectId = null;
        String projectName = null;
        String category = null;
        CSVPath projectVpath = null;
        CSDir projectDir = null;
        List<String> taskPaths = null;
        boolean isFilterByLocale = false;
        // Set to false when a PENDING filter is requested but no active task files exist, so an
        // empty page is returned without calling the query service.
        boolean doExecuteQuery = true;
        // Passed to getStaging as its validation flag, always false on this path.
        boolean validateCSObject = false;

        try {
            final boolean isGlobalProject = request.isGlobal();
            category = request.getCategory();

            if (isGlobalProject) {
                // GPP specifics
                projectId = projectName = estudioBlc.getGlobalProjectName();

                final boolean isUsingSubmitted = request.isUsingSubmitted();
                // Library mode reads from the staging root; no submit status filtering happens on
                // this branch, so taskPaths stays null and the query always runs.
                if (isUsingSubmitted) {
                    projectName = projectName + " (opened as library)";
                    projectVpath = this.getGlobalProjectStagingVPath();
                    final CSStaging csStaging = csClient.getStaging(projectVpath, validateCSObject);
                    projectDir = csStaging.getRootDir();
                } else {
                    // the user presumably asks for a list of workarea assets
                    projectName = projectName + " (opened as a regular one)";
                    projectVpath = this.getGlobalProjectWorkAreaVPath();
                    // The workarea is looked up by vpath and cast to the implementation class to
                    // reach its root dir; a null or differently typed lookup result surfaces as a
                    // runtime exception caught by the final handler and reported as
                    // Service.Assets.Error.
                    final CSWorkareaImpl projectWA =
                        (CSWorkareaImpl) csClient.getRoot().lookupByVPath(projectVpath);
                    projectDir = projectWA.getRootDir();

                    final SubmitStatus submitStatus = request.getSubmitStatus();
                    if (submitStatus != null) {
                        // The true flag asks for the global project's active task files. Example:
                        // submitStatus PENDING with an empty list means nothing can be pending, so
                        // doExecuteQuery becomes false and the response has totalCount 0; any
                        // other status still queries, with taskPaths passed along for filtering.
                        taskPaths = this.getActiveTaskFilesVPath(csClient, projectId, true);
                        if ((submitStatus == SubmitStatus.PENDING) && (taskPaths.size() == 0)) {
                            doExecuteQuery = false;
                        }
                    }
                }
            } else {
                // The workarea vpath comes from the project ID through an inherited helper; a
                // ProjectNotFoundException from it is rethrown unchanged by the first catch below.
                projectId = request.getProjectId();
                projectName = "project ID " + projectId;

                projectVpath = this.getWorkAreaVPath(csClient, projectId);
                LOGGER.debug("csclient=" + csClient + " projectVPath = " + projectVpath.toString());
                final CSWorkareaImpl projectWA = (CSWorkareaImpl) csClient.getRoot().lookupByVPath(projectVpath);
                projectDir = projectWA.getRootDir();
                final PublishStatus publishStatus = request.getPublishStatus();
                if (publishStatus != null) {
                    // The false flag selects the regular project's task files instead of the
                    // global project's; the same PENDING-with-no-tasks short-circuit applies.
                    taskPaths = this.getActiveTaskFilesVPath(csClient, projectId, false);
                    if ((publishStatus == PublishStatus.PENDING) && (taskPaths.size() == 0)) {
                        doExecuteQuery = false;
                    }
                }
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Getting category [" + category + "] assets for " + projectName);
            }

            final String locale = request.getLocale();
            // Computed even when the query is later skipped; the result is only used as the locale
            // filtering switch passed to queryAssets.
            isFilterByLocale = isMasterLocale(csClient, projectId, locale);

            // Defaults give an empty page: totalCount 0, currentCount 0 and an empty item list,
            // used whenever the query is skipped or returns null.
            final PaginationResponse<AssetBase> response = new PaginationResponse<AssetBase>();
            response.setRequest(request);
            List<AssetBase> assets = new ArrayList<AssetBase>();
            long totalCount = 0;
            if (doExecuteQuery) { // assets might not exist (f.e., publish status
                // "Pending"), so do not put them to the page
                if (assetTypeService == null) {
                    LOGGER.error("Autowired AssetTypeService is NULL; creating it explicitly");
                    assetTypeService = new AssetTypeServiceImpl();
                }
                QueryService queryService = null;
                final Mode mode = request.getMode();
                // BROWSE mode uses the store query service from StoreServiceFactory; every other
                // mode, including a null mode, uses the query service from LscsServiceFactory.
                if (mode == Mode.BROWSE) {
                    final StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    final LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }
                // The query receives both the root dir and the vpath of the chosen area, so in
                // library mode both refer to staging rather than the workarea.
                final PaginationResponse<AssetBase> queryResult =
                    queryService.queryAssets(csClient, projectDir, projectId, projectVpath, request,
                            assetTypeService, taskPaths, isFilterByLocale, isGlobalProject);
                // set only if we got something
                if (queryResult != null) {
                    // totalCount is the full number of matches reported by the query, while
                    // currentCount below is just the size of the returned page, so paging callers
                    // can compare the two.
                    totalCount = queryResult.getTotalCount();
                    assets = queryResult.getItems();
                }
            }
            response.setTotalCount(totalCount);
            response.setCurrentCount(assets.size());
            response.setItems(assets);
            return response;
        } catch (final ProjectNotFoundException projectNotFound) {
            // ProjectNotFoundException is rethrown as-is; every other failure is logged with its
            // cause and replaced by a new TeamsiteServiceException holding only a message key,
            // with the cause not chained.
            AssetServiceImpl.LOGGER.error("ProjectNotFoundException for [" + projectName + "], category ["
                    + category + "]: ", projectNotFound);
            throw projectNotFound;
        } catch (final CSInvalidQueryException e) {
            AssetServiceImpl.LOGGER.error("CSInvalidQueryException for [" + projectName + "], category ["
                    + category + "]: ", e);
            // An invalid query is reported to the caller with the invalid-search-term key rather
            // than the general assets error key.
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (final UnsupportedEncodingException e) {
            AssetServiceImpl.LOGGER.error("UnsupportedEncodingException for [" + projectName + "], category ["
                    + category + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (final CSAuthorizationException e) {
            AssetServiceImpl.LOGGER.error("Permission Denied", e);
            // Authorization failures get their own no-auth key so callers can tell permission
            // problems from other store errors.
            throw new TeamsiteServiceException("Service.NoAuth.Error");
        } catch (final CSException e) {
            AssetServiceImpl.LOGGER.error("CSException getting assets for [" + projectName + "], category ["
                    + category + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (final Exception e) {
            AssetServiceImpl.LOGGER.error("Exception getting assets for [" + projectName + "], category ["
                    + category + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        }
    }

    /**
     * 1. if assetRequest.Global then query the global project workarea (nothing is queried when it is
     * opened as library or the submit status is "never" or "submitted")
     * 2. if !assetRequest.Global then get assets from project workarea and query
     * @param csClient
     * @param request
     * @return
     * @throws TeamsiteServiceException
     */
    private PaginationResponse<AssetBase> getDeletedAssets(final CSClient csClient, final AssetRequest request)
        throws TeamsiteServiceException {
        String projectId = null;
        String projectName = null;
        String category = null;
        CSVPath projectVpath = null;
        CSDir projectDir = null;
        List<String> taskPaths = null;
        boolean isFilterByLocale = false;
        boolean doExecuteQuery = true;

        try {
            final boolean isGlobalProject = request.isGlobal();
            category = request.getCategory();

            if (isGlobalProject) {
                // GPP specifics
                projectId = projectName = estudioBlc.getGlobalProjectName();

                final SubmitStatus submitStatus = request.getSubmitStatus();
                // For the global project, NEVER and SUBMITTED filters skip the query entirely,
                // giving an empty page, and no workarea lookup happens.
                if ((submitStatus != null)
                    && ((submitStatus == SubmitStatus.NEVER) || (submitStatus == SubmitStatus.SUBMITTED))) {
                    doExecuteQuery = false;
                } else {
                    final boolean isUsingSubmitted = request.isUsingSubmitted();
                    if (isUsingSubmitted) {
                        // Deleted entries are not listed in library (staging) mode; projectVpath
                        // and projectDir stay null, which is harmless because the query is
                        // skipped.
                        doExecuteQuery = false;
                    } else {
                        // the user presumably asks for a list of workarea assets
                        projectName = projectName + " (opened as a regular one)";
                        projectVpath = this.getGlobalProjectWorkAreaVPath();
                        final CSWorkareaImpl projectWA =
                            (CSWorkareaImpl) csClient.getRoot().lookupByVPath(projectVpath);
                        projectDir = projectWA.getRootDir();
                        if (submitStatus != null) {
                            // Same PENDING short-circuit as the non-deleted listing: with no
                            // active global task files nothing can match.
                            taskPaths = this.getActiveTaskFilesVPath(csClient, projectId, true);
                            if ((submitStatus == SubmitStatus.PENDING) && (taskPaths.size() == 0)) {
                                doExecuteQuery = false;
                            }
                        }
                    }
                }
            } else { // local project request, we need assets from this Project
                // Workarea
                projectId = request.getProjectId();
                projectName = "project ID " + projectId;

                projectVpath = this.getWorkAreaVPath(csClient, projectId);
                final CSWorkareaImpl projectWA = (CSWorkareaImpl) csClient.getRoot().lookupByVPath(projectVpath);
                projectDir = projectWA.getRootDir();
                final PublishStatus publishStatus = request.getPublishStatus();
                if (publishStatus != null) {
                    // NEVER and PUBLISHED filters skip the query for a regular project. Example:
                    // PENDING with two active task files runs the query with those two paths;
                    // PENDING with none returns an empty page.
                    if ((publishStatus == PublishStatus.NEVER)
                        || (publishStatus == PublishStatus.PUBLISHED)) {
                        doExecuteQuery = false;
                    } else {
                        taskPaths = this.getActiveTaskFilesVPath(csClient, projectId, false);
                        if ((publishStatus == PublishStatus.PENDING) && (taskPaths.size() == 0)) {
                            doExecuteQuery = false;
                        }
                    }
                }
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Getting category [" + category + "] assets for " + projectName);
            }

            final String locale = request.getLocale();
            // Evaluated for every request, including the skipped-query cases, exactly as in the
            // non-deleted listing.
            isFilterByLocale = isMasterLocale(csClient, projectId, locale);

            final PaginationResponse<AssetBase> response = new PaginationResponse<AssetBase>();
            response.setRequest(request);
            List<AssetBase> assets = new ArrayList<AssetBase>();
            long totalCount = 0;
            // From here on the flow matches the non-deleted listing: optional fallback of the type
            // service, mode-based choice of query service, then an empty page unless the query
            // returns a result.
            if (doExecuteQuery) {
                // need to perform query to generate item list for response
                if (assetTypeService == null) {
                    LOGGER.error("Autowired AssetTypeService is NULL; creating it explicitly");
                    assetTypeService = new AssetTypeServiceImpl();
                }
        		QueryService queryService = null; 
        		// BROWSE mode uses the store query service; any other mode, including null, uses
        		// the LscsServiceFactory one.
        		if (request.getMode() == Mode.BROWSE) {
            		final StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
            		queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
        		} else {
	            	final LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
        			queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
        		}

                final PaginationResponse<AssetBase> queryResult =
                    queryService.queryAssets(csClient, projectDir, projectId, projectVpath, request,
                            assetTypeService, taskPaths, isFilterByLocale, isGlobalProject);
                // set only if we got something
                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    assets = queryResult.getItems();
                }
            }
            response.setTotalCount(totalCount);
            response.setCurrentCount(assets.size());
            response.setItems(assets);
            return response;
        } catch (final ProjectNotFoundException projectNotFound) {
            // Error mapping matches the non-deleted listing: project-not-found passes through,
            // every other failure becomes a keyed TeamsiteServiceException without its cause.
            AssetServiceImpl.LOGGER.error("ProjectNotFoundException for [" + projectName + "], category ["
                    + category + "]: ", projectNotFound);
            throw projectNotFound;
        } catch (final CSInvalidQueryException e) {
            AssetServiceImpl.LOGGER.error("CSInvalidQueryException for [" + projectName + "], category ["
                    + category + "]: ", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (final UnsupportedEncodingException e) {
            AssetServiceImpl.LOGGER.error("UnsupportedEncodingException for [" + projectName + "], category ["
                    + category + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (final CSAuthorizationException e) {
            AssetServiceImpl.LOGGER.error("Permission Denied", e);
            throw new TeamsiteServiceException("Service.NoAuth.Error");
        } catch (final CSException e) {
            AssetServiceImpl.LOGGER.error("CSException getting assets for [" + projectName + "], category ["
                    + category + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        } catch (final Exception e) {
            AssetServiceImpl.LOGGER.error("Exception getting assets for [" + projectName + "], category ["
                    + category + "]: ", e);
            throw new TeamsiteServiceException("Service.Assets.Error");
        }
    }

    /**
     * Returns null for a null file or when getCSProperties rejects the file; otherwise fills DCR
     * flag, locale, localization flags, submit or publish properties, type, category and preview
     * data. Any exception raised inside the try is logged and replaced by TeamsiteServiceException
     * with Service.AssetDetails.Error.
     */
    public AssetBase getAssetBase(final CSClient csClient, final CSFile csFile, final boolean isGlobalProject,
        final AssetRequest assetRequest) throws CSException, CSObjectNotFoundException,
        UnsupportedEncodingException {
        if (csFile == null) {
            return null;
        }

        AssetBase assetBase = new AssetBase();

        // Set description for log message
        String csFileType4log = "unknown type";

        try {
            // getCSProperties may return a different object or null, so its result replaces the
            // fresh instance.
            assetBase = (AssetBase) getCSProperties(csClient, assetBase, csFile);

            // if null then this is not a proper data object and should not be
            // returned
            if (assetBase == null) {
                return null;
            }

            // csFile type is stored here for further references
            CSSimpleFile csSimpleFile = null;
            // For a deleted entry the vpath and modification date come from the entry itself,
            // while extended attributes and globalization data come from its predecessor.
            if (assetBase.isDeleted()) {
                // csFile is of CSHole type here but his predecessor is the real asset!
                assetBase.setVPath(csFile.getVPath().toString());
                assetBase.setModDate(csFile.getContentModificationDate());
                // The predecessor may be null; the extended attribute reads and globalization
                // checks below are then skipped.
                csSimpleFile = getFilePredecessor(csFile);
                csFileType4log = "CSHole";
            } else { // the real one
                csSimpleFile = (CSSimpleFile) csFile;
                csFileType4log = "CSSimpleFile";
            }

            // "TeamSite/Templating/DCR/Type" EA determines a DCR
            boolean thisIsDCR = false;
            final CSExtendedAttribute eaDCR =
                (null != csSimpleFile) ? csSimpleFile
                        .getExtendedAttribute("TeamSite/Templating/DCR/Type") : null;
            // A file counts as a DCR only when the type attribute exists and its value is
            // non-null; an empty value still counts.
            thisIsDCR = ((eaDCR != null) && (eaDCR.getValue() != null));
            assetBase.setIsDcr(thisIsDCR);

            final CSExtendedAttribute eaLocale =
                (null != csSimpleFile) ? csSimpleFile.getExtendedAttribute("G11N/Locale")
                        : null;
            if (eaLocale != null) {
                // The locale is taken from the attribute's value field and is left unset when the
                // attribute is absent.
                assetBase.setLocale(eaLocale.value);
            }

            if (null != csSimpleFile) { // we need it for deleted items too!
                // Set for deleted entries as well, from the predecessor, so restored or listed
                // holes still report localization state.
                assetBase.setLocalizable(G11NUtilities.isFileLocalizable(csSimpleFile));

                // Is this file a localized rendition
                final GlobalizationService g11nService = GlobalizationServiceFactory.getInstance(csClient);
                final boolean isLocalizedRendition = g11nService.isRenditionFile(csSimpleFile);
                assetBase.setIsLocalizedRendition(isLocalizedRendition);
            }

            // Global project non-DCR files get submit properties; DCRs and every file of a regular
            // project get publish properties. Example: an image in the global project uses
            // getSubmitProperties, a DCR in the same project uses getPublishProperties.
            assetBase =
                (AssetBase) ((isGlobalProject && !thisIsDCR) ? getSubmitProperties(assetBase, csFile)
                        : getPublishProperties(csClient, assetBase, csFile));

            // Same null fallback as in the listing methods, needed before the extension lookups
            // below.
            if (assetTypeService == null) {
                LOGGER.error("Autowired AssetTypeService is NULL; creating it explicitly");
                assetTypeService = new AssetTypeServiceImpl();
            }

            String category = null;
            String type = null;

            // DCRs are always marked previewable; category and type come from the templating data
            // type resolved from the path, and if either is missing or empty the failure is only
            // logged and both stay unset.
            if (thisIsDCR) {
                assetBase.setPreviewable(true);
                final String path = csSimpleFile.getVPath().toString();
                final TSTPathUtils tstPathUtils = TemplateManagerFactory.tstPathUtils();
                final TemplatingDataType tdt = tstPathUtils.getTDTFromPath(path);
                if (null == tdt) {
                    LOGGER.error("failed to get Templating Data Type for vPath: " + path);
                } else {
                    category = tdt.getCategory();
                    type = tdt.getType();
                    if ((null == category) || (null == type) || (category.length() == 0)
                        || (type.length() == 0)) {
                        LOGGER.error("failed to get DCR category or type for vPath: " + path);
                    } else { // only set "Dcr" properties for DCR
                        assetBase.setCategory(category);
                        assetBase.setType(type);
                    }
                }
            } else { // not a DCR
                // Non-DCR files are typed by extension. Example: "report.pdf" gives extension
                // "pdf"; if no type is known for it the asset gets type "Unknown", no category, no
                // preview path and no edit details.
                final String extension = FilenameUtils.getExtension(csFile.getName());
                type = assetTypeService.getTypeByExtension(extension);

                if (type == null) {
                    assetBase.setType("Unknown");
                } else {
                    assetBase.setType(type);
                    assetBase.setCategory(assetTypeService.getCategoryByType(type));
                    // Preview path is the URL prefix followed by the vpath without its server
                    // part, so the prefix must not end where the path begins with a duplicate
                    // separator.
                    if (assetTypeService.canBePreviewed(extension)) {
                        assetBase.setPreviewable(true);
                        final StringBuilder builder = new StringBuilder();
                        builder.append(this.getUrlPrefixPath());
                        builder.append(csFile.getVPath().getPathNoServer().toString());
                        assetBase.setPreviewPath(builder.toString());
                    }
                    // Edit details are added only for non-DCR files whose type is known; the
                    // request passed through may be null when called from getAssetsfromVPaths.
                    this.contentSourceService.addEditDetails(csSimpleFile, assetBase, type, assetRequest);
                }
            }
            return assetBase;
        } catch (final Exception e) {
            LOGGER.error("Failed getting AssetBase properties for " + csFileType4log + " file "
                    + csFile.getVPath().toString(), e);
            throw new TeamsiteServiceException("Service.AssetDetails.Error");
        }
    }

    @Override
    public Asset getAsset(final AssetRequest request) throws TeamsiteServiceException {
        // Grows with each resolved detail (asset ID, project, library or regular mode) to give
        // later log messages their context.
        String assetDescription4log = " getting full info for asset: ";
        CSVPath projectVpath = null;
        try {
            final CSClient csClient = request.getCsClient();

            final String assetId = request.getAssetId();
            // This and the other TeamsiteServiceExceptions thrown inside the try are caught below
            // and replaced by one carrying Service.AssetDetails.Error, so callers see only that
            // key.
            if ((assetId == null) || (assetId.length() == 0)) {
                throw new TeamsiteServiceException("Got no/empty Asset ID");
            }
            assetDescription4log += (" ID [" + assetId + "] ");

            final boolean isGlobalProject = request.isGlobal();
            // The submitted flag is only consulted for the global project; regular projects always
            // use their workarea.
            final boolean isUsingSubmitted = isGlobalProject ? request.isUsingSubmitted() : false;

            if (isGlobalProject) { // need to check whether it is using submitted
                assetDescription4log += (" for " + estudioBlc.getGlobalProjectName());
                if (isUsingSubmitted) {
                    assetDescription4log += " (opened as library)";
                    projectVpath = this.getGlobalProjectStagingVPath();
                } else {
                    assetDescription4log += " (opened as a regular one)";
                    projectVpath = this.getGlobalProjectWorkAreaVPath();
                }
            } else { // local project request, we need asset from Project Workarea
                final String projectId = request.getProjectId();
                assetDescription4log +=
                    ((projectId == null) ? "" : (" for project ID [" + projectId + "]"));
                projectVpath = this.getWorkAreaVPath(csClient, projectId);
            }

            // The asset ID is an encoded area-relative path; once decoded it is appended to the
            // area vpath to address the file.
            final String location = VPathEncodeUtil.decode(assetId);
            final CSVPath fullVPath = projectVpath.concat(location);
            CSFile csFile = csClient.getFile(fullVPath); // Get CSFile entity
            if (csFile == null) {
                throw new TeamsiteServiceException("Failed to get CSFile for " + fullVPath.toString());
            }
            // the "if" block below is for unreadable asset only
            Asset asset = null;
            // A hole marks a deleted file; holes skip the readability check and go through the
            // full detail path.
            final boolean isDeleted = (csFile instanceof CSHole);
            // An unreadable, non-deleted file yields a partial Asset built from its name only.
            // Example: location "images/logo.png" gives file name "logo.png", extension "png", and
            // type and category from the type service; owner, size, version and attributes are not
            // read.
            if ((isDeleted == false) && csFile.isReadable() == false) {
                AssetServiceImpl.LOGGER.error("Found unreadable WORKAREA asset CSFile when "
                        + assetDescription4log + "; path: " + fullVPath.toString());
                // we need to form partial asset data based on those available
                final String fileName = FilenameUtils.getName(location);
                final String extension = FilenameUtils.getExtension(fileName);
                final String type = this.assetTypeService.getTypeByExtension(extension);
                // do not retrieve extra attributes for unreadable asset
                asset =
                    new Asset(assetId, fileName, location, this.assetTypeService.getCategoryByType(type),
                            type, isDeleted);
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Getting details for "
                            + (isDeleted ? "deleted (so info is of its Staging copy)" : "") + " asset "
                            + assetDescription4log + "; path: " + fullVPath.toString());
                }
                // Format and return DTO.Base asset entity
                final AssetBase assetBase = this.getAssetBase(csClient, csFile, isGlobalProject, request);
                if (assetBase == null) {
                    throw new TeamsiteServiceException("Failed to get Base Asset for " + fullVPath.toString());
                }

                if (isDeleted) {
                    // now get preceding file for valid data
                    csFile = getFilePredecessor(csFile);
                    if (csFile == null) {
                        throw new TeamsiteServiceException("Failed getting predecessor of hole "
                                + fullVPath.toString());
                    }
                }

                // Converting from AssetBase Object to Asset Object
                final String ownerName = csFile.getOwner().getName();
                final CSGroup fileGroup = csFile.getGroup();
                final String ownerGroup= (fileGroup == null) ? null : fileGroup.getName();
                final CSSimpleFile csSimpleFile = (CSSimpleFile) csFile;
                final long version = csSimpleFile.getRevisionNumber();
                final long size = csSimpleFile.getSize();
                
                // Jackson's convertValue copies properties with matching names from the AssetBase
                // into a new Asset, after which the file-level properties are added.
                final ObjectMapper mapper = new ObjectMapper();
                LOGGER.info("temporary fix using jackson mapper to replace dozer");
				asset = mapper.convertValue(assetBase, Asset.class);
				// The revision number is passed as its decimal string form.
				asset.setAssetProperties(ownerName, ownerGroup, size, (new Long(version)).toString());
                
                final CSExtendedAttribute isECEnabled = 
                		((CSSimpleFile) csFile).getExtendedAttribute("isTracked");
                // Tracking is on only when the attribute exists and its value parses as "true"
                // ignoring case; a missing attribute or any other value gives false.
                asset.setIsECEnabled((isECEnabled != null) && Boolean.parseBoolean(isECEnabled.getValue()));
                final CSExtendedAttribute additionalAttributes = 
                		((CSSimpleFile) csFile).getExtendedAttribute("attributes");
                // The raw value of the "attributes" extended attribute is passed through unparsed,
                // or null when absent.
                asset.setAdditionalAttributes((additionalAttributes == null) ? null : additionalAttributes.getValue());
            }

            return asset;
        } catch (final ProjectNotFoundException pnfe) {
            // Project-not-found is rethrown unchanged; the other handlers log with the accumulated
            // context and collapse to the asset details key.
            AssetServiceImpl.LOGGER.error(
                "Project Not Found Exception" + ((projectVpath == null) ? "" : projectVpath.toString()),
                pnfe);
            throw pnfe;
        } catch (final UnsupportedEncodingException e) {
            AssetServiceImpl.LOGGER.error("UnsupportedEncodingException " + assetDescription4log, e);
            throw new TeamsiteServiceException("Service.AssetDetails.Error");
        } catch (final CSException e) {
            AssetServiceImpl.LOGGER.error("CSException " + assetDescription4log, e);
            throw new TeamsiteServiceException("Service.AssetDetails.Error");
        } catch (final TeamsiteServiceException e) {
            AssetServiceImpl.LOGGER.error("TeamsiteServiceException " + assetDescription4log, e);
            throw new TeamsiteServiceException("Service.AssetDetails.Error"); // replacing this rethrown
            // exception by universal one
        }
    }

    /**
     * Copies global project assets into a directory of a project workarea, creating the directory
     * if needed and naming each copy through generateNewNodeName. Returns SUCCESS when at least
     * one file was copied and an ERROR status when every ID was blank; a failed copy throws
     * instead.
     */
    @Override
    public StatusResponse copyGlobalAssets(final AssetRequest request, final String[] sourceIds,
        final String targetDir,
        final GlobalProjectAssociationService associationService) throws TeamsiteServiceException {
        final String projectId = request.getProjectId();
        int copyCount = 0;

        try {
            // Each precondition failure throws inside the try, so it is caught by the final
            // handler and rethrown with the same copy error key.
            if ((sourceIds == null) || (sourceIds.length == 0)) {
                LOGGER.error("No/empty Global Assets list to copy to project" + projectId);
                throw new TeamsiteServiceException("Service.GlobalAssetCopy.Error");
            }

            if ((targetDir == null) || (targetDir.length() == 0)) {
                LOGGER.error("No target directory in project" + projectId + " to copy Global Assets to");
                throw new TeamsiteServiceException("Service.GlobalAssetCopy.Error");
            }

            if (associationService == null) {
                LOGGER.error("No GlobalProjectAssociationService found in request");
                throw new TeamsiteServiceException("Service.GlobalAssetCopy.Error");
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Copying " + sourceIds.length + " global asset(s) to project " + projectId
                        + " directory " + targetDir);
                LOGGER.debug("Asset Ids:" + Arrays.toString(sourceIds));
            }

            final CSClient csClient = request.getCsClient();

            CSAreaRelativePath globalAssetRelativePath = null;
            String decodedGlobalAssetId = null;
            String baseFileName = null;
            String fileExtension = null;

            CSFile copiedFile = null;
            // targetDir is relative to the project workarea root and is resolved once, before the
            // loop.
            final CSVPath targetDirCSVpath = getWorkAreaVPath(csClient, projectId).concat(targetDir);
            CSVPath targetFileCSVpath = null;
            // create target directory recursively if it does not exist
            if (csClient.getFile(targetDirCSVpath) == null) {
                final CSDir csTargetDir = this.createDirRecursive(csClient, targetDirCSVpath);
                if ((csTargetDir == null) || (csClient.getFile(targetDirCSVpath) == null)) {
                    throw new TeamsiteServiceException("Failed to create " + targetDirCSVpath.toString()
                            + " directory to copy Global Assets to.");
                }
            }

            for (final String id : sourceIds) {
                // Blank IDs are skipped without counting, which is how an all-blank list ends in
                // the ERROR status.
                if ((id == null) || (id.length() == 0)) {
                    LOGGER.error("Empty Global Asset ID in the list");
                    continue;
                }

                decodedGlobalAssetId = VPathEncodeUtil.decode(id);
                globalAssetRelativePath = new CSAreaRelativePath(decodedGlobalAssetId);
                // The name is split so a new node name can be built. Example: "docs/guide.pdf"
                // gives base "guide" and extension ".pdf"; "README" gives base "README" and
                // extension "", so no dot is added.
                baseFileName = FilenameUtils.getBaseName(decodedGlobalAssetId);
                fileExtension = FilenameUtils.getExtension(decodedGlobalAssetId);
                fileExtension =
                    ((fileExtension == null) || (fileExtension.length() == 0)) ? "" : ("." + fileExtension);

                // Built inside the resolved target directory from the base name and extension of
                // the source asset.
                targetFileCSVpath =
                    generateNewNodeName(csClient, targetDirCSVpath, fileExtension, baseFileName);

                // Copies from the global asset's area-relative path to the target's area-relative
                // path; a null result aborts the loop with an exception, leaving earlier copies in
                // place.
                copiedFile =
                    associationService.copyGlobalProjectFile(csClient, globalAssetRelativePath, projectId,
                            targetFileCSVpath.getAreaRelativePath(), true);
                if (copiedFile == null) {
                    throw new TeamsiteServiceException("Failed to copy Global Asset "
                            + decodedGlobalAssetId + " into " + targetFileCSVpath.toString());
                } else {
                    copyCount++;
                }
            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug((copyCount > 0) ? ("Successfully copied " + copyCount + " Global Asset(s) to " + targetDir)
                        : "Failed to copy Global Assets");
            }
            // Example: IDs ["", null] leave copyCount at 0 and return ERROR; one successful copy
            // returns SUCCESS with the Service.Success key.
            return (copyCount > 0) ? new StatusResponse(StatusType.SUCCESS, new String[] {
                "Service.Success"
            }) : new StatusResponse(StatusType.ERROR, new String[] {
                "Service.GlobalAssetCopy.Error"
            });
        } catch (final ProjectNotFoundException pnfe) {
            AssetServiceImpl.LOGGER.error("Project Not Found Exception when copying Global Assets to project"
                    + " [" + projectId + "]", pnfe);
            throw pnfe;
        } catch (final CSException cse) {
            AssetServiceImpl.LOGGER.error("CSException copying Global Assets to project" + " [" + projectId
                    + "]", cse);
            throw new TeamsiteServiceException("Service.GlobalAssetCopy.Error");
        } catch (final Exception e) {
            LOGGER.error("Exception when copying Global Assets: ", e);
            throw new TeamsiteServiceException("Service.GlobalAssetCopy.Error");
        }
    }

    @Override
    public UniqueFieldResponse validateName(final CSClient csClient, final String projectId,
        final String assetId, final String assetName) throws TeamsiteServiceException {
        // Starts as unique and becomes non-unique only when an entry other than a hole already
        // exists under the new name beside the asset.
        final UniqueFieldResponse response = new UniqueFieldResponse();
        response.setUnique(true);

        try {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectId: " + projectId + "; assetId: " + assetId + "; assetName: " + assetName);
            }

            final CSVPath projectVPath = this.getWorkAreaVPath(csClient, projectId);

            // The candidate name is placed in the parent directory of the existing asset. Example:
            // asset "img/a.png" and name "b.png" check the workarea path img/b.png.
            final String location = VPathEncodeUtil.decode(assetId);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("projectVPath: " + projectVPath + ", WorkAreaRelativeVPath: " + location);
            }
            final CSVPath fullVPath = projectVPath.concat(location);

            final CSVPath assetDir = fullVPath.getParentPath();
            final CSVPath localAssetVPath = assetDir.concat(assetName);
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("localAssetVPath: " + localAssetVPath.toString());
            }

            final CSFile localAssetFile = csClient.getFile(localAssetVPath);
            // kind 3 is a hole (deleted file), which does not count as existing
            if ((localAssetFile != null) && (localAssetFile.getKind() != 3)) {
                if (LOGGER.isDebugEnabled())
                    LOGGER.debug("localAssetVPath " + localAssetVPath + " exists");
                response.setUnique(false);
                return response;
            }

            if (LOGGER.isDebugEnabled())
                LOGGER.debug("localAssetVPath " + localAssetVPath + " does not exist");

        } catch (final ProjectNotFoundException projectNotFound) {
            // Project-not-found passes through without logging; query errors map to the
            // invalid-search-term key, other failures to the targeting key, and unexpected
            // exceptions are logged only at debug level.
            throw projectNotFound;
        } catch (final CSInvalidQueryException e) {
            AssetServiceImpl.LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (final CSException e) {
            AssetServiceImpl.LOGGER.error("Failed to get page.", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        } catch (final Exception e) {
            LOGGER.debug("Exception: ", e);
            throw new TeamsiteServiceException("Service.Targeting.Error");
        }

        return response;
    }

    @Override
    public AssetMetaTag getAssetTags(final CSClient csClient, final String projectId, final String assetId)
        throws TeamsiteServiceException {
        // Path resolution runs before the try, so a ProjectNotFoundException or a decoding failure
        // here propagates without the tag-specific mapping below.
        final String assetLocation = VPathEncodeUtil.decode(assetId);
        final CSVPath projectVpath = this.getWorkAreaVPath(csClient, projectId);
        CSVPath fullVPath = projectVpath.concat(assetLocation);
        final AssetMetaTag list = new AssetMetaTag();
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("The fullVpath of the asset is: " + fullVPath.toString());
        }
        try {
            CSFile csFile = csClient.getFile(fullVPath);
            if (csFile == null) {
                throw new TeamsiteServiceException("Failed to get CSFile for vPath: " + fullVPath.toString());
            } else if (csFile instanceof CSHole) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Asset " + fullVPath.toString()
                            + " is a CSHole; getting tags from its predecessor");
                }
                csFile = getFilePredecessor(csFile);
                if (csFile == null) {
                    throw new TeamsiteServiceException("Failed getting predecessor of CSHole "
                            + fullVPath.toString());
                }
                fullVPath = csFile.getVPath();
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Getting tags from its predecessor " + fullVPath.toString());
                }
            }
			
            // Two reads from the same vpath: tags with the author entries left out, then the
            // author entries alone.
            list.setTags(EAUtil.getTeamsiteMetadataWithoutAuthors(fullVPath, csClient));
            list.setAuthors(EAUtil.getAuthorsMetadata(fullVPath, csClient));

            return list;
        } catch (final CSException e) {
            // All failures map to Service.AssetDetails.Error; unlike most handlers in this class,
            // these chain the original exception as the cause.
            AssetServiceImpl.LOGGER.error("CSException while retreiving tags for " + assetId, e);
            throw new TeamsiteServiceException("Service.AssetDetails.Error", e);
        } catch (final ParseException e) {
            AssetServiceImpl.LOGGER.error("ParseException while parsing tags for " + assetId, e);
            throw new TeamsiteServiceException("Service.AssetDetails.Error", e);
        } catch (final TeamsiteServiceException e) {
            AssetServiceImpl.LOGGER.error("TeamsiteServiceException while parsing tags for " + assetId, e);
            throw new TeamsiteServiceException("Service.AssetDetails.Error", e);
        }
    }

    @Override
    public List<WorkareaUpdateRecord> restoreDeletedAssets(final CSClient csClient, final String projectId,
        final List<String> deletedAssetAreaRelativePaths) throws TeamsiteServiceException {

        List<WorkareaUpdateRecord> workareaUpdateRecords = null;

        try {
            // The project workarea is fetched through getWorkarea with a vpath copy and the flag
            // true, then restoration is delegated to the shared private method.
            final CSVPath projectWorkareaVpath = this.getWorkAreaVPath(csClient, projectId);
            final CSWorkarea workarea = csClient.getWorkarea(new CSVPath(projectWorkareaVpath), true);

            workareaUpdateRecords = restoreDeletedAssets(csClient, workarea, deletedAssetAreaRelativePaths);
            return workareaUpdateRecords;

        } catch (final CSException csException) {
            LOGGER.error("Exception while restore deleted assets.", csException);
            throw new TeamsiteServiceException("Service.Assets.Restore.Error", csException);
        }
    }

    @Override
    public List<WorkareaUpdateRecord> restoreGlobalDeletedAssets(final CSClient csClient,
        final List<String> deletedAssetAreaRelativePaths) throws TeamsiteServiceException {

        List<WorkareaUpdateRecord> workareaUpdateRecords = null;

        try {
            // The global project workarea is found by vpath lookup and cast; the shared private
            // method then does the restore.
            final CSVPath globalProjectWaVpath = this.getGlobalProjectWorkAreaVPath();
            final CSWorkarea globalProjectWA =
                (CSWorkarea) csClient.getRoot().lookupByVPath(globalProjectWaVpath);

            workareaUpdateRecords = restoreDeletedAssets(csClient, globalProjectWA, deletedAssetAreaRelativePaths);
            return workareaUpdateRecords;

        } catch (final CSException csException) {
            LOGGER.error("Exception while restore deleted assets.", csException);
            throw new TeamsiteServiceException("Service.Assets.Restore.Error", csException);
        }

    }

    /**
     * Converts each area-relative path string in order and updates the workarea from staging with
     * the flag true. A null or empty list makes no store call and returns null rather than an
     * empty list.
     */
    private List<WorkareaUpdateRecord> restoreDeletedAssets(final CSClient csClient, final CSWorkarea workarea,
        final List<String> deletedAssetAreaRelativePaths) throws TeamsiteServiceException {

        List<WorkareaUpdateRecord> workareaUpdateRecords = null;

        if ((deletedAssetAreaRelativePaths != null) && (deletedAssetAreaRelativePaths.size() > 0)) {

            try {
                final CSAreaRelativePath[] areaRelativePaths =
                    new CSAreaRelativePath[deletedAssetAreaRelativePaths.size()];

                for (int i = 0; i < deletedAssetAreaRelativePaths.size(); i++) {
                    areaRelativePaths[i] = new CSAreaRelativePath(deletedAssetAreaRelativePaths.get(i));
                }

                workareaUpdateRecords = updateWorkareaFromStaging(workarea, areaRelativePaths, true);

                return workareaUpdateRecords;

            } catch (final CSException csException) {
                LOGGER.error("Exception while restore deleted assets.", csException);
                throw new TeamsiteServiceException("Service.Assets.Restore.Error", csException);
            }
        }
        return workareaUpdateRecords;
    }

    /**
     * Builds assets from full vpaths in input order; paths with no file and files rejected by
     * getAssetBase are skipped silently, and a null request is passed so edit details get no
     * request context. An exception raised by getAssetBase for one path aborts the whole list.
     */
    @Override
    public List<AssetBase> getAssetsfromVPaths(final String[] vPaths, final CSClient csClient,
        final boolean isGlobal) {
        final List<AssetBase> assets = new ArrayList<AssetBase>();
        try {
            for (final String vpath : vPaths) {
                final CSFile assetFile = csClient.getFile(new CSVPath(vpath));
                if (assetFile != null) {
                    final AssetBase asset = getAssetBase(csClient, assetFile, isGlobal, null);
                    if (asset != null) {
                        assets.add(asset);
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("The asset with the vpath " + asset.getVPath()
                                    + "was retrieved successfully");
                        }
                    }
                }

            }
        } catch (final UnsupportedEncodingException e) {
            // Encoding failures map to Service.Assets.Error while store errors map to
            // Service.Assets.Retrieval.Error, both with the cause chained.
            AssetServiceImpl.LOGGER
                .error(
                    "UnsupportedEncodingException in getAssetsfromVPaths call: Unable to retrieve all assets from their respective vpaths",
                    e);
            throw new TeamsiteServiceException("Service.Assets.Error", e);
        } catch (final CSException e) {
            AssetServiceImpl.LOGGER
                .error(
                    "CSException in getAssetsfromVPaths call: Unable to retrieve all assets from their respective vpaths",
                    e);
            throw new TeamsiteServiceException("Service.Assets.Retrieval.Error", e);
        }
        return assets;
    }

    @Override
    public void queryContentSourceEAs(final CSSelector selector) {
        // Lets the content source service add the extended attributes it needs to the query
        // selector.
        this.contentSourceService.addEAs(selector);
    }

    @Override
    public void queryContentSourceConstraints(final List<CSConstraint> constraints,
        final AssetRequest assetRequest) {
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Entered AssetServiceImpl#queryContentSourceConstraints() method");
        }
        // Lets the content source service append its constraints, which may depend on the asset
        // request, to the list passed in.
        this.contentSourceService.addConstraints(constraints, assetRequest);
    }

    @Override
    public byte[] exportResults(final String[] assetVPaths, final CSClient csClient,
        final ExportFormat format, final boolean isGlobal) {
        // Export reuses the vpath lookup, so missing or rejected files are absent from the output
        // and the format handling is left to ExportUtil.
        final List<AssetBase> assets = this.getAssetsfromVPaths(assetVPaths, csClient, isGlobal);
        return ExportUtil.export(format, assets);
    }
    
	/**
	 * Looks up the authentication provider registered under this method's key and resolves the
	 * user from the access token only when the provider's properties enable it; otherwise returns
	 * null. Any failure, including a missing provider, is logged and rethrown as a
	 * RuntimeException carrying only the message.
	 */
	@Override
	public IOauthProvider.IUser getOtdsUserInfo(String accessToken) {
		IOauthProvider.IUser user = null;
		try{
			IOauthProvider provider = (IOauthProvider)AuthenticationProviderUtil.getConfiguredProvider("otds");
			IOauthProvider.Properties properties = (IOauthProvider.Properties)provider.getProperties();
			if(properties.isOtdsEnabled()){
				user = provider.getUserUsingOAuthAccessToken(accessToken);
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Details of logged in user : " + user);
				}
			}
			return user;
		}catch(Exception ex){
			LOGGER.error("Error getting OtdsClient." + ex.getMessage(), ex);
			throw new RuntimeException(ex.getMessage());
		}
	}
}
