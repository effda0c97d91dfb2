/*
 * Spring service that builds folder trees of content-store workareas for each UI view, and
 * creates, renames and deletes folders in them. A view name selects a static FolderTreeCfg holding
 * a root folder and an allow or block list. getViewTreeCfg2 resolves that configuration against
 * the project workarea, a template or component workarea, or staging, and returns CSDir roots.
 * getFolderTree and buildFolderSubTree walk those roots into FolderNode trees, filtered by
 * isThisFolderAllowed and isAllowedFolder. For content items, updateDcrPaths then hides each
 * type's data level, and getTreeTrunkBranches can wrap a sub-tree in its ancestors and their
 * siblings. Folder changes end by rebuilding a one-level sub-tree at the changed location, and the
 * request-taking deleteFolder hands its request to updateFolder through a thread-local.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssociatedFile;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.model.FolderTreeCfg;
import com.hp.wcm.wcmservice.request.AssociationRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.FolderAssociationResponse;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException;
import com.melvaza.cssdk.filesys.CSSortKey;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.livesite.experiencecenter.impl.ECServiceImpl;
import com.melvaza.livesite.experiencecenter.service.ECService;
import com.melvaza.livesite.iw.servlet.FileCommandUtils;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.ui.teamsite.util.DCRFURLMappingFileXMLUtils;
import com.melvaza.wcm.service.blc.utils.VpathUtils;
import com.melvaza.wcm.service.utils.AssociationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring keeps one shared instance of this bean by default, so a plain field would be seen by
 * every concurrent call; per-call data such as the request is therefore kept in currentRequest,
 * one value per thread.
 */
@Service
public class CommonFunctionsServiceImpl extends StoreService implements CommonFunctionsService {
    /**
     * Each constant carries the lower-case view name that clients send and that keys
     * CACHED_VIEW_TREE_CFG; toString returns that name, which is why comparisons throughout use
     * VIEWS.X.toString().
     */
    public enum VIEWS {
        DCRS("contentitems"),
        MEDIA("media"),
        RESOURCES("resources"),
        PAGES("pages"),
        GLOBAL_MEDIA("globalmedia"),
        GLOBAL_RESOURCES("globalresources"),
        SITE_PUB_TEMPLATES("sitepubtemplates"),
        ACTIONS("actions"),
        CONDITIONS("conditions"),
        RULES("rules"),
        SEGMENTS("segments"),
        MODULES("modules"),
        EUFORMS("forms"),
        COMPONENTS("components");

        private String view;

        private VIEWS(String view) {
            this.view = view;
        }

        /**
         * Jackson calls this when deserialising a view. Matching is case-insensitive, so "Media"
         * gives MEDIA. Null, empty or unknown names return null instead of throwing, so every
         * caller must check for null.
         */
        @JsonCreator
        public static VIEWS fromString(final String viewName) {
            if (StringUtils.isNotEmpty(viewName)) {
                for (VIEWS current : VIEWS.values()) {
                    if (viewName.equalsIgnoreCase(current.view)) {
                        return current;
                    }
                }
            }
            return null;
        }

        @Override
        public String toString() {
            return view;
        }
    }

    /**
     * getDCRCategoryTypes replaces a null value here with an instance from StoreServiceFactory and
     * keeps it in this field for later calls.
     */
    @Autowired
    private ContentItemService contentItemService;

    /**
     * Parent-folder value that createFolder treats as "the view's root node is missing". In that
     * case createFolder first creates the configured root folder and then places the new folder
     * directly inside it.
     */
    public static final String NONEXISTING_ROOTNODE_MSG = "rootnodenull";

    /**
     * Shared base configuration per view, keyed by VIEWS.toString() and filled once in the static
     * block below. The lookup is case-sensitive, so a view that fromString accepts in another case
     * still fails here with "Missing view". getViewTreeCfg can return these entries themselves, so
     * callers must not modify them.
     */
    private static final Map<String, FolderTreeCfg> CACHED_VIEW_TREE_CFG = new HashMap<String, FolderTreeCfg>(VIEWS.values().length);

	/**
	 * Marker text placed in the CSException raised when folders nest too deeply; createFolder's
	 * catch searches the exception message for it to choose the NestingTooDeep error key.
	 */
	private static final String NESTED_LIMIT_EXCEEDED = "nested folder limit exceeded";

    /**
     * Readable names for the FolderTreeCfg flag as isAllowedFolder reads it: true makes the folder
     * list an allow list, false makes it a block list.
     */
    private static final boolean THESE_FOLDERS_ARE_ALLOWED = true;
    private static final boolean THESE_FOLDERS_ARE_BLOCKED = false;

