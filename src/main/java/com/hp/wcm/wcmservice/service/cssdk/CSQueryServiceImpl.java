package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.euforms.EUFormUtils;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.EUForm;
import com.hp.wcm.wcmservice.model.GlobalSearchEntity;
import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.model.Module;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.SitePublisherTemplate;
import com.hp.wcm.wcmservice.model.TargetingItem;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.AssetSuggestRequest;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.request.GlobalSearchRequest;
import com.hp.wcm.wcmservice.request.HybridAppRequest;
import com.hp.wcm.wcmservice.request.ModuleRequest;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.SitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.impl.CSWorkareaImpl;
import com.melvaza.livesite.common.util.EventTimer;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerAssociation;
import com.melvaza.livesite.optimostwinner.model.PageInfo;
import com.melvaza.livesite.optimostwinner.util.OptimostWinnerUtil;
import com.melvaza.wcm.service.blc.utils.VpathUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.jaxen.JaxenException;
import org.xml.sax.SAXException;

/**
 * Declares no instance fields of its own; query methods create a fresh CSQueryBuilder on each call
 * and fetch their collaborating services from StoreServiceFactory each time, so nothing carries
 * over between calls through this class.
 */
public class CSQueryServiceImpl extends StoreService implements QueryService {

    private static final Log LOGGER = LogFactory.getLog(CSQueryServiceImpl.class);

    /**
     * Routes purely on request.isDeleted() and passes every argument through unchanged; the
     * deleted branch does extra filtering and a second query, the other branch runs one paged
     * query.
     */
    @Override
    public PaginationResponse<AssetBase> queryContentItems(CSClient csClient, List<String> categoryTypes,
                    CSVPath projectVpath, CSVPath workareaCSVPath, String workAreaName, AssetRequest request,
                    AssetTypeService assetTypeService, List<String> taskPaths, boolean isFilterByMasterLocale)
                                    throws Exception {
        if (request.isDeleted()) {
            return queryDeletedContentItems(csClient, categoryTypes, projectVpath, workareaCSVPath, workAreaName,
                            request, assetTypeService, taskPaths, isFilterByMasterLocale);
        } else {
            return queryNonDeletedContentItems(csClient, categoryTypes, projectVpath, workareaCSVPath, workAreaName,
                            request, assetTypeService, taskPaths, isFilterByMasterLocale);
        }
    }

    /**
     * Runs one paged query for data content records and maps each hit to an AssetBase. Returns
     * null when a user-selected folder lies outside the templatedata tree, throws when the builder
     * yields no query or the workarea root is missing, and otherwise returns a response whose
     * totals come from the store iterator.
     */
    private PaginationResponse<AssetBase> queryNonDeletedContentItems(CSClient csClient, List<String> categoryTypes,
                    CSVPath projectVpath, CSVPath workareaCSVPath, String workAreaName, AssetRequest request,
                    AssetTypeService assetTypeService, List<String> taskPaths, boolean isFilterByMasterLocale)
                                    throws Exception {
        PaginationResponse<AssetBase> response = new PaginationResponse<AssetBase>();
        CSIterator iterator = null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        // getLockedOrModified() is dereferenced without a null check, so the request must carry a
        // value; only "myLocked" and "myModified" change which directory call runs, and any other
        // string leads to a plain getFiles query.
        boolean isMyLocked = request.getLockedOrModified().equals("myLocked");
        boolean isMyModified = request.getLockedOrModified().equals("myModified");
        // The session user's name is looked up only for the two "my" modes and is otherwise null;
        // the builder receives it either way, so a null user means no per-user restriction is
        // asked for here.
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        CSQuery query = queryBuilder.buildDCRQuery(request, assetTypeService, taskPaths, categoryTypes, workAreaName,
                        isFilterByMasterLocale, request.getLockedOrModified(), currentUser);
        // The wrapped templatedata name serves twice: as the prefix every user-selected folder
        // must start with, and as the base of the recursive search directory built further down.
        String templatedataFolder = StoreService.wrapInSlashes("templatedata");
        String folder = request.getFolder();
        boolean gotFolder = StringUtils.isNotEmpty(folder);
        boolean gotFolderCategory = false;
        boolean gotFolderType = false;
        String folderCategory = null;
        String folderType = null;
        String[] segments = null;
        final List<AssetBase> dcrs = new ArrayList<AssetBase>();
        long totalCount = 0;
        // A folder from the request is normalised to slash-wrapped form before the prefix test, so
        // a caller may send it with or without leading and trailing slashes.
        if (StringUtils.isNotEmpty(folder)) {
            /* Wrap in slashes */
            folder = StoreService.wrapInSlashes(folder);
            if (!folder.startsWith(templatedataFolder)) {
                LOGGER.error("User-selected folder [" + folder + "] must have started with \"" + templatedataFolder
                                + "\"");
                // Callers get null rather than an empty response for a folder outside
                // templatedata, so they must tell this case apart from an empty result.
                return null;
            }
            /* Split around forward slashes to extract category and type */
            segments = folder.split("/");
            if (segments.length > 2) {
                folderCategory = segments[2];
                gotFolderCategory = true;
                if (segments.length > 3) {
                    folderType = segments[3];
                    gotFolderType = true;
                }
            }
        }
        // The folder check runs first, so an invalid folder returns null even when the builder
        // also failed to produce a query.
        if (query == null) {
            throw new Exception("CSQuery is NULL");
        }
        // The workarea is looked up through the root by its vpath and cast to the implementation
        // class; only its root directory is used, as the last fallback for the query directory.
        CSWorkareaImpl csWorkarea = (CSWorkareaImpl)csClient.getRoot().lookupByVPath(workareaCSVPath);
        boolean recursive = request.isRecursive();
        CSDir projectCSDir = csWorkarea.getRootDir();
        if (projectCSDir == null) {
            throw new Exception("CSDir projectDir is NULL");
        }
        // DCRs live under the workarea's templatedata directory; when that directory is absent the
        // search falls back to the workarea root, so a query still runs instead of failing.
        CSVPath dcrCSVPath = workareaCSVPath.concat("templatedata");
        CSDir dcrCSDir = (CSDir)csClient.getFile(dcrCSVPath);
        if (dcrCSDir == null) {
            LOGGER.debug("DCR CSDir is NULL; defaulting to the Workarea root");
            dcrCSDir = projectCSDir;
        }
        // Priority for the query directory: a user-selected folder first, then for recursive
        // requests a category directory, and otherwise the templatedata directory chosen above.
        CSDir queryCSDir = dcrCSDir;
        String msg = StringUtils.EMPTY;
        if (gotFolder) {
            queryCSDir = (CSDir)csClient.getFile(workareaCSVPath.concat(folder));
            msg = "(moved to tree root or user-selected folder " + folder + ")";
        } else if (recursive) {
            // With exactly one category type the recursive search narrows to that type's data
            // directory under templatedata; with zero or several types it starts from templatedata
            // itself and relies on the query to pick types.
            queryCSDir =
                            (CSDir)csClient.getFile(workareaCSVPath.concat(templatedataFolder
                                            + (categoryTypes.size() == 1 ? formatPath(categoryTypes.get(0), "data")
                                                            : StringUtils.EMPTY)));
            // msg only labels the debug line below and does not affect which directory is used.
            msg =
                            "(to be used for recursive search"
                                            + (categoryTypes.size() == 1 ? " and moved to user-selected category/type folder "
                                                            + folder : StringUtils.EMPTY) + ")";
        }
        // A chosen folder or category directory that does not exist in the workarea yields null
        // here, and the query then quietly runs from the DCR directory instead of reporting the
        // missing folder.
        if (queryCSDir == null) {
            LOGGER.debug("Query CSDir " + msg + " is NULL; running the query from the base directory instead.");
            queryCSDir = dcrCSDir;
        }
        // Locked files take the recursive flag as is, while modified files take a depth that
        // getModifiedFilesQueryDepth derives from it; in all three branches offset and limit page
        // the result inside the store, so only one page of files is fetched.
        if (isMyLocked) {
            iterator =
                            queryCSDir.getLockedFiles(query.toString(), recursive, request.getOffset(),
                                            request.getLimit());
        } else if (isMyModified) {
            iterator =
                            queryCSDir.getModifiedFiles(query.toString(), getModifiedFilesQueryDepth(recursive),
                                            request.getOffset(), request.getLimit());
        } else {
            iterator = queryCSDir.getFiles(query.toString(), request.getOffset(), request.getLimit(), recursive);
        }
        // A null iterator leaves the response with no totals and no item list set, rather than
        // failing.
        if (iterator != null) {
            totalCount = iterator.getTotalSize();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Query returned " + totalCount + " DCRs");
            }
            CSVPath csvPath = null;
            // The asset service is fetched once per call and reused for every hit.
            AssetServiceImpl assetService =
                            (AssetServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
            while (iterator.hasNext()) {
                csvPath = ((CSFile)iterator.next()).getVPath();
                // Each hit is looked up again by its vpath through the client before being mapped,
                // so the AssetBase is built from a freshly fetched file object; false is passed as
                // the global-project flag.
                AssetBase assetBase =
                                assetService.getAssetBase(csClient, (CSFile)csClient.getFile(csvPath), false, request);
                // Hits that cannot be mapped are logged and dropped, so currentCount may be lower
                // than the page size while totalCount still counts them; for example 10 hits with
                // 2 null mappings give totalCount 10 and currentCount 8.
                if (assetBase == null) {
                    LOGGER.error("NULL Asset is returned for vPath: " + csvPath.toString());
                    continue;
                }
                dcrs.add(assetBase);
            }
            // The store's total size, not the number of mapped items, becomes the total so paging
            // controls see the full match count.
            response.setTotalCount(iterator.getTotalSize());
            response.setCurrentCount(dcrs.size());
            response.setItems(dcrs);
        }
        return response;
    }

