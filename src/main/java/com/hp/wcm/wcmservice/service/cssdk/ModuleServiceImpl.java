/*
 * Imports uploaded zip module archives into the global project's workarea, and lists and restores
 * modules. An upload is stored by the asset import service. Once the upload is complete, the zip
 * is found and checked for index.html and iw_module_config.json at its root. It is then exploded
 * into a versioned dependencies directory, the JSON becomes a ModuleConfig, and the HTML's head
 * stylesheets and body are rewritten into one stylesheet string. A BaseModule built from these is
 * inserted through the business component. An update first copies the old module file and
 * dependencies directory aside; a per-call Immutables object carries the files and backups through
 * rollback and cleanup. Listing picks a CS or LSCS query service by mode, then fills in each
 * module's root directory path.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ModuleServiceException;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Module;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.ModuleRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.ServiceUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.hp.wcm.wcmservice.utils.ZipUtil;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.common.CSUnsupportedOpException;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileAlreadyLockedException;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSOverwriteFailedException;
import com.melvaza.cssdk.filesys.CSReadOnlyFileSystemException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.livesite.business.BusinessComponent;
import com.melvaza.livesite.business.BusinessDependencyService;
import com.melvaza.livesite.common.business.BusinessException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.model.page.BaseModule;
import com.melvaza.livesite.model.page.ModuleConfig;
import com.melvaza.livesite.model.page.Stylesheet;
import com.melvaza.livesite.util.NodeHelper;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.model.SubmitStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

/**
 * Spring bean named moduleService. The global project path helpers, estudioBlc,
 * getLiveSiteContext, getActiveTaskFilesVPath and updateWorkareaFromStaging are not declared here,
 * so they come from StoreService.
 */
@Service("moduleService")
public class ModuleServiceImpl extends StoreService implements ModuleService {

    private static final Log LOGGER = LogFactory.getLog(ModuleServiceImpl.class);

     // Required file names. These names should not be translated to different languages.
    /** JSON module config filename. */
    private static final String JSONFILENAME = "iw_module_config.json";
    /** HTML index filename. */
    private static final String HTMLFILENAME = "index.html";
    /** Array of required filenames. */
    private static final String[] REQUIREDFILESARRAY = { HTMLFILENAME, JSONFILENAME };

    /**
     * These markers are used both as regex fragments and as replacement text in parseHTML. As a
     * regex, each backslash-star matches a literal '*', and the right marker's leading
     * backslash-slash followed by '*' matches zero or more '/' characters. In replacement text the
     * backslashes only escape the next character, so the written output ends up as plain comment
     * delimiters around the marker words.
     */
    private static final String HTML_SERVER_VARS_PATTERNLEFT = "__BEGIN_SERVERSIDE_VARIABLE_SECTION__ \\*/";
    private static final String HTML_SERVER_VARS_PATTERNRIGHT = "\\/* __END_SERVERSIDE_VARIABLE_SECTION__ \\*/";
    /** Serverside variable pattern to look for in index.html. */
    private static final String HTML_SERVER_VARS_PATTERN = HTML_SERVER_VARS_PATTERNLEFT + "(.*)" + HTML_SERVER_VARS_PATTERNRIGHT;

    /** String of serverside JS vars replacement block. */
    private static final String SERVER_JS_VARS = "if(!window.location.hash){window.location.hash = '/';}; global.iw.env = \"\\$CONTEXT{mode}\"; global.iw.lscs_path = '\\$CONTEXT{contentServiceBaseUri}';global.iw.lscs_local_context_param = '\\$CONTEXT{site.area}'; global.iw.lscs_stg_context_param = '\\$CONTEXT{site.branch}/STAGING'; global.iw.server.properties = '\\$EX_COMPONENT_DATA[TO_JSON,JAVASCRIPT_ESCAPE]'; global.iw.basePath = '\\$MODULE_URL_PREFIX/';";

    /**
     * Joined with the module base name and a version number by deriveModuleDependenciesPath; for
     * example "hero" at version 3 gives the directory name "hero_iwmodfiles_3".
     */
    private static final String MODULE_DIRECTORY_SUFFIX = "_iwmodfiles";

    /**
     * Backup names are the original path plus this suffix plus the raw moduleId, so a backup sits
     * beside its original as a sibling with a longer name.
     */
    private static final String TMP_FILE_SUFFIX = "_temp_";

    public static final String TYPE = "estudio.module";

    /**
     * Group 1 captures the run of non-slash characters just before ".module"; for example, find()
     * on "a/b/hero.module" yields "hero".
     */
    protected Pattern sModulePattern = Pattern.compile("([^/]*)\\.module");

    /**
     * Supplies the asset import service used to store uploaded archives and the CS query service
     * used when listing modules in browse mode.
     */
    @Autowired
    private StoreServiceFactory storeServicefactory;

    /**
     * The path argument is not used here. The archive is stored next to the existing module file,
     * in the directory that holds the decoded moduleId, and the shared upload routine runs in
     * update mode.
     */
    @Override
    public StatusResponse moduleArchiveUpdate(CSClient client, String moduleId, MultipartFile file, String path,
            String fileName, Long offset, Long fileSize, HttpServletRequest request) {
        // For example, a moduleId that decodes to "iwov-resources/modules/x/hero.module" gives
        // destPath "iwov-resources/modules/x".
        String destPath = new CSVPath(VPathEncodeUtil.decode(moduleId)).getParentPath().toString();
        return moduleArchiveUpload(client, moduleId, true, file, destPath, fileName, offset, fileSize, request);
    }

    @Override
    public StatusResponse moduleArchiveUpload(CSClient client, MultipartFile file, String path, String fileName,
            Long offset, Long fileSize, HttpServletRequest request) {
        // No separator is inserted, so path must begin with '/'; for example "/banners" gives
        // "iwov-resources/modules/banners". A new module has no moduleId, so null is passed and
        // update mode is off.
        String destPath = "iwov-resources/modules".concat(path);
        return moduleArchiveUpload(client, null, false, file, destPath, fileName, offset, fileSize, request);
    }

    /**
     * Resolves the global project workarea and delegates the restore to the private overload. Any
     * CSException, including a failed workarea lookup, is wrapped in a service exception that
     * carries the restore message key.
     */
    @Override
    public List<WorkareaUpdateRecord> restoreDeletedModules(CSClient csClient,
            List<String> deletedModuleAreaRelativePaths) throws TeamsiteServiceException {
        try {
            CSVPath globalProjectWaVpath = getGlobalProjectWorkAreaVPath();
            // The node found at the global workarea vpath is assumed to be a CSWorkarea; the cast
            // fails otherwise.
            CSWorkarea globalProjectWA = (CSWorkarea) csClient.getRoot().lookupByVPath(globalProjectWaVpath);
            return restoreDeletedModules(csClient, globalProjectWA, deletedModuleAreaRelativePaths);
        } catch (CSException e) {
            LOGGER.error("Exception while restoring deleted modules.", e);
            throw new TeamsiteServiceException("Service.Modules.Restore.Error", e);
        }

    }

    /**
     * Restores (i.e. undeletes) deleted modules.
     *
     * @param csClient
     *            CSClient
     * @param workarea
     *            The workarea in which to operate.
     * @param deletedModuleAreaRelativePaths
     *            The list of paths to the deleted modules.
     * @return List of {@link WorkareaUpdateRecord} instances from updating the workarea, or <code>null</code> if no
     *         paths were given.
     * @throws TeamsiteServiceException
     *             If there is a severe error in the operation.
     */
    private List<WorkareaUpdateRecord> restoreDeletedModules(CSClient csClient, CSWorkarea workarea,
            List<String> deletedModuleAreaRelativePaths) throws TeamsiteServiceException {

        // A null or empty list returns null, not an empty list, and touches nothing in the
        // workarea.
        if (deletedModuleAreaRelativePaths != null && deletedModuleAreaRelativePaths.size() > 0) {
            try {
                int numberOfModules = deletedModuleAreaRelativePaths.size();
                // Two slots per module: each even index holds a module path and the following odd
                // index holds that module's root directory. For example, two modules give
                // [module0, root0, module1, root1].
                CSAreaRelativePath[] modulePaths = new CSAreaRelativePath[2 * numberOfModules];
                // Populate the array with modules
                // and their corresponding root directories
                for (int i = 0; i < 2 * numberOfModules; i += 2) {
                    // Get the path of the module and its corresponding rootDir.
                    modulePaths[i] = new CSAreaRelativePath(deletedModuleAreaRelativePaths.get(i / 2));
                    String modulePathString = modulePaths[i].toString();

                    int dotIndex = modulePathString.lastIndexOf(".");
                    modulePathString.substring(0, dotIndex);
                    // Produce the path to the staging version.
                    CSVPath stagingVpath = new CSVPath(VPathHelper.getInstance().toModuleStaging(modulePathString));

                    // The staging copy must exist and be a simple file. If any module lacks one,
                    // the whole restore aborts before the workarea is updated, so no module in the
                    // batch is restored.
                    CSFile stagingModFile = csClient.getFile(stagingVpath);
                    // kind 1 is a simple file
                    if (stagingModFile == null || stagingModFile.getKind() != 1) {
                        LOGGER.error("Corresponding staging file is not present.");
                        throw new TeamsiteServiceException("Service.Modules.Restore.Error");
                    } else {
                        // Get the root directory from staging
                        String rootDirectoryVPathStg = NodeHelper.getStringEA((CSSimpleFile) stagingModFile,
                                "TeamSite/LiveSite/ModuleRootPath");
                        // The root directory path comes from the ModuleRootPath extended attribute
                        // on the staging copy, not from the workarea.
                        modulePaths[i + 1] = new CSAreaRelativePath(rootDirectoryVPathStg);
                    }
                }

                // All module and root directory paths are passed to the inherited workarea update
                // in one call, and its update records are returned unchanged.
                return updateWorkareaFromStaging(workarea, modulePaths, true);
            } catch (CSException e) {
                LOGGER.error("Exception while restoring deleted modules.", e);
                throw new TeamsiteServiceException("Service.Modules.Restore.Error", e);
            }
        }
        return null;
    }