    static {
        // Each entry gives a root folder (null means the area root), a folder list relative to
        // that root, and the allow/block flag. Block entries may be regular expressions, such as
        // sites/([^/]*)/apps. The DCRS list is not used as configured: getViewTreeCfg fills it
        // from the project's category types, and getViewTreeCfg2 replaces it with an empty list.
        CACHED_VIEW_TREE_CFG.put(VIEWS.DCRS.toString(), new FolderTreeCfg("templatedata", null, THESE_FOLDERS_ARE_ALLOWED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.MEDIA.toString(), new FolderTreeCfg(null, Arrays.asList("iw/config", "sites/061b1fde_", "sites/([^/]*)/apps"), THESE_FOLDERS_ARE_BLOCKED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.GLOBAL_MEDIA.toString(), new FolderTreeCfg(null, Arrays.asList("iw/config"), THESE_FOLDERS_ARE_BLOCKED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.RESOURCES.toString(), new FolderTreeCfg(null, Arrays.asList("iw/config", "sites/061b1fde_", "sites/([^/]*)/apps"), THESE_FOLDERS_ARE_BLOCKED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.GLOBAL_RESOURCES.toString(), new FolderTreeCfg(null, Arrays.asList("iw/config"), THESE_FOLDERS_ARE_BLOCKED));
        // Pages are rooted at sites. Their templates and apps entries are relative;
        // getViewTreeCfg2 joins them onto the group-specific root before filtering.
        CACHED_VIEW_TREE_CFG.put(VIEWS.PAGES.toString(), new FolderTreeCfg("sites", Arrays.asList("templates", "apps"), THESE_FOLDERS_ARE_BLOCKED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.ACTIONS.toString(), new FolderTreeCfg(formatPath("iwov-resources", "actions"), null, THESE_FOLDERS_ARE_ALLOWED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.CONDITIONS.toString(), new FolderTreeCfg(formatPath("iwov-resources", "conditions"), null, THESE_FOLDERS_ARE_ALLOWED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.RULES.toString(), new FolderTreeCfg(formatPath("iwov-resources", "rules"), null, THESE_FOLDERS_ARE_ALLOWED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.SEGMENTS.toString(), new FolderTreeCfg(formatPath("iwov-resources", "segments"), null, THESE_FOLDERS_ARE_ALLOWED));
        // No root and no list: the tree is the whole legacy template workarea that the view-config
        // methods choose.
        CACHED_VIEW_TREE_CFG.put(VIEWS.SITE_PUB_TEMPLATES.toString(), new FolderTreeCfg(null, null, THESE_FOLDERS_ARE_ALLOWED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.MODULES.toString(), new FolderTreeCfg("iwov-resources/modules", null, THESE_FOLDERS_ARE_ALLOWED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.EUFORMS.toString(), new FolderTreeCfg(formatPath("iwov-resources", "forms"), null, THESE_FOLDERS_ARE_ALLOWED));
        CACHED_VIEW_TREE_CFG.put(VIEWS.COMPONENTS.toString(), new FolderTreeCfg(formatPath("/"), null, THESE_FOLDERS_ARE_ALLOWED));
    }

    /**
     * Pattern.split keeps a leading empty string for a path that starts with "/" but drops
     * trailing ones. Callers therefore strip the leading slash first or take the last element.
     */
    private static final Pattern PATH_DELIMITER_PATTERN = Pattern.compile("/");
    /**
     * Removes a data segment that follows two leading segments. Replacing with "$1$2" turns
     * "/cat/type/data/x" into "/cat/type/x". It is applied to node ids that are relative to the
     * content-item root.
     */
    private static final String DCR_PATH_DATA_REGEX = "(/[^/]+/[^/]+)/data(/.*)?";
    /**
     * Inserts the data segment for paths under templatedata. Replacing with "$1/data$2" turns
     * "/templatedata/cat/type/x" into "/templatedata/cat/type/data/x" and "/templatedata/cat/type"
     * into "/templatedata/cat/type/data". A shorter path such as "/templatedata/cat" does not
     * match and stays unchanged.
     */
    private static final String DCR_PATH_NODATA_REGEX = "(/templatedata/[^/]+/[^/]+)(/.*)?";

    /**
     * Compared with String.matches against a path whose leading slash was dropped. Only this exact
     * folder is hidden, not its sub-folders.
     */
    private static final String EXPERIENCECENTER_ECTRACKING_PATH = "iw/analytics/experiencecenter";
    private static final String FOLDER_RENAME_OPERATION = "FOLDER_RENAME";
    private static final String FOLDER_DELETE_OPERATION = "FOLDER_DELETE";
    /**
     * Maps exception classes to message keys. Lookups use e.getClass(), so only these exact
     * classes resolve; any other class yields a null key.
     */
    private static final Map<Class,String> EXCEPTION_MAP = new HashMap<Class,String>();

    private static final Log LOGGER = LogFactory.getLog(CommonFunctionsServiceImpl.class);
    /**
     * Upper bound on the number of associations requested for one folder in
     * getAssociatedFilesForFolder.
     */
    private static final int ASSOCIATION_FILES_LIMIT = 10000;

    /**
     * Request of the running deleteFolder call on this thread, set only by the overload that takes
     * a request and cleared when it returns. updateFolder uses it only to remove sitemap segments.
     */
    private final ThreadLocal<HttpServletRequest> currentRequest = new ThreadLocal<HttpServletRequest>();

    static {
        // Message keys used by updateFolder and getAssociatedFilesForFolder when they wrap
        // content-store failures.
        EXCEPTION_MAP.put(CSObjectAlreadyExistsException.class,"Service.Commonfunctions.Folders.AlreadyExists.Error");
        EXCEPTION_MAP.put(CSInvalidNameException.class,"Service.Commonfunctions.Folder.InvalidName.Error");
        EXCEPTION_MAP.put(CSObjectNotFoundException.class,"Service.Commonfunctions.Folder.NotExists.Error");
        EXCEPTION_MAP.put(CSReadOnlyFileSystemException.class,"Service.Commonfunctions.Folder.ReadOnly.Error");
        EXCEPTION_MAP.put(AssociationServiceException.class,"Service.Commonfunctions.Folders.GetAssociations.Error");
    }

    /**
     * Resolves a view's cached configuration against the project's workarea, or the legacy
     * template workarea, into a new FolderTreeCfg. The result holds the tree-root CSDir and the
     * folder list made relative to the workarea. An unknown or unconfigured view throws. If the
     * root folder does not exist, or its CSDir comes back null, the shared cached entry is
     * returned without a CSDir. In the shown code only createFolder uses it, to read the root
     * folder it must create.
     */
    private FolderTreeCfg getViewTreeCfg(String projectId, String view, String group, String workarea, CSClient csClient)
            throws TeamsiteServiceException {
        VIEWS viewEnum = VIEWS.fromString(view);
        if (viewEnum == null) {
            throw new TeamsiteServiceException("Unsupported view: [" + view + "] is not configured");
        }

        FolderTreeCfg folderTreeCfg = CACHED_VIEW_TREE_CFG.get(view);
        if (folderTreeCfg == null) {
            throw new TeamsiteServiceException("Missing view: [" + view + "] base tree configuration");
        }
        // The formatted root, optionally narrowed by group, is the workarea-relative folder whose
        // existence gates the rest. doesFolderExist reports true for an empty path, so a view
        // without a root always goes on to the workarea root.
        String rootFolder = folderTreeCfg.getRootFolder();

        // if root folder is defined
        if (StringUtils.isNotEmpty(rootFolder)) {
            rootFolder = formatPath(rootFolder);
        }

        // if group param is given
        if (StringUtils.isNotEmpty(group)) {
            // A group narrows the root to a sub-folder of that name, such as a single site under
            // sites for the pages view.
            rootFolder = formatPath(rootFolder, group);
        }

        // check if root folder exists
        if (doesFolderExist(csClient, projectId, rootFolder)) {
            // get work area path
            CSVPath workareaCSVPath = null;

            boolean foldersAreAllowed = folderTreeCfg.areFoldersAllowed();
            List<String> folders = null;

            CSDir treeRootCSDir = null;

            // For content items the allow list is the project's valid category/type folders, so
            // only those branches of templatedata appear.
            if (VIEWS.DCRS.toString().equalsIgnoreCase(view)) {
                folders = getDCRCategoryTypes(csClient, projectId);
            } else {
                folders = folderTreeCfg.getFolders();
                if (VIEWS.SITE_PUB_TEMPLATES.toString().equalsIgnoreCase(view)) {
                    try {
                        if (workarea == null || workarea.trim().length() == 0) {
                            // A blank workarea name falls back to the default legacy template
                            // workarea.
                            workarea = "Installed Templates";
                        }
                        if (LOGGER.isDebugEnabled()) LOGGER.debug("Getting folder tree for workarea " + workarea + ".");
                        CSVPath branchVPath = getLegacyTemplateBranchVPath();
                        CSWorkarea csWorkarea = csClient.getWorkarea(branchVPath.concat("WORKAREA").concat(workarea), false);
                        workareaCSVPath = csWorkarea.getVPath();
                    } catch (Exception e) {
                        LOGGER.error("Failed getting the Legacy Templates Workarea for project [" + projectId + "].", e);
                        throw new TeamsiteServiceException("Service.CommonFunctions.Error");
                    }
                }
                else if (VIEWS.PAGES.toString().equalsIgnoreCase(view) && StringUtils.isEmpty(group)) {
                    LOGGER.error("Site (group) name was not given - so pages from all Workarea sites will be returned");
                }
            }

            // Every view except site templates reads from the project's own workarea.
            if (workareaCSVPath == null) {
                workareaCSVPath = getWorkAreaVPath(csClient, projectId);
            }

            if (StringUtils.isNotEmpty(rootFolder)) {
                workareaCSVPath = workareaCSVPath.concat(rootFolder);
            }

            try {
                // A CSException here becomes the generic error. A null result is only logged below
                // and leaves the cached configuration as the return value.
                treeRootCSDir = (CSDir) csClient.getFile(workareaCSVPath);
            } catch (CSException e) {
                LOGGER.error("Failed getting Tree Root CSDir from Workarea CSVPath: " + workareaCSVPath.getAreaRelativePath().toString(), e);
                throw new TeamsiteServiceException("Service.CommonFunctions.Error");
            }
            if (treeRootCSDir == null) {
                LOGGER.error("Tree root CSDir [" + workareaCSVPath + "] is NULL (folder might not exist)");
            }
            else {
                List<String> newFolders = null;
                // List entries are made workarea-relative without a leading slash, the form
                // isAllowedFolder receives. For example, root "/sites/s1" and entry "apps" become
                // "sites/s1/apps"; with no root an entry just loses its leading slash.
                if (isNotEmptyList(folders)) {
                    newFolders = new ArrayList<String>();
                    if (StringUtils.isEmpty(rootFolder)) {
                        for (String folder : folders) {
                            newFolders.add(removeLeadingSlash(folder));
                        }
                    }
                    else {
                        String relativeFolder = removeLeadingSlash(rootFolder);
                        for (String folder : folders) {
                            newFolders.add(joinBySlash(relativeFolder, folder));
                        }
                    }
                }
                folderTreeCfg = new FolderTreeCfg(rootFolder, treeRootCSDir, newFolders, foldersAreAllowed);
            }
        }

        return folderTreeCfg;
    }

    /**
     * Like getViewTreeCfg, but can also target the components workarea, switch to staging when
     * isUsingSubmitted is set, and open a branch. The result carries two CSDirs: the full tree
     * root (configured root plus group) and the tree root. The tree root is the branch folder when
     * branch is given, otherwise the same full root. branch is an area-relative path appended to
     * the area itself, not to the root folder.
     */
    private FolderTreeCfg getViewTreeCfg2(String projectId, String view, String group, String branch, String workarea,
            boolean isUsingSubmitted, CSClient csClient) throws TeamsiteServiceException {

        VIEWS viewEnum = VIEWS.fromString(view);
        if (viewEnum == null) {
            throw new TeamsiteServiceException("Unsupported view: [" + view + "] is not configured");
        }

        FolderTreeCfg folderTreeCfg = CACHED_VIEW_TREE_CFG.get(view);
        if (folderTreeCfg == null) {
            throw new TeamsiteServiceException("Missing view: [" + view + "] base tree configuration");
        }
        String rootFolder = folderTreeCfg.getRootFolder();

        // if root folder is defined
        if (StringUtils.isNotEmpty(rootFolder)) {
            rootFolder = formatPath(rootFolder);
        }

        // if group param is given
        if (StringUtils.isNotEmpty(group)) {
            rootFolder = formatPath(rootFolder, group);
        }

        // check if root folder exists
        if (doesFolderExist(csClient, projectId, rootFolder)) {
            CSVPath areaCSVPath = null;   // area (staging or workarea) CSVPath
            CSVPath treeCSVPath = null;   // tree (area relative) CSVPath
            CSVPath fullTreeCSVPath = null;   // full tree CSVPath

            boolean foldersAreAllowed = folderTreeCfg.areFoldersAllowed();
            List<String> folders = null;  // folders list specific for the tree view

            CSDir treeRootCSDir = null;   // full or branch tree root CSDir
            CSDir fullTreeRootCSDir = null;   // full tree root CSDir (tree branch could be here)

            if (VIEWS.DCRS.toString().equalsIgnoreCase(view)) {
                 // An empty list leaves newFolders null below, so content-item trees built from
                 // this configuration get no list filtering.
                 folders = new ArrayList<String>();
            } else {
                folders = folderTreeCfg.getFolders();
                if (VIEWS.SITE_PUB_TEMPLATES.toString().equalsIgnoreCase(view)) {
                    try {
                        if (workarea == null || workarea.trim().length() == 0) {
                            workarea = "Installed Templates";
                        }
                        if (LOGGER.isDebugEnabled()) LOGGER.debug("Getting folder tree for workarea " + workarea + ".");
                        CSVPath branchVPath = getLegacyTemplateBranchVPath();
                        CSWorkarea csWorkarea = csClient.getWorkarea(branchVPath.concat("WORKAREA").concat(workarea), false);
                        areaCSVPath = csWorkarea.getVPath();
                    } catch (Exception e) {
                        LOGGER.error("Failed getting the Legacy Templates Workarea for project [" + projectId + "].", e);
                        throw new TeamsiteServiceException("Service.CommonFunctions.Error");
                    }
                }
                else if (VIEWS.COMPONENTS.toString().equalsIgnoreCase(view)) {
                    try {
                        if (workarea == null || workarea.trim().length() == 0) {
                            // A blank workarea name falls back to the default components workarea.
                            workarea = "Installed Components";
                        }
                        if (LOGGER.isDebugEnabled()) LOGGER.debug("Getting folder tree for workarea " + workarea + ".");
                        CSVPath branchVPath = getComponentBranchVPath();
                        CSWorkarea csWorkarea = csClient.getWorkarea(branchVPath.concat("WORKAREA").concat(workarea), false);
                        areaCSVPath = csWorkarea.getVPath();
                    } catch (Exception e) {
                        LOGGER.error("Failed getting the Components Workarea for project [" + projectId + "].", e);
                        throw new TeamsiteServiceException("Service.CommonFunctions.Error");
                    }
                }
                else if (VIEWS.PAGES.toString().equalsIgnoreCase(view) && StringUtils.isEmpty(group)) {
                    LOGGER.error("Site (group) name was not given - so pages from all Workarea sites will be returned");
                }
            }

            // If area CSVPath is not yet defined get it from the current (user) CSClient
            if (areaCSVPath == null) {
                areaCSVPath = getWorkAreaVPath(csClient, projectId);
            }

            if (isUsingSubmitted) {
                // The staging path is derived from whichever area was chosen above, so templates
                // and components are switched the same way as the project workarea.
                areaCSVPath = VpathUtils.convertToStaging(areaCSVPath);
                LOGGER.debug("getViewTreeCfg2: switching area CSVPath to STAGING: " + areaCSVPath.toString());
            }

            // Set full tree CSVPath
            fullTreeCSVPath = StringUtils.isEmpty(rootFolder) ? areaCSVPath : areaCSVPath.concat(rootFolder);

            // Set tree CSVPath
            boolean gotBranch = StringUtils.isNotEmpty(branch);
            // For example, with area A, root "templatedata" and branch "/templatedata/cat", the
            // full tree path is A plus templatedata and the tree path is A plus templatedata/cat.
            treeCSVPath = gotBranch ? areaCSVPath.concat(branch) : areaCSVPath;

            // get tree CSDir
            CSVPath aCSVPath = null;
            // aCSVPath records which of the two lookups is running, so the error log names the
            // path that failed.
            try {
                aCSVPath = fullTreeCSVPath;
                fullTreeRootCSDir = (CSDir) csClient.getFile(aCSVPath);
                if (gotBranch) {
                    aCSVPath = treeCSVPath;
                    treeRootCSDir = (CSDir) csClient.getFile(aCSVPath);
                }
                else {
                    treeRootCSDir = fullTreeRootCSDir;
                }
            } catch (CSException e) {
                LOGGER.error("Failed getting Tree CSDir from CSVPath: " + aCSVPath.getAreaRelativePath().toString(), e);
                throw new TeamsiteServiceException("Service.CommonFunctions.Error");
            }
            // Without a branch, a missing full root is tolerated: the cached configuration without
            // a CSDir is returned, and the tree builders turn it into a bare root node. With a
            // branch it is an error instead.
            if (fullTreeRootCSDir == null) {
                LOGGER.error("Tree root [" + fullTreeCSVPath + "] CSDir is NULL (folder might not yet exist)");
                if (gotBranch) {
                    LOGGER.error("Must not happen since the branch [" + treeCSVPath + "] is given and it was taken from a displayed existing node");
                    throw new TeamsiteServiceException("Service.CommonFunctions.Error");
                }
                // Return configuration with the empty full tree root CSDir so the caller be able to take care of it
            }
            else {
                // A missing branch folder under an existing root is also treated as an error
                // rather than producing an empty tree.
                if (gotBranch && treeRootCSDir == null) {
                    LOGGER.error("CSDir for the tree branch [" + treeCSVPath + "] is NULL");
                    throw new TeamsiteServiceException("Service.CommonFunctions.Error");
                }

                List<String> newFolders = null;
                if (isNotEmptyList(folders)) {
                    newFolders = new ArrayList<String>();
                    if (StringUtils.isEmpty(rootFolder)) {
                        for (String folder : folders) {
                            newFolders.add(removeLeadingSlash(folder));
                        }
                    }
                    else {
                        String relativeFolder = removeLeadingSlash(rootFolder);
                        for (String folder : folders) {
                            newFolders.add(joinBySlash(relativeFolder, folder));
                        }
                    }
                }
                folderTreeCfg = new FolderTreeCfg(rootFolder, treeRootCSDir, fullTreeRootCSDir, newFolders, foldersAreAllowed);
            }
        }

        return folderTreeCfg;
    }

    /**
     * Asks ContentItemService for the project's valid category/type directories, passing null as
     * the third argument. Any failure, including the factory lookup, is logged and rethrown as the
     * generic CommonFunctions error.
     */
    private List<String> getDCRCategoryTypes(CSClient csClient, String projectId) throws TeamsiteServiceException {
        try {
            if (contentItemService == null) {
                LOGGER.error("Autowired ContentItemService is NULL; creating it explicitly");
                StoreServiceFactory storeServiceFactory = StoreServiceFactory.getInstance();
                contentItemService = (ContentItemService) storeServiceFactory.getService(RequestType.CONTENT_ITEM);
            }
            return contentItemService.getValidCategoryTypeDirs(csClient, projectId, null);
        }
        catch (Exception e) {
            LOGGER.error("Failed getting the content item categories and types for project [" + projectId + "].", e);
            throw new TeamsiteServiceException("Service.CommonFunctions.Error");
        }
    }

    /**
     * Full recursive tree for a view, read from the project workarea with no branch and never from
     * staging. pattern is passed on to the folder query builder.
     */
    @Override
    public FolderNode getFolderTree(CSClient csClient, String projectId, String view, String pattern, String group, String workarea) throws TeamsiteServiceException {
        return getFolderTree(projectId, view, pattern, getViewTreeCfg2(projectId, view, group, null, workarea, false, csClient));
    }

    /**
     * Builds the tree from a single recursive, query-filtered listing of every folder under the
     * tree root. Each returned CSDir's area-relative path is trimmed by the root folder's length,
     * split on "/", and walked with findOrAddChildTreeNode, so shared prefixes reuse one node.
     * With no tree root CSDir only the "/" node comes back. Any failure, including a null query,
     * becomes the generic error; for content items updateDcrPaths runs afterwards.
     */
    private FolderNode getFolderTree(String projectId, String view, String pattern, FolderTreeCfg viewTreeCfg) throws TeamsiteServiceException {
        FolderNode theTree = null;
        try {
            theTree = new FolderNode();
            theTree.setText("/");
            // The root id starts empty so child ids joined with "/" come out as "/cat" rather than
            // "//cat". It is set to "/" only after all children exist.
            theTree.setId("");
            if(viewTreeCfg.getTreeRootCSDir()!=null) {
                String treeRootDir = viewTreeCfg.getRootFolder();
                int trunkSize = 0;
                boolean hasTrunk = false;
                // Without a configured root the node folder is "" and paths are not trimmed.
                if(StringUtils.isEmpty(treeRootDir)) {
                    if (treeRootDir==null) {
                        treeRootDir="";
                    }
                    theTree.setFolder(treeRootDir);
                }else {
                    // trunkSize is the root's length. For example, root "/templatedata" (13 chars)
                    // with an area-relative path "templatedata/cat/type" that has no leading slash
                    // leaves "cat/type" after substring(13).
                    trunkSize = treeRootDir.length();
                    hasTrunk = true;
                    theTree.setFolder(VPathEncodeUtil.encode(treeRootDir));
                }

                CSDir treeRootCSDir = viewTreeCfg.getTreeRootCSDir();
                if(treeRootCSDir!=null) {
                    CSIterator iterator = null;
                    CSQueryBuilder queryBuilder = new CSQueryBuilder();
                    CSQuery query = queryBuilder.buildFolderTreeQuery(viewTreeCfg.getFolders(), viewTreeCfg.areFoldersAllowed(), pattern);
                    if(query==null) throw new Exception("Failed to generate Folder Tree query");

                    // The root node's date is the tree root directory's content modification date.
                    theTree.setLastModifiedDate(treeRootCSDir.getContentModificationDate());
                    // The last argument asks for a recursive listing, so one call returns matching
                    // folders at every depth; every entry is cast to CSDir.
                    iterator = treeRootCSDir.getFiles(query.toString(), 0, -1, true);

                    CSDir csDir;
                    FolderNode trunk;
                    String path;
                    String[] subFolders;
                    if(iterator!=null) {
                        csDir = null;
                        trunk = null;
                        path = null;
                        subFolders = null;
                        while(iterator.hasNext()) {
                            trunk = theTree;
                            csDir = (CSDir) iterator.next();
                            if(csDir!=null) {
                                path = csDir.getVPath().getAreaRelativePath().toString();

                                String folderPath = path;
                                // isThisFolderAllowed drops the first character, so a slash is
                                // prepended when missing; otherwise the first letter of the path
                                // would be lost.
                                if(!path.startsWith("/")) {
                                    folderPath = "/" + path;
                                }

                                // Per-view rules run on top of the query, such as hiding module
                                // file folders in the modules view.
                                boolean isAllowed = isThisFolderAllowed(folderPath, csDir.getName(), view, viewTreeCfg.getFolders(), viewTreeCfg.areFoldersAllowed());
                                if(isAllowed){
                                    if(hasTrunk) {   // truncate the path to the tree root
                                        path = path.substring(trunkSize);
                                    }
                                    subFolders = PATH_DELIMITER_PATTERN.split(path);
                                    // Each node on the path is created or reused and stamped with
                                    // this folder's modification date. An ancestor therefore keeps
                                    // the date of whichever descendant the iterator returned last.
                                    for(String subFolder : subFolders) {
                                        trunk = findOrAddChildTreeNode(trunk, subFolder, treeRootDir);
                                        Date contentModificationDate = csDir.getContentModificationDate();
                                        trunk.setLastModifiedDate(contentModificationDate);
                                    }
                                }
                            }else {
                                LOGGER.error("NULL csDir is returned when building a Folder Tree");
                            }
                        }
                    }
                }
            }
            if (StringUtils.isEmpty(theTree.getId())) {
                theTree.setId("/");
            }
        }catch (Exception e) {
            LOGGER.error("getFolderTree failed", e);
            throw new TeamsiteServiceException("Service.CommonFunctions.Error");
        }

        // updateDcrPaths resolves every node id against the full tree root, so it runs only when
        // that CSDir is set.
        if (VIEWS.DCRS.toString().equals(view) && viewTreeCfg.getFullTreeRootCSDir() != null) {
            updateDcrPaths(viewTreeCfg, theTree);
        }

        return theTree;
    }

    /**
     * Entry point for trees loaded one level at a time. It returns the folders under treeRoot, one
     * level or all levels when recursive, and wraps them in ancestors and their siblings when
     * getTrunkBranches is set. For content items a type-level treeRoot is first redirected to its
     * data folder if that exists, so "/templatedata/cat/type" becomes
     * "/templatedata/cat/type/data". createFolder and updateFolder call it with recursive and
     * getTrunkBranches both off.
     */
    @Override
    public FolderNode getFolderSubTree(CSClient csClient, String workarea, String projectId, String view, String group,
        boolean isUsingSubmitted, String treeRoot, boolean recursive, boolean getTrunkBranches, String pattern) throws TeamsiteServiceException {

        String finalTreeRoot = null;

        if (StringUtils.isNotEmpty(treeRoot) && VIEWS.DCRS.toString().equals(view)) {
            String treeRootTest = treeRoot.replaceAll(DCR_PATH_NODATA_REGEX, "$1/data$2");
            if (doesFolderExist(csClient, projectId, treeRootTest)) {
                finalTreeRoot = treeRootTest;
            } else {
                finalTreeRoot = treeRoot;
            }
        } else {
            finalTreeRoot = treeRoot;
        }

        FolderTreeCfg folderTreeCfg = getViewTreeCfg2(projectId, view, group, finalTreeRoot, workarea, isUsingSubmitted, csClient);
        FolderNode tree = buildFolderSubTree(projectId, view, finalTreeRoot, pattern, recursive, getTrunkBranches, folderTreeCfg, csClient);
        // Trunk branches are added only for a non-empty root; an empty root is already the top of
        // the tree.
        if (getTrunkBranches && StringUtils.isNotEmpty(finalTreeRoot)) {
            tree = getTreeTrunkBranches(finalTreeRoot, tree, folderTreeCfg, csClient, view);
        }

        if (VIEWS.DCRS.toString().equals(view) && folderTreeCfg.getFullTreeRootCSDir() != null) {
            updateDcrPaths(folderTreeCfg, tree);
        }

        return tree;
    }

    /**
     * In recursive mode it works like getFolderTree but trims each path by the branch. Otherwise
     * it lists only the direct children of the tree root, which is the branch folder when given,
     * keeping those that pass isThisFolderAllowed. With root "/templatedata" and branch
     * "/templatedata/cat", the root node gets id "/cat" and text "cat". CSAuthorizationException
     * maps to Service.NoAuth.Error; any other failure maps to the generic error.
     */
    private FolderNode buildFolderSubTree(String projectId, String view, String branch, String pattern, boolean recursive, boolean getTrunkBranches, FolderTreeCfg viewTreeCfg, CSClient csClient)
            throws TeamsiteServiceException {
        FolderNode theTree = null;
        boolean gotBranch = StringUtils.isNotEmpty(branch);
        try {
            theTree = new FolderNode();
            theTree.setText("/");
            theTree.setId("");
            String realFolder = null;
            if (viewTreeCfg.getTreeRootCSDir() != null) {
                String[] subFolders = null;
                String cfgTreeRootDir = viewTreeCfg.getRootFolder();
                boolean hasTrunk = false;
                int trunkSize = 0;
                if (StringUtils.isEmpty(cfgTreeRootDir)) {
                    if (cfgTreeRootDir == null) {
                        cfgTreeRootDir = "";
                    }
                    theTree.setFolder(cfgTreeRootDir);
                    // objectId mirrors the folder, so both are "" when there is no configured
                    // root.
                    theTree.setObjectId(cfgTreeRootDir);
                } else {
                    hasTrunk = true;
                    theTree.setFolder(VPathEncodeUtil.encode(cfgTreeRootDir));
                    theTree.setObjectId(VPathEncodeUtil.encode(cfgTreeRootDir));
                }

                if (gotBranch) {
                    // branch must begin with the configured root. A shorter branch makes substring
                    // throw, which ends as the generic error.
                    String id = branch.substring(cfgTreeRootDir.length());
                    theTree.setId(id);
                    subFolders = PATH_DELIMITER_PATTERN.split(branch);
                    // "/templatedata/cat" splits into "", "templatedata" and "cat", so the last
                    // element is the branch's own folder name.
                    String text = subFolders[subFolders.length - 1];
                    theTree.setText(text);
                    // The whole tree root dir path must be truncated to a given branch path
                    hasTrunk = true;
                    trunkSize = branch.length();
                    realFolder = VPathEncodeUtil.encode(branch);
                } else {
                    trunkSize = cfgTreeRootDir.length();
                }

                CSDir treeRootCSDir = viewTreeCfg.getTreeRootCSDir();
                if (treeRootCSDir != null) {
                    List<String> folders = viewTreeCfg.getFolders();
                    boolean areFoldersAllowed = viewTreeCfg.areFoldersAllowed();

                    if (recursive) {
                        CSIterator iterator = null;
                        CSQueryBuilder queryBuilder = new CSQueryBuilder();
                        CSQuery query = queryBuilder.buildFolderTreeQuery(folders, areFoldersAllowed, pattern);
                        if (query == null) {
                            throw new Exception("Failed to generate Folder Tree query");
                        }
                        iterator = treeRootCSDir.getFiles(query.toString(), 0, -1, recursive);
                        CSDir csDir;
                        FolderNode trunk;
                        String path;
                        if (iterator != null) {
                            csDir = null;
                            trunk = null;
                            path = null;
                            while (iterator.hasNext()) {
                                trunk = theTree;
                                csDir = (CSDir) iterator.next();
                                if (csDir != null) {
                                    path = csDir.getVPath().getAreaRelativePath().toString();
                                    if (hasTrunk) {   // truncate the path to the configured tree root or a given branch
                                        path = path.substring(trunkSize);
                                    }
                                    subFolders = PATH_DELIMITER_PATTERN.split(path);
                                    for (String subFolder : subFolders) {
                                        // Passing the configured root instead of the branch still
                                        // gives correct folders, because node ids already carry
                                        // the branch part: root "/templatedata" plus id "/cat/x"
                                        // gives "/templatedata/cat/x".
                                        trunk = findOrAddChildTreeNode(trunk, subFolder, cfgTreeRootDir);
                                    }
                                } else {
                                    LOGGER.error("NULL csDir is returned when building a Folder Tree");
                                }
                            }
                        }
                    }
                    else {
                        String folder = gotBranch ? branch : cfgTreeRootDir;
                        // Non-recursive mode reads the tree root's direct entries through the
                        // SDK's sorted listing call and casts each one to CSDir.
                        CSIterator childrenIterator = treeRootCSDir.getFiles(1, new CSSortKey[]{new CSSortKey(1, true)}, 0, null, 0, -1);
                        CSDir csDir = null;
                        String childText = null;
                        String childFolder = null;
                        String childId = null;

                        // add children
                        while (childrenIterator != null && childrenIterator.hasNext()) {
                            csDir = (CSDir) childrenIterator.next();
                            childText = csDir.getName();
                            // A child path joins the branch, or the configured root, with the
                            // name, so "/templatedata/cat" and "type" give
                            // "/templatedata/cat/type".
                            childFolder = new StringJoiner("/").add(folder).add(childText).toString();
                            boolean isAllowed = isThisFolderAllowed(childFolder, childText, view, folders, areFoldersAllowed);
                            if (isAllowed) {
                                // The child id is joined onto the root id. That id is still ""
                                // when there is no branch, so the child id comes out as "/type".
                                childId = new StringJoiner("/").add(theTree.getId()).add(childText).toString();
                                FolderNode childNode = new FolderNode(childText, childId, VPathEncodeUtil.encode(childFolder), null, false);
                                theTree.addChild(childNode);
                            }
                        }
                    }
                }
            }

            // The root label is fixed after the children are built: with no branch, both id and
            // text become "/".
            if (StringUtils.isEmpty(theTree.getId())) {
                theTree.setId("/");
                theTree.setText("/");
            } else if ("/".equals(theTree.getId())) {
                theTree.setText("/");
            }
            // The root node's folder is replaced by the encoded branch, overriding the configured
            // root set earlier.
            if (realFolder != null) {
                theTree.setFolder(realFolder);
            }
        } catch (CSAuthorizationException e) {
            LOGGER.error("Permission Denied", e);
            throw new TeamsiteServiceException("Service.NoAuth.Error");
        } catch (Exception e) {
            LOGGER.error("getFolderTree failed: ", e);
            throw new TeamsiteServiceException("Service.CommonFunctions.Error");
        }
        return theTree;
    }

    /**
     * Per-view filter on a folder path that starts with "/"; the first character is dropped before
     * matching. Modules hides any path containing _iwmodfiles. Forms hides _iwformdata_v paths,
     * folders named global in any case, and the exact tracking path. Resources and media hide
     * anything under iwov-resources/forms and the tracking path; their configured block list is
     * not checked here and only reaches buildFolderTreeQuery. Every other view falls back to
     * isAllowedFolder.
     */
    boolean isThisFolderAllowed(String folder, String folderName, String view, List folders, boolean areFoldersAllowed){
        boolean isAllowed;
        if (VIEWS.MODULES.toString().equals(view)){
            isAllowed = !folder.substring(1).matches(".*_iwmodfiles.*");
        }else if (VIEWS.EUFORMS.toString().equals(view)){
            isAllowed = !folder.substring(1).matches(".*_iwformdata_v.*") && !folderName.equalsIgnoreCase("global")  && !folder.substring(1).matches(EXPERIENCECENTER_ECTRACKING_PATH);
        }else if (VIEWS.RESOURCES.toString().equals(view) || VIEWS.MEDIA.toString().equals(view)){
            isAllowed = !folder.substring(1).matches(".*iwov-resources/forms.*") && !folder.substring(1).matches(EXPERIENCECENTER_ECTRACKING_PATH);
        }else{
            isAllowed = isAllowedFolder(folder.substring(1), folders, areFoldersAllowed);
        }
        return isAllowed;
    }

    /**
     * Rewrites a content-item tree in place, resolving each node id against the full tree root's
     * vpath. A type folder (VPathHelper.isDCRType) takes over the children of its data sub-folder,
     * hiding that level, or becomes a leaf when there is none; its objectId points at type/data.
     * Other plain folders only recurse. A DCR or a folder named data loses /data from its id, gets
     * a folder path rebuilt from the root, and recurses. Node ids must therefore stay relative to
     * the full root.
     */
    private void updateDcrPaths(FolderTreeCfg viewTreeCfg, FolderNode folder) {
        // For example, id "/cat/type" is appended to the full root's vpath to test what the node
        // is.
        CSVPath fullVpath = viewTreeCfg.getFullTreeRootCSDir().getVPath().concat(folder.getId());

        if (VPathHelper.getInstance().isDCRType(fullVpath)) {
            if (null != folder.getChildren()) {
                Iterator<FolderNode> typeChildIt = folder.getChildren().iterator();
                boolean foundDataFolder = false;
                while (typeChildIt.hasNext()) {
                    FolderNode typeChildFolder = (FolderNode) typeChildIt.next();
                    if ("data".equalsIgnoreCase(typeChildFolder.getText())) {
                        // The data node itself is dropped, with its children moved up a level. The
                        // match ignores case and stops at the first data folder found.
                        folder.setChildren(typeChildFolder.getChildren());
                        foundDataFolder = true;
                        break;
                    }
                }
                if (!foundDataFolder) {
                    // No data folder in dcr type folder, remove children and set leaf to true
                    folder.setChildren(null);
                    folder.setLeaf(true);
                } else if (folder.getChildren() != null) {
                    Iterator<FolderNode> dcrChildIt = folder.getChildren().iterator();
                    while (dcrChildIt.hasNext()) {
                        updateDcrPaths(viewTreeCfg, (FolderNode) dcrChildIt.next());
                    }
                }
            }

            // With area-relative root templatedata and id "/cat/type", the objectId is the encoded
            // templatedata/cat/type/data.
            folder.setObjectId(VPathEncodeUtil.encode(fullVpath.concat("data").getAreaRelativePath().toString()));
        } else if (!VPathHelper.getInstance().isDCR(fullVpath.toString()) && !fullVpath.getName().equals("data")) {
            // Not a DCR File or folder, continue on if it has children
            if (null != folder.getChildren()) {
                Iterator<FolderNode> childIt = folder.getChildren().iterator();
                // Children are collected into a new list and set back; the node objects themselves
                // are reused.
                List<FolderNode> childFolders = new ArrayList<FolderNode>();
                while (childIt.hasNext()) {
                    FolderNode childFolder = (FolderNode) childIt.next();
                    updateDcrPaths(viewTreeCfg, childFolder);
                    childFolders.add(childFolder);
                }
                folder.setChildren(childFolders);
            }
        } else if (VPathHelper.getInstance().isDCR(fullVpath.toString()) || fullVpath.getName().equals("data")) {
            // Is a DCR, update ID, FOLDER
            String newId = folder.getId().replaceAll(DCR_PATH_DATA_REGEX, "$1$2");
            folder.setId(newId);
            StringBuilder newFolderPath = new StringBuilder("/".concat(viewTreeCfg.getFullTreeRootCSDir().getVPath().getAreaRelativePath().toString()));
            if (!"/".equals(newId)) {
                newFolderPath.append(newId);
            }

            folder.setFolder(VPathEncodeUtil.encode(newFolderPath.toString()));
            if (null != folder.getChildren()) {
                Iterator<FolderNode> childrenIt = folder.getChildren().iterator();
                while (childrenIt.hasNext()) {
                    updateDcrPaths(viewTreeCfg, (FolderNode) childrenIt.next());

                }
            }
        }
    }

    /**
     * Wraps realTree in the chain of folders from the full tree root down to treeRoot, adding
     * every allowed sibling at each level so the opened path shows among its neighbours. treeRoot
     * must start with the root's formatted area-relative path; an equal path returns realTree
     * unchanged. A segment missing from the allowed children throws. A null CSDir or child listing
     * stops the walk early and leaves a partial chain. Finally realTree's content is copied into
     * the deepest node.
     */
    public FolderNode getTreeTrunkBranches(String treeRoot, FolderNode realTree, FolderTreeCfg folderTreeCfg, CSClient csClient, String view) throws TeamsiteServiceException {
        CSDir fullTreeRootCSDir = folderTreeCfg.getFullTreeRootCSDir();
        if(fullTreeRootCSDir==null || !fullTreeRootCSDir.isValid()) {
            LOGGER.error("Configuration fullTreeRootCSDir is NULL or not valid");
            throw new TeamsiteServiceException("Service.CommonFunctions.Error");
        }

        // tree root workarea relative path
        String areRelativePath = formatPath(fullTreeRootCSDir.getVPath().getAreaRelativePath().toString());

        // check if this is simply the folder display request
        if (treeRoot.equals(areRelativePath)) {
            LOGGER.debug("Given tree root directory " + treeRoot + " is workarea relative path so no parent siblings tree is needed");
            return realTree;
        }

        if (!treeRoot.startsWith(areRelativePath)) {
            LOGGER.error("Given tree root directory " + treeRoot + " must start with workarea relative path " + areRelativePath);
            throw new TeamsiteServiceException("Service.CommonFunctions.Error");
        }

        // get the passed tree root branch sub-folder names
        String trunkPath = removeLeadingSlash(treeRoot.substring(areRelativePath.length()));
        String[] trunkSubFolders = PATH_DELIMITER_PATTERN.split(trunkPath);

        // create the empty tree
        String folder = areRelativePath;    // the tree root workarea relative path
        CSDir parentCSDir = fullTreeRootCSDir;
        FolderNode theTree = new FolderNode("/", "", VPathEncodeUtil.encode(folder), null, true);
        FolderNode parent = theTree;
        FolderNode nextParent = null;
        // nextPath starts as the full root vpath and gains one matched name per level; it is used
        // to look up the next CSDir from the client root.
        String nextPath = fullTreeRootCSDir.getVPath().toString();

        List<String> folders = folderTreeCfg.getFolders();
        boolean areFoldersAllowed = folderTreeCfg.areFoldersAllowed();

        try {
            for (String subFolder : trunkSubFolders) {
                if (parentCSDir == null) {
                    LOGGER.error("CSDir for the sub-folder \"" + nextPath + "\" is NULL; the tree is not complete");
                    break;
                }
                // get its siblings
                CSIterator childrenIterator = parentCSDir.getFiles(1, new CSSortKey[]{new CSSortKey(1, true)}, 0, null, 0, -1);
                if (childrenIterator == null) {
                    LOGGER.error("CSIterator for \"" + nextPath + "\" is NULL");
                    break;
                }
                CSDir csDir = null;
                String childText = null;
                String childFolder = null;
                String childId = null;
                boolean isAllowed = false;

                // add children
                while (childrenIterator.hasNext()) {
                    csDir = (CSDir) childrenIterator.next();
                    childText = csDir.getName();
                    childFolder = new StringJoiner("/").add(folder).add(childText).toString();
                    // checking allowed sub-folders in the current cfg path
                    if (VIEWS.MODULES.toString().equals(view)) {
                      isAllowed = !childFolder.substring(1).matches(".*_iwmodfiles.*");
                    } else if (VIEWS.RESOURCES.toString().equals(view) || VIEWS.MEDIA.toString().equals(view)) {
                      isAllowed = !childFolder.substring(1).matches(".*iwov-resources/forms.*");
                    } else if (VIEWS.EUFORMS.toString().equals(view)) {
                        isAllowed = !childText.equalsIgnoreCase("global");
                    }  else {
                      isAllowed = isAllowedFolder(childFolder.substring(1), folders, areFoldersAllowed);
                    }
                    if (isAllowed) {
                        // add it
                        childId = new StringJoiner("/").add(parent.getId()).add(childText).toString();
                        FolderNode childNode = new FolderNode(childText, childId, VPathEncodeUtil.encode(childFolder), null, false);
                        parent.addChild(childNode);
                        // Only an allowed child can become the next parent, so a blocked or
                        // missing segment ends in the not-found error below.
                        if (subFolder.equals(childText)) {
                            nextParent = childNode;
                        }
                    }
                }
                if (nextParent == null) {
                    LOGGER.error("Failed to find sub-folder " + subFolder + " in workarea relative path " + parentCSDir.getVPath().toString());
                    throw new TeamsiteServiceException("Service.CommonFunctions.Error");
                }

                // get next parent CSDir
                nextPath = nextPath + "/" + nextParent.getText();
                CSVPath nextCSVPath = new CSVPath(nextPath);
                parentCSDir = (CSDir) csClient.getRoot().lookupByVPath(nextCSVPath);

                // update current records
                parent = nextParent;
                nextParent = null;
                // folder follows the same segments, so child paths at the next level are built
                // under the matched folder.
                folder = folder + "/" + subFolder;
            }

            // copy the real tree children to the last branch node
            FolderNode.copyFolderNode(realTree, parent);

        }
        catch (Exception e) {
            LOGGER.error("getTrunkBranches failed", e);
            throw new TeamsiteServiceException("Service.CommonFunctions.Error");
        }

        // Set after all children were built, for the same reason as the empty root id in
        // getFolderTree.
        if (StringUtils.isEmpty(theTree.getId())) {
            theTree.setId("/");
        }

        return theTree;
    }

    /**
     * Linear search of trunk's direct children by text. If none matches, a node is added with id
     * trunk id + "/" + folder, and with folder and objectId both set to the encoded
     * fullTreeRootDir + id. For example, trunk id "/cat", folder "type" and root "/templatedata"
     * give id "/cat/type" and folder "/templatedata/cat/type". Repeated names map to one node.
     */
    private static FolderNode findOrAddChildTreeNode(FolderNode trunk, String folder, String fullTreeRootDir) {
        List<FolderNode> list = trunk.getChildren();
        if (list!=null) {
            for(FolderNode node : list){
                // found existing node
                if(folder.equals(node.getText())) {
                    return node;
                }
            }
        }

        // create and add new node
        FolderNode newTreeNode = new FolderNode();
        newTreeNode.setText(folder);
        newTreeNode.setId(new StringJoiner("/").add(trunk.getId()).add(folder).toString());
        newTreeNode.setFolder(VPathEncodeUtil.encode(fullTreeRootDir + newTreeNode.getId()));
        newTreeNode.setObjectId(newTreeNode.getFolder());

        trunk.addChild(newTreeNode);

        return newTreeNode;
    }

    /**
     * Builds a full tree from a caller-supplied top folder and folder list instead of a view's
     * cached configuration. The listing starts at the project workarea root; topFolder only
     * controls path trimming and node folders, and its existence is not checked.
     */
    public FolderNode getFolderTree(CSClient csClient, String projectId, String view, String pattern, String group, String topFolder, List<String> folders, boolean foldersType) throws TeamsiteServiceException {
        CSDir treeRootCSDir = null;

        CSVPath workareaCSVPath = getWorkAreaVPath(csClient, projectId);

        try {
            // A null workarea vpath is reported as the generic error before any lookup is tried.
            if (workareaCSVPath == null) {
                LOGGER.error("Failed getting Workarea CSVPath for Project ID: " + projectId);
                throw new TeamsiteServiceException("Service.CommonFunctions.Error");
            }
            treeRootCSDir = (CSDir) csClient.getFile(workareaCSVPath);
        } catch (CSException e) {
            LOGGER.error("Failed getting Tree Root CSDir from Workarea CSVPath: "+workareaCSVPath.getAreaRelativePath().toString(), e);
            throw new TeamsiteServiceException("Service.CommonFunctions.Error");
        }

        return getFolderTree(projectId, view, pattern, new FolderTreeCfg(topFolder, treeRootCSDir, folders, foldersType));
    }

    /**
     * Checks the folder in the project workarea, with no view-specific workarea and no data-folder
     * rewrite.
     */
    public boolean doesFolderExist(CSClient csClient, String projectId, String folder) throws TeamsiteServiceException {
        return doesFolderExist(csClient, projectId, folder, null, null);
    }

    /**
     * Returns true for an empty or null folder without touching the store. Otherwise projectId and
     * csClient are required. The folder is resolved under the legacy template workarea (site
     * templates view) or the project workarea; content-item type paths get /data inserted as in
     * DCR_PATH_NODATA_REGEX. The result is true only when the path resolves to a directory. Store
     * errors are rethrown with their cause.
     */
    @Override
    public boolean doesFolderExist(CSClient csClient, String projectId, String folder, String view, String workarea) throws TeamsiteServiceException {
        boolean found = true;
        if (StringUtils.isNotEmpty(folder)) {
            if (StringUtils.isEmpty(projectId) || csClient == null) {
                throw new TeamsiteServiceException("doesFolderExist check: projectId or CSClient is NULL/empty");
            }

            CSFile csFile = null;

            CSVPath csvPath = null;

            try {
                String folderToCheck = null;

                if (StringUtils.isNotEmpty(view) && VIEWS.SITE_PUB_TEMPLATES.toString().equalsIgnoreCase(view)) {
                    if (workarea == null || workarea.trim().length() == 0) {
                        workarea = "Installed Templates";
                    }
                    csvPath = getLegacyTemplateBranchVPath().concat("WORKAREA").concat(workarea);
                }
                else {
                    csvPath = getWorkAreaVPath(csClient, projectId);
                }

                if (VIEWS.DCRS.toString().equalsIgnoreCase(view)) {
                    folderToCheck = folder.replaceAll(DCR_PATH_NODATA_REGEX, "$1/data$2");
                }
                else {
                    folderToCheck = folder;
                }

                csvPath = csvPath.concat(folderToCheck);
                csFile = csClient.getFile(csvPath);
                found = csFile != null && (csFile instanceof CSDir);
            } catch (CSException cse) {
                throw new TeamsiteServiceException("Failed checking existence of folder [" + folder + "]", cse);
            }
        }
        return found;
    }

    /**
     * Folders are compared without a leading slash. With an allow list, a folder passes if it lies
     * inside an entry or is an ancestor of one: entry "templatedata/cat" admits "templatedata" and
     * "templatedata/cat/type" but not "templatedata/other". Since these are plain prefix tests, it
     * also admits "templatedata/category". With a block list, a folder fails if it starts with an
     * entry or fully matches it as a regular expression, so "sites/s1/apps" fails on
     * "sites/([^/]*)/apps". An empty list or folder always passes.
     */
    public static boolean isAllowedFolder(String folder, List<String> folders, boolean areAllowedFolders) {
        if (isNotEmptyList(folders) &&  StringUtils.isNotEmpty(folder)) {
            if (areAllowedFolders) {
                // only the configured folders and their sub-folders to be allowed
                for (String listFolder : folders) {
                    if (folder.startsWith(listFolder)) {
                        // sub-folder provided
                        return true;
                    } else if (listFolder.startsWith(folder)) {
                        // trunk provided
                        return true;
                    }
                }
                return false;
            }
            else {  // areBlockedFolders
                for (String listFolder : folders) {
                    if (folder.startsWith(listFolder)
                            || folder.matches(listFolder)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Creates newFolderName under the decoded parent folder in the project workarea and returns a
     * one-level sub-tree of that parent. The sentinel parent makes it build the view's root folder
     * first. For content items, a parent that is a type folder gets its data folder created when
     * missing, and the new folder goes inside data. Content-store errors map to message keys;
     * nesting too deep is recognised by its marker text.
     */
    @Override
    public FolderNode createFolder(CSClient csClient, String projectId, String parentFolder, String newFolderName, String view, String group, String workarea)
            throws TeamsiteServiceException {
        // The parent arrives URL-encoded and then vpath-encoded and is decoded in that order; an
        // empty parent means the workarea root "".
        String decodedFolder = StringUtils.isEmpty(parentFolder) ? "" : VPathEncodeUtil.decode(RequestBuilder.decodeURL(parentFolder));
        boolean isUsingSubmitted = false;
        String workareaRelPath;
        try {
            CSFile dir;
            // The depth check runs on the parent path before any store access. Exceeding it raises
            // a CSException whose cause carries NESTED_LIMIT_EXCEEDED, so the shared CSException
            // catch can tell it apart.
            if( VPathHelper.getInstance().checkIfNestedSubFolderLimitExceeded(decodedFolder, false) ){
                Throwable rootCause = new Throwable(NESTED_LIMIT_EXCEEDED);
                throw new CSException(rootCause);
            }

            String workAreaPath = getWorkArea(csClient, projectId).getVPath().toString();

            String fullFolderVpath = null;
            if (decodedFolder.equals(NONEXISTING_ROOTNODE_MSG)) {
                // Special case when parent/root node is not defined or not yet exist: create necessary folder(s)
                FolderTreeCfg cfg = getViewTreeCfg(projectId, view, group, workarea, csClient);
                // The root path is the workarea vpath string, a "/" and the configured root;
                // createDirRecursive is asked to create it before the new folder is made inside
                // it.
                CSVPath rootNodeVPath = new CSVPath(workAreaPath.concat("/").concat(cfg.getRootFolder()));
                createDirRecursive(csClient, rootNodeVPath);
                fullFolderVpath = rootNodeVPath.toString();
                workareaRelPath = cfg.getRootFolder();
            }
            else {
            	if (VIEWS.DCRS.toString().equalsIgnoreCase(view)) {
                    // For example, parent "/templatedata/cat/type" becomes ".../type/data".
                    // Because it ends in /data and does not yet exist, data is created under the
                    // type folder first. A deeper parent such as ".../type/sub" becomes
                    // ".../type/data/sub" and is not created here.
                    String updatedFolder = decodedFolder.replaceAll(DCR_PATH_NODATA_REGEX, "$1/data$2");

                        if (updatedFolder.endsWith("/" + "data")
                        		&& !doesFolderExist(csClient, projectId, updatedFolder)) {
                            CSFile dataParentDir = csClient.getFile((new CSVPath(workAreaPath)).concat(decodedFolder));
                            ((CSDir)dataParentDir).createChildDirectory("data");
                        }

                    fullFolderVpath = workAreaPath.concat(updatedFolder);
                } else {
                    fullFolderVpath = workAreaPath.concat(decodedFolder);
                }
                workareaRelPath = decodedFolder;
            }

             dir = csClient.getFile(new CSVPath(fullFolderVpath));

            // Rejects a missing or non-directory parent and the reserved name apps directly inside
            // a site folder before creating the child.
            validateNewFolder(dir, newFolderName, fullFolderVpath);
            ((CSDir)dir).createChildDirectory(newFolderName);
        } catch (CSObjectAlreadyExistsException obje) {
            throw new TeamsiteServiceException("Service.Commonfunctions.Folders.AlreadyExists.Error");
        } catch (CSInvalidNameException ine) {
            throw new TeamsiteServiceException("Service.Commonfunctions.Folder.InvalidName.Error");
        }
        catch (CSObjectNotFoundException onfe) {
            throw new TeamsiteServiceException("Service.Commonfunctions.FolderCreation.Error");
        }
        catch (CSReadOnlyFileSystemException roe) {
            throw new TeamsiteServiceException("Service.Commonfunctions.Folder.ReadOnly.Error");
        }
        catch (CSException e) {
        	if(e.getMessage().contains(NESTED_LIMIT_EXCEEDED)) {
        		throw new TeamsiteServiceException("Service.Commonfunctions.Folders.NestingTooDeep.Error");
        	}
        	else{
        		throw new TeamsiteServiceException("Service.Commonfunctions.FolderCreation.Error");
        	}
        }
        // The undecorated parent path is passed, because getFolderSubTree applies the /data
        // redirect for content items itself.
        return getFolderSubTree(csClient, null, projectId, view, group, false, workareaRelPath, false, false, "");
    }

    @Override
    public FolderNode renameFolder(CSClient csClient, String projectId, String parentFolder, String folderName, String newFolderName, String view, String group) throws TeamsiteServiceException {
        return updateFolder(csClient, projectId, parentFolder, folderName, newFolderName, FOLDER_RENAME_OPERATION, view, group);
    }

    /**
     * Without a request, currentRequest stays empty on this thread, so updateFolder skips sitemap
     * segment removal.
     */
    @Override
    public FolderNode deleteFolder(CSClient csClient, String projectId, String parentFolder, String folderName, String view, String group) throws TeamsiteServiceException {
        return updateFolder(csClient, projectId, parentFolder, folderName, "", FOLDER_DELETE_OPERATION, view, group);
    }

    @Override
    public FolderNode deleteFolder(CSClient csClient, String projectId, String parentFolder, String oldFolderName, String view, String group, HttpServletRequest req) throws TeamsiteServiceException {
        // The request is stored for updateFolder on this thread and removed in finally, so a
        // pooled thread never carries it into a later call, even when updateFolder throws.
        currentRequest.set(req);
        try {
            return updateFolder(csClient, projectId, parentFolder, oldFolderName, "", FOLDER_DELETE_OPERATION, view, group);
        } finally {
            currentRequest.remove();
        }
    }

    /**
     * Returns the files associated with the folder at the decoded parentFolder path in the project
     * workarea. Up to ASSOCIATION_FILES_LIMIT associations are requested, with latestVersionOnly
     * passed as false.
     */
    @Override
    public FolderAssociationResponse<AssociatedFile> getAssociatedFilesForFolder(CSClient csClient, String projectId, String parentFolder, String foldername, String currentLocale, AssociationService service) throws TeamsiteServiceException {
        String workareaRelPath = StringUtils.isEmpty(parentFolder) ? "" : VPathEncodeUtil.decode(RequestBuilder.decodeURL(parentFolder));

        String workAreaPath = getWorkArea(csClient, projectId).getVPath().toString();

        String fullFolderVpath;
        fullFolderVpath = workAreaPath.concat(workareaRelPath);
        boolean latestVersionOnly = false;

        if(LOGGER.isDebugEnabled()) {
            LOGGER.info("getAssociatedFilesForFolder vpath : " +fullFolderVpath);
        }

        AssociationRequest baseRequest = new AssociationRequest();
        baseRequest.setLimit(ASSOCIATION_FILES_LIMIT);

        // Takes the first entry of a comma-separated language list, so "fr-FR,en" gives "fr-FR";
        // an empty value falls back to English. Locale.forLanguageTag parses it as a BCP 47 tag.
        String currentLocaleString = StringUtils.isEmpty(currentLocale) ? Locale.ENGLISH.getLanguage() : currentLocale.split(",")[0];
        Locale locale = Locale.forLanguageTag(currentLocaleString);

        FolderAssociationResponse<AssociatedFile> response = new FolderAssociationResponse<AssociatedFile>();

        try {
            response.setAssociations(service.getAssociations(csClient, locale, baseRequest, fullFolderVpath, latestVersionOnly));
            response.setSelectedFolderVpath(fullFolderVpath);
        } catch (AssociationServiceException e) {
            LOGGER.error("Exception getting folder associations ", e);
            throw new TeamsiteServiceException(EXCEPTION_MAP.get(e.getClass()), e);
        }
        return response;
    }

    /**
     * Shared body of rename and delete. It decodes the folder path, redirects content-item paths
     * into the type's data folder, and loads the folder and the site file derived from its vpath.
     * It then performs the operation with its side effects: tracking info, page alias file, URL
     * mapping file, and on delete the sitemap segments. It returns a one-level sub-tree at the
     * folder's new path. Known store exceptions map through EXCEPTION_MAP; other CSExceptions give
     * the FolderCreation key.
     */
    private FolderNode updateFolder(CSClient csClient, String projectId, String parentFolder, String folderName, String newFolderName, String operation, String view, String group)
            throws TeamsiteServiceException {
        String workareaRelPath = StringUtils.isEmpty(parentFolder) ? "" : VPathEncodeUtil.decode(RequestBuilder.decodeURL(parentFolder));
        boolean isUsingSubmitted = false;
        String newWorkareaRelPath = null;
        try {
        	// For example, "/templatedata/cat/type/sub" becomes "/templatedata/cat/type/data/sub",
        	// while "/templatedata/cat/type" stays as it is because a blank group 2 adds nothing.
        	if (VIEWS.DCRS.toString().equalsIgnoreCase(view)) {
                // To support renaming of the folder which contains data folder, changing the path to contentType's data folder
                Pattern pattern = Pattern.compile(DCR_PATH_NODATA_REGEX);
                Matcher matcher = pattern.matcher(workareaRelPath);
                while ((matcher.find())) {
                    workareaRelPath = matcher.group(1) + (StringUtils.isBlank(matcher.group(2)) ? "" : ("/data" + matcher.group(2)));
                }
            }

            String workAreaPath = getWorkArea(csClient, projectId).getVPath().toString();
            String fullFolderVpath = workAreaPath.concat(workareaRelPath);

            CSFile dir = csClient.getFile(new CSVPath(fullFolderVpath));
            // The site-level file is looked up from the folder's vpath; when it is null, the page
            // alias updates are skipped.
            CSFile file=csClient.getFile(new CSVPath(VPathHelper.getInstance().getSiteVPath(dir.getVPath().toString())));

            String oldFolderPath = workareaRelPath;
            // remove leading slash if there is any
            if(workareaRelPath.startsWith("/")){
                oldFolderPath = workareaRelPath.substring(1);
            }

            // For example, "sites/s1/pages/a" with new name "b" gives "sites/s1/pages/b". It is
            // computed before the switch so the returned sub-tree opens at the renamed folder.
            String newFolderPath = new CSVPath(oldFolderPath).getParentPath().concat(newFolderName).toString();
            ECServiceImpl impl=new ECServiceImpl(csClient);
            newWorkareaRelPath = newFolderPath;
            switch (operation) {
                case FOLDER_RENAME_OPERATION:
                    // The checks run before the rename. Tracking info is then moved from the old
                    // full vpath to the workarea path plus the new path, and the URL mapping sync
                    // gets the old vpath and the new name.
                    validateNewFolder(dir, newFolderName, fullFolderVpath);
                    ((CSDir) dir).rename(newFolderName, false);
                    ((ECService) impl).renameECTrackingInfo(new CSVPath(fullFolderVpath),new CSVPath(workAreaPath).concat(newFolderPath),projectId);
                    if(file!=null)
                        AssociationUtil.checkAndUpdatePageAliasFile(file, oldFolderPath, newFolderPath, "", csClient);

                    DCRFURLMappingFileXMLUtils.synchronizeRenameDeleteOperations(csClient, fullFolderVpath ,false, newFolderName);
                    break;
                case FOLDER_DELETE_OPERATION:
                    validateFolder(dir);
                    // Segment files are collected while the directory still exists, since delete
                    // removes it and its children.
                    List<CSVPath> segments = new LinkedList<CSVPath>();
                    if(VPathHelper.getInstance().isInSegmentsDir(dir.getVPath().toString())){
                        // Get all the segments that to be removed from sitemap.xml.
                        segments = getAllSegmentsWithInTheDirectory(dir,segments);
                    }
                    ((ECService) impl).deleteECTrackingInfo(fullFolderVpath,projectId,"");
                    ((CSDir) dir).delete();
                    if(file!=null)
                        AssociationUtil.deleteEntriesInPageAliasFile(file, oldFolderPath, csClient);

                    DCRFURLMappingFileXMLUtils.synchronizeRenameDeleteOperations(csClient, fullFolderVpath, true, "");
                    // Sitemap cleanup needs the request, so it happens only through the
                    // deleteFolder overload that sets currentRequest, and only when segments were
                    // found.
                    HttpServletRequest callRequest = currentRequest.get();
                    if (segments.size() > 0 && callRequest != null) {
                        FileCommandUtils.removeSiteMapSegments(segments, getLiveSiteContext(csClient, callRequest));
                    }
                    break;
                default:
                    LOGGER.error("Invalid folder operation - " + operation + ". Allowed operations on folder are Create/Rename/Delete.");
                    break;
            }

        } catch (CSObjectAlreadyExistsException | CSInvalidNameException | CSObjectNotFoundException | CSReadOnlyFileSystemException e) {
            LOGGER.error("Exception while renaming/deleting folder ", e);
            throw new TeamsiteServiceException(EXCEPTION_MAP.get(e.getClass()), e);
        } catch (CSException e) {
            LOGGER.error("CSException while renaming/deleting folder ", e);
            throw new TeamsiteServiceException("Service.Commonfunctions.FolderCreation.Error", e);
        }
        // The new path was built from a path whose leading slash was removed, so one is put back
        // to match the "/..." form that getFolderSubTree receives elsewhere.
        if (StringUtils.isBlank(newWorkareaRelPath) || newWorkareaRelPath.startsWith("/")) {
            // no change needed
        }
        else {
            newWorkareaRelPath = "/".concat(newWorkareaRelPath);
        }
        return getFolderSubTree(csClient, null, projectId, view, group, false, newWorkareaRelPath, false, false, "");
    }


    /**
     * Depth-first walk that appends the vpath of every non-directory file ending in .segment to
     * the given list and returns that same list. Directories recurse into all their children;
     * other files are ignored.
     */
    List<CSVPath> getAllSegmentsWithInTheDirectory(CSFile file, List<CSVPath> segments)
            throws CSException
    {
        if (file instanceof CSDir){
            CSNode[] children = file.getChildren();
            for (CSNode child : children) {
                getAllSegmentsWithInTheDirectory((CSFile)child,segments);
            }
        }else if (file.getVPath().toString().endsWith(".segment")){
            segments.add(file.getVPath());
            return segments;
        }
        return segments;
    }

    /**
     * Throws for a null folder or an entry of any kind other than directory; the message keys tell
     * the two cases apart.
     */
    private void validateFolder(CSFile dir) throws CSObjectNotFoundException,CSException {
        if (dir == null) {
            LOGGER.error("Folder is null.");
            throw new TeamsiteServiceException("Service.Commonfunctions.Folder.NotExists.Error");
        } else if (dir.getKind() != 2) {   // 2 is the directory kind
            LOGGER.error("Folder type is not valid - "+dir.getKind());
            throw new TeamsiteServiceException("Service.Commonfunctions.NotADir.Error");
        }
    }

    /**
     * Runs validateFolder first, then throws the reserved keyword error when isReservedKeyWord
     * returns false, which means the name is rejected.
     */
    private void validateNewFolder(CSFile dir, String newFolderName, String fullFolderVpath) throws CSObjectNotFoundException,CSException {
        validateFolder(dir);
        if ( !isReservedKeyWord(newFolderName, fullFolderVpath) ) {
            throw new TeamsiteServiceException("Service.Commonfunctions.Folders.ReservedKeyWord.Error");
        }
    }

    /**
     * Returns false, meaning not permitted, only when newFolderName is apps in any case and the
     * second-to-last segment of the parent vpath is sites. That is the case of a site folder
     * directly under sites: ".../sites/s1" splits into ..., "sites", "s1". It matches the
     * sites/([^/]*)/apps block entry used for media and resources. The parent path needs at least
     * two segments.
     */
    public boolean isReservedKeyWord(String newFolderName, String fullFolderVpath) {
        if(newFolderName.toLowerCase().equals("apps")){
            String[] folders=fullFolderVpath.split("/");
            if(folders[folders.length-2].equals("sites")){
                return false;
            }
        }
        return true;
    }

}