    /**
     * Lists deleted DCRs in two passes: an unpaged first query gathers every deleted candidate,
     * Java filtering keeps only DCRs in the requested locale, and a second query limited to the
     * kept paths is run with the request's offset and limit. Returns null for a folder outside
     * templatedata and an empty response when nothing survives the filter.
     */
    private PaginationResponse<AssetBase> queryDeletedContentItems(CSClient csClient, List<String> categoryTypes,
                    CSVPath projectVpath, CSVPath workareaCSVPath, String workAreaName, AssetRequest request,
                    AssetTypeService assetTypeService, List<String> taskPaths, boolean isFilterByMasterLocale)
                                    throws Exception {
        PaginationResponse<AssetBase> response = new PaginationResponse<AssetBase>();
        CSIterator iterator = null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        boolean isMyLocked = request.getLockedOrModified().equals("myLocked");
        boolean isMyModified = request.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        String templatedataFolder = StoreService.wrapInSlashes("templatedata");
        String folder = request.getFolder();
        boolean gotFolder = StringUtils.isNotEmpty(folder);
        boolean gotFolderCategory = false;
        boolean gotFolderType = false;
        String[] segments = null;
        String folderCategory = null;
        String folderType = null;
        // The locale is read once here and applied only in the Java filter of the first pass, not
        // passed to the builder.
        String locale = request.getLocale();
        final List<AssetBase> dcrs = new ArrayList<AssetBase>();
        long totalCount = 0;
        if (StringUtils.isNotEmpty(folder)) {
            /* Wrap in slashes */
            folder = StoreService.wrapInSlashes(folder);
            if (!folder.startsWith(templatedataFolder)) {
                LOGGER.error("User-selected folder [" + folder + "] must have started with \"" + templatedataFolder
                                + "\"");
                return null;
            }
            /* Split around forward slashes to extract category and type */
            segments = folder.split("/");
            if (segments.length > 2) {
                folderCategory = segments[2];
                gotFolderCategory = true;
                if (segments.length > 3) {
                    folderType = segments[3];
                    gotFolderType = true;
                }
            }
        }
        // The first query takes the task paths and a null path list, so it matches every deleted
        // candidate in scope; the second query below swaps these, giving null task paths and the
        // kept paths.
        CSQuery query =
                        queryBuilder.buildDeletedDCRQuery(request, assetTypeService, taskPaths, null, categoryTypes,
                                        workAreaName, request.getLockedOrModified(), currentUser);
        if (query == null) {
            throw new Exception("Failed to generate ContentItem query for [" + projectVpath + "]");
        }
        CSWorkareaImpl csWorkarea = (CSWorkareaImpl)csClient.getRoot().lookupByVPath(workareaCSVPath);
        boolean recursive = request.isRecursive();
        CSDir projectCSDir = csWorkarea.getRootDir();
        if (projectCSDir == null) {
            throw new Exception("CSDir projectDir is NULL");
        }
        CSVPath dcrCSVPath = workareaCSVPath.concat("templatedata");
        CSDir dcrCSDir = (CSDir)csClient.getFile(dcrCSVPath);
        if (dcrCSDir == null) {
            LOGGER.debug("DCR CSDir is NULL; defaulting to the Workarea root");
            dcrCSDir = projectCSDir;
        }
        CSDir queryCSDir = dcrCSDir;
        String msg = StringUtils.EMPTY;
        if (gotFolder) {
            queryCSDir = (CSDir)csClient.getFile(workareaCSVPath.concat(folder));
            msg = "(moved to tree root or user-selected folder " + folder + ")";
        } else if (recursive) {
            // Same directory selection as the non-deleted variant, except that the single-category
            // directory is built with the two-argument wrapInSlashes instead of formatPath.
            queryCSDir =
                            (CSDir)csClient.getFile(workareaCSVPath.concat(templatedataFolder
                                            + (categoryTypes.size() == 1 ? wrapInSlashes(categoryTypes.get(0),
                                                            "data") : StringUtils.EMPTY)));
            msg =
                            "(to be used for recursive search"
                                            + (categoryTypes.size() == 1 ? " and moved to user-selected category/type folder "
                                                            + folder : StringUtils.EMPTY) + ")";
        }
        if (queryCSDir == null) {
            LOGGER.debug("Query CSDir " + msg + " is NULL; running the query from the base directory instead.");
            queryCSDir = dcrCSDir;
        }
        // Offset 0 and limit -1 fetch the whole candidate set, so locale and DCR filtering happen
        // before any paging; paging the first pass would make pages and totals depend on how many
        // items were filtered out.
        if (isMyLocked) {
            iterator = queryCSDir.getLockedFiles(query.toString(), recursive, 0, -1);
        } else if (isMyModified) {
            iterator =
                            queryCSDir.getModifiedFiles(query.toString(), getModifiedFilesQueryDepth(recursive), 0, -1);
        } else {
            iterator = queryCSDir.getFiles(query.toString(), 0, -1, recursive);
        }
        if (iterator != null) {
            /* 1st iteration: get list of dcr paths. exclude content items base on locale */
            List<String> areaRelativePaths = new ArrayList<String>();
            AssetServiceImpl assetService =
                            (AssetServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
            // If the factory has no asset service registered, a new AssetServiceImpl is created
            // directly so the loop can still map files.
            if (assetService == null) {
                LOGGER.error("Autowired assetService is NULL; instantiating it explicitly");
                assetService = new AssetServiceImpl();
            }
            // totalCount holds the size of the unfiltered first pass only for the debug log; the
            // response total is taken from the second query.
            totalCount = iterator.getTotalSize();
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Query returned " + totalCount + " deleted DCRs");
            }
            CSVPath csvPath = null;
            while (iterator.hasNext()) {
                csvPath = ((CSFile)iterator.next()).getVPath();
                AssetBase assetBase =
                                assetService.getAssetBase(csClient, (CSFile)csClient.getFile(csvPath), false, request);
                if (assetBase == null) {
                    LOGGER.error("NULL Asset is returned for vPath: " + csvPath.toString());
                    continue;
                }
                // Non-DCR hits are dropped first; the locale checks below can only add further
                // reasons to skip, never undo one.
                boolean skip = false;
                /** We're only looking for DCRs, so skip ContentItems **/
                if (!assetBase.getIsDcr()) {
                    skip = true;
                }

                // With a requested locale, an item without a locale is kept only when filtering by
                // master locale, and an item with a locale must match ignoring case; with locale
                // "en_US", an item tagged "EN_us" is kept and one tagged "fr_FR" is dropped.
                if (StringUtils.isNotEmpty(locale)) {
                    String assetLocale = assetBase.getLocale();
                    if (assetLocale == null) {
                        if (!isFilterByMasterLocale) {
                            skip = true;
                        }
                    } else { // assetLocale != null
                        if (!assetLocale.equalsIgnoreCase(locale)) {
                            skip = true;
                        }
                    }
                }
                if (!skip) {
                    // The workarea-relative path is what identifies the item in the second query.
                    areaRelativePaths.add(assetBase.getWorkareaRelativePath());
                }
            }
            if (areaRelativePaths != null) {
                // An empty kept list skips the second query, so the response goes back with no
                // totals and no items set.
                if (areaRelativePaths.size() > 0) {
                    /*
                     * 2nd iteration: this time, we're query DCRs by deleted by Items ids. i.e, path (AreaRelativePath) in
                     * hole
                     */
                    CSQuery secondQuery =
                                    queryBuilder.buildDeletedDCRQuery(request, assetTypeService, null, areaRelativePaths,
                                                    categoryTypes, workAreaName, request.getLockedOrModified(),
                                                    currentUser);
                    if (secondQuery == null) {
                        throw new Exception("Failed to generate second content item query for [" + projectVpath + "]");
                    }
                    // The second query repeats the first pass's mode branching, now with the
                    // request's offset and limit, so the page is cut from filtered items only.
                    if (isMyLocked) {
                        iterator =
                                        queryCSDir.getLockedFiles(secondQuery.toString(), recursive,
                                                        request.getOffset(), request.getLimit());
                    } else if (isMyModified) {
                        iterator =
                                        queryCSDir.getModifiedFiles(secondQuery.toString(),
                                                        getModifiedFilesQueryDepth(recursive), request.getOffset(),
                                                        request.getLimit());
                    } else {
                        iterator =
                                        queryCSDir.getFiles(secondQuery.toString(), request.getOffset(),
                                                        request.getLimit(), recursive);
                    }
                    if (iterator != null) {
                        // The total now counts only items matching the kept paths, so a client
                        // paging through deleted items sees a consistent count.
                        totalCount = iterator.getTotalSize();
                        while (iterator.hasNext()) {
                            // Here the iterator's file is mapped directly, without the by-vpath
                            // lookup used in the first pass.
                            AssetBase assetBase =
                                            assetService.getAssetBase(csClient, (CSFile)iterator.next(), false, request);
                            if (assetBase == null) {
                                LOGGER.error("NULL Asset Base is returned.");
                                continue;
                            }
                            dcrs.add(assetBase);
                        }
                        response.setTotalCount(iterator.getTotalSize());
                        response.setCurrentCount(dcrs.size());
                        response.setItems(dcrs);
                    }
                }
            }
        }
        return response;
    }

    /**
     * Routes on assetRequest.isDeleted() and hands every argument to the matching variant
     * unchanged.
     */
    @Override
    public PaginationResponse<AssetBase> queryAssets(CSClient csClient, CSDir projectDir, String projectId,
                    CSVPath projectVpath, AssetRequest assetRequest, AssetTypeService assetTypeService,
                    List<String> taskPaths, boolean isFilterByMasterLocale, boolean isGlobalProject) throws Exception {
        if (assetRequest.isDeleted()) {
            /** queryDeletedAssets **/
            return queryDeletedAssets(csClient, projectDir, projectId, projectVpath, assetRequest, assetTypeService,
                            taskPaths, isFilterByMasterLocale, isGlobalProject);
        } else {
            /** queryNonDeletedAssets **/
            return queryNonDeletedAssets(csClient, projectDir, projectId, projectVpath, assetRequest, assetTypeService,
                            taskPaths, isFilterByMasterLocale, isGlobalProject);
        }
    }

    /**
     * Ignores all its arguments and returns an empty PaginationResponse after logging, so callers
     * receive an empty result, never null.
     */
    @Override
    public PaginationResponse<AssetBase> querySuggestedAssets(CSClient csClient, AssetSuggestRequest suggestReq,
                    CSVPath areaVPath, AssetTypeService assetTypeService, boolean isFilterByMasterLocale)
                                    throws Exception {
        LOGGER.error("Suggestions not available when Search is disabled, returning empty result.");
        return new PaginationResponse<AssetBase>();
    }

    /**
     * Runs one paged asset query from the directory that getQueryCSDir picks and maps each hit
     * with the asset service, passing isGlobalProject through. Throws when the builder yields no
     * query; a null iterator gives an empty response.
     */
    private PaginationResponse<AssetBase> queryNonDeletedAssets(CSClient csClient, CSDir projectDir, String projectId,
                    CSVPath projectVpath, AssetRequest assetRequest, AssetTypeService assetTypeService,
                    List<String> taskPaths, boolean isFilterByMasterLocale, boolean isGlobalProject) throws Exception {
        String category = assetRequest.getCategory();
        boolean isMyLocked = assetRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified = assetRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;

        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        // Locale, master-locale and global-project handling are left to the builder here; unlike
        // the deleted variant, no locale filtering happens in Java.
        CSQuery query =
                        queryBuilder.buildAssetsQuery(assetRequest, assetTypeService, taskPaths, isFilterByMasterLocale,
                                        currentUser, isGlobalProject);
        if (query == null) {
            throw new Exception("Failed to generate Asset query for [" + projectId + "], category [" + category + "]");
        }
        boolean recursive = assetRequest.isRecursive();
        // The true argument goes to getQueryCSDir along with the project id; the returned
        // directory is dereferenced right away in the debug line and in the query call.
        CSDir queryDir = getQueryCSDir(assetRequest, projectDir, true, projectId, csClient);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Query in directory : " + queryDir.toString());
        }
        CSIterator iterator = null;
        // Only "myLocked" switches to the locked-files call; every other mode, "myModified"
        // included, runs getFiles with the query the builder built from the current user.
        if (isMyLocked) {
            iterator =
                            queryDir.getLockedFiles(query.toString(), recursive, assetRequest.getOffset(),
                                            assetRequest.getLimit());
        } else {
            iterator =
                            queryDir.getFiles(query.toString(), assetRequest.getOffset(), assetRequest.getLimit(),
                                            recursive);
        }
        AssetServiceImpl assetService =
                        (AssetServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
        PaginationResponse<AssetBase> queryResult = new PaginationResponse<AssetBase>();
        if (iterator != null) {
            // The total is the store's match count, so hits that map to null lower the number of
            // items but not the total.
            queryResult.setTotalCount(iterator.getTotalSize());
            CSFile csFile = null;
            AssetBase assetBase = null;
            while (iterator.hasNext()) {
                csFile = (CSFile)iterator.next();
                assetBase = assetService.getAssetBase(csClient, csFile, isGlobalProject, assetRequest);
                if (assetBase == null) {
                    LOGGER.error("NULL Asset Base is returned for vPath: " + csFile.getVPath());
                    continue;
                }
                queryResult.addItem(assetBase);
            }
        }
        return queryResult;
    }