    /**
     * Import a {@link Module} from an uploaded module archive.
     *
     * @param client
     *            CSClient instance.
     * @param moduleId
     *            Encoded path of the module to update; required when updating.
     * @param updateExistingModule
     *            Whether an existing module is updated.
     * @param file
     *            The uploaded module archive.
     * @param destPath
     *            Directory to import the archive into.
     * @param fileName
     *            The filename of the imported module.
     * @param offset
     *            The offset for chunked imports.
     * @param fileSize
     *            The filesize for chunked imports.
     * @param request
     *            HttpServletRequest instance.
     *
     * @return {@code StatusResponse} Status response indicating success or failure.
     * @throws ModuleServiceException
     *             <p>
     *             If the request is invalid or the archive could not be stored.
     *             </p>
     *             <p>
     *             This method should usually signal failure by returning any non OK status.
     *             </p>
     *             <p>
     *             This method should undo any partial changes it makes in case of any problem.
     *             </p>
     *
     */
    private StatusResponse moduleArchiveUpload(CSClient client, String moduleId, boolean updateExistingModule, MultipartFile file, String destPath, String fileName, Long offset, Long fileSize, HttpServletRequest request) {

        // Starts as success and is replaced only by a cleanup failure or by a
        // ModuleServiceException caught by the handler near the end of the method.
        StatusResponse result = new StatusResponse(StatusType.SUCCESS,
                new String[] { "Service.Module.Import.OK" });


        CSSimpleFile aZipFile = null;

        // These flags and paths are what handleRollback reads. Rollback does nothing until the
        // archive has been validated, and for an update it needs a completed backup as well. Each
        // step below updates them before the next failure point.
        boolean archiveValidationSuccessful = false;
        boolean backupSucceeded = false;
        CSVPath existingModuleVPath = null;
        CSVPath moduleDependenciesDirectoryVPath = null;
        // Created only once the archive has been located, so the earlier handleRollback calls
        // receive null. That is harmless because validation has not succeeded at that point.
        Immutables ims = null;

        // ModuleServiceException is thrown here without a throws clause, so it is unchecked.
        // Failures before the main try block further down escape to the caller instead of becoming
        // an error StatusResponse, and they skip the finally block that deletes the archive.
        if (client == null || file == null || fileName == null) {
            String errorMsg = "Failed to process module archive upload request: client, file, and fileName.";
            LOGGER.error(errorMsg);
            handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                    moduleDependenciesDirectoryVPath, ims);

            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
        } else {

            // Update mode needs a moduleId, because it names the existing module file to replace.
            if (updateExistingModule && (moduleId == null || moduleId.isEmpty())) {
                String errorMsg = "Failed to process module archive upload request: when update is true modulenameForUpdate method argument must not be null.";
                LOGGER.error(errorMsg);
                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                        moduleDependenciesDirectoryVPath, ims);
                throw new ModuleServiceException("Service.Module.Import.GenericError", null);
            }

            // Runs before anything is written, so a destination or file name with a '..' segment,
            // raw or URL-encoded, never reaches the asset import.
            if (hasParentDirectorySegment(destPath) || hasParentDirectorySegment(fileName)) {
                String errorMsg = "Failed to process module archive upload request: the path must not refer to a parent directory.";
                LOGGER.error(errorMsg);
                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                        moduleDependenciesDirectoryVPath, ims);
                throw new ModuleServiceException("Service.Module.Import.GenericError", null);
            }

            try {
                // Makes sure the modules root exists in the global project workarea before the
                // asset import writes beneath it. Each failure type is logged separately but
                // surfaces with the same generic message key.
                ServiceUtil.makeDirs(client, getGlobalProjectWorkAreaVPath().concat("iwov-resources/modules"));
            } catch (ProjectNotFoundException e) {
                String errorMsg = "Failed to process module archive upload request: cannot create modules directory in global project.";
                LOGGER.error(errorMsg, e);
                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                        moduleDependenciesDirectoryVPath, ims);
                throw new ModuleServiceException("Service.Module.Import.GenericError", null);
            } catch (TeamsiteServiceException e) {
                String errorMsg = "Failed to process module archive upload request: cannot create modules directory due to TeamsiteException.";
                LOGGER.error(errorMsg, e);
                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                        moduleDependenciesDirectoryVPath, ims);
                throw new ModuleServiceException("Service.Module.Import.GenericError", null);
            } catch (CSException e) {
                String errorMsg = "Failed to process module archive upload request: cannot create modules directory due to CSException.";
                LOGGER.error(errorMsg, e);
                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                        moduleDependenciesDirectoryVPath, ims);
                throw new ModuleServiceException("Service.Module.Import.GenericError", null);
            }

            // PROJECTNAME=Global while working with module archives.
            AssetImportService assetService = (AssetImportService) storeServicefactory.getService(RequestType.ASSETIMPORT);
            // Stores the uploaded bytes, or one chunk of them at the given offset, under destPath
            // in the project named Global.
            StatusResponse importResponse = assetService.importAsset(client, "Global", destPath, fileName, file, offset,
                    fileSize);
            //TODO should we handle deleting the archive here at any checkpoint?
            try {
                // Post-processing continues only when the response messages contain the
                // URL-decoded file name; for example, "my%20mod.zip" is compared as "my mod.zip".
                // Any other response is returned unchanged, and because the main try below is
                // never entered, the stored archive is not deleted.
                if (importResponse.getMessages() == null
                        || (importResponse.getMessages() != null
                        && !Arrays.asList(importResponse.getMessages()).contains(URLDecoder.decode(fileName, "UTF-8")))) {
                    return importResponse;
                }
            } catch (UnsupportedEncodingException e1) {
                // this should never occur -- all VMs must support UTF-8 encoding.
                LOGGER.error(e1);
                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                        moduleDependenciesDirectoryVPath, ims);
                throw new ModuleServiceException("Service.Module.Import.GenericError", null);
            }

            // Any ModuleServiceException thrown from here on becomes an error StatusResponse
            // carrying its message. The finally block then deletes the uploaded archive whatever
            // the outcome.
            try {

                // The next step is to perform post-import tasks:
                /*
                 * * Find the zip archive that was just uploaded. * Validate it (make sure all the files are
                 * there). * Explode it into the module dependencies directory. * Find the JSON file and the html
                 * file. * Parse the JSON file. * Parse the HTML file (the DEFAULT skin), rewriting (src|href) values
                 * and adding JS vars. * Use the BusinessComponent to insert the module.
                 */

                String relativeVpath = destPath + "/" + fileName;
                CSNode aZipFileNode = null;

                archiveValidationSuccessful = false;
                JSONObject jsonObj = null;

                try {
                    LOGGER.info("relativepath: " + relativeVpath);
                    // The archive path is the global workarea vpath followed by the decoded
                    // destination and file name, matching where the asset import stored it.
                    aZipFileNode = client.getRoot().lookupByVPath(
                            getGlobalProjectWorkAreaVPath().concat(URLDecoder.decode(relativeVpath, "UTF-8")));
                } catch (CSInvalidVPathException e) {
                    String errorMsg = "Failed to process module archive upload request: the path is not valid.";
                    LOGGER.error(errorMsg);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);

                    throw new ModuleServiceException("Service.Module.Import.GenericError", null);
                } catch (CSObjectNotFoundException e) {
                    String errorMsg = "Failed to process module archive upload request: the object was not found.";
                    LOGGER.error(errorMsg);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.GenericError", null);
                } catch (CSException e) {
                    String errorMsg = "Failed to process module archive upload request: generic CS Exception thrown.";
                    LOGGER.error(errorMsg);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.GenericError", null);
                } catch (UnsupportedEncodingException e1) {
                    String errorMsg = "Failed to process module archive upload request: Encoding error on URLDecode";
                    LOGGER.error(errorMsg);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.GenericError", null);
                }

                // kind 1 is a simple file
                if (aZipFileNode.getKind() != 1) {
                    // Only a simple file (kind 1) can be read as a zip, so a directory or any
                    // other node at that path is rejected.
                    String errorMsg = "Failed to process module archive upload request: the path does not correspond to a file.";
                    LOGGER.error(errorMsg);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.GenericError", null);
                } else {
                    aZipFile = (CSSimpleFile) aZipFileNode;
                }

                // Both maps are filled by ZipUtil.importZipArchive. The lookup table maps an
                // archive entry name such as "index.html" to a key in the associative array, which
                // in turn holds the imported CSSimpleFile. parseJSON and parseHTML both resolve
                // files through this two-step lookup.
                Map<String, CSSimpleFile> successfulImportAssociativeArray = new HashMap<String, CSSimpleFile>();
                Map<String, String> importedFilenameLookupTable = new HashMap<String, String>();

                CSWorkarea workarea;
                ims = new Immutables();
                try {
                    // validateZipArchiveLayout never throws; it returns false on any read failure.
                    // The MissingFileError thrown just below is caught by the next handler and
                    // rethrown as FileValidationError, so callers only ever see the latter. Both
                    // handleRollback calls are no-ops because the validation flag is still false.
                    if (!validateZipArchiveLayout(aZipFile)) {
                        LOGGER.error("The user-uploaded module archive does not contain the required files: "
                                + Arrays.toString(REQUIREDFILESARRAY) + " at the root level.");
                        handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                                existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                        throw new ModuleServiceException("Service.Module.Import.MissingFileError", null);
                    }
                } catch (ModuleServiceException e) {
                    String errorMsg = "Validation of user-uploaded module archive failed. ";
                    LOGGER.error(errorMsg + e);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.FileValidationError", null);
                }

                try {
                    // This is required in the importZipArchive method
                    // if we get here, the archive is valid.
                    archiveValidationSuccessful = true;

                    // These backup paths stay null for a new module and when an update finds no
                    // existing dependencies directory for the next version.
                    CSVPath moduleBackupCSVPath = null;
                    CSVPath moduleDepenenciesDirectoryBackupCSVPath = null;

                    workarea = (CSWorkarea) client.getRoot().lookupByVPath(getGlobalProjectWorkAreaVPath());

                    // A new module always gets dependencies version 1. An update uses the existing
                    // file's revision number plus one.
                    long moduleVersion = 1;

                    if (updateExistingModule) {

                        // In update mode the module filename is the decoded moduleId, which is a
                        // path relative to the workarea.
                        ims.setModuleXMLFilename(VPathEncodeUtil.decode(moduleId));
                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug("moduleId '" + moduleId + "' decoded to: " + ims.getModuleXMLFilename());
                        }
                        String moduleXMLFileBN = FilenameUtils.getBaseName(ims.getModuleXMLFilename());
                        existingModuleVPath = getGlobalProjectWorkAreaVPath().concat(ims.getModuleXMLFilename());
                        CSFile moduleFile = client.getFile(existingModuleVPath);

                        // Thrown without a rollback because nothing has been written yet. The
                        // handler near the end turns it into an error response.
                        if (moduleFile == null || moduleFile.getKind() != 1) {
                            LOGGER.error("The module to be updated must be an instance of a CSSimpleFile.");
                            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
                        }
                        ims.setModuleFile((CSSimpleFile)moduleFile);
                        // For example, a module file at revision 4 gives version 5. The
                        // dependencies directory is then "<base>_iwmodfiles_5" beside the module
                        // file.
                        moduleVersion = moduleFile.getRevisionNumber() + 1;

                        moduleDependenciesDirectoryVPath = deriveModuleDependenciesPath(moduleXMLFileBN,
                                moduleFile.getParent().getVPath(), moduleVersion);

                        CSNode moduleBackupDirNode = (CSDir)(client.getRoot().lookupByVPath(moduleDependenciesDirectoryVPath));
                        // if the directory already exists, do a backup
                        boolean doBackup = true;
                        // With no directory for this version, there is nothing to preserve, so it
                        // is created fresh and no backup is taken. For such an update,
                        // backupSucceeded stays false and a later failure cannot be rolled back.
                        if (null == moduleBackupDirNode) {
                            // directory doesn't exist-- backup/rollback operation not necessary
                            doBackup = false;
                            moduleBackupDirNode = NodeHelper.createDir(client, moduleDependenciesDirectoryVPath);
                        }

                        // kind 2 is a directory
                        if (moduleBackupDirNode.getKind() != 2) {
                            String errorMsg = "Can't backup; not a directory: '"
                                    + moduleDependenciesDirectoryVPath.toString() + "'.";
                            LOGGER.error(errorMsg);
                            handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                                    existingModuleVPath, moduleDependenciesDirectoryVPath, ims);

                            throw new ModuleServiceException("Service.Module.Import.InvalidDirectory", null);
                        }

                        ims.setModuleDependenciesDir((CSDir)moduleBackupDirNode);

                        if (doBackup) {

                            // For example, ".../hero.module" with moduleId X is backed up as
                            // ".../hero.module_temp_X", and the dependencies directory gets the
                            // same suffix.
                            moduleBackupCSVPath = new CSVPath(existingModuleVPath.toString() + TMP_FILE_SUFFIX
                                    + moduleId);
                            moduleDepenenciesDirectoryBackupCSVPath = new CSVPath(moduleDependenciesDirectoryVPath
                                    + TMP_FILE_SUFFIX + moduleId);

                            // Copies the module file and dependencies directory to the backup
                            // paths and records the backup nodes in ims for use by rollback and
                            // cleanup.
                            if (!backupExistingModuleAndDependencies(moduleBackupCSVPath,
                                    moduleDepenenciesDirectoryBackupCSVPath, client, ims)) {
                                LOGGER.error("Failed to backup existing module and depedencies directory.");
                                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                                        existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                                throw new ModuleServiceException("Service.Module.Import.InvalidDirectory", null);
                            }
                            // From here on, rollback can restore the backups. The existing
                            // directory is then emptied so the archive explodes into a clean
                            // directory.
                            backupSucceeded = true;
                            // directory exists. wipe it out.


                            if (ims.getModuleDependenciesDir() == null) {
                                String errorMsg = "Failed to find directory \" + dir.getName() + \" while updating module archive.";
                                LOGGER.error(errorMsg);
                                handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                                        existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                                throw new ModuleServiceException("Service.Module.Import.InvalidDirectory", null);
                            }

                            // An empty name pattern, offset 0, max -1 and type mask 29 together
                            // ask for every entry in the directory.
                            String nameRegx = "";
                            int offSet = 0;
                            int max = -1;
                            // we want all files and directories.
                            int fileTypes = 29;

                            CSIterator tempIt = ims.getModuleDependenciesDir().getFiles(fileTypes, null, fileTypes,
                                    nameRegx, offSet, max);
                            if (tempIt != null) {
                                while (tempIt.hasNext()) {
                                    CSFile tempFile = (CSFile) tempIt.next();
                                    // CSHole entries are skipped and only real files and
                                    // directories are deleted.
                                    if (!(tempFile instanceof CSHole)) {
                                        tempFile.delete();
                                    }
                                }
                            }
                        }

                    } else {
                        // new module. need to create the XML file.

                        String moduleXMLFileBN = FilenameUtils.getBaseName(aZipFile.getName());
                        // not bothering with ensuring non-collision as we do down below
                        ims.setModuleXMLFilename(moduleXMLFileBN + ".module");
                        // The new module file is placed in the same workarea directory as the
                        // uploaded archive, so that directory is created if needed.
                        CSVPath targetDirectory = getGlobalProjectWorkAreaVPath().concat(
                                aZipFile.getVPath().getParentPath().getAreaRelativePath().toString());
                        ServiceUtil.makeDirs(client, targetDirectory);

                        LOGGER.debug("Generating new node name for module '" + ims.getModuleXMLFilename() + "'");
                        // The generated name may differ from the archive's base name to avoid a
                        // collision. ims keeps the name built from the archive, while the
                        // dependencies directory below uses the base name of the file actually
                        // created.
                        CSVPath moduleXMLFileVPath = ServiceUtil.generateNewNodeName(client, targetDirectory,
                                ".module", moduleXMLFileBN);

                        ims.setModuleFile(workarea.createSimpleFile(moduleXMLFileVPath.getAreaRelativePath()));
                        // The name might have been changed to ensure no collisions.
                        String newModuleXMLFileBN = FilenameUtils.getBaseName(ims.getModuleFile().getName());

                        // For example, "hero.zip" with no collision gives "hero.module" and the
                        // dependencies directory "hero_iwmodfiles_1" in the same directory.
                        moduleDependenciesDirectoryVPath = deriveModuleDependenciesPath(newModuleXMLFileBN,
                                targetDirectory, moduleVersion);
                    }

                    // Explode the zip archive.
                    if (!ZipUtil.importZipArchive(client, workarea, moduleDependenciesDirectoryVPath,
                            aZipFile.getInputStream(true), successfulImportAssociativeArray,
                            importedFilenameLookupTable)) {
                        // importZipArchive writes every entry under the dependencies directory and
                        // fills the two maps; a false result means the import failed. Rollback
                        // then removes the new module file and directory, and for an update
                        // renames the backups back.
                        LOGGER.error("Failed to import zip archive.");
                        handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                                existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                        throw new ModuleServiceException("Service.Module.Import.GenericError", null);
                    }

                    // An update already stored the directory in ims before emptying it. A new
                    // module's directory exists only after the import, so it is looked up now.
                    if (!updateExistingModule) {
                        ims.setModuleDependenciesDir((CSDir) client.getRoot()
                                .lookupByVPath(moduleDependenciesDirectoryVPath));
                    }

                } catch (CSException e) {
                    // import failed, most likely because the zip file can't be read
                    LOGGER.error("Aborted operation while importing from user-uploaded module archive.", e);
                    // A CSException anywhere in the backup or explode steps rolls back with the
                    // flags as they stand. A failure before the backup finished therefore rolls
                    // back only for a new module.
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.GenericError", e);
                }

                try {
                    // Reads the imported JSON config. Any failure rolls back and surfaces with the
                    // JsonParseFailure key, replacing parseJSON's generic key.
                    jsonObj = parseJSON(jsonObj, successfulImportAssociativeArray, importedFilenameLookupTable);
                } catch (ModuleServiceException e) {
                    LOGGER.error("Failed to parse JSON file.", e);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.JsonParseFailure", e);

                } // let all other exceptions through.

                ModuleConfig moduleConfig = null;
                try {
                    // The ModuleConfig is built from the parsed JSON. validateStates then requires
                    // state names and their URIs to be unique; a duplicate aborts the import with
                    // the InvalidModuleStates key.
                    moduleConfig = new ModuleConfig(jsonObj);

                    // Validate the states object here to verify that the keys (state names) and value (ModuleState
                    // URI's) are unique.
                    if (!moduleConfig.validateStates(moduleConfig.getModuleStates())) {
                        // The message key is used both as the log text and as the exception
                        // message returned to the caller.
                        String errorMsg = "Service.Module.Import.InvalidModuleStates";
                        LOGGER.error(errorMsg);
                        handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                                existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                        throw new ModuleServiceException(errorMsg, null);
                    }
                } catch (BusinessException e) {
                    LOGGER.error("Failed to get create ModuleConfig object.", e);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    // A BusinessException from building the config passes its own message through
                    // as the response message.
                    throw new ModuleServiceException(e.getMessage(), e);
                }
                try {
                    // Builds the stylesheet string from index.html and stores it in ims, along
                    // with the imported HTML file.
                    if (!parseHTML(successfulImportAssociativeArray, importedFilenameLookupTable, ims, moduleConfig)) {
                        String errorMsg = "Failed to parse HTML file.";
                        LOGGER.error(errorMsg);
                        // The enclosing handler below performs the rollback.
                        throw new ModuleServiceException("Service.Module.Import.HTMLParsingError", null);
                    }
                    LOGGER.debug("HTML Stylesheet string contains: \n" + ims.getHtmlStylesheetStr());

                    // Remove old html file
                    try {
                        // The raw index.html is removed from the dependencies directory once its
                        // content has been captured in the stylesheet string.
                        ims.getHtmlFile().delete();
                    } catch (CSException e) {
                        LOGGER.error("Failed to remove unused HTML file.", e);
                        // The enclosing handler below performs the rollback.
                        throw new ModuleServiceException("Service.Module.Import.HTMLParsingError", null);
                    }

                } catch (ModuleServiceException e) {
                    String errorMsg = "Failed to parse HTML file.";
                    LOGGER.error(errorMsg, e);
                    // Every HTML failure, including the delete above, is reported as
                    // HTMLParsingError, whatever key parseHTML itself used.
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule,
                            existingModuleVPath, moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.HTMLParsingError", e);

                }

                // create a baseModule bean.
                Stylesheet stylesheet = new Stylesheet();
                // The processed HTML, not an XSL document, is stored as the stylesheet content of
                // a default skin rendered by the "html" engine.
                stylesheet.setXSL(ims.getHtmlStylesheetStr());
                // TODO this is supposed to be a translated name?
                stylesheet.setSkinName("Default HTML");
                stylesheet.setIsDefault(true);
                stylesheet.setSkinRenderingEngine("html");

                // The module name is the base name of the module filename held in ims; for example
                // ".../hero.module" gives "hero".
                String moduleNameStr = FilenameUtils.getBaseName(ims.getModuleXMLFilename());

                // The BaseModule takes the config, that name, the workarea-relative paths of the
                // module file and dependencies directory, and the stylesheet.
                BaseModule baseModule = new BaseModule(moduleConfig, moduleNameStr, ims.getModuleFile().getVPath()
                        .getAreaRelativePath().toString(), ims.getModuleDependenciesDir().getVPath()
                        .getAreaRelativePath().toString(), stylesheet);

                // Get the businessComponent and call insertModule
                BusinessComponent businessComponent = null;
                LiveSiteContext livesiteContext = null;
                try {
                    livesiteContext = getLiveSiteContext(client, request);
                    // Register dependancies
                    BusinessDependencyService bds = new  BusinessDependencyService(livesiteContext);
                    // The module's dependant URIs are registered against the module file before
                    // the module is inserted.
                    bds.registerDependency(baseModule.getDependantURIs(null), ims.getModuleFile());

                    businessComponent = livesiteContext.getBusinessComponent();
                    // Inserts the module through the business component, using the module file,
                    // its filename and the dependencies directory collected in ims.
                    businessComponent.insertModule(baseModule, ims.getModuleFile(),
                            ims.getModuleXMLFilename(), ims.getModuleDependenciesDir());
                } catch (BusinessException e) {
                    LOGGER.error("Failed to insert module.", e);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                            moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.GenericError", e);
                } catch (CSException e) {
                    LOGGER.error("Failed to get LiveSiteContext.", e);
                    handleRollback(archiveValidationSuccessful, backupSucceeded, updateExistingModule, existingModuleVPath,
                            moduleDependenciesDirectoryVPath, ims);
                    throw new ModuleServiceException("Service.Module.Import.GenericError", e);
                }

                // In update mode this deletes the backups; a new module has none. A failure here
                // yields an error response, but the module has already been inserted and no
                // rollback happens.
                if (!cleanup(updateExistingModule, ims)) {
                    LOGGER.error("Failed to cleanup temp files.");

                    result = new StatusResponse(StatusType.ERROR, new String[] { "Service.Module.Import.GenericError" });
                } else {
                    LOGGER.debug("Finished cleaning up temp files.");
                    // if we make it to this step, success!
                }
            } catch (ModuleServiceException e) {
                // Before returning state to user, delete any artifacts from failed module import (e.g. zip archive that
                // was uploaded).
                // We can't catch all of these at this level, but we can try.
                result = new StatusResponse(StatusType.ERROR, new String[] { e.getMessage() });
            } finally {
                // always remove the uploaded archive.
                try {
                    // Runs for every outcome once the main try has been entered. If the archive
                    // node was never resolved, the call fails and the exception is only logged.
                    aZipFile.delete();
                    LOGGER.debug("Deleted zip file.");
                } catch (Exception e) {
                    // can't roll this step back
                    LOGGER.error("Unable to remove uploaded module archive. Please remove it manually.", e);
                }
            }

        }

        return result;
    }

    /**
     * Checks whether a path, either as given or URL-decoded, contains a '..' segment.
     *
     * @param value
     *            The path to check.
     * @return <code>true</code> if a parent directory segment is present.
     */
    private static boolean hasParentDirectorySegment(String value) {
        // A null value has no segments, so it is not rejected here.
        if (value == null) {
            return false;
        }
        // If decoding fails, decoded keeps the raw value, so the check below still runs on the
        // original text. Malformed escapes such as "a%zz" raise IllegalArgumentException.
        String decoded = value;
        try {
            decoded = URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error(e);
        } catch (IllegalArgumentException e) {
            LOGGER.debug("Path could not be URL-decoded: " + value);
        }
        // Both the raw and the decoded text are checked. For example, "a/%2E%2E/b" decodes to
        // "a/../b" and is rejected. Decoding happens once only.
        for (String candidate : new String[] { value, decoded }) {
            // Segments are split on '/' or '\' and trimmed, so " .. " between separators also
            // counts as a parent segment.
            for (String segment : candidate.split("[/\\\\]")) {
                if ("..".equals(segment.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Ensures that a user-uploaded module archive contains the required files to operate: an HTML file and a JSON
     * config file. The files are defined in the REQUIREDFILESARRAY above.
     *
     * @param file
     *            The CSSimpleFile to validate.
     * @return <code>true</code> if the file contains all of the required files, <code>false</code> if it's missing
     *         any or could not be read.
     * @throws ModuleServiceException
     *             In the event that the method was unable to proceed.
     */
    private boolean validateZipArchiveLayout(CSSimpleFile file) throws ModuleServiceException {
        boolean isSuccess = true;
        List<String> zipFilenamesList = new ArrayList<String>();

        try {
            // The stream is read one entry at a time just to collect entry names; entry contents
            // are not read.
            ZipInputStream zis = new ZipInputStream(file.getInputStream(true));
            ZipEntry ze = zis.getNextEntry();
            while (ze != null) {
                // Names are compared exactly, so "mod/index.html" inside a folder does not satisfy
                // the requirement. The required files must sit at the archive root.
                zipFilenamesList.add(ze.getName());
                ze = zis.getNextEntry();
            }

            // Every required name must be present; the first one missing ends the search with
            // false.
            for (String requiredFile : REQUIREDFILESARRAY) {
                if (!zipFilenamesList.contains(requiredFile)) {
                    isSuccess = false;
                    break; // no point in searching further
                }
            }
            zis.close();
        } catch (IOException e) {
            // Every read or access failure is logged and reported as false, never thrown, even
            // though ModuleServiceException is declared.
            String errorMsg = "Failed to read user-uploaded zip archive '" + file.toString();
            LOGGER.error(errorMsg, e);
            isSuccess = false;
        } catch (CSAuthorizationException e) {
            String errorMsg = "Not authorized to read zip archive '" + file.toString();
            LOGGER.error(errorMsg, e);
            isSuccess = false;
        } catch (CSObjectNotFoundException e) {
            String errorMsg = "Zip archive not found '" + file.toString();
            LOGGER.error(errorMsg, e);
            isSuccess = false;
        } catch (CSExpiredSessionException e) {
            String errorMsg = "Session is expired '" + file.toString();
            LOGGER.error(errorMsg, e);
            isSuccess = false;
        } catch (CSRemoteException e) {
            String errorMsg = "Remote exception '" + file.toString();
            LOGGER.error(errorMsg, e);
            isSuccess = false;
        } catch (CSException e) {
            String errorMsg = "Generic CS Exception thrown while accessing zip archive '" + file.toString();
            LOGGER.error(errorMsg, e);
            isSuccess = false;
        }

        return isSuccess;
    }

    /**
     * Parses the JSON Module config file.
     *
     * @param jsonObj
     *            The JSONObject to parse.
     * @param successfulImportAssociativeArray
     *            The map with successfully imported files.
     * @param importedFilenameLookupTable
     *            The lookup table used to easily find a given file.
     * @return The parsed JSONObject.
     * @throws ModuleServiceException
     *             If there is an error with the passed-in JSON file.
     */
    private JSONObject parseJSON(JSONObject jsonObj,
            Map<String, CSSimpleFile> successfulImportAssociativeArray, Map<String, String> importedFilenameLookupTable) throws ModuleServiceException {
        // Finds the imported config file through the lookup table. The incoming jsonObj is ignored
        // and replaced by the parsed result.
        CSSimpleFile jsonCSSF = successfulImportAssociativeArray.get(importedFilenameLookupTable.get(JSONFILENAME));
        String jsonStr = null;
        try {
            InputStream jsonIs = jsonCSSF.getInputStream(false);
            try {
                // IOUtils.toString without a charset uses the platform default encoding.
                jsonStr = IOUtils.toString(jsonIs);
            } catch (IOException e) {
                // read of stream failed -- not much we can do about this. propagate up.
                String errorMsg = "Failed to read JSON file from block device. I/O operation failed.";
                LOGGER.error(errorMsg, e);
                throw new ModuleServiceException("Service.Module.Import.GenericError", e);
            }
            // Malformed JSON raises JSONException, which is logged with a syntax hint below.
            jsonObj = new JSONObject(jsonStr);
        } catch (CSAuthorizationException e) {
            String errorMsg = "Not authorized to get input stream from CSSimpleFile.";
            LOGGER.error(errorMsg, e);
            // Every failure maps to the GenericError key; the caller replaces it with
            // JsonParseFailure.
            throw new ModuleServiceException("Service.Module.Import.GenericError", e);
        } catch (CSObjectNotFoundException e) {
            String errorMsg = "Tried to get input stream to file '" + JSONFILENAME
                    + "', but it doesn't exist on the filesystem.";
            LOGGER.error(errorMsg, e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", e);
        } catch (CSExpiredSessionException e) {
            String errorMsg = "Can't get input stream for file '" + JSONFILENAME + "', because the session has expired.";
            LOGGER.error(errorMsg, e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", e);
        } catch (CSRemoteException e) {
            // not sure if this one can happen on filesystem, but just in case
            String errorMsg = "Can't get input stream for file '" + JSONFILENAME
                    + "', due to remote operation failure.";
            LOGGER.error(errorMsg, e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", e);
        } catch (CSException e) {
            String errorMsg = "Can't get input stream for file '"
                    + JSONFILENAME
                    + "', due to unknown error. Please enable debug logging for more information.";
            LOGGER.error(errorMsg, e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", e);
        } catch (JSONException e) {
            String errorMsg = "Can't parse JSON from '" + JSONFILENAME + "'. Please check JSON syntax.";
            LOGGER.error(errorMsg, e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", e);
        }
        return jsonObj;
    }

    /**
     * Parses the HTML index file.
     *
     * @param successfulImportAssociativeArray
     *            The map with successfully imported files.
     * @param importedFilenameLookupTable
     *            The lookup table used to easily find a given file.
     * @param ims
     *            An Immutables object holding the files and values of the import operation.
     * @param moduleConfig
     *            The ModuleConfig instance from which to retrieve values.
     * @return True if successful, false otherwise.
     * @throws ModuleServiceException
     *             If there's a problem getting the file, parsing it, or matching the required serverside variables.
     */
    private boolean parseHTML(Map<String, CSSimpleFile> successfulImportAssociativeArray,
            Map<String, String> importedFilenameLookupTable, Immutables ims, ModuleConfig moduleConfig)
            throws ModuleServiceException {
        boolean isSuccess = true;

        // The imported HTML file is kept in ims so the caller can delete it after parsing.
        ims.setHtmlFile(successfulImportAssociativeArray.get(importedFilenameLookupTable.get(HTMLFILENAME)));
        String htmlStylesheetStr = null;

        try {
            org.jsoup.nodes.Document doc;

            // The HTML is read as UTF-8, with "/" as the base URI.
            doc = Jsoup.parse(ims.getHtmlFile().getInputStream(true), "UTF-8", "/");

            // Jsoup does not do any error checking/validation of the HTML. If the body does not exist, the result will
            // be an empty body tag, which we can check for here.
            org.jsoup.select.Elements bods = doc.select("body");

            // Jsoup always supplies a body element, so an empty one is detected by its serialized
            // form. For example, "<body>\n</body>" matches and the import fails with MissingBody.
            Pattern r = Pattern.compile("<body>\\s*</body>", Pattern.DOTALL);
            Matcher m = r.matcher(bods.toString());
            if (m.find()) {
                LOGGER.error("The HTML file '" + HTMLFILENAME + "' must have one body tag.");
                throw new ModuleServiceException("Service.Module.Import.Html.MissingBody", null);
            }

            org.jsoup.select.Elements heads = doc.select("head");
            // A head with no children serializes as exactly this string and is treated as missing.
            if (heads.toString().equals("<head></head>")) {
                LOGGER.error("The HTML file '" + HTMLFILENAME + "' must have one head tag.");
                throw new ModuleServiceException("Service.Module.Import.Html.MissingHead", null);
            }

            // This is a hack. Jsoup does not have a method to directly access the elements
            // 'link rel=stylesheet' tags; could not figure out a way to do it except through a hack.
            org.jsoup.select.Elements stylesheets = heads.select("[rel=\"stylesheet\"]");

            // This is a hack. Jsoup does not have a method to directly access the elements
            // that are contained in the body tag; the first and last lines of the body string are
            // the body tags themselves.
            String[] bodsStrArr = bods.toString().split("\\n");

            // Drops the first and last lines of the serialized body, which are the tags
            // themselves, and joins the inner lines with no separator. For example, "<body>\n
            // <div>a</div>\n <script>x</script>\n</body>" becomes " <div>a</div>
            // <script>x</script>". The stylesheet link tags from the head are then placed in
            // front.
            for (int i = 0; i < bodsStrArr.length; i++) {
                if (!(i == 0 || i == (bodsStrArr.length - 1))) {
                    if (null != htmlStylesheetStr) {
                        htmlStylesheetStr += bodsStrArr[i];
                    } else {
                        htmlStylesheetStr = bodsStrArr[i];
                    }
                    // no newlines
                }
            }

            // stylesheet tags are taken from the head section
            htmlStylesheetStr = stylesheets.toString() + htmlStylesheetStr;

            // serverside variables injection

            Pattern r1 = Pattern.compile(HTML_SERVER_VARS_PATTERN, Pattern.DOTALL);
            // The pattern is greedy and matches across lines, so it spans from the first begin
            // marker to the last end marker in the joined string.
            Matcher m1 = r1.matcher(htmlStylesheetStr);
            LOGGER.debug("Searching HTML index '" + HTMLFILENAME + "' for serverside var pattern: '"
                    + HTML_SERVER_VARS_PATTERN + "'");

            // Everything between the markers is replaced by the server-side JS block, set between
            // the markers on lines of its own. In replacement text, "\$" produces a literal '$',
            // so the output contains placeholders such as "$CONTEXT{mode}" and
            // "$MODULE_URL_PREFIX".
            if (m1.find()) {
                htmlStylesheetStr = m1.replaceAll(HTML_SERVER_VARS_PATTERNLEFT + "\n" + SERVER_JS_VARS + "\n"
                        + HTML_SERVER_VARS_PATTERNRIGHT);
            } else {
                // not found. abort parsing.
                LOGGER.error("Failed to find expected serverside variables denoted in Javascript comment format.");
                // index.html must contain the marker pair; without it the import fails with
                // MissingServerSideVars.
                throw new ModuleServiceException("Service.Module.Import.Html.MissingServerSideVars", null);
            }

            // Check to see if baseModuleHref is to be prepended. Rewrite URL values it that's the case, otherwise
            // only remove leading '/'s.
            if (moduleConfig.getIsRootPathPrepended() == false ) {
                // Use regular expression to remove leading '/'s
                Pattern r2 = Pattern.compile("(src|href)=(\"|')/+", Pattern.DOTALL);
                Matcher m2 = r2.matcher(htmlStylesheetStr);
                // replaceAll starts again from the beginning of the string, so the earlier find
                // only decides whether a rewrite is needed.
                if (m2.find()) {
                    htmlStylesheetStr = m2.replaceAll("$1=$2");
                }
            } else {
                // Use regular expression to convert URL's into $MODULE_URL_PREFIX
                Pattern r2 = Pattern.compile("(src|href)=(\"|')(\\./|/)?+", Pattern.DOTALL);
                // With prepending, one optional "./" or "/" is consumed and "$MODULE_URL_PREFIX/"
                // is inserted. For example, src="./js/a.js" becomes
                // src="$MODULE_URL_PREFIX/js/a.js", and href="css/b.css" becomes
                // href="$MODULE_URL_PREFIX/css/b.css". Only quoted values written directly after
                // '=' are rewritten.
                Matcher m2 = r2.matcher(htmlStylesheetStr);
                if (m2.find()) {
                    htmlStylesheetStr = m2.replaceAll("$1=$2\\$MODULE_URL_PREFIX\\/");
                }
            }


            // Nothing is stored in ims unless all the checks above pass.
            ims.setHtmlStylesheetStr(htmlStylesheetStr);
        } catch (CSAuthorizationException e) {
            LOGGER.error("Not authorized to get input stream from file '" + HTMLFILENAME + ".", e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
        } catch (CSObjectNotFoundException e) {
            LOGGER.error("Tried to get input stream to file " + HTMLFILENAME + "', but it doesn't exist on the filesystem.", e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
        } catch (CSRemoteException e) {
            // not sure if this one can happen on filesystem, but just in case
            LOGGER.error("Can't read HTML file '" + HTMLFILENAME + "', due to remote operation failure.", e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
        } catch (CSExpiredSessionException e) {
            LOGGER.error("Can't get input stream for file '" + HTMLFILENAME + "', because the session has expired.", e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
        } catch (CSException e) {
            LOGGER.error("Can't get input stream for file '" + HTMLFILENAME + "', due to unknown error. Please enable debug logging for more information.", e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
        } catch (IOException e) {
            LOGGER.error("Failed to read HTML '" + HTMLFILENAME + "' from block device. I/O operation failed.", e);
            throw new ModuleServiceException("Service.Module.Import.GenericError", null);
        } catch (IllegalArgumentException e) {
            LOGGER.error("Encountered bad regexp when trying to match server-side variables using regular expression: '" + HTML_SERVER_VARS_PATTERN + "' in '" + HTMLFILENAME + "'. Unescaped meta-characters?", e);
            // An invalid regex raises IllegalArgumentException, which gets its own message key so
            // it can be told apart from I/O and access failures.
            throw new ModuleServiceException("Service.Module.Import.Html.ServersideVarsBadRegex", null);
        }
        return isSuccess;
    }

    /**
     * Makes a backup of existing module and dependencies before operation.
     *
     * @param moduleBackupCSVPath
     *            VPath of the module file backup.
     * @param moduleDepenenciesDirectoryBackupCSVPath
     *            VPath of the dependencies directory backup.
     * @param client
     *            CSClient instance.
     * @param ims
     *            Holds the files to back up and receives the backups.
     * @return True if the copies were made, false otherwise.
     */
    private boolean backupExistingModuleAndDependencies(CSVPath moduleBackupCSVPath,
            CSVPath moduleDepenenciesDirectoryBackupCSVPath, CSClient client, Immutables ims) {
        // Returns false, without copying anything, when either source is missing from ims.
        boolean result = false;
        if (ims.getModuleFile() == null) {
            String errorMsg = "Failed to find a valid source module to backup from. ";
            LOGGER.error(errorMsg);
        }
        else if (ims.getModuleDependenciesDir() == null) {
            String errorMsg = "Failed to find a valid source dependencies directory to backup from. ";
            LOGGER.error(errorMsg);
        }
        else {

            try {
                // Both copies must succeed before anything counts as backed up. A failure of
                // either is logged and returns false, and the caller then aborts before touching
                // the originals.
                ims.getModuleFile().copy(moduleBackupCSVPath, true);
                ims.getModuleDependenciesDir().copy(moduleDepenenciesDirectoryBackupCSVPath, true);

                try {
                    // The backup nodes are looked up and stored in ims for rollback and cleanup.
                    // If these lookups fail, the result is still true but the backup fields stay
                    // null.
                    ims.setModuleFileBackup((CSSimpleFile) client.getRoot().lookupByVPath(moduleBackupCSVPath));
                    ims.setModuleDependenciesDirBackup((CSDir) client.getRoot().lookupByVPath(
                            moduleDepenenciesDirectoryBackupCSVPath));

                } catch (CSInvalidVPathException e) {
                    LOGGER.error("Failed to determine path to module backup because it doesn't exist.", e);
                } catch (CSException e) {
                    LOGGER.error("Failed to determine path to module backup due to unknownn error.", e);
                }

                result = true;

            } catch (CSObjectAlreadyExistsException e) {
                LOGGER.error(e);
            } catch (CSInvalidNameException e) {
                LOGGER.error(e);
            } catch (CSOverwriteFailedException e) {
                LOGGER.error(e);
            } catch (CSAuthorizationException e) {
                LOGGER.error(e);
            } catch (CSObjectNotFoundException e) {
                LOGGER.error(e);
            } catch (CSReadOnlyFileSystemException e) {
                LOGGER.error(e);
            } catch (CSExpiredSessionException e) {
                LOGGER.error(e);
            } catch (CSRemoteException e) {
                LOGGER.error(e);
            } catch (CSUnsupportedOpException e) {
                LOGGER.error(e);
            } catch (CSException e) {
                LOGGER.error(e);
            }
        }
        return result;
    }

    /**
     *
     * Rolls back an unsuccessful import. If updating an existing module, the backups are renamed back.
     *
     * @param updateExistingModule
     *            Whether this is an update or insert operation.
     * @param existingModuleVPath
     *            VPath to previously existing module.
     * @param moduleDependenciesDirectoryVPath
     *            VPath to previously existing module
     *            dependencies.
     */
    private boolean rollback(boolean updateExistingModule, CSVPath existingModuleVPath,
            CSVPath moduleDependenciesDirectoryVPath, Immutables ims) {
        // First deletes whatever module file and dependencies directory ims holds; null entries
        // are skipped. For an update that is the existing file itself, which is then replaced by
        // renaming its backup. If any delete fails, nothing is renamed and false is returned.
        boolean status = false;
        if (batchDelete(new CSFile[] { ims.getModuleFile(), ims.getModuleDependenciesDir() })) {
            if (updateExistingModule) {
                try {

                    // Each backup takes back its original name. For example, "hero.module_temp_X"
                    // becomes "hero.module", and the dependencies backup regains its
                    // "_iwmodfiles_<version>" name.
                    ims.getModuleFileBackup().rename(existingModuleVPath.getName(), true);
                    ims.getModuleDependenciesDirBackup().rename(moduleDependenciesDirectoryVPath.getName(), true);
                    status = true;
                }

                catch (CSObjectAlreadyExistsException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSInvalidNameException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSFileAlreadyLockedException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSOverwriteFailedException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSAuthorizationException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSObjectNotFoundException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSReadOnlyFileSystemException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSExpiredSessionException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSRemoteException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSUnsupportedOpException e) {
                    LOGGER.error("Failed to rename module. ", e);
                } catch (CSException e) {
                    LOGGER.error("Failed to rename module. ", e);
                }
            } else {
                // For a new module, removing the new file and directory is the whole rollback.
                status = true;
            }
        }
        return status;
    }

    /**
     * Removes the backups when updating an existing module.
     *
     * @param updateExistingModule
     *            Whether this is an update or insert operation.
     */
    private boolean cleanup(boolean updateExistingModule, Immutables ims) {
        // A new module has no backups, so cleanup returns true without deleting anything.
        boolean result = true;
        if (updateExistingModule) {
            if (!batchDelete(new CSFile[] { ims.getModuleFileBackup(), ims.getModuleDependenciesDirBackup() })) {
                LOGGER.error("Failed to cleanup old module and dependency directory.");
                result = false;
            }
        }
        return result;
    }

    /**
     * Null entries are skipped. A failed delete is logged and the loop continues with the rest, so
     * the result is false if any delete threw.
     */
    private boolean batchDelete(CSFile[] files) {
        boolean status = true;
        for (int i = 0; i < files.length; i++) {
            if (files[i] != null) {
                try {
                    files[i].delete();
                } catch (CSAuthorizationException e) {
                    LOGGER.error(e);
                    status = false;
                } catch (CSObjectNotFoundException e) {
                    LOGGER.error(e);
                    status = false;
                } catch (CSReadOnlyFileSystemException e) {
                    LOGGER.error(e);
                    status = false;
                } catch (CSExpiredSessionException e) {
                    LOGGER.error(e);
                    status = false;
                } catch (CSRemoteException e) {
                    LOGGER.error(e);
                    status = false;
                } catch (CSUnsupportedOpException e) {
                    LOGGER.error(e);
                    status = false;
                } catch (CSException e) {
                    LOGGER.error(e);
                    status = false;
                }
            }
        }
        return status;
    }

    /**
     * Helper method to decide whether to rollback or not.
     *
     * @param archiveValidationSuccessful
     * @param backupSucceeded
     * @param updateExistingModule
     * @param existingModuleVPath
     * @param moduleDependenciesDirectoryVPath
     * @param ims
     */
    private void handleRollback(boolean archiveValidationSuccessful, boolean backupSucceeded,
            boolean updateExistingModule, CSVPath existingModuleVPath, CSVPath moduleDependenciesDirectoryVPath, Immutables ims) {
        // Before validation succeeds nothing has been written apart from the archive, which the
        // caller's finally block deletes, so no rollback is needed.
        if (archiveValidationSuccessful) {
            // For an update with no backup, deleting the new files would lose the old module, so
            // the partial state is left in place and only logged.
            if (!backupSucceeded && updateExistingModule) {
                // we are updating an existing module, but we did not successfully backup the old one prior to
                // completing the operation.
                LOGGER.error("Archive import is not OK, and we can't rollback.");
            } else {
                LOGGER.info("Attempting to roll back after failed import.");
                // The outcome of the rollback is only logged; the caller goes on to throw its own
                // exception either way.
                if (!rollback(updateExistingModule, existingModuleVPath, moduleDependenciesDirectoryVPath, ims)) {
                    LOGGER.error("Failed to rollback files after failed module import.");
                } else {
                    LOGGER.info("Successfully rolled back after failed module import.");
                }
            }
        }
    }

    @Override
    public PaginationResponse<Module> getModules(CSClient csClient, ModuleRequest moduleRequest)
            throws TeamsiteServiceException {

        // The deleted flag chooses between two listing paths that share the same query and
        // post-processing steps.
        if (moduleRequest.isDeleted()) {
            return getDeletedModules(csClient, moduleRequest);
        }

        return getNonDeletedModules(csClient, moduleRequest);
    }

    private PaginationResponse<Module> getNonDeletedModules(CSClient csClient, ModuleRequest moduleRequest)
            throws TeamsiteServiceException {
        // The global project name is used to fetch the project's active task files when a submit
        // status filter is set.
        String projectId = estudioBlc.getGlobalProjectName();
        CSVPath moduleVpath = null;
        CSDir modulesDir = null;
        boolean doExecuteQuery = true;
        List<String> taskPaths = null;
        try {

            moduleVpath = null;
            boolean isUsingSubmitted = moduleRequest.isUsingSubmitted();
            // The submitted view lists the modules under staging; otherwise the modules directory
            // in the workarea is listed.
            moduleVpath = isUsingSubmitted ? getModuleStagingVPath() : getModulesWorkAreaVPath();
            LOGGER.debug("moduleVpath=" + moduleVpath);
            PaginationResponse<Module> response = new PaginationResponse<Module>();
            response.setRequest(moduleRequest);
            List<Module> modules = new ArrayList<Module>();
            // If the directory is missing, the lookup gives null and the response below is empty
            // with a total of 0.
            modulesDir = (CSDir) csClient.getRoot().lookupByVPath(moduleVpath);
            // The submit status filter applies only to the workarea view.
            if (!isUsingSubmitted) {
                SubmitStatus submitStatus = moduleRequest.getSubmitStatus();
                if (submitStatus != null) {
                    // get active ones
                    taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);
                    // PENDING with no active task files cannot match any module, so the query is
                    // skipped and the result is empty.
                    if (submitStatus == SubmitStatus.PENDING && taskPaths.size() == 0) {
                        doExecuteQuery = false;
                    }
                }
            }
            long totalCount = 0;
            if (modulesDir == null) {
                LOGGER.debug("Could not locate Modules directory. ");
            } else if (doExecuteQuery) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Getting modules in modulesVpath: " + moduleVpath + "; modulesDir: "
                            + modulesDir.getVPath());
                }

                QueryService queryService = null;
                Mode mode = moduleRequest.getMode();
                // Browse mode queries through the CS query service from the store factory; any
                // other mode uses the LSCS query service from its singleton factory.
                if (mode == Mode.BROWSE) {
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }

                //filter task paths for .module files only
                List<String> filteredTaskPaths = new ArrayList<String>();
                // Only task file paths ending in ".module" are passed on to the query.
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath != null && taskPath.endsWith(".module")) {
                            filteredTaskPaths.add(taskPath);
                        }
                    }
                }
                PaginationResponse<Module> queryResult = queryService.queryModules(csClient, moduleRequest, modulesDir, filteredTaskPaths);

               // A null query result leaves the total at 0 and the module list empty.
               if (queryResult != null) {
                   totalCount = queryResult.getTotalCount();
                   modules = queryResult.getItems();
               }

               // Adds each returned module's dependencies directory path, resolved against the
               // same workarea or staging root that was queried.
               modules = setModuleDependencyDirs(csClient, modules, isUsingSubmitted);
            }
            // totalCount is the query's total, while currentCount is the size of the page
            // returned.
            response.setTotalCount(totalCount);
            response.setCurrentCount(modules.size());
            response.setItems(modules);
            return response;
        } catch (ProjectNotFoundException projectNotFound) {
            // let this one through
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get modules.", e);
            throw new TeamsiteServiceException("Service.Modules.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to get modules. ", e);
            throw new TeamsiteServiceException("Service.Modules.Error");
        }
    }

    private PaginationResponse<Module> getDeletedModules(CSClient csClient, ModuleRequest moduleRequest)
            throws TeamsiteServiceException {

        String projectId = estudioBlc.getGlobalProjectName();
        String siteId = null;
        CSVPath modulesVpath = null;
        CSDir modulesDir = null;
        boolean doExecuteQuery = true;
        List<String> taskPaths = null;

        try {

            boolean isUsingSubmitted = moduleRequest.isUsingSubmitted();

            // The submitted view never lists deleted modules. The query is skipped and modulesDir
            // stays null, so the response is always empty.
            if (isUsingSubmitted) {
                doExecuteQuery = false;
            } else {
                modulesVpath = getModulesWorkAreaVPath();
                // modulesDir stays null if the modules workarea node doesn't exist.
                modulesDir = ((CSDir) (csClient.getRoot().lookupByVPath(modulesVpath)));
                SubmitStatus submitStatus = moduleRequest.getSubmitStatus();
                // Do we have a submitted filter
                if (submitStatus != null) {
                    // NEVER and SUBMITTED return nothing for deleted modules. PENDING with no
                    // active tasks also returns nothing, and any other status runs the query with
                    // the task paths.
                    if (submitStatus == SubmitStatus.NEVER || submitStatus == SubmitStatus.SUBMITTED) {
                        doExecuteQuery = false;
                    } else {
                        taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);
                        if (submitStatus == SubmitStatus.PENDING && taskPaths.size() == 0) {
                            doExecuteQuery = false;
                        }
                    }
                }
            }

            PaginationResponse<Module> response = new PaginationResponse<Module>();
            response.setRequest(moduleRequest);
            List<Module> modules = new ArrayList<Module>();

            long totalCount = 0;
            // A missing modules directory and a skipped query both give an empty page with a total
            // of 0.
            if (modulesDir == null) {
                LOGGER.debug("No modules folder found for project " + projectId);
            } else if (doExecuteQuery) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Getting deleted modules for " + projectId + "; modulesVpath: "
                            + modulesVpath.toString() + "; modulesDir: " + modulesDir.getVPath());
                }


                QueryService queryService = null;
                Mode mode = moduleRequest.getMode();
                if (mode == Mode.BROWSE) {
                    queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
                } else {
                    LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
                    queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
                }

                //filter task paths for .module files only
                List<String> filteredTaskPaths = new ArrayList<String>();
                if (taskPaths != null && taskPaths.size() > 0) {
                    for (String taskPath : taskPaths) {
                        if (taskPath != null && taskPath.endsWith(".module")) {
                            filteredTaskPaths.add(taskPath);
                        }
                    }
                }

                // The same queryModules call as the non-deleted path is used; the request passed
                // along carries the deleted flag.
                PaginationResponse<Module> queryResult = queryService.queryModules(csClient, moduleRequest, modulesDir, filteredTaskPaths);

                if (queryResult != null) {
                    totalCount = queryResult.getTotalCount();
                    modules = queryResult.getItems();
                }

           // Root directory paths are resolved against the workarea, since isUsingSubmitted is
           // false whenever the query runs here.
           modules = setModuleDependencyDirs(csClient, modules, isUsingSubmitted);
        }

            response.setTotalCount(totalCount);
            response.setCurrentCount(modules.size());
            response.setItems(modules);
            return response;
        } catch (ProjectNotFoundException projectNotFound) {
            throw projectNotFound;
        } catch (CSInvalidQueryException e) {
            LOGGER.error("CSInvalidQueryException.", e);
            throw new TeamsiteServiceException("Service.Parameters.InvalidSearchTerm");
        } catch (CSException e) {
            LOGGER.error("Failed to get deleted Modules.", e);
            throw new TeamsiteServiceException("Service.Modules.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to get deleted Modules. ", e);
            throw new TeamsiteServiceException("Service.Modules.Error");
        }
    }

    /**
     * Fills in each module's root directory path and returns the same list. A module whose node or
     * attribute cannot be resolved is logged and kept without a path.
     */
    private List<Module> setModuleDependencyDirs(CSClient csClient, List<Module> modules, Boolean isUsingSubmitted) {
        for (Module m : modules) {
            CSNode aModuleNode = null;
            // The submitted view resolves paths against the global staging area; otherwise the
            // global workarea is used.
            CSVPath waVpath = isUsingSubmitted ? getGlobalProjectStagingVPath() : getGlobalProjectWorkAreaVPath();
            try {
                aModuleNode = csClient.getRoot().lookupByVPath(waVpath.concat(m.getWorkareaRelativePath()));
            } catch (ProjectNotFoundException e) {
                LOGGER.error("Couldn't find project when attempting retrieve module for UI query results.", e);
            } catch (CSException e) {
                LOGGER.error("CSException when attempting retrieve module for UI query results.", e);
            }

            if (aModuleNode == null) {
                LOGGER.error("Couldn't find module when attempting to set module dependency dir for UI query results.");
                continue;
            }

            try {
                // kind 1 is a simple file, kind 3 a hole
                if (aModuleNode.getKind() == 1) {
                    String rootDirectoryVPath = NodeHelper.getStringEA((CSSimpleFile) aModuleNode,
                            "TeamSite/LiveSite/ModuleRootPath");
                    if (null != rootDirectoryVPath) {
                        m.setRootDirectoryVPath(waVpath.concat(rootDirectoryVPath).toString());
                    }
                } else if (aModuleNode.getKind() == 3) {
                    CSHole aModule = (CSHole) aModuleNode;
                    CSVPath vPath = aModule.getVPath();
                    // Produce the path to the staging version.
                    CSVPath stagingVpath = new CSVPath(VPathHelper.getInstance().toModuleStaging(vPath.toString()));
                    CSFile stagingFile = csClient.getFile(stagingVpath);
                    if (stagingFile != null && stagingFile.getKind() == 1) {

                        String rootDirectoryVPathStg = NodeHelper.getStringEA((CSSimpleFile) stagingFile,
                                "TeamSite/LiveSite/ModuleRootPath");
                        String rootDirectoryVPath = null;

                        // An unmodified module uses the staging root directory as it is.
                        if (!m.isModified()) {
                            rootDirectoryVPath = rootDirectoryVPathStg;
                        } else {
                            // push version is revision number +1
                            String versionInWorkarea = String.valueOf(aModule.getRevisionNumber() + 1);
                            // A modified module first tries the workarea directory for the next
                            // revision. For example, a hole at revision 4 looks for
                            // "<name>_iwmodfiles_5" beside it, and falls back to the staging path
                            // if that directory does not exist.
                            CSVPath rootDirectoryVPathVersion = deriveModuleDependenciesPath(FilenameUtils.getBaseName(m.getName()),
                                    vPath.getParentPath(), Long.parseLong(versionInWorkarea));
                            CSNode rootDirectoryNodeVersion = csClient.getRoot().lookupByVPath(
                                    rootDirectoryVPathVersion);
                            if (rootDirectoryNodeVersion == null) {
                                rootDirectoryVPath = rootDirectoryVPathStg;
                            } else {
                                rootDirectoryVPath = rootDirectoryNodeVersion.getVPath().getAreaRelativePath()
                                        .toString();
                            }
                        }
                        // The chosen path is joined to the current area's vpath, even when it was
                        // read from staging.
                        m.setRootDirectoryVPath(waVpath.concat(rootDirectoryVPath).toString());
                    } else {
                        LOGGER.error("The corresponding staging module file must be an instance of a CSSimpleFile.");
                        throw new TeamsiteServiceException("Service.Modules.Error");
                    }
                } else {
                    // Nodes of any other kind are logged and get no root directory path.
                    String errorMsg = "Couldn't retrieve module EA when attempting to set module dependency dir for UI query results.";
                    LOGGER.error(errorMsg);
                }

            } catch (ProjectNotFoundException e) {
                LOGGER.error(
                        "Couldn't retrieve module EA when attempting to set module dependency dir for UI query results.",
                        e);
            } catch (CSObjectNotFoundException e) {
                LOGGER.error(
                        "Couldn't retrieve module EA when attempting to set module dependency dir for UI query results.",
                        e);
            } catch (CSException e) {
                LOGGER.error(
                        "Couldn't retrieve module EA when attempting to set module dependency dir for UI query results.",
                        e);
            }
        }
        return modules;
    }

    /**
     * Helper method to create a CSVPath object representing the path to the module dependencies directory.
     *
     * @param moduleName
     *            Name of Module.
     * @param parentVPath
     *            VPath to directory containing module file and directory containing dependencies.
     * @param versionToSet
     *            The dependency directory version.
     *
     * @return Path to module dependencies directory.
     */
    private CSVPath deriveModuleDependenciesPath(String moduleName, CSVPath parentVPath, long versionToSet) {
        // Builds "<moduleName>_iwmodfiles_<version>" under the parent directory. For example,
        // ("hero", ".../modules", 2) gives ".../modules/hero_iwmodfiles_2".
        return parentVPath.concat(moduleName.concat(ModuleServiceImpl.MODULE_DIRECTORY_SUFFIX).concat("_").concat(
                String.valueOf(versionToSet)));
    }

    /**
     * Retrieve meaningful references to files imported in import operation.
     *
     */
    class Immutables {
        /**
         * The processed HTML set by parseHTML, later stored as the stylesheet content of the
         * default skin.
         */
        private String htmlStylesheetStr = null;
        /**
         * The imported index.html, deleted once its content has been captured.
         */
        private CSSimpleFile htmlFile = null;
        /**
         * For an update this is the existing module file, which rollback deletes before restoring
         * the backup. For a new module it is the freshly created file.
         */
        private CSSimpleFile moduleFile = null;
        /**
         * Set before the explode for updates and after it for new modules; rollback deletes it.
         */
        private CSDir moduleDependenciesDir = null;
        /**
         * Holds the decoded moduleId for an update, or the archive's base name plus ".module" for
         * a new module.
         */
        private String moduleXMLFilename = null;
        /**
         * Set only after a successful backup copy and lookup; otherwise it stays null, and
         * batchDelete skips null entries.
         */
        private CSSimpleFile moduleFileBackup = null;
        /**
         * The copy of the dependencies directory. Rollback renames it back to its original name;
         * cleanup deletes it after a successful update.
         */
        private CSDir moduleDependenciesDirBackup = null;


        public String getHtmlStylesheetStr() {
            return htmlStylesheetStr;
        }


        public void setHtmlStylesheetStr(String htmlStylesheetStr) {
            this.htmlStylesheetStr = htmlStylesheetStr;
        }


        public CSSimpleFile getHtmlFile() {
            return htmlFile;
        }


        public void setHtmlFile(CSSimpleFile htmlFile) {
            this.htmlFile = htmlFile;
        }


        public CSSimpleFile getModuleFile() {
            return moduleFile;
        }


        public void setModuleFile(CSSimpleFile moduleFile) {
            this.moduleFile = moduleFile;
        }


        public CSDir getModuleDependenciesDir() {
            return moduleDependenciesDir;
        }


        public void setModuleDependenciesDir(CSDir moduleDependenciesDir) {
            this.moduleDependenciesDir = moduleDependenciesDir;
        }


        public String getModuleXMLFilename() {
            return moduleXMLFilename;
        }


        public void setModuleXMLFilename(String moduleXMLFilename) {
            this.moduleXMLFilename = moduleXMLFilename;
        }


        public CSSimpleFile getModuleFileBackup() {
            return moduleFileBackup;
        }


        public void setModuleFileBackup(CSSimpleFile moduleFileBackup) {
            this.moduleFileBackup = moduleFileBackup;
        }


        public CSDir getModuleDependenciesDirBackup() {
            return moduleDependenciesDirBackup;
        }


        public void setModuleDependenciesDirBackup(CSDir moduleDependenciesDirBackup) {
            this.moduleDependenciesDirBackup = moduleDependenciesDirBackup;
        }



    }

}