    /**
     * Lists deleted non-DCR assets in two passes: an unpaged first query over all deleted
     * candidates, a Java filter that drops DCRs and items in the wrong locale, then a paged second
     * query limited to the kept workarea-relative paths. Each returned asset also gets its staging
     * vpath set.
     */
    @SuppressWarnings("unused")
    private PaginationResponse<AssetBase> queryDeletedAssets(CSClient csClient, CSDir projectDir, String projectId,
                    CSVPath projectVpath, AssetRequest assetRequest, AssetTypeService assetTypeService,
                    List<String> taskPaths, boolean isFilterByMasterLocale, boolean isGlobalProject) throws Exception {
        String category = assetRequest.getCategory();
        boolean isMyLocked = assetRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified = assetRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query =
                        queryBuilder.buildDeletedAssetsQuery(assetRequest, assetTypeService, taskPaths, null,
                                        currentUser, isGlobalProject);
        if (query == null) {
            throw new Exception("Failed to generate Asset query for [" + projectId + "], category [" + category + "]");
        }
        CSDir queryDir = getQueryCSDir(assetRequest, projectDir, true, projectId, csClient);
        CSIterator iterator = null;
        PaginationResponse<AssetBase> queryResult = new PaginationResponse<AssetBase>();
        boolean recursive = assetRequest.isRecursive();
        // Only the locked mode has its own call here; the modified mode falls through to getFiles
        // in both passes.
        if (isMyLocked) {
            /** the offset should be 0 & the limit should be -1 to make sure all locked items will be retrieved. **/
            iterator = queryDir.getLockedFiles(query.toString(), recursive, 0, -1);
        } else {
            /** the offset should be 0 & the limit should be -1 to make sure all deleted items will be retrieved. **/
            iterator = queryDir.getFiles(query.toString(), 0, -1, recursive);
        }
        if (iterator != null) {
            AssetServiceImpl assetService =
                            (AssetServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.ASSETS);
            List<String> areaRelativePaths = new ArrayList<String>();
            /** Create a 1st list of deleted CSFile and we'll use them for querying again to change paging informations. **/
            while (iterator.hasNext()) {
                AssetBase assetBase =
                                assetService.getAssetBase(csClient, (CSFile)iterator.next(), isGlobalProject,
                                                assetRequest);
                if (assetBase == null) {
                    LOGGER.error("NULL Asset Base is returned.");
                    continue;
                }
                boolean skip = false;
                // The opposite of the content-item filter: DCRs are dropped so only other assets
                // remain.
                if (assetBase.getIsDcr()) {
                    skip = true;
                }
                /** Check for locale **/
                String locale = assetRequest.getLocale();
                // Same locale rule as for content items, with the null-or-empty test written out;
                // an item without a locale survives only when filtering by master locale.
                if (locale != null && locale.length() > 0) {
                    String assetLocale = assetBase.getLocale();
                    if (assetLocale == null) {
                        if (!isFilterByMasterLocale) {
                            skip = true;
                        }
                    } else {
                        if (!assetLocale.equalsIgnoreCase(locale)) {
                            skip = true;
                        }
                    }
                }
                if (!skip) {
                    areaRelativePaths.add(assetBase.getWorkareaRelativePath());
                }
            }
            // An empty kept list leaves queryResult empty with no total set.
            if (areaRelativePaths != null && areaRelativePaths.size() > 0) {
                CSQuery secondQuery =
                                queryBuilder.buildDeletedAssetsQuery(assetRequest, assetTypeService, null,
                                                areaRelativePaths, currentUser, isGlobalProject);
                if (secondQuery == null) {
                    throw new Exception("Failed to generate Asset query for [" + projectId + "], category ["
                                    + category + "]");
                }
                // The paged second query uses the same locked-or-plain choice as the first, so
                // both passes see the same set of files.
                if (isMyLocked) {
                    iterator =
                                    queryDir.getLockedFiles(secondQuery.toString(), recursive, assetRequest.getOffset(),
                                                    assetRequest.getLimit());
                } else {
                    iterator =
                                    queryDir.getFiles(secondQuery.toString(), assetRequest.getOffset(),
                                                    assetRequest.getLimit(), recursive);
                }
                if (iterator != null) {
                    // The total counts only the deleted assets that matched a kept path, which
                    // keeps the count and the pages in line with the filter.
                    queryResult.setTotalCount(iterator.getTotalSize());
                    while (iterator.hasNext()) {
                        AssetBase assetBase =
                                        assetService.getAssetBase(csClient, (CSFile)iterator.next(), isGlobalProject,
                                                        assetRequest);
                        if (assetBase == null) {
                            LOGGER.error("NULL Asset Base is returned.");
                            continue;
                        }
                        // The asset's vpath is converted to its staging counterpart and stored
                        // without the server part, so clients get a staging path for each deleted
                        // item.
                        String stagingPath = VpathUtils.convertToStaging(new CSVPath(assetBase.getVPath()))
                                        .getPathNoServer().toString();
                        assetBase.setStagingFileVpath(stagingPath);

                        queryResult.addItem(assetBase);
                    }
                }
            }
        }
        return queryResult;
    }

    /**
     * Routes on pageRequest.isDeleted() with all arguments unchanged.
     */
    @Override
    public PaginationResponse<Page> queryPages(CSClient csClient, PageRequest pageRequest, CSDir siteDir,
                    List<String> taskPaths) throws Exception {
        if (pageRequest.isDeleted()) {
            return queryDeletedPages(csClient, pageRequest, siteDir, taskPaths);
        } else {
            return queryNonDeletedPages(csClient, pageRequest, siteDir, taskPaths);
        }
    }

    /**
     * Runs one paged page query under the site directory and maps each hit to a Page, marking
     * non-eStudio pages as legacy, flagging pages in a site-publisher migration, dropping
     * temporary winner pages and setting the CTL flag for pages listed in the site's winner
     * association.
     */
    private PaginationResponse<Page> queryNonDeletedPages(CSClient csClient, PageRequest pageRequest, CSDir siteDir,
                    List<String> taskPaths) throws Exception {
        String projectId = pageRequest.getProjectId();
        String siteId = pageRequest.getSiteId();
        String lockedOrModified = pageRequest.getLockedOrModified();
        // Constant-first equals makes a null mode count as none of these; "myLockedOrUnlocked"
        // also fetches the current user for the builder but still runs the plain getFiles call
        // below.
        boolean isMyLocked = "myLocked".equals(lockedOrModified);
        boolean isMyModified = "myModified".equals(lockedOrModified);
        boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
        String currentUser = isMyLocked || isMyModified || isMyLockedOrUnlocked ? csClient.getCurrentUser().getName() : null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildPagesQuery(pageRequest, taskPaths, currentUser);
        if (query == null) {
            throw new Exception("Failed to generate page query for project " + projectId + " and site " + siteId);
        }
        boolean recursive = pageRequest.isRecursive();
        // The false argument goes to getQueryCSDir here, as in the other page, targeting, module
        // and form lookups, while the asset and site-publisher template lookups pass true.
        CSDir queryDir = getQueryCSDir(pageRequest, siteDir, false, projectId, csClient);
        CSIterator iterator = null;
        if (isMyLocked) {
            iterator =
                            queryDir.getLockedFiles(query.toString(), recursive, pageRequest.getOffset(),
                                            pageRequest.getLimit());
        } else {
            iterator =
                            queryDir.getFiles(query.toString(), pageRequest.getOffset(), pageRequest.getLimit(),
                                            recursive);
        }
        PaginationResponse<Page> queryResult = new PaginationResponse<Page>();
        if (iterator == null) {
            return queryResult;
        }
        // The total is set before temporary winner pages and unmappable files are dropped, so it
        // can exceed the number of pages actually listed.
        queryResult.setTotalCount(iterator.getTotalSize());
        CSFile csFile = null;
        PageServiceImpl pageService =
                        (PageServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.PAGES);
        OptimostWinnerAssociation otWinnerAssociation = null;
        // The association is read once per query for the whole site; if reading it fails the error
        // is logged and no page gets the CTL flag, but the listing still completes.
        try {
            otWinnerAssociation = OptimostWinnerUtil.getOptimostWinnerAssociation(csClient, siteDir.getVPath());
        } catch (Exception ex) {
            LOGGER.error("Error getting OT Winner Association information ", ex);
        }

        while (iterator != null && iterator.hasNext()) {
            csFile = (CSFile)iterator.next();
            // A fresh Page is filled from the file's properties; a null result means the file is
            // not treated as a page and is skipped.
            Page page = pageService.getBasePageCSProperties(csClient, new Page(), csFile);
            if (page == null) {
                continue;
            }
            // The page's vpath is reduced to a site-relative path for display.
            page.setPath(VPathUtils.getSiteRelativePath(new CSVPath(page.getVPath())));
            // The cast assumes every hit is a simple file; the IsEstudio attribute decides between
            // eStudio and legacy handling.
            CSExtendedAttribute lsEstudio =
                            ((CSSimpleFile)csFile).getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
            // Only an attribute whose value equals "true" ignoring case counts as eStudio; a
            // missing attribute or any other value, such as "false" or "yes", marks the page
            // "legacy_page".
            if (!(lsEstudio != null && "true".equalsIgnoreCase(lsEstudio.getValue()))) {
                page.setType("legacy_page");
                CSExtendedAttribute isInSitepubMigration =
                                ((CSSimpleFile)csFile).getExtendedAttribute("TeamSite/LiveSite/SitePubMigration/status");
                // A legacy page counts as in migration when it has no migration status attribute
                // at all or its status is "InProgress"; any other status value leaves the flag
                // unset.
                if ((isInSitepubMigration == null)
                                || ("InProgress".equalsIgnoreCase(isInSitepubMigration.getValue()))) {
                    page.setInSitepubMigration(true);
                }
            }
            page.setSiteId(siteId);
            // Temporary winner pages are dropped only after their properties are loaded, so they
            // still cost a properties read.
            if (isOTWinnerTmpFile(csFile)) {
                continue;
            } else {
                // The page is matched against the association by id, a fixed 0 and its vpath
                // without the server part; whether that matches depends on how PageInfo compares
                // entries.
                com.melvaza.cssdk.filesys.CSVPath temp = new com.melvaza.cssdk.filesys.CSVPath(page.getVPath());
                if ((otWinnerAssociation != null) && (otWinnerAssociation.getAssociations()
                                .contains(new PageInfo(page.getId(), 0, temp.getPathNoServer().toString())))) {
                    page.setCTLFlag(true);
                }

                queryResult.addItem(page);
            }
        }
        return queryResult;
    }

    /**
     * Returns true only for a simple file whose OptimostWinnerTmpPage attribute parses as true;
     * Boolean.parseBoolean ignores case, so "TRUE" counts, while a missing attribute, any other
     * value, or a file that is not a simple file all give false.
     */
    private boolean isOTWinnerTmpFile(CSFile csFile) throws CSAuthorizationException, CSRemoteException,
                    CSObjectNotFoundException, CSExpiredSessionException, CSException {
        if (csFile instanceof CSSimpleFile) {
            CSExtendedAttribute otWinnerTmpPageAttr = ((CSSimpleFile)csFile)
                            .getExtendedAttribute("OptimostWinnerTmpPage");
            if ((otWinnerTmpPageAttr != null) && Boolean.parseBoolean(otWinnerTmpPageAttr.getValue())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Lists deleted pages in two passes: an unpaged first query gathers candidates, the requested
     * page type is checked against each candidate's predecessor's eStudio flag, and a paged second
     * query over the kept workarea-relative paths produces the page. Non-eStudio pages come back
     * typed "legacy_page".
     */
    private PaginationResponse<Page> queryDeletedPages(CSClient csClient, PageRequest pageRequest, CSDir siteDir,
                    List<String> taskPaths) throws Exception {
        PaginationResponse<Page> queryResult = new PaginationResponse<Page>();
        PageServiceImpl pageService =
                        (PageServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.PAGES);
        String projectId = pageRequest.getProjectId();
        String siteId = pageRequest.getSiteId();
        // The mode is dereferenced without a null check, so a request without a locked-or-modified
        // value fails here.
        boolean isMyLocked = pageRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified = pageRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        /** Create first query **/
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query =
                        queryBuilder.buildDeletedPagesQuery(pageRequest, taskPaths, null,
                                        pageRequest.getLockedOrModified(), currentUser);
        if (query == null) {
            throw new Exception("Failed to generate deleted page query for project " + projectId + " and site "
                            + siteId);
        }
        boolean recursive = pageRequest.isRecursive();
        CSDir queryDir = getQueryCSDir(pageRequest, siteDir, false, projectId, csClient);
        CSIterator iterator = null;
        if (isMyLocked) {
            // Offset 0 and limit -1 fetch every deleted candidate so the type filter runs before
            // paging.
            iterator = queryDir.getLockedFiles(query.toString(), recursive, 0, -1);
        } else if (isMyModified) {
            iterator =
                            queryDir.getModifiedFiles(query.toString(), getModifiedFilesQueryDepth(recursive), 0, -1);
        } else {
            iterator = queryDir.getFiles(query.toString(), 0, -1, recursive);
        }
        List<String> areaRelativePaths = new ArrayList<String>();
        while (iterator != null && iterator.hasNext()) {
            CSFile csFile = (CSFile)iterator.next();
            Page page = pageService.getBasePageCSProperties(csClient, new Page(), csFile);
            if (page == null) {
                continue;
            }
            // when a page type is requested, keep only pages whose predecessor's eStudio flag matches it
            CSSimpleFile predecessor = getFilePredecessor(csFile);
            CSExtendedAttribute lsEstudio =
                            predecessor.getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
            // The type test ignores case: "SitePublisher" keeps only pages whose predecessor lacks
            // a true IsEstudio flag, "estudio" keeps only those that have one, and a null or any
            // other type keeps every candidate.
            String pageType = pageRequest.getPageType();
            if ((pageType != null)
                            && ((pageType.equalsIgnoreCase("estudio")) || (pageType
                                            .equalsIgnoreCase("sitepublisher")))) {
                if ((pageType.equalsIgnoreCase("estudio"))
                                && ((lsEstudio != null) && ("true".equalsIgnoreCase(lsEstudio.getValue())))) {
                    areaRelativePaths.add(page.getWorkareaRelativePath());
                } else if ((pageType.equalsIgnoreCase("sitepublisher"))) {
                    if (!((lsEstudio != null) && ("true".equalsIgnoreCase(lsEstudio.getValue())))) {
                        areaRelativePaths.add(page.getWorkareaRelativePath());
                    }
                }
            } else {
                areaRelativePaths.add(page.getWorkareaRelativePath());
            }

        }
        // With no kept paths the second query is skipped and the result stays empty with no total
        // set.
        if (areaRelativePaths != null) {
            if (areaRelativePaths.size() > 0) {
                /* 2nd iteration: this time, we're query pages by the area relative paths of the deleted pages. */
                CSQuery secondQuery =
                                queryBuilder.buildDeletedPagesQuery(pageRequest, null, areaRelativePaths,
                                                pageRequest.getLockedOrModified(), currentUser);
                if (secondQuery == null) {
                    throw new Exception("Failed to generate deleted page query for project " + projectId + " and site "
                                    + siteId);
                }
                // The second pass repeats the first pass's three-way mode choice, now paged by the
                // request's offset and limit.
                if (isMyLocked) {
                    iterator =
                                    queryDir.getLockedFiles(secondQuery.toString(), recursive, pageRequest.getOffset(),
                                                    pageRequest.getLimit());
                } else if (isMyModified) {
                    iterator =
                                    queryDir.getModifiedFiles(secondQuery.toString(),
                                                    getModifiedFilesQueryDepth(recursive), pageRequest.getOffset(),
                                                    pageRequest.getLimit());
                } else {
                    iterator =
                                    queryDir.getFiles(secondQuery.toString(), pageRequest.getOffset(),
                                                    pageRequest.getLimit(), recursive);
                }
                if (iterator != null) {
                    // The total covers all second-pass matches, including temporary winner pages
                    // dropped below.
                    queryResult.setTotalCount(iterator.getTotalSize());
                    while (iterator.hasNext()) {
                        CSFile csFile = (CSFile)iterator.next();
                        Page page = pageService.getBasePageCSProperties(csClient, new Page(), csFile);
                        if (page == null) {
                            continue;
                        }
                        page.setPath(VPathUtils.getSiteRelativePath(new CSVPath(page.getVPath())));
                        // The predecessor is read again in this pass because the deleted entry
                        // itself is not checked for the eStudio flag.
                        CSSimpleFile predecessor = getFilePredecessor(csFile);
                        CSExtendedAttribute lsEstudio =
                                        predecessor.getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
                        // Unlike the non-deleted listing, deleted legacy pages get no migration
                        // flag.
                        if (!(lsEstudio != null && "true".equalsIgnoreCase(lsEstudio.getValue()))) {
                            page.setType("legacy_page");
                        }
                        page.setSiteId(siteId);
                        if (isOTWinnerTmpFile(csFile)) {
                            continue;
                        }
                        queryResult.addItem(page);
                    }
                }
            }
        }
        return queryResult;
    }

    /**
     * Routes on templateRequest.isDeleted() with all arguments unchanged.
     */
    @Override
    public PaginationResponse<Template> queryTemplates(CSClient csClient, TemplateRequest templateRequest,
                    CSDir templatesDir, List<String> taskPaths) throws Exception {
        if (templateRequest.isDeleted()) {
            return queryDeletedTemplates(csClient, templateRequest, templatesDir, taskPaths);
        } else {
            return queryNonDeletedTemplates(csClient, templateRequest, templatesDir, taskPaths);
        }

    }

    /**
     * Runs one paged template query directly from templatesDir, always recursive regardless of the
     * request, skipping deleted entries and marking out-of-the-box templates. Each kept template
     * carries the request's site id and its HTML file id.
     */
    private PaginationResponse<Template> queryNonDeletedTemplates(CSClient csClient, TemplateRequest templateRequest,
                    CSDir templatesDir, List<String> taskPaths) throws Exception {
        PaginationResponse<Template> queryResult = new PaginationResponse<Template>();
        /** create the query **/
        String lockedOrModified = templateRequest.getLockedOrModified();
        boolean isMyLocked = "myLocked".equals(lockedOrModified);
        boolean isMyModified = "myModified".equals(lockedOrModified);
        boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
        String currentUser = isMyLocked || isMyModified || isMyLockedOrUnlocked? csClient.getCurrentUser().getName() : null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        // No null check follows, so a query the builder cannot produce fails at query.toString()
        // below.
        CSQuery query = queryBuilder.buildTemplatesQuery(templateRequest, taskPaths, currentUser);
        CSIterator iterator;
        // The true argument makes both calls search templatesDir recursively.
        if (isMyLocked) {
            iterator =
                            templatesDir.getLockedFiles(query.toString(), true, templateRequest.getOffset(),
                                            templateRequest.getLimit());
        } else {
            iterator =
                            templatesDir.getFiles(query.toString(), templateRequest.getOffset(),
                                            templateRequest.getLimit(), true);
        }
        if (iterator != null) {
            queryResult.setTotalCount(iterator.getTotalSize());
            TemplateServiceImpl templateService =
                            (TemplateServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.TEMPLATES);
            CSExtendedAttribute isOOTBEA = null;
            CSExtendedAttribute isCustomTemplate = null;
            while (iterator.hasNext()) {
                Object next = iterator.next();
                CSFile csFile = (CSFile)next;
                // skip csFile if it is null or CSFile instance of CSHole
                if ((csFile != null) && (csFile.getKind() != 3)) {
                    // The Template is created with the request's site id and filled from the
                    // file's properties; null results are skipped.
                    Template template = templateService.getBasePageCSProperties(csClient, new Template(templateRequest.getSiteId()), (CSFile)next);
                    if (template == null) {
                        continue;
                    }

                    // The kind check above leaves only non-hole entries, and the cast assumes they
                    // are all simple files.
                    CSSimpleFile file = (CSSimpleFile)next;
                    // The HTML file id is taken from the file itself and set before the OOTB flags
                    // are read.
                    template.setHtmlFileId(getTemplateHtmlFileId(file));
                    template.setSiteId(templateRequest.getSiteId());
                    isOOTBEA = file.getExtendedAttribute("TeamSite/LiveSite/IsOOTB");
                    isCustomTemplate = file.getExtendedAttribute("TeamSite/LiveSite/isCustomTemplate");
                    // A template is marked OOTB only when IsOOTB parses true and isCustomTemplate
                    // does not: IsOOTB "true" with isCustomTemplate "false" or missing gives true,
                    // while both "true" gives false.
                    boolean isNewTemplate = (isCustomTemplate != null)
                                    && (StringUtils.isNotBlank(isCustomTemplate.getValue()))
                                    && (Boolean.parseBoolean(isCustomTemplate.getValue()));
                    boolean isGlobalOOTBTemplate = isOOTBEA != null
                                    && (StringUtils.isNotBlank(isOOTBEA.getValue()))
                                    && (Boolean.parseBoolean(isOOTBEA.getValue()));
                    template.setOOTBTemplate((isGlobalOOTBTemplate && !isNewTemplate) ? true : false);
                    queryResult.addItem(template);
                }
            }
        }
        return queryResult;
    }

    /**
     * Lists deleted templates in two passes: every deleted candidate is fetched unpaged, only
     * those whose predecessor has a true IsEstudio flag are kept, and a paged second query over
     * their workarea-relative paths yields the result. Both passes search templatesDir
     * recursively.
     */
    private PaginationResponse<Template> queryDeletedTemplates(CSClient csClient, TemplateRequest templateRequest,
                    CSDir templatesDir, List<String> taskPaths) throws Exception {
        PaginationResponse<Template> queryResult = new PaginationResponse<Template>();
        // Unlike the page and asset variants, a null mode is allowed here and counts as neither
        // locked nor modified.
        boolean isMyLocked =
                        (templateRequest.getLockedOrModified() != null)
                                        && templateRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified =
                        (templateRequest.getLockedOrModified() != null)
                                        && templateRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildDeletedTemplatesQuery(templateRequest, taskPaths, null, currentUser);
        if (query == null) {
            throw new Exception("Failed to generate first deleted template query for ["
                            + templateRequest.getProjectId() + "], site " + templateRequest.getSiteId()
                            + "; templatesDir: " + templatesDir.getVPath());
        }
        TemplateServiceImpl templateService =
                        (TemplateServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.TEMPLATES);
        CSIterator iterator;
        if (isMyLocked) {
            iterator = templatesDir.getLockedFiles(query.toString(), true, 0, -1);
        } else if (isMyModified) {
            // The modified branch passes a fixed depth argument instead of deriving one from the
            // request's recursive flag.
            iterator = templatesDir.getModifiedFiles(query.toString(), 2, 0, -1);
        } else {
            iterator = templatesDir.getFiles(query.toString(), 0, -1, true);
        }
        if (iterator != null) {
            List<String> areaRelativePaths = new ArrayList<String>();
            while (iterator.hasNext()) {
                CSFile csFile = (CSFile)iterator.next();
                Template template =
                                templateService.getBasePageCSProperties(csClient, new Template(
                                                templateRequest.getSiteId()), csFile);
                // Candidates that do not map to a Template are dropped before the predecessor is
                // read.
                if (template != null) {
                    CSSimpleFile predecessor = getFilePredecessor(csFile);
                    CSExtendedAttribute lsEstudio =
                                    predecessor.getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
                    // Only templates whose predecessor had IsEstudio "true" (any case) go forward,
                    // so deleted legacy templates never appear in this listing.
                    if ((lsEstudio != null) && ("true".equalsIgnoreCase(lsEstudio.getValue()))) {
                        areaRelativePaths.add(template.getWorkareaRelativePath());
                    }
                }
            }

            if (areaRelativePaths != null) {
                if (areaRelativePaths.size() > 0) {
                    /* 2nd iteration: this time, we're query templates by the area relative paths of the deleted templates. */
                    CSQuery secondQuery =
                                    queryBuilder.buildDeletedTemplatesQuery(templateRequest, null, areaRelativePaths,
                                                    currentUser);
                    if (secondQuery == null) {
                        throw new Exception("Failed to generate second deleted template query for ["
                                        + templateRequest.getProjectId() + "], site " + templateRequest.getSiteId()
                                        + "; templatesDir: " + templatesDir.getVPath());
                    }
                    // The second pass is paged by the request and reuses the first pass's mode
                    // choice, including the fixed depth for modified files.
                    if (isMyLocked) {
                        iterator =
                                        templatesDir.getLockedFiles(secondQuery.toString(), true,
                                                        templateRequest.getOffset(), templateRequest.getLimit());
                    } else if (isMyModified) {
                        iterator =
                                        templatesDir.getModifiedFiles(secondQuery.toString(),
                                                        2, templateRequest.getOffset(),
                                                        templateRequest.getLimit());
                    } else {
                        iterator =
                                        templatesDir.getFiles(secondQuery.toString(), templateRequest.getOffset(),
                                                        templateRequest.getLimit(), true);
                    }
                    if (iterator != null) {
                        queryResult.setTotalCount(iterator.getTotalSize());
                        while (iterator.hasNext()) {
                            // Each template is created with the request's site id, and the site id
                            // is set again after mapping.
                            Template template =
                                            templateService.getBasePageCSProperties(csClient, new Template(templateRequest.getSiteId()), (CSFile)iterator.next());
                            if (template == null) {
                                continue;
                            }
                            template.setSiteId(templateRequest.getSiteId());
                            queryResult.addItem(template);
                        }
                    }
                }
            }
        }
        return queryResult;
    }

    /**
     * Routes on templateRequest.isDeleted() with all arguments unchanged.
     */
    @Override
    public PaginationResponse<SitePublisherTemplate> querySitePubTemplates(CSClient csClient,
                    SitePublisherTemplateRequest templateRequest, CSWorkarea csWorkarea, List<String> taskPaths)
                                    throws Exception {
        if (templateRequest.isDeleted()) {
            return queryDeletedSitePubTemplates(csClient, templateRequest, csWorkarea, taskPaths);
        } else {
            return queryNonDeletedSitePubTemplates(csClient, templateRequest, csWorkarea, taskPaths);
        }

    }

    /**
     * Runs one paged query for site-publisher templates in the given workarea, skipping deleted
     * entries, and records the workarea vpath on each result so callers know where it came from.
     */
    private PaginationResponse<SitePublisherTemplate> queryNonDeletedSitePubTemplates(CSClient csClient,
                    SitePublisherTemplateRequest templateRequest, CSWorkarea csWorkarea, List<String> taskPaths)
                                    throws Exception {
        PaginationResponse<SitePublisherTemplate> queryResult =
                        new PaginationResponse<SitePublisherTemplate>();
        CSDir workareaDir = csWorkarea.getRootDir();
        /** create the query **/
        boolean isMyLocked =
                        (templateRequest.getLockedOrModified() != null)
                                        && templateRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified =
                        (templateRequest.getLockedOrModified() != null)
                                        && templateRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildTemplatesQuery(templateRequest, taskPaths, currentUser);
        // Unlike the other template listing, a missing query is reported with an exception before
        // any directory is touched.
        if (query == null) {
            throw new Exception("Failed to generate Legacy Templates query");
        }
        CSIterator iterator;
        boolean recursive = templateRequest.isRecursive();
        // The workarea root is the starting directory; the true argument and a null project id go
        // to getQueryCSDir, which picks the final directory.
        CSDir queryDir = getQueryCSDir(templateRequest, workareaDir, true, null, csClient);
        if (isMyLocked) {
            iterator =
                            queryDir.getLockedFiles(query.toString(), recursive, templateRequest.getOffset(),
                                            templateRequest.getLimit());
        } else {
            iterator =
                            queryDir.getFiles(query.toString(), templateRequest.getOffset(),
                                            templateRequest.getLimit(), recursive);
        }
        if (iterator != null) {
            queryResult.setTotalCount(iterator.getTotalSize());
            TemplateServiceImpl templateService =
                            (TemplateServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.TEMPLATES);
            while (iterator.hasNext()) {

                Object next = iterator.next();
                CSFile csFile = (CSFile)next;
                // skip csFile if it is null or CSFile instance of CSHole
                if ((csFile != null) && (csFile.getKind() != 3)) {
                    SitePublisherTemplate template = new SitePublisherTemplate();
                    template =
                                    templateService.getBasePageCSProperties(csClient, template, (CSFile)next);
                    if (template == null) {
                        continue;
                    }
                    // Every result carries the workarea's full vpath as a string.
                    template.setWorkAreaVPath(csWorkarea.getVPath().toString());
                    queryResult.addItem(template);
                }
            }
        }
        return queryResult;
    }

    /**
     * Lists deleted site-publisher templates in a single paged query with no Java filtering or
     * second pass; the query itself must select the deleted entries, and totals come straight from
     * the iterator.
     */
    private PaginationResponse<SitePublisherTemplate> queryDeletedSitePubTemplates(
                    CSClient csClient, SitePublisherTemplateRequest templateRequest, CSWorkarea csWorkarea,
                    List<String> taskPaths) throws Exception {
        PaginationResponse<SitePublisherTemplate> queryResult =
                        new PaginationResponse<SitePublisherTemplate>();
        CSDir workareaDir = csWorkarea.getRootDir();
        boolean isMyLocked =
                        (templateRequest.getLockedOrModified() != null)
                                        && templateRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified =
                        (templateRequest.getLockedOrModified() != null)
                                        && templateRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildDeletedTemplatesQuery(templateRequest, taskPaths, null, currentUser);
        if (query == null) {
            throw new Exception("Failed to generate first deleted legacy template query for workarea "
                            + workareaDir.toString());
        }
        CSIterator iterator;
        boolean recursive = templateRequest.isRecursive();
        CSDir queryDir = getQueryCSDir(templateRequest, workareaDir, true, null, csClient);
        if (isMyLocked) {
            // The request's offset and limit apply to this only query, unlike the two-pass deleted
            // listings.
            iterator =
                            queryDir.getLockedFiles(query.toString(), recursive, templateRequest.getOffset(),
                                            templateRequest.getLimit());
        } else if (isMyModified) {
            // Here the modified-files depth is derived from the request's recursive flag rather
            // than fixed.
            iterator =
                            queryDir.getModifiedFiles(query.toString(), getModifiedFilesQueryDepth(recursive),
                                            templateRequest.getOffset(), templateRequest.getLimit());
        } else {
            iterator =
                            queryDir.getFiles(query.toString(), templateRequest.getOffset(),
                                            templateRequest.getLimit(), recursive);
        }
        if (iterator != null) {
            queryResult.setTotalCount(iterator.getTotalSize());
            TemplateServiceImpl templateService =
                            (TemplateServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.TEMPLATES);
            while (iterator.hasNext()) {
                CSFile csFile = (CSFile)iterator.next();
                SitePublisherTemplate template = new SitePublisherTemplate();
                template = templateService.getBasePageCSProperties(csClient, template, csFile);
                if (template == null) {
                    continue;
                }
                template.setWorkAreaVPath(csWorkarea.getVPath().toString());
                queryResult.addItem(template);
            }
        }
        return queryResult;
    }

    /**
     * Routes on getDeleted() rather than isDeleted() and passes every argument unchanged.
     */
    @Override
    public PaginationResponse<TargetingItem> queryTargetingItems(CSClient csClient,
                    TargetingRequest targetingRequest, CSVPath targetingVpath, List<String> taskPaths)
                                    throws Exception {
        if (targetingRequest.getDeleted()) {
            return queryDeletedTargetingItems(csClient, targetingRequest, targetingVpath, taskPaths);
        } else {
            return queryNonDeletedTargetingItems(csClient, targetingRequest, targetingVpath, taskPaths);
        }
    }

    /**
     * Runs a deleted-targeting query only when the targeting vpath names a directory; for any
     * other file the iterator stays null and the helper returns an empty result with total 0. The
     * cloud-segment filtering is done in getTargetingItemsQueryResult.
     */
    public PaginationResponse<TargetingItem> queryDeletedTargetingItems(CSClient csClient,
                    TargetingRequest targetingRequest, CSVPath targetingVpath, List<String> taskPaths)
                                    throws Exception {
        TargetingServiceImpl targetingService =
                        (TargetingServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.TARGETING);
        PaginationResponse<TargetingItem> queryResult = new PaginationResponse<TargetingItem>();
        CSFile file = csClient.getFile(targetingVpath);
        // The mode is dereferenced without a null check, so the request must carry a value.
        boolean isMyLocked = targetingRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified = targetingRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        CSIterator iter = null;
        if (file instanceof CSDir) {
            CSQueryBuilder queryBuilder = new CSQueryBuilder();
            CSQuery query =
                            queryBuilder.buildDeletedTargetingQuery(targetingRequest, taskPaths, currentUser);
            if (query == null) {
                throw new Exception("Failed to generate Targeting query for ["
                                + targetingRequest.getTargetingName() + "]");
            }
            CSDir dir = (CSDir)file;
            boolean recursive = targetingRequest.isRecursive();
            // The query directory is chosen from the targeting directory with the false argument
            // and the request's project id.
            CSDir queryDir =
                            getQueryCSDir(targetingRequest, dir, false, targetingRequest.getProjectId(), csClient);

            // Only "myLocked" switches to the locked-files call; the modified mode runs getFiles
            // with the builder's user-aware query.
            if (isMyLocked) {
                iter =
                                queryDir.getLockedFiles(query.toString(), recursive, targetingRequest.getOffset(),
                                                targetingRequest.getLimit());
            } else {
                iter =
                                queryDir.getFiles(query.toString(), targetingRequest.getOffset(),
                                                targetingRequest.getLimit(), recursive);
            }
        }
        // The helper builds a new response, so the one created earlier in this method is replaced.
        queryResult = getTargetingItemsQueryResult(iter, targetingRequest, csClient, targetingService);
        return queryResult;
    }

    /**
     * Same flow as the deleted variant but with the non-deleted targeting query: a directory vpath
     * gets a paged query, any other vpath an empty result with total 0.
     */
    public PaginationResponse<TargetingItem> queryNonDeletedTargetingItems(CSClient csClient,
                    TargetingRequest targetingRequest, CSVPath targetingVpath, List<String> taskPaths)
                                    throws Exception {
        TargetingServiceImpl targetingService =
                        (TargetingServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.TARGETING);
        PaginationResponse<TargetingItem> queryResult = new PaginationResponse<TargetingItem>();
        CSFile file = csClient.getFile(targetingVpath);
        boolean isMyLocked = targetingRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified = targetingRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        CSIterator iter = null;
        if (file instanceof CSDir) {
            CSQueryBuilder queryBuilder = new CSQueryBuilder();
            CSQuery query =
                            queryBuilder.buildTargetingQuery(targetingRequest, taskPaths, currentUser);
            if (query == null) {
                throw new Exception("Failed to generate Targeting query for ["
                                + targetingRequest.getTargetingName() + "]");
            }
            CSDir dir = (CSDir)file;
            boolean recursive = targetingRequest.isRecursive();
            CSDir queryDir =
                            getQueryCSDir(targetingRequest, dir, false, targetingRequest.getProjectId(), csClient);

            if (isMyLocked) {
                iter =
                                queryDir.getLockedFiles(query.toString(), recursive, targetingRequest.getOffset(),
                                                targetingRequest.getLimit());
            } else {
                iter =
                                queryDir.getFiles(query.toString(), targetingRequest.getOffset(),
                                                targetingRequest.getLimit(), recursive);
            }
        }
        queryResult = getTargetingItemsQueryResult(iter, targetingRequest, csClient, targetingService);
        return queryResult;
    }

    /**
     * Turns the iterator's hits into TargetingItems, skipping directories and applying the
     * cloud-segment rule: with no metadata filters only items without a CloudSegment value are
     * kept, with filters only items whose value equals the accepted literal. Each item rejected by
     * that rule lowers the total by one; a null iterator gives total 0 and no items.
     */
    private PaginationResponse<TargetingItem> getTargetingItemsQueryResult(CSIterator iter,
                    TargetingRequest targetingRequest, CSClient csClient, TargetingServiceImpl targetingService)
                                    throws CSAuthorizationException, CSExpiredSessionException, CSRemoteException,
                                    CSException, UnsupportedEncodingException, JaxenException, DocumentException,
                                    SAXException {
        PaginationResponse<TargetingItem> queryResult = new PaginationResponse<TargetingItem>();
        // The starting total is the store's match count; it is only ever reduced below, never
        // raised.
        queryResult.setTotalCount(iter != null ? iter.getTotalSize() : 0);
        while (iter != null && iter.hasNext()) {
            final Object next = iter.next();
            // need to filter out the folders
            if (next instanceof CSDir) {
                continue;
            }
            final CSFile fileNext = (CSFile)next;
            if (fileNext != null) {
                // Any non-empty metadata filter map switches to the segment-matching rule; the
                // filter values themselves are not compared here.
                Boolean cloudFilterExists =
                                (targetingRequest.getMetadataFilters() != null && targetingRequest
                                                .getMetadataFilters().size() > 0) ? Boolean.TRUE : Boolean.FALSE;
                // The file is fetched again by vpath and cast to a simple file to read its
                // CloudSegment attribute.
                final CSFile targetingFile = csClient.getFile(fileNext.getVPath());
                final CSExtendedAttribute cloudSegmentMetadata =
                                ((CSSimpleFile)targetingFile)
                                                .getExtendedAttribute("TeamSite/Metadata/CloudSegment");
                // Example: without filters, an item whose CloudSegment has no value is kept and
                // one with a segment value is rejected; with filters the reverse holds, and only
                // the one accepted segment value is kept.
                if (!cloudFilterExists && cloudSegmentMetadata.getValue() == null) {
                    queryResult.addItem(targetingService.getFile(csClient, fileNext));
                } else if (cloudFilterExists && cloudSegmentMetadata.getValue() != null
                                && cloudSegmentMetadata.getValue().equals("Optimost")) {
                    queryResult.addItem(targetingService.getFile(csClient, fileNext));
                } else {
                    // With 5 matches of which 2 fail the segment rule, the total drops from 5 to
                    // 3, in line with the items returned.
                    queryResult.setTotalCount(queryResult.getTotalCount() - 1);
                }
            }
        }
        return queryResult;
    }

    /**
     * Routes on siteRequest.isDeleted() with all arguments unchanged.
     */
    @Override
    public PaginationResponse<Site> querySites(CSClient csClient, SiteRequest siteRequest, HttpServletRequest httpServletRequest, List<String> taskPaths)
                    throws Exception {
        if (siteRequest.isDeleted()) {
            return queryDeletedSites(csClient, siteRequest, httpServletRequest, taskPaths);
        } else {
            return queryNonDeletedSites(csClient, siteRequest, httpServletRequest, taskPaths);
        }
    }

    /**
     * Returns null for every input without querying, so callers must handle a null site.
     */
    @Override
    public Site querySiteBySiteEAs(CSClient csClient, String projectId, Map<String, String> siteEas, HttpServletRequest httpServletRequest)
            throws Exception {
        //  TODO: Implement search based on site specific EAs
        return null;
    }

    /**
     * Runs one paged, recursive site query under the project's sites directory and maps each hit
     * through the site service. When info logging is on, an EventTimer records each phase and is
     * logged once the listing ends.
     */
    private PaginationResponse<Site> queryNonDeletedSites(CSClient csClient, SiteRequest siteRequest,
                    HttpServletRequest httpServletRequest, List<String> taskPaths) throws Exception {
        // The timer exists only when info logging is on, and every use of it below is guarded by
        // the same check, which keeps it from being touched while null.
        EventTimer timer = null;
        if (LOGGER.isInfoEnabled()) {
            timer = new EventTimer("queryNonDeletedSites");
        }
        String projectId = siteRequest.getProjectId();
        CSVPath sitesVpath = getSitesVPath(csClient, projectId);
        CSDir sitesDir = (CSDir)csClient.getRoot().lookupByVPath(sitesVpath);
        String locale = siteRequest.getLocale();
        // Whether the requested locale is the project's master locale is worked out here and
        // handed to the builder, so locale filtering happens in the query.
        boolean isFilteredByMasterLocale = isMasterLocale(csClient, projectId, locale);
        if (LOGGER.isInfoEnabled()) {
            timer.set("buildSitesQuery");
        }
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildSitesQuery(siteRequest, taskPaths, isFilteredByMasterLocale);
        if (query == null) {
            throw new Exception("Failed to generate Sites query for [" + projectId + "], site [" + sitesVpath
                            + "]");
        }
        if (LOGGER.isInfoEnabled()) {
            timer.set("ExecuteSitesQuery");
        }
        // The search is always recursive from the sites directory, paged by the request.
        CSIterator iterator =
                        sitesDir.getFiles(query.toString(), siteRequest.getOffset(), siteRequest.getLimit(), true);
        PaginationResponse<Site> queryResult = new PaginationResponse<Site>();
        // A null iterator returns an empty response, after the timer is closed and logged so the
        // timing line is still written.
        if (iterator == null) {
            if (LOGGER.isInfoEnabled()) {
                timer.reset();
                LOGGER.info(timer);
            }
            return queryResult;
        }
        if (LOGGER.isInfoEnabled()) {
            timer.set("instantiate sites from query result");
        }
        queryResult.setTotalCount(iterator.getTotalSize());
        SiteServiceImpl siteService =
                        (SiteServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.SITES);
        Site site = null;
        while (iterator != null && iterator.hasNext()) {
            CSFile csFile = (CSFile)iterator.next();
            if (LOGGER.isInfoEnabled()) {
                timer.set("getSite: " + csFile.getVPath());
            }
            // The HTTP request goes to the site service along with the project id; a null site is
            // skipped without changing the total.
            site = siteService.getSite(csClient, csFile, projectId, httpServletRequest);
            if (site == null) {
                continue;
            }
            queryResult.addItem(site);
        }
        if (LOGGER.isInfoEnabled()) {
            timer.reset();
            LOGGER.info(timer);
        }
        return queryResult;
    }

    /**
     * Lists deleted sites in two passes: all deleted site entries are fetched unpaged, those in
     * the wrong locale or whose predecessor is not an eStudio site are dropped, and a paged second
     * query over the kept area-relative paths builds the result.
     */
    private PaginationResponse<Site> queryDeletedSites(CSClient csClient, SiteRequest siteRequest,
                    HttpServletRequest httpServletRequest, List<String> taskPaths) throws Exception {
        PaginationResponse<Site> queryResult = new PaginationResponse<Site>();
        /** Create first query **/
        String projectId = siteRequest.getProjectId();
        CSVPath sitesVpath = getSitesVPath(csClient, projectId);
        CSDir sitesDir = (CSDir)csClient.getRoot().lookupByVPath(sitesVpath);
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        // The first query takes the task paths and a null path list; the second takes the kept
        // paths instead.
        CSQuery firstQuery = queryBuilder.buildDeletedSitesQuery(siteRequest, taskPaths, null);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Executing the first query for deleted sites.");
        }
        SiteServiceImpl siteService =
                        (SiteServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.SITES);
        // Offset 0 and limit -1 fetch every candidate so filtering precedes paging; the search is
        // always recursive.
        CSIterator iterator = sitesDir.getFiles(firstQuery.toString(), 0, -1, true);
        if (iterator != null) {
            List<String> areaRelativePaths = new ArrayList<String>();
            CSHole csHole = null;
            Site site = null;
            while (iterator.hasNext()) {
                // Every first-pass hit is cast to CSHole, so the query must return only hole
                // entries.
                csHole = (CSHole)iterator.next();
                site = siteService.getDeletedSite(csClient, csHole);
                if (site == null) {
                    continue;
                }
                boolean skip = false;
                // Stricter than the asset filter: with a requested locale, a site without a locale
                // is dropped too, since equalsIgnoreCase(null) is false; with locale "de_DE", a
                // site in "DE_de" is kept and one with no locale is dropped.
                String locale = siteRequest.getLocale();
                if (StringUtils.isNotEmpty(locale)) {
                    String siteLocale = site.getLocale();
                    if (!locale.equalsIgnoreCase(siteLocale)) {
                        skip = true;
                    }
                }
                // A site counts only if its predecessor has IsEstudio "true" and Type "site", both
                // ignoring case; when no predecessor is found these checks are skipped and only
                // the locale rule applies.
                CSSimpleFile predecessor = siteService.getDeletedSitePredecessor(csClient, csHole);
                if (predecessor != null) {
                    CSExtendedAttribute lsEstudio =
                                    predecessor.getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
                    if (lsEstudio == null || !"true".equalsIgnoreCase(lsEstudio.getValue())) {
                        skip = true;
                    }
                    CSExtendedAttribute livesiteType =
                                    predecessor.getExtendedAttribute("TeamSite/LiveSite/Type");
                    if (livesiteType == null || !"site".equalsIgnoreCase(livesiteType.getValue())) {
                        skip = true;
                    }
                }
                if (!skip) {
                    // The hole's own area-relative path becomes the key for the second query.
                    areaRelativePaths.add(csHole.getVPath().getAreaRelativePath().toString());
                }
            }
            if (areaRelativePaths != null) {
                if (areaRelativePaths.size() > 0) {
                    /* 2nd iteration: this time, we're query deleted sites by deleted sites ids. */
                    CSQuery secondQuery =
                                    queryBuilder.buildDeletedSitesQuery(siteRequest, null, areaRelativePaths);
                    if (secondQuery == null) {
                        throw new Exception("Failed to generate deleted sites query for [" + projectId
                                        + "], site [" + sitesVpath + "]");
                    }
                    // The second query is paged by the request and is always recursive.
                    iterator =
                                    sitesDir.getFiles(secondQuery.toString(), siteRequest.getOffset(),
                                                    siteRequest.getLimit(), true);
                    if (iterator != null) {
                        queryResult.setTotalCount(iterator.getTotalSize());
                        while (iterator.hasNext()) {
                            site = siteService.getDeletedSite(csClient, (CSHole)iterator.next());
                            if (site == null) {
                                LOGGER.error("NULL deleted site is returned.");
                                continue;
                            }
                            queryResult.addItem(site);
                        }
                    }
                }
            }
        }
        return queryResult;
    }

    /**
     * Routes on appRequest.isDeleted() with all arguments unchanged.
     */
    @Override
    public PaginationResponse<HybridApp> queryHybridApps(CSClient csClient, HybridAppRequest appRequest,
                    List<String> taskPaths) throws Exception {
        if (appRequest.isDeleted()) {
            return queryDeletedHybridApps(csClient, appRequest, taskPaths);
        } else {
            return queryNonDeletedHybridApps(csClient, appRequest, taskPaths);
        }
    }

    /**
     * Runs one paged, recursive query for hybrid apps under the project's sites directory and maps
     * each hit through the app service, skipping files that do not map.
     */
    private PaginationResponse<HybridApp> queryNonDeletedHybridApps(CSClient csClient,
                    HybridAppRequest appRequest, List<String> taskPaths) throws Exception {
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildHybridAppsQuery(appRequest, taskPaths);
        if (query == null) {
            throw new Exception("Failed to generate Hybrid App query for [" + appRequest.getProjectId() + "]");
        }
        // Hybrid apps are searched under the same sites directory as sites.
        CSVPath sitesVpath = getSitesVPath(csClient, appRequest.getProjectId());
        CSDir sitesDir = (CSDir)csClient.getRoot().lookupByVPath(sitesVpath);
        CSIterator iterator =
                        sitesDir.getFiles(query.toString(), appRequest.getOffset(), appRequest.getLimit(), true);
        PaginationResponse<HybridApp> queryResult = new PaginationResponse<HybridApp>();
        if (iterator == null) {
            return queryResult;
        }
        queryResult.setTotalCount(iterator.getTotalSize());
        HybridApp app = null;
        AppServiceImpl appService =
                        (AppServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.APPS);
        Object next = null;
        while (iterator.hasNext()) {
            next = iterator.next();
            app = appService.getHybridApp(csClient, (CSFile)next);
            if (app == null) {
                continue;
            }
            queryResult.addItem(app);
        }
        return queryResult;
    }

    /**
     * Lists deleted hybrid apps in two passes: all deleted entries are fetched unpaged, those
     * whose predecessor lacks a true IsEstudio flag are dropped, and a paged second query over the
     * kept area-relative paths builds the result.
     */
    private PaginationResponse<HybridApp> queryDeletedHybridApps(CSClient csClient,
                    HybridAppRequest appRequest, List<String> taskPaths) throws Exception {
        /** Create first query **/
        CSVPath sitesVpath = getSitesVPath(csClient, appRequest.getProjectId());
        CSDir sitesDir = (CSDir)csClient.getRoot().lookupByVPath(sitesVpath);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Executing the first query for deleted hybrid apps in ." + sitesDir);
        }
        AppServiceImpl appService =
                        (AppServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.APPS);
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery firstQuery = queryBuilder.buildDeletedHybridAppsQuery(appRequest, taskPaths, null);
        PaginationResponse<HybridApp> queryResult = new PaginationResponse<HybridApp>();
        // Offset 0 and limit -1 fetch every candidate before filtering; hits are cast to CSHole in
        // the loop.
        CSIterator iterator = sitesDir.getFiles(firstQuery.toString(), 0, -1, true);
        if (iterator != null) {
            List<String> areaRelativePaths = new ArrayList<String>();
            CSHole csHole = null;
            HybridApp app = null;
            while (iterator.hasNext()) {
                csHole = (CSHole)iterator.next();
                app = appService.getDeletedHybridApp(csClient, csHole);
                if (app == null) {
                    continue;
                }
                boolean skip = false;
                // When no predecessor is found the app is kept; only a predecessor present with a
                // missing or non-"true" IsEstudio flag excludes it.
                CSSimpleFile predecessor = appService.getDeletedHybridAppPredecessor(csClient, csHole);
                if (predecessor != null) {
                    CSExtendedAttribute lsEstudio =
                                    predecessor.getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
                    if (lsEstudio == null || !"true".equalsIgnoreCase(lsEstudio.getValue())) {
                        skip = true;
                    }
                }
                if (!skip) {
                    areaRelativePaths.add(csHole.getVPath().getAreaRelativePath().toString());
                }
            }
            if (areaRelativePaths != null) {
                if (areaRelativePaths.size() > 0) {
                    /* 2nd iteration: this time, we're query deleted hybrid apps by deleted item ids. */
                    CSQuery secondQuery =
                                    queryBuilder.buildDeletedHybridAppsQuery(appRequest, null, areaRelativePaths);
                    if (secondQuery == null) {
                        throw new Exception("Failed to generate deleted hybrid apps query for ["
                                        + appRequest.getProjectId() + "], site [" + sitesVpath + "]");
                    }
                    // The second query is paged by the request and always recursive from the sites
                    // directory.
                    iterator =
                                    sitesDir.getFiles(secondQuery.toString(), appRequest.getOffset(),
                                                    appRequest.getLimit(), true);
                    if (iterator != null) {
                        queryResult.setTotalCount(iterator.getTotalSize());
                        while (iterator.hasNext()) {
                            app = appService.getDeletedHybridApp(csClient, (CSHole)iterator.next());
                            if (app == null) {
                                LOGGER.error("NULL deleted app is returned.");
                                continue;
                            }
                            queryResult.addItem(app);
                        }
                    }
                }
            }
        }
        return queryResult;
    }

    /**
     * Returns null for every input, so callers must handle a null response here.
     */
    @Override
    public PaginationResponse<GlobalSearchEntity> queryGlobalSearchEntities(CSClient csClient, CSDir projectDir,
                    String projectId, CSVPath projectVpath, GlobalSearchRequest request, List<String> taskPaths,
                    boolean isFilterByMasterLocale) throws Exception {
        /* Global search is not supported here. */
        return null ;
    }

    /**
     * Runs one paged module query from the directory that getQueryCSDir picks for the global
     * project, and fills each module with its properties and submit properties.
     */
    private PaginationResponse<Module> queryNonDeletedModules(CSClient csClient, ModuleRequest moduleRequest,
                    CSDir modulesDir, List<String> taskPaths) throws Exception {
        PaginationResponse<Module> queryResult = new PaginationResponse<Module>();

        /** create the query **/
        String projectId =  estudioBlc.getGlobalProjectName();
        // Constant-first equals makes a null mode count as none of the three; "myLockedOrUnlocked"
        // only changes whether the builder gets a user name.
        String lockedOrModified = moduleRequest.getLockedOrModified();
        boolean isMyLocked = "myLocked".equals(lockedOrModified);
        boolean isMyModified = "myModified".equals(lockedOrModified);
        boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
        String currentUser = isMyLocked || isMyModified || isMyLockedOrUnlocked ? csClient.getCurrentUser().getName() : null;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildModulesQuery(moduleRequest, taskPaths, currentUser);
        // The global project's name is used as the project id, so module lookups do not depend on
        // any project carried in the request.
        CSDir queryDir = getQueryCSDir(moduleRequest, modulesDir, false, projectId, csClient);
        boolean recursive = moduleRequest.isRecursive();
        CSIterator iterator;
        if (isMyLocked) {
            iterator = queryDir.getLockedFiles(query.toString(), recursive, moduleRequest.getOffset(), moduleRequest.getLimit());
        } else {
            iterator = queryDir.getFiles(query.toString(), moduleRequest.getOffset(), moduleRequest.getLimit(), recursive);
        }
        if (iterator != null) {
            queryResult.setTotalCount(iterator.getTotalSize());
            ModuleServiceImpl moduleService = (ModuleServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.MODULE_SERVICE);
            while (iterator.hasNext()) {

                Object next = iterator.next();
                // Files whose properties cannot be read come back null and are skipped; the total
                // stays at the store's count.
                Module module = getCSProperties(csClient, new Module(), (CSFile)next);

                if (module != null) {
                    // Submit properties are added to the filled module, and the returned object
                    // replaces it.
                    module = getSubmitProperties(module, (CSFile)next);
                    queryResult.addItem(module);
                }
            }
        }
        return queryResult;
    }

    /**
     * Lists deleted modules in two passes with no Java filtering in between: every first-pass
     * hit's area-relative path goes to a second, paged query, which then fixes the totals. Both
     * passes search recursively from the chosen directory.
     */
    private PaginationResponse<Module> queryDeletedModules(CSClient csClient, ModuleRequest moduleRequest, CSDir modulesDir, List<String> taskPaths) throws Exception {
        PaginationResponse<Module> queryResult = new PaginationResponse<Module>();
        boolean isMyLocked = (moduleRequest.getLockedOrModified() != null)
                        && moduleRequest.getLockedOrModified().equals("myLocked");
        boolean isMyModified = (moduleRequest.getLockedOrModified() != null)
                        && moduleRequest.getLockedOrModified().equals("myModified");
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        String projectId = estudioBlc.getGlobalProjectName();
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildDeletedModulesQuery(moduleRequest, taskPaths, null, currentUser);
        CSDir queryDir = getQueryCSDir(moduleRequest, modulesDir, false, projectId, csClient);
        // The null check comes after getQueryCSDir so the error message can name the query
        // directory.
        if (query == null) {
            throw new Exception("Failed to generate first deleted module query for ["
                            + projectId + "]; modulesDir: " + queryDir.getVPath());
        }
        CSIterator iterator;
        if (isMyLocked) {
            iterator = queryDir.getLockedFiles(query.toString(), true, 0, -1);
        } else if (isMyModified) {
            // The modified branch uses a fixed depth argument in both passes.
            iterator = queryDir.getModifiedFiles(query.toString(), 2, 0, -1);
        } else {
            iterator = queryDir.getFiles(query.toString(), 0, -1, true);
        }
        if (iterator != null) {
            List<String> areaRelativePaths = new ArrayList<String>();
            // Every candidate is kept, so the second query differs from the first only in how it
            // selects items and in being paged.
            while (iterator.hasNext()) {
                CSFile csFile = (CSFile)iterator.next();
                String areaRelativePath = csFile.getVPath().getAreaRelativePath().toString();
                areaRelativePaths.add(areaRelativePath);
            }

            if (areaRelativePaths != null) {
                if (areaRelativePaths.size() > 0) {
                    /* 2nd iteration: this time, we're querying deleted modules by area relative paths */
                    CSQuery secondQuery =
                                    queryBuilder.buildDeletedModulesQuery(moduleRequest, null, areaRelativePaths, currentUser);
                    if (secondQuery == null) {
                        throw new Exception("Failed to generate second deleted module query for ["
                                        + projectId + "]; modulesDir: " + queryDir.getVPath());
                    }
                    if (isMyLocked) {
                        iterator =
                                        queryDir.getLockedFiles(secondQuery.toString(), true, moduleRequest.getOffset(), moduleRequest.getLimit());
                    } else if (isMyModified) {
                        iterator =
                                        queryDir.getModifiedFiles(secondQuery.toString(),
                                                        2, moduleRequest.getOffset(),
                                                        moduleRequest.getLimit());
                    } else {
                        iterator =
                                        queryDir.getFiles(secondQuery.toString(), moduleRequest.getOffset(),
                                                        moduleRequest.getLimit(), true);
                    }
                    if (iterator != null) {
                        queryResult.setTotalCount(iterator.getTotalSize());
                        ModuleServiceImpl moduleService = (ModuleServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.MODULE_SERVICE);

                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            Module module = getCSProperties(csClient, new Module(), (CSFile)next);
                            if (module != null) {
                                module = getSubmitProperties(module, (CSFile)next);
                                queryResult.addItem(module);
                            }
                        }
                    }
                }
            }
        }
        return queryResult;
    }

    /**
     * Routes on formRequest.isDeleted() with all arguments unchanged.
     */
    @Override
    public PaginationResponse<EUForm> queryEndUserForms(CSClient csClient, EUFormRequest formRequest, CSDir formsDir, List<String> taskPaths, String projectName) throws Exception {
        if (formRequest.isDeleted()) {
            return queryDeletedEndUserForms(csClient, formRequest, formsDir, taskPaths, projectName);
        } else {
            return queryNonDeletedEndUserForms(csClient, formRequest, formsDir, taskPaths, projectName);
        }
    }

    /**
     * Runs an end-user form query and maps each hit to an EUForm with message path, submit
     * properties, scope and globalization data. When global forms are requested for a project
     * other than the global one, all hits are fetched unpaged, filtered by the Projects attribute
     * and paged in memory, and the total becomes the filtered count.
     */
    private PaginationResponse<EUForm> queryNonDeletedEndUserForms(CSClient csClient, EUFormRequest formRequest, CSDir formsDir,
                    List<String> taskPaths, String projectName) throws Exception {
        PaginationResponse<EUForm> queryResult = new PaginationResponse<EUForm>();
        /** create the query **/
        String projectId = projectName;
        String lockedOrModified = formRequest.getLockedOrModified();
        boolean isMyLocked = "myLocked".equals(lockedOrModified);
        boolean isMyModified = "myModified".equals(lockedOrModified);
        boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
        String currentUser = isMyLocked || isMyModified || isMyLockedOrUnlocked ? csClient.getCurrentUser().getName() : null;
        // These defaults mean "fetch everything"; they are replaced by the request's offset and
        // limit only on the ordinary path below.
        int offSet = 0;
        int limit = Integer.MAX_VALUE;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildEndUserFormsQuery(formRequest, taskPaths, currentUser);
        CSDir queryDir = getQueryCSDir(formRequest, formsDir, false, projectId, csClient);

        boolean recursive = formRequest.isRecursive();
        CSIterator iterator;
        if (isMyLocked) {
            // The locked-files call is paged by the request even for global forms of another
            // project, which the in-memory filter further down then pages again.
            iterator = queryDir.getLockedFiles(query.toString(), recursive, formRequest.getOffset(), formRequest.getLimit());
        } else {
            // global forms requested for another project are fetched unpaged and paged after filtering
            if (formRequest.getIsGlobal() && !estudioBlc.getGlobalProjectName().equals(projectName)) {
                offSet = 0;
                limit = Integer.MAX_VALUE;
            } else {
                offSet = formRequest.getOffset();
                limit = formRequest.getLimit();
            }
            // For global forms requested by another project the store returns every match, because
            // matching against the Projects attribute can only be done in Java.
            iterator = queryDir.getFiles(query.toString(), offSet, limit, recursive);
        }
        if (iterator != null) {
            // This first total is the store's count; the filtered path overwrites it with the
            // number of forms that matched.
            queryResult.setTotalCount(iterator.getTotalSize());
            //Workaround implemented to check for the matching Projects EA against the name of the project for which forms are requested.
            if (formRequest.getIsGlobal() && (projectName != null) && !estudioBlc.getGlobalProjectName().equals(projectName)) {
                Queue<EUForm> filterResult = new ArrayDeque<>();
                // The loop calls next() exactly totalSize times instead of testing hasNext(), so
                // it relies on the iterator yielding as many items as its reported total.
                int totalSize = (int) iterator.getTotalSize();
                for (int count = 0; count < totalSize; count++) {
                    Object next = iterator.next();
                    //Workaround to filter results based on the Projects EA.
                    CSSimpleFile simpleFile = (CSSimpleFile) next;
                    boolean matched = false;
                    // A form matches only if its Projects attribute holds the project name as a
                    // semicolon-terminated entry.
                    CSExtendedAttribute taggedProjectsEA = simpleFile.getExtendedAttribute("Projects");
                    if (taggedProjectsEA != null && StringUtils.isNoneEmpty(taggedProjectsEA.value)) {
                        String taggedProjectsValue = taggedProjectsEA.value;
                        String quotedProjectName = Pattern.quote(projectName);
                        // Pattern.quote makes regex characters in the name match literally. With
                        // Projects "alpha;beta;" and project "beta", the second pattern
                        // ".*;beta;.*" matches; project "alp" matches neither; a value "beta"
                        // without a trailing semicolon never matches either.
                        if (taggedProjectsValue.matches(quotedProjectName + ";.*") || (taggedProjectsValue.matches(".*;" + quotedProjectName + ";.*"))) {
                            matched = true;
                        }
                    }
                    if (matched) {
                        // A matched form gets its properties, message path, submit properties,
                        // scope and globalization filled in before it is queued.
                        EUForm form = getCSProperties(csClient, new EUForm(), (CSFile) next);
                        EUFormUtils.setFormMessagePath(simpleFile, form);
                        if (form != null) {
                            form = getSubmitProperties(form, (CSFile) next);
                            // The request's global flag decides the scope name, so forms found on
                            // this path are labelled global.
                            form.setScope(formRequest.getIsGlobal() ? StoreService.scope.global.toString() : StoreService.scope.project.toString());
                            // Globalization data is added from the simple file through the client,
                            // after the submit properties.
                            EUFormServiceImpl.updateEUFormGlobalization(form, (CSSimpleFile) next, csClient);
                            filterResult.add(form);
                        }
                    }
                }

                // The request's offset and limit are applied to the filtered list: with 7 matches,
                // offset 5 and limit 5, indexes 5 and 6 are added and the loop breaks at 7; an
                // offset above 7 adds nothing.
                int startIndex = formRequest.getOffset();
                int endIndex = startIndex + formRequest.getLimit();
                if (startIndex <= filterResult.size()) {
                    for (int index = startIndex; index < endIndex; index++) {
                        // The queue is copied into an EUForm array on each pass of the loop; the
                        // copy has the queue's insertion order, so index i picks the i-th matched
                        // form.
                        EUForm[] queryForms = Arrays.copyOf(filterResult.toArray(), filterResult.toArray().length, EUForm[].class);
                        if (index < queryForms.length) {
                            queryResult.addItem(queryForms[index]);
                        } else {
                            break;
                        }
                    }
                }
                // The total becomes the number of forms that matched the project, not the store's
                // count, so paging controls see only this project's global forms.
                queryResult.setTotalCount(filterResult.size());
            } else {
                // The ordinary path maps every hit of the paged store query in order, with no
                // project filtering.
                while (iterator.hasNext()) {
                    Object next = iterator.next();
                    EUForm form = getCSProperties(csClient, new EUForm(), (CSFile) next);
                    EUFormUtils.setFormMessagePath((CSSimpleFile) next, form);
                    if (form != null) {
                        form = getSubmitProperties(form, (CSFile) next);
                        form.setScope(formRequest.getIsGlobal() ? StoreService.scope.global.toString() : StoreService.scope.project.toString());
                        EUFormServiceImpl.updateEUFormGlobalization(form, (CSSimpleFile) next, csClient);
                        queryResult.addItem(form);
                    }
                }
            }
        }
        return queryResult;
    }

    /**
     * Routes on moduleRequest.isDeleted() with all arguments unchanged.
     */
    @Override
    public PaginationResponse<Module> queryModules(CSClient csClient, ModuleRequest moduleRequest, CSDir modulesDir, List<String> taskPaths) throws Exception {
        if (moduleRequest.isDeleted()) {
            return queryDeletedModules(csClient, moduleRequest, modulesDir, taskPaths);
        } else {
            return queryNonDeletedModules(csClient, moduleRequest, modulesDir, taskPaths);
        }
    }

    /**
     * Lists deleted forms in two passes with no Java filtering in between: every first-pass hit's
     * area-relative path feeds a paged second query, whose matches become EUForms with properties
     * and submit properties. Scope and globalization data are not set on this path.
     */
    private PaginationResponse<EUForm> queryDeletedEndUserForms(CSClient csClient, EUFormRequest formRequest, CSDir formsDir,
                    List<String> taskPaths, String projectName) throws Exception {
        PaginationResponse<EUForm> queryResult = new PaginationResponse<EUForm>();
        String lockedOrModified = formRequest.getLockedOrModified();
        boolean isMyLocked = "myLocked".equals(lockedOrModified);
        boolean isMyModified = "myModified".equals(lockedOrModified);
        // Constant-first equals makes a null mode count as neither locked nor modified.
        String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
        String projectId = projectName;
        CSQueryBuilder queryBuilder = new CSQueryBuilder();
        CSQuery query = queryBuilder.buildDeletedEndUserFormsQuery(formRequest, taskPaths, null, currentUser);
        CSDir queryDir = getQueryCSDir(formRequest, formsDir, false, projectId, csClient);
        boolean recursive = formRequest.isRecursive();
        if (query == null) {
            throw new Exception("Failed to generate first deleted form query for ["
                            + projectId + "]; formsDir: " + queryDir.getVPath());
        }
        CSIterator iterator;
        if (isMyLocked) {
            // Offset 0 and limit -1 fetch every deleted candidate; the recursive flag comes from
            // the request here, not fixed as in the module listing.
            iterator = queryDir.getLockedFiles(query.toString(), recursive, 0, -1);
        } else if (isMyModified) {
            iterator = queryDir.getModifiedFiles(query.toString(), 2, 0, -1);
        } else {
            iterator = queryDir.getFiles(query.toString(), 0, -1, recursive);
        }
        if (iterator != null) {
            List<String> areaRelativePaths = new ArrayList<String>();
            // Every candidate's area-relative path is kept, so the second query serves only to
            // apply paging and totals.
            while (iterator.hasNext()) {
                CSFile csFile = (CSFile)iterator.next();
                String areaRelativePath = csFile.getVPath().getAreaRelativePath().toString();
                areaRelativePaths.add(areaRelativePath);
            }
            if (areaRelativePaths != null) {
                if (areaRelativePaths.size() > 0) {
                    /* 2nd iteration: this time, we're querying deleted forms by area relative paths */
                    CSQuery secondQuery =
                                    queryBuilder.buildDeletedEndUserFormsQuery(formRequest, null, areaRelativePaths, currentUser);
                    if (secondQuery == null) {
                        throw new Exception("Failed to generate second deleted forms query for ["
                                        + projectId + "]; formsDir: " + queryDir.getVPath());
                    }
                    // The paged second query uses the same mode branching, with the fixed depth
                    // for modified files.
                    if (isMyLocked) {
                        iterator =
                                        queryDir.getLockedFiles(secondQuery.toString(), recursive, formRequest.getOffset(),
                                                        formRequest.getLimit());
                    } else if (isMyModified) {
                        iterator =
                                        queryDir.getModifiedFiles(secondQuery.toString(), 2,
                                                        formRequest.getOffset(), formRequest.getLimit());
                    } else {
                        iterator =
                                        queryDir.getFiles(secondQuery.toString(), formRequest.getOffset(),
                                                        formRequest.getLimit(), recursive);
                    }
                    if (iterator != null) {
                        // The total counts all second-pass matches, including any that fail to map
                        // to a form.
                        queryResult.setTotalCount(iterator.getTotalSize());
                        EUFormServiceImpl formService =
                                        (EUFormServiceImpl)StoreServiceFactory.getInstance().getService(RequestType.EU_FORM_SRV);
                        while (iterator.hasNext()) {
                            Object next = iterator.next();
                            EUForm form = getCSProperties(csClient, new EUForm(), (CSFile)next);
                            if (form != null) {
                                form = getSubmitProperties(form, (CSFile)next);
                                queryResult.addItem(form);
                            }
                        }
                    }
                }
            }
        }
        return queryResult;
    }
}
