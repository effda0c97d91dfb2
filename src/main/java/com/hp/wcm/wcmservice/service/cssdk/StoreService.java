/*
 * Provides the shared content-store plumbing that concrete services extend. It turns a project id
 * into workarea, branch, site, app, template and module locations through the estudioBlc provider,
 * and turns stored nodes into asset models carrying lock, submit, publish and ACL data. Most path
 * getters build on getWorkAreaVPath or the global project's vpaths, so a missing project surfaces
 * as ProjectNotFoundException and content-store failures as TeamsiteServiceException. Workflow
 * queries collect the files held in active tasks, which feed the PENDING branch of the status
 * methods. Further helpers import uploaded chunks through an optional antivirus quarantine, update
 * workareas from staging, copy end-user form message files and localized renditions into a
 * project, and normalise slash-separated path strings.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AbstractAsset;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.model.mapper.BeanMapper;
import com.hp.wcm.wcmservice.request.BaseRequest;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.util.AclUtil;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.EntityTypeUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.authentication.service.BaseService;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSInvalidNameException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.factory.CSFactory;
import com.melvaza.cssdk.filesys.CSArea;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSAssociation;
import com.melvaza.cssdk.filesys.CSBranch;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileCmpResult;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSInvalidVPathException;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSRoot;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSStaging;
import com.melvaza.cssdk.filesys.CSSubmitRecord;
import com.melvaza.cssdk.filesys.CSUpdateRecord;
import com.melvaza.cssdk.filesys.CSUpdateResult;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.filesys.impl.CSSimpleFileImpl;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.cssdk.workflow.CSTask;
import com.melvaza.cssdk.workflow.CSWorkflow;
import com.melvaza.cssdk.workflow.CSWorkflowEngine;
import com.melvaza.livesite.common.util.UniqueIDGenerator;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.iw.servlet.preview.seed.SeedDal;
import com.melvaza.livesite.model.DependentURI;
import com.melvaza.livesite.model.page.Page;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.model.SubmitStatus;
import com.melvaza.permission.util.StoreServiceHelper;
import com.melvaza.support.service.cssdk.ServiceResourceFactoryBean;
import com.melvaza.ui.teamsite.g11n.G11NUtilities;
import com.melvaza.wcm.service.antivirus.AntiVirusHelper;
import com.melvaza.wcm.service.antivirus.AntiVirusRegistryException;
import com.melvaza.wcm.service.blc.BranchConfigException;
import com.melvaza.wcm.service.configurations.blc.ConfigurationsBranchConfigProvider;
import com.melvaza.wcm.service.configurations.blc.ConfigurationsBranchConfigProviderFactory;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProvider;
import com.melvaza.wcm.service.estudio.blc.ProjectBranchConfigProviderFactory;
import com.melvaza.wcm.service.filescanservice.quarantine.AntiVirusQuarantine;
import com.melvaza.wcm.service.filescanservice.quarantine.AntiVirusQuarantineFactory;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderFactory;
import com.melvaza.wcm.service.g11n.blc.BranchConfigProviderIfc;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.URLCodec;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.LocaleUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Abstract class holding common functionality needed for accessing Content Store
 * 
 */
public abstract class StoreService extends BaseService {

    @Autowired
    protected CSFactory csFactory;

    public void setBeanMapper(BeanMapper beanMapper) {
        this.beanMapper = beanMapper;
    }

    @Autowired
    protected BeanMapper beanMapper;

    /**
     * Optional dependency: getUrlPrefixPath and getApplicationLibrariesHome return null instead of
     * failing when it was not injected.
     */
    @Autowired
    protected ServiceResourceFactoryBean serviceResourceFactory;

    /**
     * May be left null by injection. getLiveSiteContext then fills it from
     * LiveSiteContextFactory.getInstance() on first use and keeps that instance for later calls.
     */
    @Autowired
    protected LiveSiteContextFactory livesiteContextFactory;

    /**
     * Read by getLiveSiteSeedDal with no null check, so it must be injected before that method is
     * called.
     */
    @Autowired
    protected SeedDalFactory seedDalFactory;

    public static enum scope {
        global, project
    }

    /**
     * String keys for lock and modification filter modes; no method in this class reads them.
     */
    protected static final String MY_LOCKED = "myLocked";
    protected static final String MY_MODIFIED = "myModified";
    public static final String MY_LOCKED_UNLOCKED = "myLockedOrUnlocked";
    /**
     * Fixed administrative and default branch vpaths. COMPONENT_BRANCH and LEGACY_TEMPLATE_BRANCH
     * sit below LIVESITE_BRANCH, which sits below ADMIN_BRANCH. getComponentStagingVPath,
     * getComponentsVPath and getLegacyTemplateVPath append STAGING or WORKAREA segments to them.
     */
    protected static final String ADMIN_BRANCH = "/iwadmin/main";
    protected static final String LIVESITE_BRANCH = "/iwadmin/main/livesite";
    public static final String COMPONENT_BRANCH = "/iwadmin/main/livesite/component";
    public static final String LEGACY_TEMPLATE_BRANCH = "/iwadmin/main/livesite/template";
    public static final String DEFAULT_MAIN_BRANCH = "/default/main";
    public static final String DEFAULT_STORE = "default";
    public static final String MAIN_BRANCH = "main";

    public static final String IWADMINSTORE = "iwadmin";
    protected static final String ESTUDIO_GLOBAL_BRANCH = "/default/main/hp-estudio";
    /**
     * Literal directory segments of a branch. Area paths are formed as branch vpath + WORKAREA or
     * STAGING + area name, as in getLegacyTemplateVPath and getGlobalProjectStagingVPath.
     */
    public static final String WORKAREA = "WORKAREA";
    public static final String STAGING = "STAGING";
    public static final String DEFAULT_WORKAREA = "default";

    /**
     * Folder and file names under a workarea. A site lives in sites/<siteId> with default.site,
     * and a hybrid app lives in sites/<siteId>/apps/<appId> with default.app; the path getters
     * below assemble these layouts.
     */
    public static final String SITES_FOLDER = "sites";
    public static final String SITE_FILE = "default.site";

    public static final String SITEMAP_FILE = "default.sitemap";
    public static final String PAGE_ALIAS_FILE = "default.pagealias";
    public static final String EA_ATTRIBUTE_PAGE_ALIAS = "TeamSite/LiveSite/PageAlias";
    public static final String APPS_FOLDER = "apps";
    public static final String APP_FILE = "default.app";

    public static final String TEMPLATES_FOLDER = "templates";
    public static final String MODULES_FOLDER = "modules";
    public static final String FORMS_FOLDER = "forms";

    /**
     * Folders under iwov-resources that copyEUFormDepenedentFiles copies from the global project
     * when a form is created: scripts/forms, scripts/jQuery-datetimepicker, scripts/jQuery and
     * messages/forms.
     */
    public static final String SCRIPTS_FOLDER = "scripts";
    public static final String XSL_FOLDER = "xsl";
    public static final String JQUERY_DATETIMPICKER_FOLDER = "jQuery-datetimepicker";
    public static final String JQUERY_FOLDER = "jQuery";
    public static final String JQUERY_MIN_JS = "jquery.min.js";
    public static final String MESSAGES_FOLDER = "messages";

    /**
     * Suffix of form message files. A form named contact has the master file contact.messages and
     * per-locale renditions such as contact_fr_FR.messages.
     */
    public static final String MESSAGES_FILE_EXTENSION = ".messages";
    public static final String LOCALE_TEMP_FOLDER = "localetemp";

    public static final String DATA_EXTENSION = "_data";

    public static final String GLOBAL_EXTENSION = "global";

    /**
     * Middle part of a form's versioned data folder name, formName_iwformdata_v<revision>, as
     * built in copyEUFormDepenedentFiles.
     */
    public static final String IWFORMDATA = "iwformdata";

    /**
     * Extensions matched by getThumbnailPath and used to build file names. The leading dot is part
     * of each value, so getTemplateVPath appends them directly to the id.
     */
    public static final String TEMPLATE_EXT = ".template";
    public static final String MODULE_EXT = ".module";
    public static final String END_USER_FORM_EXT = ".form";
    public static final String PAGE_EXT = ".page";
    public static final String THUMBNAIL_EXT = ".png";
    public static final String IMAGE = "image";

    /**
     * Top folder for modules, forms, scripts and messages in a workarea; getModulesVPath and
     * getTargetingVPath build below it.
     */
    public static final String TARGETING_FOLDER = "iwov-resources";
    public static final String TEMPLATE_DATA_FOLDER = "templatedata";

    public static final String DCR_DATA_SUBFOLDER = "data";

    /**
     * Value the workflow variable must hold for isPLCWorkflow to count a workflow as PLC.
     */
    public static final String PLC_JOB_VARIABLE = "PLC";
    public static final String GLOBAL_SITE_NAME = "globalsite";

    /**
     * Values for the checkAllWorkflows flag of getActiveTaskFilesVPath. True takes every matching
     * workflow; false takes only those isPLCWorkflow accepts.
     */
    public static final boolean PLC_WORKFLOW_ONLY = false;
    public static final boolean ALL_WORKFLOWS = true;

    public static final String APPLICATION_LIBRARIES_FOLDER = "ApplicationLibraries";

    // euform constants
    public static final String MODULE_DEPENDENCY_FILES = ".*_iwmodfiles.*";
    /**
     * Regular expressions over vpath strings. Each starts and ends with .* so it matches anywhere
     * in a full path; for example, EUFORM_PATH matches
     * /x/WORKAREA/wa/iwov-resources/forms/contact.form.
     */
    public static final String EUFORM_DEPENDENCY_FILES = ".*_iwformdata_v.*";
    public static final String EUFORM_PATH = ".*iwov-resources/forms.*";
    public static final String EUFORM_GLOBAL_TEXT = "global";

    public static final String ESTUDIO_DEFAULT_WORKAREA = "/WORKAREA/default";

    /**
     * Source of every project path lookup in this class (workarea, branch, global project). It is
     * initialised from the provider factory per instance and can be replaced through
     * setEstudioBlc.
     */
    protected ProjectBranchConfigProvider estudioBlc = ProjectBranchConfigProviderFactory
            .getProvider();

    protected ConfigurationsBranchConfigProvider configurationsBlc = ConfigurationsBranchConfigProviderFactory
            .getProvider();

    /**
     * sSitesPattern takes the first segment after sites/ as group 1: sites/s1/pages/home.page
     * gives s1, and sites/s1 alone also matches. sAppsPattern requires sites/<site>/apps/<app>, so
     * sites/s1/apps/a1/default.app gives a1 as group 2. Both are matched against area-relative
     * paths, which carry no leading slash.
     */
    protected static Pattern sSitesPattern = Pattern.compile("sites/([^/]*)(\\/.*)*");
    protected static Pattern sAppsPattern = Pattern.compile("sites/([^/]*)/apps/([^/]*)(\\/.*)*");
    /**
     * Booleans passed as the checkAllWorkflows argument. The two-argument getActiveTaskFilesVPath
     * passes IS_NOT_WORKAREA_ROOT_DIR, which is false and so acts like PLC_WORKFLOW_ONLY.
     */
    public static final boolean IS_WORKAREA_ROOT_DIR = true;
    public static final boolean IS_NOT_WORKAREA_ROOT_DIR = false;

    /**
     * Revision number compared in getSubmitStatus. A modified file whose revision is 0 or below
     * counts as never submitted.
     */
    public static final long MISSING_VERSION = 0L;
    /**
     * Parsed once; isGlobalOrLegacyBranch compares it against a file's area to detect the legacy
     * branch.
     */
    public static final CSVPath LEGACY_BRANCH_VPATH = new CSVPath(LIVESITE_BRANCH);

    private static final Log LOGGER = LogFactory.getLog(StoreService.class);

    /**
     * The path methods read the field on each call, so a provider set here applies to every later
     * lookup.
     */
    public void setEstudioBlc(ProjectBranchConfigProvider estudioBlc) {
        this.estudioBlc = estudioBlc;
    }

    /**
     * Returns sites folder in the current workarea of the project
     * 
     * @param csClient
     * @param project
     * @return
     */
    public CSVPath getSitesVPath(CSClient csClient, String project) {
        // Resolves the project's workarea through estudioBlc and appends sites; a workarea
        // /b/WORKAREA/wa gives /b/WORKAREA/wa/sites. An unknown project raises
        // ProjectNotFoundException.
        return getWorkAreaVPath(csClient, project).concat(SITES_FOLDER);

    }

    /**
     * Returns apps folder path of the site inside the current workarea of the project
     * 
     * @param csClient
     * @param siteId
     * @return
     */
    public CSVPath getAppsVPath(CSClient csClient, String project, String siteId) {
        // Builds <workarea>/sites/<siteId>/apps without checking that any of these folders exists.
        return getWorkAreaVPath(csClient, project).concat(SITES_FOLDER).concat(siteId)
                .concat(APPS_FOLDER);
    }

    /**
     * Returns sites folder in the current staging of the project
     * 
     * @param csClient
     * @param project
     * @return
     */
    protected CSVPath getSitesStagingVPath(CSClient csClient, String project) {
        // Staging is reached as project branch vpath + STAGING, so the branch must exist or
        // ProjectNotFoundException is thrown; a branch /b yields /b/STAGING/sites.
        CSBranch projectBranch = getProjectBranch(csClient, project);
        return projectBranch.getVPath().concat(STAGING).concat(SITES_FOLDER);

    }

    /**
     * Returns templates folder path of the site inside the current workarea of the project
     * 
     * @param csClient
     * @param siteId
     * @return
     */
    public CSVPath getTemplatesVPath(CSClient csClient, String projectId, String siteId) {
        return getSitesVPath(csClient, projectId).concat(siteId).concat(TEMPLATES_FOLDER);
    }

    /**
     * Returns templates folder path of the site inside the current staging of the project
     * 
     * @param csClient
     * @param siteId
     * @return
     */
    public CSVPath getTemplatesStagingVPath(CSClient csClient, String projectId, String siteId) {
        return getSitesStagingVPath(csClient, projectId).concat(siteId).concat(TEMPLATES_FOLDER);
    }

    /**
     * Retuns site file of the site
     * 
     * @param projectId
     * @param siteId
     * @param csClient
     * @return
     * @throws CSException
     */
    public CSFile getSiteFile(String projectId, String siteId, CSClient csClient)
            throws CSException {
        // Stays null when the site folder is missing, so callers must handle a null result rather
        // than an exception.
        CSFile siteFile = null;
        CSVPath siteFolderVpath = getSiteVPath(csClient, projectId, siteId);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("site folder Vpath=" + siteFolderVpath);
        }
        // The folder is checked first so that a missing site is reported as null. The file is then
        // fetched by appending default.site to the folder vpath.
        CSDir sitesDir = (CSDir) csClient.getRoot().lookupByVPath(siteFolderVpath);
        if (sitesDir == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("There is no site folder found for project " + projectId + " site "
                        + siteId);
            }
        } else {
            siteFile = csClient.getFile(siteFolderVpath.concat(SITE_FILE));
        }

        return siteFile;
    }

    /**
     * Return site folder vpath
     * 
     * @param csClient
     * @param siteName
     * @return
     */
    public CSVPath getSiteVPath(CSClient csClient, String projectId, String siteName) {
        return getSitesVPath(csClient, projectId).concat(siteName);
    }

    /**
     * Return hybrid app folder path
     * 
     * @param csClient
     * @param appId
     * @return
     */
    public CSVPath getAppVPath(CSClient csClient, String projectId, String siteId, String appId) {
        return getAppsVPath(csClient, projectId, siteId).concat(appId);
    }

    /**
     * Return app file path
     * 
     * @param csClient
     * @param appId
     * @return
     */
    public CSVPath getAppFileVPath(CSClient csClient, String projectId, String siteId, String appId) {
        return getAppVPath(csClient, projectId, siteId, appId).concat(APP_FILE);
    }

    /**
     * Returns app file of the hybrid app, or null if the app folder doesn't exist
     * 
     * @param projectId
     * @param siteId
     * @param appId
     * @param csClient
     * @return
     * @throws CSException
     */
    public CSFile getAppFile(String projectId, String siteId, String appId, CSClient csClient)
            throws CSException {
        CSVPath appFolderVpath = getAppVPath(csClient, projectId, siteId, appId);
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("hybrid app folder Vpath=" + appFolderVpath);
        }

        // Same pattern as getSiteFile: a missing app folder returns null early; otherwise the
        // default.app file under it is fetched.
        CSDir appDir = (CSDir) csClient.getRoot().lookupByVPath(appFolderVpath);
        if (appDir == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("There is no app folder found for project " + projectId + " site "
                        + siteId + " and app " + appId);
            }
            return null;
        }
        return csClient.getFile(appFolderVpath.concat(APP_FILE));
    }

    /**
     * Extracts the app id from a full vpath. The area-relative part, for example
     * sites/s1/apps/a1/default.app, must fully match sAppsPattern, giving a1. Paths outside an
     * area, or not under sites/<site>/apps/<app>, give null.
     */
    public String getHybridAppName(String fileVPath) {
        CSVPath vpath = new CSVPath(fileVPath);
        CSAreaRelativePath relpath = vpath.getAreaRelativePath();
        if (relpath != null) {
            Matcher m = sAppsPattern.matcher(relpath.toString());

            if (m.matches()) {
                return m.group(2);
            }
        }

        return null;
    }

    /**
     * Returns site id from the vpath. Returns null if vpath doesn't belong to a site.
     * 
     * @param fileVPath
     * @return site id of the vpath
     */
    public String getSiteId(String fileVPath) {
        CSVPath vpath = new CSVPath(fileVPath);
        // A vpath with no area part yields a null relative path and so null.
        // /b/WORKAREA/wa/sites/s1/x.page gives s1, while /b/WORKAREA/wa/other/x gives null.
        CSAreaRelativePath relpath = vpath.getAreaRelativePath();
        if (relpath != null) {
            Matcher m = sSitesPattern.matcher(relpath.toString());

            if (m.matches()) {
                return m.group(1);
            }
        }

        return null;
    }

    public CSVPath getTemplateVPath(CSClient csClient, String projectId, String siteId,
            String templateId) {
        // Template files sit directly in the site's templates folder as <templateId>.template; t1
        // gives .../sites/s1/templates/t1.template.
        return getTemplatesVPath(csClient, projectId, siteId).concat(templateId + TEMPLATE_EXT);
    }

    public CSVPath getPageVPath(CSClient csClient, String projectId, String pageId) {
        // Page and package ids are both encoded area-relative paths, so both delegate to the same
        // decoding lookup.
        return getVPathFromAreaRelativeId(csClient, projectId, pageId);
    }

    public CSVPath getPackageVPath(CSClient csClient, String projectId, String packageId) {
        return getVPathFromAreaRelativeId(csClient, projectId, packageId);
    }

    public CSVPath getVPathFromAreaRelativeId(CSClient csClient, String projectId, String nodeId) {
        // Reverses the VPathEncodeUtil.encode that getCSProperties applies when it sets asset ids.
        // The decoded path is then rooted in the project's current workarea.
        String pageRelativePath = VPathEncodeUtil.decode(nodeId);
        return getWorkAreaVPath(csClient, projectId).concat(pageRelativePath);
    }

    protected CSVPath getComponentStagingVPath() {
        // Component staging is the fixed component branch vpath plus STAGING and does not depend
        // on any project.
        return new CSVPath(COMPONENT_BRANCH).concat(STAGING);
    }

    public CSVPath getModuleStagingVPath() {
        // Global modules are read from the global project's staging,
        // <globalProject>/STAGING/iwov-resources/modules; getModulesWorkAreaVPath uses the global
        // workarea instead.
        return getGlobalProjectStagingVPath().concat(TARGETING_FOLDER).concat(MODULES_FOLDER);

    }

    public CSVPath getModulesWorkAreaVPath() throws ProjectNotFoundException {
        return getGlobalProjectWorkAreaVPath().concat(TARGETING_FOLDER).concat(MODULES_FOLDER);
    }

    public CSVPath getModulesVPath(CSClient csClient, String projectId, String siteId) {
        // The siteId argument is not part of the result. Modules are per workarea, at
        // <workarea>/iwov-resources/modules.
        return getWorkAreaVPath(csClient, projectId).concat(TARGETING_FOLDER).concat(MODULES_FOLDER);
    }

    protected CSVPath getTargetingVPath(CSClient csClient, String projectId, String targetingName) {
        return getWorkAreaVPath(csClient, projectId).concat(TARGETING_FOLDER).concat(targetingName);
    }

    protected CSVPath getComponentsVPath(String workarea) {
        // A blank or null workarea name falls back to shared, giving <component
        // branch>/WORKAREA/shared.
        return new CSVPath(COMPONENT_BRANCH).concat(WORKAREA).concat(
                StringUtils.defaultIfBlank(workarea, "shared"));
    }

    /**
     * Returns the workarea used by this project
     * 
     * @param csClient
     * @param project
     * @return workarea as CSVPath
     * @throws ProjectNotFoundException
     */
    public CSVPath getWorkAreaVPath(CSClient csClient, String project)
            throws ProjectNotFoundException, TeamsiteServiceException {
        try {
            // Both failure kinds become exceptions. A null result means the provider knows no such
            // project and raises ProjectNotFoundException; a CSException is wrapped in
            // TeamsiteServiceException with its message and cause.
            CSVPath workAreaVPath = estudioBlc.getProjectWorkAreaVPath(csClient, project);
            if (workAreaVPath == null) {
                throw new ProjectNotFoundException(project);
            }
            return workAreaVPath;
        } catch (CSException e) {
            throw new TeamsiteServiceException(e.getMessage(), e);
        }

    }

    /**
     * Returns branch used by the project
     * 
     * @param csClient
     * @param project
     * @return branch as CSBranch
     * @throws ProjectNotFoundException
     */
    public CSBranch getProjectBranch(CSClient csClient, String project)
            throws ProjectNotFoundException, TeamsiteServiceException {
        try {
            // A null branch becomes ProjectNotFoundException named after the project.
            // Content-store errors are wrapped in TeamsiteServiceException with message and cause.
            CSBranch projectBranch = csClient.getBranch(estudioBlc.getProjectVPath(project), false);
            if (projectBranch == null)
                throw new ProjectNotFoundException(project);
            return projectBranch;
        } catch (CSException e) {
            throw new TeamsiteServiceException(e.getMessage(), e);
        }

    }

    public CSVPath getGlobalProjectWorkAreaVPath() throws ProjectNotFoundException {
        // The global project's workarea comes straight from the provider without a client. A null
        // value means it is not configured, and it is reported under the global project's name.
        CSVPath workAreaVPath = estudioBlc.getGlobalProjectWorkAreaVPath();
        if (workAreaVPath == null) {
            throw new ProjectNotFoundException(estudioBlc.getGlobalProjectName());
        }
        return workAreaVPath;
    }

    protected CSVPath getGlobalProjectStagingVPath() throws ProjectNotFoundException {
        // Staging is derived by appending STAGING to the global project vpath rather than looked
        // up, so no content-store call is made.
        CSVPath globalProjectVPath = estudioBlc.getGlobalProjectVPath();
        if (globalProjectVPath == null) {
            throw new ProjectNotFoundException(estudioBlc.getGlobalProjectName());
        }
        return globalProjectVPath.concat(STAGING);

    }

    protected CSBranch getGlobalProjectBranch(CSClient csClient) throws ProjectNotFoundException,
            TeamsiteServiceException {
        try {
            // Applies the same checks as getProjectBranch to the global project's vpath.
            CSBranch projectBranch = csClient.getBranch(estudioBlc.getGlobalProjectVPath(), false);
            if (projectBranch == null)
                throw new ProjectNotFoundException(estudioBlc.getGlobalProjectName());
            return projectBranch;
        } catch (CSException e) {
            throw new TeamsiteServiceException(e.getMessage(), e);
        }
    }

    public CSVPath getGlobalSitesWorkAreaVPath() throws ProjectNotFoundException {
        // Global sites live in one fixed site folder, <global workarea>/sites/globalsite.
        return getGlobalProjectWorkAreaVPath().concat(SITES_FOLDER).concat(GLOBAL_SITE_NAME);
    }

    protected CSVPath getGlobalSitesStagingVPath() throws ProjectNotFoundException {
        // Repeats the null check of getGlobalProjectStagingVPath and yields <global
        // project>/STAGING/sites/globalsite.
        CSVPath globalProjectVPath = estudioBlc.getGlobalProjectVPath();
        if (globalProjectVPath == null) {
            throw new ProjectNotFoundException(estudioBlc.getGlobalProjectName());
        }
        return globalProjectVPath.concat(STAGING).concat(SITES_FOLDER).concat(GLOBAL_SITE_NAME);
    }

    public CSVPath getGlobalTemplatesWorkAreaVPath() throws ProjectNotFoundException {
        return getGlobalSitesWorkAreaVPath().concat(TEMPLATES_FOLDER);
    }

    public CSVPath getGlobalTemplateVPath(String templateId) {
        // Uses the same naming as getTemplateVPath but under the global site: t1 gives <global
        // workarea>/sites/globalsite/templates/t1.template.
        return getGlobalTemplatesWorkAreaVPath().concat(templateId + TEMPLATE_EXT);
    }

    public CSVPath getLegacyTemplateBranchVPath() {
        return new CSVPath(LEGACY_TEMPLATE_BRANCH);
    }

    public CSVPath getComponentBranchVPath() {
        return new CSVPath(COMPONENT_BRANCH);
    }

    public CSVPath getLegacyTemplateVPath(String templateVPath) {
        CSVPath branchVPath = getLegacyTemplateBranchVPath();
        // The argument is treated as relative to the legacy template branch's WORKAREA folder;
        // wa/a.template gives <legacy template branch>/WORKAREA/wa/a.template.
        return branchVPath.concat(WORKAREA).concat(templateVPath);
    }

    public boolean isGlobalOrLegacyBranch(CSFile csfile) {
        CSVPath path = csfile.getVPath();
        try {
            // The server part is stripped from every path before comparing, so a file vpath with a
            // server prefix still matches. The file's area is tested by containment against the
            // global workarea, the global staging area and the legacy branch vpath. A path with no
            // area gives false.
            CSVPath areaPath = path.getPathNoServer().getArea();
            CSVPath globalWAVPath = getGlobalProjectWorkAreaVPath().getPathNoServer();
            CSVPath globalStagingVPath = getGlobalProjectStagingVPath().getPathNoServer();
            if (null != areaPath) {
                if (globalWAVPath.contains(areaPath) || globalStagingVPath.contains(areaPath)
                        || LEGACY_BRANCH_VPATH.contains(areaPath)) {
                    return true;
                }
            }
        } catch (ProjectNotFoundException e) {
            // A missing global project leaves the question unanswerable, so it is logged and
            // rethrown as TeamsiteServiceException instead of returning false.
            LOGGER.error("Error in checking if the file in path " + path.toString()
                    + " belongs to a global or legacy branch", e);
            throw new TeamsiteServiceException(e);
        }
        return false;
    }

    protected CSVPath getGlobalTemplatesStagingVPath() throws ProjectNotFoundException {
        return getGlobalSitesStagingVPath().concat(TEMPLATES_FOLDER);
    }

    /**
     * Returns the currently connected user
     * 
     * @param csClient
     * @return
     */
    public CSUser getActiveUser(CSClient csClient) {
        return csClient.getCurrentUser();
    }

    /**
     * Queries if the associated task is active, and is PLC workflow
     * 
     * @param csClient
     * @param file
     * @return true, 0r else false
     * @throws CSAuthorizationException
     * @throws CSRemoteException
     * @throws CSInvalidVPathException
     * @throws CSExpiredSessionException
     * @throws CSException
     */
    public boolean isFileAttachedToActivePLC(CSClient csClient, CSFile file)
            throws CSAuthorizationException, CSRemoteException, CSInvalidVPathException,
            CSExpiredSessionException, CSException {

        // Looks up each task related to the file and returns true at the first one whose workflow
        // isPLCWorkflow accepts. A null or empty task array, or no PLC workflow, gives false. Each
        // file needs its own task lookups, whereas getActiveTaskFilesVPath plus the set-based
        // getPublishStatus answers many files from one query.
        int[] taskIds = file.getRelatedTaskIds();

        CSWorkflowEngine wfe = csClient.getWorkflowEngine();
        if ((taskIds != null) && (taskIds.length > 0)) {
            for (int task : taskIds) {
                CSTask csTask = wfe.getTask(task);
                CSWorkflow workflow = csTask.getWorkflow();
                if (isPLCWorkflow(workflow)) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean isPLCWorkflow(CSWorkflow workflow) throws CSException {
        // A workflow counts as PLC only when the variable read here exists and equals PLC exactly.
        // A missing variable gives false rather than an exception.
        if ((workflow.getVariable("hp.wcm.estudio") != null)
                && workflow.getVariable("hp.wcm.estudio").equals(PLC_JOB_VARIABLE)) {
            return true;
        }
        return false;

    }

    public String getUrlPrefixPath() {
        // Returns null when the resource factory was not injected, so callers must expect null.
        if (serviceResourceFactory == null) {
            return null;
        }
        return serviceResourceFactory.getUrlPrefixPath();
    }

    public String getApplicationLibrariesHome() {
        if (serviceResourceFactory == null) {
            return null;
        }
        // Resolves ApplicationLibraries as a sibling of the install home,
        // <iwHome>/../ApplicationLibraries, using the platform file separator. Null is returned if
        // the folder does not exist on this server's disk.
        String applicationLibrariesHome = serviceResourceFactory.getIWHome() + File.separator
                + ".." + File.separator + APPLICATION_LIBRARIES_FOLDER;
        if (!(new File(applicationLibrariesHome).exists())) {
            return null;
        }
        return applicationLibrariesHome;
    }

    /**
     * Get these files' vpath which are inside an active PLC in the given workarea
     * 
     * @param csClient
     * @param projectId
     * @return Active PLC files VPath List
     * @throws CSAuthorizationException
     * @throws CSRemoteException
     * @throws CSInvalidQueryException
     * @throws CSExpiredSessionException
     * @throws CSException
     */
    public List<String> getActiveTaskFilesVPath(CSClient csClient, String projectId)
            throws CSAuthorizationException, CSRemoteException, CSInvalidQueryException,
            CSExpiredSessionException, CSException {

        // Passes false, so only PLC workflows are scanned. Use a three-argument overload with
        // ALL_WORKFLOWS to include every workflow.
        return getActiveTaskFilesVPath(csClient, projectId, IS_NOT_WORKAREA_ROOT_DIR);
    }

    /**
     * Get these files' vpath which are inside an active PLC in the given workarea
     * 
     * @param csClient
     * @param projectId
     * @return Active PLC files VPath List
     * @throws CSAuthorizationException
     * @throws CSRemoteException
     * @throws CSInvalidQueryException
     * @throws CSExpiredSessionException
     * @throws CSException
     */
    public List<String> getActiveTaskFilesVPath(CSClient csClient, String projectId,
            boolean checkAllWorkflows) throws CSAuthorizationException, CSRemoteException,
            CSInvalidQueryException, CSExpiredSessionException, CSException {

        // The project workarea is resolved first, so an unknown project raises
        // ProjectNotFoundException before any workflow query runs.
        CSVPath workareaVPath = getWorkAreaVPath(csClient, projectId);

        return getActiveTaskFilesVPath(csClient, workareaVPath, checkAllWorkflows);
    }

    /**
     * Get these files' vpath which are inside active tasks of workflows in the given workarea
     * 
     * @param csClient
     * @param workareaVPath
     * @return Active PLC files VPath List
     * @throws CSAuthorizationException
     * @throws CSRemoteException
     * @throws CSInvalidQueryException
     * @throws CSExpiredSessionException
     * @throws CSException
     */
    public List<String> getActiveTaskFilesVPath(CSClient csClient, CSVPath workareaVPath,
            boolean checkAllWorkflows) throws CSAuthorizationException, CSRemoteException,
            CSInvalidQueryException, CSExpiredSessionException, CSException {
        // A set removes duplicates when several tasks share a file, so the returned list has no
        // defined order.
        HashSet<String> set = new HashSet<String>();

        // The workarea vpath is XML-escaped before it goes into the attribute, so characters such
        // as & or quotes in the path stay inside the value. The inner task query selects active
        // tasks on that area; the outer workflow query asks for task data and for the variable
        // that isPLCWorkflow reads.
        String taskQuery = "<taskquery><and><active/><areavpath v=\""
                + StringEscapeUtils.escapeXml(workareaVPath.toString()) + "\"/></and></taskquery>";
        String workflowQuery = "<wfquery getdata=\"t\" vars=\"hp.wcm.estudio\">" + taskQuery
                + "</wfquery>";
        CSWorkflowEngine wfe = csClient.getWorkflowEngine();
        CSWorkflow[] workflows = wfe.getWorkflowsByQuery(workflowQuery);

        if ((workflows != null) && (workflows.length > 0)) {
            for (CSWorkflow workflow : workflows) {
                // With checkAllWorkflows true every returned workflow is taken; otherwise only PLC
                // workflows are. Within a taken workflow only active tasks contribute. Their files
                // are area-relative paths, the same form that getPublishStatus and getSubmitStatus
                // look up in taskPathSet.
                if ((checkAllWorkflows == ALL_WORKFLOWS) || isPLCWorkflow(workflow)) {
                    CSTask[] tasks = workflow.getTasks();
                    if ((tasks != null) && (tasks.length > 0)) {
                        for (CSTask task : tasks) {
                            if (task.isActive()) {
                                CSAreaRelativePath[] paths = task.getFiles();
                                for (CSAreaRelativePath path : paths) {
                                    set.add(path.toString());
                                }
                            }
                        }
                    }

                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("PLC workflow found:" + workflow);
                    }
                }
            }
        }

        return new ArrayList<String>(set);
    }

    public LiveSiteContext getLiveSiteContext(CSClient csClient, HttpServletRequest request)
            throws CSException {

        // Falls back to the singleton when injection left the field null, and stores it so later
        // calls reuse it.
        if (livesiteContextFactory == null) {
            livesiteContextFactory = LiveSiteContextFactory.getInstance();
        }
        return livesiteContextFactory.getLiveSiteContext(csClient, request);
    }

    protected SeedDal getLiveSiteSeedDal() {
        return seedDalFactory.getSeedDalInstance();
    }

    /**
     * Returns current working directory in linked workarea of current project
     * 
     * @param csClient
     * @param projectId
     * @return
     * @throws CSInvalidVPathException
     * @throws CSException
     * @throws TeamsiteServiceException
     * @throws ProjectNotFoundException
     */
    public CSDir getWorkAreaDir(CSClient csClient, String projectId)
            throws CSInvalidVPathException, CSException, TeamsiteServiceException,
            ProjectNotFoundException {
        // Looks up the resolved workarea vpath. A null node means the workarea is absent and is
        // reported with the message key Service.WorkareaNotfound rather than
        // ProjectNotFoundException.
        CSVPath projectVpath = getWorkAreaVPath(csClient, projectId);
        CSDir projectDir = null;

        CSWorkarea projectWA = (CSWorkarea) csClient.getRoot().lookupByVPath(projectVpath);

        if (projectWA == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("There is current working data for the project " + projectId);
            }
            throw new TeamsiteServiceException("Service.WorkareaNotfound");
        } else {
            projectDir = projectWA.getRootDir();
        }
        return projectDir;
    }

    /**
     * Generates a vpath under the parent whose name is not taken yet by a file, directory or
     * workarea
     * 
     * @param csClient
     * @param parentVPath
     * @param ext
     * @param baseName
     * @return
     * @throws CSInvalidVPathException
     * @throws CSException
     */
    @Deprecated
    public CSVPath generateNewNodeName(CSClient csClient, CSVPath parentVPath, String ext,
            String baseName) throws CSInvalidVPathException, CSException {
        // Probes names until one is not taken by a simple file, directory or workarea. The first
        // try is baseName + ext. After a file or directory hit the suffix becomes (n); after a
        // workarea hit it becomes _estudio, then _estudio1 and so on. If logo.png is taken the
        // next try is logo(1).png, then logo(2).png. Any other node kind, or no node, ends the
        // loop.
        CSRoot root = csClient.getRoot();
        CSVPath vPath;
        CSNode node;
        String nameCounter = "";

        int counter = 1;
        do {
            String nameToCheck = baseName + nameCounter + ext;
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("checking for existing file: " + nameToCheck);
            }
            vPath = new CSVPath(parentVPath).concat(nameToCheck);
            node = root.lookupByVPath(vPath);
            if (node instanceof CSWorkarea) {
                if (counter == 1) {
                    nameCounter = "_estudio";
                } else {
                    nameCounter = "_estudio" + String.valueOf(counter - 1);
                }
            } else {
                nameCounter = "(" + String.valueOf(counter) + ")";
            }
            counter++;
        } while (node instanceof CSSimpleFile || node instanceof CSDir || node instanceof CSWorkarea);
        return vPath;
    }

    /**
     * Returns Teamsite workarea for given project ID and CS URL that CSClient was built with
     * 
     * @return
     * @throws TeamsiteServiceException
     * @throws ProjectNotFoundException
     */
    public CSWorkarea getWorkArea(CSClient csClient, String projectId)
            throws TeamsiteServiceException, ProjectNotFoundException {
        // Unlike getWorkAreaDir, this wraps content-store lookup errors and returns the workarea
        // object itself instead of its root directory.
        CSVPath projectVpath = getWorkAreaVPath(csClient, projectId);
        CSWorkarea projectWA;
        try {
            projectWA = (CSWorkarea) csClient.getRoot().lookupByVPath(projectVpath);
        } catch (CSException e) {
            throw new TeamsiteServiceException(e.getMessage(), e);
        }
        if (projectWA == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("There is current working data for the project " + projectId);
            }
            throw new TeamsiteServiceException("Service.WorkareaNotfound");
        }
        return projectWA;
    }

    /**
     * Determines the publish status of the file: pending if the file is attached to an active PLC
     * task, otherwise based on the publish date attribute and the modified state
     * 
     * @param csClient
     * @param csFile
     * @return
     */
    public PublishStatus getPublishStatus(CSClient csClient, CSFile csFile) {

        // Decision order: a file in a PLC task is PENDING. A simple file with no publish-date
        // attribute is NEVER; with one it is CHANGED if modified since and PUBLISHED otherwise. A
        // hole is CHANGED. Any other node kind, or a CSException, leaves null, and the exception
        // is logged only at debug level.
        PublishStatus publishStatus = null;
        try {
            if (isFileAttachedToActivePLC(csClient, csFile)) {
                publishStatus = PublishStatus.PENDING;

            } else if (csFile instanceof CSSimpleFile) {
                CSSimpleFile csSimpleFile = (CSSimpleFile) csFile;
                CSExtendedAttribute pubDateAtt = csSimpleFile
                        .getExtendedAttribute("TeamSite/LiveSite/PublishDate");
                String pubDateStr = pubDateAtt == null ? null : pubDateAtt.getValue();
                if (pubDateStr == null) {
                    publishStatus = PublishStatus.NEVER;
                } else {
                    if (csFile.isModified()) {
                        publishStatus = PublishStatus.CHANGED;
                    } else {
                        publishStatus = PublishStatus.PUBLISHED;
                    }
                }
            } else if (csFile instanceof CSHole) {
                publishStatus = PublishStatus.CHANGED;
            }
        } catch (CSException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                        "Exception defining Publish status for: " + csFile.getVPath().toString(), e);
            }
        }
        return publishStatus;

    }

    /**
     * this just queries for the status and determines if pending ...if not then it displays the
     * normal status
     * 
     * @param csClient
     * @param csFile
     * @return
     */
    public PublishStatus getPublishStatus(CSClient csClient, CSFile csFile, Set<String> taskPathSet) {

        // Follows the same rules as the two-argument overload, but PENDING comes from a
        // precomputed set of area-relative paths, such as the list from getActiveTaskFilesVPath
        // placed in a set. No workflow lookup is made per file. The set must not be null.
        PublishStatus publishStatus = null;
        try {
            if (taskPathSet.contains(csFile.getVPath().getAreaRelativePath().toString())) {
                publishStatus = PublishStatus.PENDING;
            } else if (csFile instanceof CSSimpleFile) {
                CSSimpleFile csSimpleFile = (CSSimpleFile) csFile;
                CSExtendedAttribute pubDateAtt = csSimpleFile
                        .getExtendedAttribute("TeamSite/LiveSite/PublishDate");
                String pubDateStr = pubDateAtt == null ? null : pubDateAtt.getValue();
                if (pubDateStr == null) {
                    publishStatus = PublishStatus.NEVER;
                } else {
                    if (csFile.isModified()) {
                        publishStatus = PublishStatus.CHANGED;
                    } else {
                        publishStatus = PublishStatus.PUBLISHED;
                    }
                }
            } else if (csFile instanceof CSHole) {
                publishStatus = PublishStatus.CHANGED;
            }

        } catch (CSException e) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(
                        "Exception defining Publish Status for: " + csFile.getVPath().toString(), e);
            }
        }
        return publishStatus;

    }

    public SubmitStatus getSubmitStatus(CSFile csFile, Set<String> taskPathSet) {

        SubmitStatus submitStatus = null;
        try {
            // PENDING when the file is in taskPathSet. A modified simple file is CHANGED if its
            // revision is above MISSING_VERSION and NEVER otherwise; an unmodified one is
            // SUBMITTED, and a hole is CHANGED. A new file, modified with revision 0, gives NEVER.
            // Any exception is logged and null is returned.
            if (taskPathSet.contains(csFile.getVPath().getAreaRelativePath().toString())) {
                submitStatus = SubmitStatus.PENDING;
            } else if (csFile instanceof CSSimpleFile) {
                if (csFile.isModified()) {
                    long version = csFile.getRevisionNumber();
                    submitStatus = (version > MISSING_VERSION) ? SubmitStatus.CHANGED
                            : SubmitStatus.NEVER;
                } else {
                    submitStatus = SubmitStatus.SUBMITTED;
                }
            } else if (csFile instanceof CSHole) {
                submitStatus = SubmitStatus.CHANGED;
            }

        } catch (Exception e) {
            LOGGER.error("Exception defining Submit Status for file " + csFile.getVPath(), e);
        }

        return submitStatus;

    }

    /**
     * Gets the file extension of a file.
     * 
     * @param path
     *            Path can be file name or absolute vpath
     * @return Extension
     */
    protected String getFileExtension(CSVPath path, String separator) {
        // Takes the text after the last dot of the final segment: a/b.tar.gz gives gz, and README
        // gives an empty string. An empty name is returned unchanged, and an empty or null
        // separator makes the result null.
        String fileName = getFileName(path, separator);
        if (fileName == null || fileName.length() == 0) {
            return fileName;
        }
        int lastIndex = fileName.lastIndexOf(".");
        return lastIndex < 0 ? "" : fileName.substring(lastIndex + 1);
    }

    /**
     * Gets the file extension of a file.
     * 
     * @param path
     *            It can be the file name or an absolute vpath
     * @return
     */
    protected String getFileExtension(CSVPath path) {
        return getFileExtension(path, "/");
    }

    /**
     * Gets the file name from a full path
     * 
     * @param vPath
     *            Can be absolute vpath or an area relative path
     * @param separator
     *            Separator of directories, for e.g. for absolute vpath / is the separator. This can
     *            be different for Windows server like IIS
     * @return
     */
    protected String getFileName(CSVPath vPath, String separator) {
        // Splits at the last occurrence of the separator, so /a/b/c.txt gives c.txt and a path
        // with no separator is returned whole. An empty path is returned as is before the
        // separator is checked; an empty or null separator then yields null.
        String path = vPath.toString();
        if (path == null || path.length() == 0) {
            return path;
        }
        if (separator == null || separator.length() == 0) {
            return null;
        }
        int lastIndex = path.lastIndexOf(separator);
        return lastIndex < 0 ? path : path.substring(lastIndex + 1);
    }

    /**
     * Returns the file name.
     * 
     * @param path
     *            Can be absolute vpath or an area relative path
     * @return
     */
    protected String getFileName(CSVPath path) {
        return getFileName(path, "/");
    }

    /**
     * Writes one uploaded chunk into the workarea file at relPath. On the last chunk it moves the
     * file to its final name, with every zz_lfm_ removed from the path. The chunk covers offset to
     * offset+chunkSize of a fileSize-byte file: chunkSize 1000 at offset 2000 of 3000 is last,
     * while offset 0 is not. Returns the written or moved file, or null when no input stream is
     * available.
     */
    public CSSimpleFile importFile(CSClient csClient, CSWorkarea workarea,
            CSAreaRelativePath relPath, InputStream fileInputStream, int chunkSize, long offset,
            long fileSize) throws CSException, IOException {
        // The quarantine key and the log label use only the file name under the workarea root, not
        // the full relative path.
        CSVPath tempVPath = workarea.getVPath().concat(relPath.getName());

        // Read before any write, so that an existing hole or simple file at relPath decides
        // between reusing the file and creating one.
        CSNode n = workarea.getFile(relPath);
        CSSimpleFile tempFile = null;

        InputStream in = null;
        InputStream scannedFileInputStream = null;
        long newOffset = offset;
        int newChunkSize = chunkSize;

        // Perform the AntiVirus scan on the uploaded file if the service is
        // enabled
        try {
            // With scanning on, the quarantine stream is treated as the whole file: offset becomes
            // 0 and chunk size becomes fileSize, so isLastChunk below is always true. A registry
            // failure aborts the import before anything is written.
            if (AntiVirusHelper.isAntiVirusScanningEnabled()) {
                final AntiVirusQuarantine quarantine = AntiVirusQuarantineFactory.getInstance();
                scannedFileInputStream = quarantine.importFiletoQuarantine(tempVPath,
                        relPath.getName(), fileInputStream, chunkSize, offset, fileSize);
                newOffset = 0;
                newChunkSize = (int) fileSize;
            } else {
                scannedFileInputStream = fileInputStream;
            }
        } catch (AntiVirusRegistryException e) {
            LOGGER.error("AntiVirus configuration check failed. Aborting file scan.", e);
            throw new TeamsiteServiceException("AntiVirus configuration check failed.", e);
        }

        if (null != scannedFileInputStream) {
            // Computed from the adjusted values, so with scanning on, fileSize + 0 >= fileSize
            // always holds.
            boolean isLastChunk = (newChunkSize + newOffset >= fileSize);

            /* check for existing simple file */
            if (n instanceof CSHole) {
                // An existing hole is treated as absent. When no simple file exists, a new one is
                // created below before the private marking and the write.
                n = null; // we'll overwrite it before committing, and we can't have associations
                // or GPP's off the css:hole version
            }
            // An existing simple file is reused so later chunks land at their offsets in it. Any
            // other existing node kind is refused with a RuntimeException.
            if (n instanceof CSSimpleFile) {
                tempFile = (CSSimpleFile) n;
            } else {
                if (n != null) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("found unexpected node " + n.getVPath() + " at " + tempVPath);
                    }
                    throw new RuntimeException("unhandled error case: found " + n
                            + " when attempting to create a temp file " + tempVPath);
                }
                // Only a newly created file is marked private to the workarea, and only when the
                // user is permitted both to mark and to unmark it.
                tempFile = workarea.createSimpleFile(relPath);

                // mark private if possible
                if (tempFile != null
                        && tempFile.isPermitted(csClient.getOperation("MarkPrivate", false))
                        && tempFile.isPermitted(csClient.getOperation("UnmarkPrivate", false))) {
                    tempFile.setPrivateToWorkarea(true);
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("not setting temp file private to workarea: " + tempVPath);
                    }
                }
            }

            try {
                // Copies through a 4 KB buffer into a ByteArrayOutputStream sized to the chunk,
                // then writes all bytes at newOffset in one call. The buf variable is reused to
                // hold the full content, so the whole chunk sits in memory.
                byte[] buf = new byte[4096];

                in = new BufferedInputStream(scannedFileInputStream);

                int bytesRead;
                ByteArrayOutputStream out = new ByteArrayOutputStream(newChunkSize);
                while ((bytesRead = in.read(buf)) != -1) {
                    out.write(buf, 0, bytesRead);
                }
                out.close();
                buf = out.toByteArray();
                tempFile.write(buf, newOffset, buf.length, false);
            } finally {
                // Runs even if the write fails: the stream is closed and, with scanning on, the
                // quarantined copy is removed. Close and registry errors here are only logged, so
                // they do not replace the outcome of the write.
                try {
                    if (in != null)
                        in.close();
                    if (AntiVirusHelper.isAntiVirusScanningEnabled()) {
                        final AntiVirusQuarantine quarantine = AntiVirusQuarantineFactory
                                .getInstance();
                        quarantine.cleanFile(tempVPath);
                    }
                } catch (IOException ioe) {
                    LOGGER.warn("Exception in closing input stream", ioe);
                } catch (AntiVirusRegistryException e) {
                    LOGGER.error("AntiVirus configuration check failed. Aborting quarantine cleanup.",
                            e);
                }
            }
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("done uploading file " + relPath + " into workarea "
                        + workarea.getVPath());
            }

            // update from staging if the workarea has no version of the file yet
            CSNode fileOnServer = workarea.getFile(relPath);
            // If the workarea has no version of relPath but staging does, the workarea is updated
            // for that one path with a null source area and mode 0, and the file is looked up
            // again.
            if (fileOnServer == null
                    && workarea.getBranch().getStaging().getFile(relPath) != null) {
                workarea.update(new CSAreaRelativePath[] { relPath }, null, 0);
                fileOnServer = workarea.getFile(relPath);
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("getting deferred get-latest since there was no version in workarea before.");
                }

            }

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("moving " + tempVPath + " to " + relPath);
            }

            // String.replace strips every zz_lfm_ occurrence, so img/zz_lfm_logo.png becomes
            // img/logo.png. The move overwrites an existing target, and the result is looked up at
            // the new path. Earlier chunks return the file still at relPath.
            if (isLastChunk) {
                String filePath = relPath.toString().replace("zz_lfm_", "");
                CSAreaRelativePath fileRelPath = new CSAreaRelativePath(filePath);
                tempFile.move(new CSAreaRelativePath(fileRelPath), true);
                return (CSSimpleFile) workarea.getFile(fileRelPath);
            } else {
                return (CSSimpleFile) workarea.getFile(relPath);
            }
        }
        return null;
    }

    protected CSVPath getTempVPath(CSVPath workareaVPath, CSAreaRelativePath relPath) {
        // Builds the temporary upload name by prefixing the last segment: relPath img/logo.png
        // gives <workarea>/img/zz_lfm_logo.png. importFile strips this prefix on the last chunk.
        return workareaVPath.concat(relPath.getParentPath().toString() + "/zz_lfm_"
                + relPath.getName());
    }

    /**
     * Returns a vpath with a unique name under the given path to save new content in.
     * 
     * @param csClient
     * @return
     * @throws CSInvalidVPathException
     * @throws CSException
     */
    protected CSVPath getNodeForUpload(CSClient csClient, CSVPath path, String fileName)
            throws CSInvalidVPathException, CSException {
        CSRoot root = csClient.getRoot();
        CSNode parent;
        CSVPath fileVPath = null;
        String baseName = "";
        String ext = "";

        // An area vpath is resolved to its root directory here.
        parent = root.lookupByVPath(path);
        if (parent instanceof CSArea) {
            parent = ((CSArea) parent).getRootDir();
        }

        // FilenameUtils splits at the last dot: photo.jpg gives base photo and, once the dot is
        // added back, extension .jpg. Makefile gives an empty extension, so no trailing dot is
        // added to the generated name.
        ext = FilenameUtils.getExtension(fileName);
        baseName = FilenameUtils.getBaseName(fileName);

        if (ext.length() > 0) {
            ext = "." + ext;
        }

        // Delegates to generateNewNodeName under the given path, so photo.jpg becomes photo(1).jpg
        // when taken. Only a vpath is returned; nothing is created.
        fileVPath = generateNewNodeName(csClient, path, ext, baseName);

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("attempting to create simple file " + fileVPath);
        }
        return fileVPath;
    }

    protected boolean compareBasedOnOS(String first, String second) {
        // On a Windows host, names that differ only in case count as equal; on any other OS the
        // comparison is exact.
        if (SystemUtils.IS_OS_WINDOWS) {
            return first.equalsIgnoreCase(second);
        }
        return first.equals(second);
    }

    protected CSDir createDirRecursive(CSClient csClient, CSVPath vpath)
            throws CSObjectAlreadyExistsException, CSInvalidNameException, CSException {
        // Recurses upward until it finds an existing parent that is not a hole, then creates each
        // missing directory on the way back down. For .../wa/a/b with a missing, a is created
        // under the workarea root and b under a. A vpath with no area part ends the recursion with
        // null.
        if (vpath.getArea() == null)
            return null; // We don't do arealess vpaths
        CSFile parent = csClient.getFile(vpath.getParentPath());
        // A hole in the parent chain is treated like a missing directory and is recreated.
        if (parent == null || parent instanceof CSHole)
            parent = createDirRecursive(csClient, vpath.getParentPath());
        return ((CSDir) parent).createChildDirectory(vpath.getName());

    }

    protected <T extends AbstractAsset> T getCSProperties(CSClient csClient, T asset, CSFile csFile)
            throws TeamsiteServiceException {
        String vPath = "";
        try {
            CSFile file;
            boolean isDeleted = false;
            // Null input, and node kinds other than simple files and holes, return null. A hole
            // marks the asset as deleted.
            if (csFile == null) {
                return null;
            }
            if (csFile instanceof CSSimpleFile) {
                file = csFile;
            } else if (csFile instanceof CSHole) {
                file = csFile;
                isDeleted = true;
            } else {
                return null;
            }

            CSVPath csvPath = file.getVPath();

            // The node is fetched again through the client by its vpath before its properties are
            // read.
            file = csClient.getFile(csvPath);

            // set workareaRelativePath
            vPath = csvPath.toString();
            String workareaRelativePath = csvPath.getAreaRelativePath().toString();
            asset.setWorkareaRelativePath(workareaRelativePath);

            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("getCSProperties: processing node list with file = " + vPath
                        + ", file.getKind() = " + file.getKind());
            }
            // The asset id is the encoded area-relative path; getVPathFromAreaRelativeId decodes
            // it back to a vpath in the project workarea.
            asset.setId(VPathEncodeUtil.encode(file.getVPath().getAreaRelativePath().toString()));
            asset.setName(file.getName());
            asset.setDeleted(isDeleted);
            asset.setCreateDate(file.getCreationDate());
            asset.setPrivateToWorkarea(file.isPrivateToWorkarea());
            asset.setModified(file.isModified());
            asset.setVPath(vPath);
            // if file is locked, get the name of the user who locked the file
            boolean isLocked = file.isLocked();
            // The locked flag and lock owner are set only when the file is locked; otherwise the
            // asset keeps whatever lock values it already had.
            if (isLocked) {
                asset.setLocked(isLocked);
                CSUser lockOwner = file.getLockOwner();
                asset.setLockOwner(lockOwner == null ? null : lockOwner.getName());
            }
            Date modDate = file.getContentModificationDate();
            if (modDate != null) {
                asset.setModDate(modDate);
            }
            CSUser lastModified = file.getLastModifier();
            if (lastModified != null) {
                asset.setModUser(lastModified.getName());
            }
            // get the ACL information of the file
            AclUtil.updateAclInfo(csvPath, asset);
            return asset;
        } catch (Exception e) {
            // Any failure, including a null asset, is logged with the vpath and wrapped. vPath is
            // still empty if the failure happened before it was read.
            LOGGER.error("Failed getting CS properties for file " + vPath, e);
            throw new TeamsiteServiceException(e.getMessage(), e);
        }
    }

    protected <T extends AbstractAsset> T getSubmitProperties(T asset, CSFile csfile)
            throws TeamsiteServiceException {
        try {
            // The submit date comes from the file's own submit record, else from the first
            // predecessor's record, else stays null. StoreServiceHelper computes the status
            // separately, and both values are set on the asset.
            CSSubmitRecord submitRecord = csfile.getSubmitRecord();
            Date lastSubmitDate = null;
            if (submitRecord != null) {
                lastSubmitDate = submitRecord.getDate();
            } else {
                CSFileStatus[] preFileStatusArr = csfile.getPredecessors();
                if (preFileStatusArr != null && preFileStatusArr.length > 0) {
                    // get the first predecessor
                    CSFileStatus preFileStatus = preFileStatusArr[0];
                    CSFile preFile = preFileStatus.getFile();
                    CSSubmitRecord prevSubmitRecord = preFile.getSubmitRecord();
                    if (prevSubmitRecord != null) {
                        // previous version of the file being submitted.
                        lastSubmitDate = prevSubmitRecord.getDate();
                    }
                }
            }
            asset.setSubmitDate(lastSubmitDate);
            asset.setSubmitStatus(StoreServiceHelper.getSubmitStatus(csfile));
            return asset;
        } catch (CSException e) {
            LOGGER.error("Failed getting submit properties for file "
                    + csfile.getVPath().toString(), e);
            throw new TeamsiteServiceException(e.getMessage(), e);
        }

    }

    protected AbstractAsset getPublishProperties(CSClient csClient, AbstractAsset asset,
            CSFile csFile) throws TeamsiteServiceException {
        try {
            // Relies on the deleted flag already set on the asset, for example by getCSProperties.
            // A deleted asset reads the publish date from its first predecessor; a live one reads
            // it from the file itself, which must then be a simple file.
            asset.setPublishStatus(getPublishStatus(csClient, csFile));
            CSSimpleFile csSimpleFile = null;
            // if the file is deleted then get the predecessor file
            if (!asset.isDeleted()) {
                csSimpleFile = (CSSimpleFile) csFile;
            } else {
                csSimpleFile = getFilePredecessor(csFile);
            }
            if (csSimpleFile != null) {
                CSExtendedAttribute pubDateAtt = csSimpleFile
                        .getExtendedAttribute("TeamSite/LiveSite/PublishDate");
                String pubDateStr = pubDateAtt == null ? null : pubDateAtt.getValue();

                if (pubDateStr != null) {
                    // The attribute holds a number parsed as a long. A non-numeric value throws
                    // NumberFormatException, which the CSException handler below does not catch.
                    asset.setPubDate(Long.parseLong(pubDateStr));
                }
            }
            return asset;
        } catch (CSException e) {
            LOGGER.error("Failed getting publish properties for file "
                    + csFile.getVPath().toString(), e);
            throw new TeamsiteServiceException(e.getMessage(), e);
        }

    }

    void assignType(AbstractAsset asset, CSFile csFile) throws TeamsiteServiceException {
        try {
            CSVPath path = csFile.getVPath();
            // The type comes from the extension through EntityTypeUtil, after addTypes registers
            // the mappings. For page files the IsEstudio attribute decides: true in any case keeps
            // the page type, and anything else, including a missing attribute, uses the
            // legacy_page mapping. Page files must be simple files here.
            String extension = getFileExtension(path);
            EntityTypeUtil.addTypes();
            String type = null;
            asset.setType(EntityTypeUtil.getExtension(extension));
            if (extension.equals("page")) {
                CSExtendedAttribute lsEstudio = ((CSSimpleFile) csFile)
                        .getExtendedAttribute("TeamSite/LiveSite/IsEstudio");

                if (lsEstudio != null && "true".equalsIgnoreCase(lsEstudio.getValue())) {
                    asset.setType(EntityTypeUtil.getExtension(extension));
                } else {
                    asset.setType(EntityTypeUtil
                            .getExtension("legacy_page"));
                }
            }

        } catch (CSException e) {
            LOGGER.error("Failed getting extension and type for file "
                    + csFile.getVPath().toString(), e);
            throw new TeamsiteServiceException(e.getMessage(), e);
        }

    }

    public CSSimpleFile getFilePredecessor(CSFile csFile) throws CSException {
        // Only the first predecessor is examined. No predecessors, or a null file in the first
        // status, give null.
        CSFileStatus[] preFileStatusArr = csFile.getPredecessors();
        if (preFileStatusArr != null && preFileStatusArr.length >= 1) {
            // get the first predecessor
            CSFileStatus preFileStatus = preFileStatusArr[0];
            CSFile preFile = preFileStatus.getFile();
            if (preFile != null) {
                return (CSSimpleFile) preFile;
            }
        }
        return null;
    }

    public boolean isGlobalProject(String projectId) {
        // Compares against the provider's global project name; projectId must not be null.
        return projectId.equals(estudioBlc.getGlobalProjectName());
    }

    protected List<WorkareaUpdateRecord> updateWorkareaFromStaging(CSWorkarea workarea,
            CSAreaRelativePath[] areaRelativePaths, boolean overwrite) throws CSException {
        // A null workarea, null paths or an empty array return null rather than an empty list, so
        // an empty array never triggers the whole-branch update that updateWorkarea would perform.
        if (workarea == null || areaRelativePaths == null || areaRelativePaths.length <= 0) {
            return null;
        }
        List<WorkareaUpdateRecord> updates = new ArrayList<WorkareaUpdateRecord>();

        CSStaging stagingArea = workarea.getBranch().getStaging();
        // Always updates from the staging area of the workarea's own branch.
        CSUpdateResult result = updateWorkarea(workarea, areaRelativePaths, stagingArea, overwrite);
        CSUpdateRecord record = result.getUpdateRecord();

        // Every record from one update shares this record id, which is null if the update returned
        // no record.
        String recordId = record != null ? record.getId() : null;
        if (LOGGER.isDebugEnabled()) {
            if (record != null) {
                LOGGER.debug(record.getNumberOfEntries() + " record entries recieved in record "
                        + recordId + ". Record:" + record);
            } else {
                LOGGER.debug("no record returned from update");
            }
        }

        CSFileCmpResult[] status = result.getResultOfUpdate();
        
        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("got " + status.length + " status results from update: ");
        }

        // Creates one WorkareaUpdateRecord per compare result, in result order. Each copies the
        // staging and workarea vpaths plus the file's path, relationship kind, status code and
        // message.
        for (int i = 0; i < status.length; i++) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug(i + ") " + status[i]);
            }
            WorkareaUpdateRecord update = new WorkareaUpdateRecord();
            update.setRecordId(recordId);
            update.setSourceArea(stagingArea.getVPath().toString());
            update.setWorkarea(workarea.getVPath().toString());
            update.setAreaRelativePath(status[i].getAreaRelativePath().toString());
            update.setRelationshipKind(status[i].getRelationshipKind());
            update.setStatusCode(status[i].getPrimaryStatusCode());
            update.setStatusMessage(status[i].getStatusMessage());
            updates.add(update);
        }
        return updates;
    }

    /**
     * Updates the workarea from source area. It supports overwriting for prior updates.
     * 
     * @param sourceArea
     *            Area you want to update your workarea from (Staging, other workareas)
     * @param areaRelativePaths
     *            Files which you want to update in the workarea. If you give zero entries, then the
     *            whole branch gets updated
     * @param overwrite
     *            Whether it overwrites your local changes in the workarea or not
     * @return
     * @throws CSException
     */
    protected CSUpdateResult updateWorkarea(CSWorkarea destWa, CSAreaRelativePath[] areaRelativePaths,
            CSArea sourceArea, boolean overwrite) throws CSException {
        // Will update all the files from the branch if the files aren't supplied -
        // very slow
        if (LOGGER.isDebugEnabled()) {
            // The file count appears in the message only for a non-empty array; an empty array is
            // logged as an update of the whole workarea.
            LOGGER.debug("updating "
                    + (areaRelativePaths.length != 0 ? areaRelativePaths.length + " files in " : "")
                    + "workarea " + destWa.getVPath() + " from " + sourceArea.getVPath()
                    + " with overwrite " + overwrite);
        }
        // 3 overwrites local changes, 0 is the default update
        return destWa.update(areaRelativePaths, sourceArea, overwrite ? 3 : 0);
    }

    protected Locale getMasterLocale(CSClient csClient, String projectId) throws BranchConfigException {
        // Needs the project branch, so an unknown project raises ProjectNotFoundException before
        // the branch configuration is read.
        CSBranch projectBranch = getProjectBranch(csClient, projectId);
        BranchConfigProviderIfc g11nBlc = BranchConfigProviderFactory.getProvider();
        return  g11nBlc.getMasterLocale(csClient, projectBranch);
    }
    
    protected boolean isMasterLocale(CSClient csClient, String projectId, String givenLanguageTag) throws BranchConfigException {
        // An empty tag, or a branch with no master locale, gives false. Otherwise the tag is
        // converted with LocaleUtils.toLocale and compared with equals, so fr_FR matches a master
        // of fr_FR but fr does not. An unparsable tag makes toLocale throw
        // IllegalArgumentException.
        boolean isIt = false;
        if (StringUtils.isNotEmpty(givenLanguageTag)) {
            Locale masterLocale = getMasterLocale(csClient, projectId);
            if (masterLocale != null) {
                Locale givenLocale = LocaleUtils.toLocale(givenLanguageTag);
                isIt = masterLocale.equals(givenLocale);
            }
        }
        return isIt;
    }
    
    
    protected CSExtendedAttribute getExtendedAttribute(String eaName, String eaValue) {
        // Only builds the attribute object; nothing is written to any file here.
        return new CSExtendedAttribute(eaName, eaValue);
    }
    
    public String getURLDecodedPath(String path) throws DecoderException {
        // URLCodec turns %XX escapes into bytes and + into a space, so a%20b+c gives a b c.
        // Malformed escapes are logged and the DecoderException is rethrown.
        URLCodec codec = new URLCodec();
        try {
            return codec.decode(path).toString();
        } catch (DecoderException exp) {
            LOGGER.error("Failed while url decoding the path", exp);
            throw exp;
        }
    }

    /**
     * Gets the original html file id (if this is create page from html, then only we create the
     * association with given html file)
     * 
     * @param csFile
     * @return
     * @throws CSException 
     */
    public String getTemplateHtmlFileId(CSSimpleFile csFile) throws CSException {
        String htmlFileId = null;

        // The first association's parent is used only when the file has an html2Template parent
        // association and EAUtil flags the file as made from HTML. Its area-relative path is
        // encoded like other asset ids; otherwise null is returned.
        CSAssociation[] associations = csFile
                .getParentAssociations("estudio.html2Template");
        if ( associations != null
                && associations.length > 0 &&
                EAUtil.isHtml2Template(csFile)) {
            CSSimpleFile htmlFile = (CSSimpleFile) associations[0].getParent();
            return VPathEncodeUtil.encode(htmlFile.getVPath().getAreaRelativePath().toString());
        }
        return htmlFileId;
    }

    protected String getThumbnailPath(String vPath) {
        // The server prefix is dropped first, and image types are their own thumbnail. Templates,
        // pages and components swap their extension for .png, so /x/home.page gives /x/home.png.
        // Site and app files are replaced by default.png in the same folder:
        // .../sites/s1/default.site gives .../sites/s1/default.png. Any other path gives null.
        CSVPath path = new CSVPath(vPath);
        vPath = path.getPathNoServer().toString();
        String extension = getFileExtension(path);
        String type = EntityTypeUtil.getTypeByExtension(extension);
        if (type.equals(IMAGE)) {
            return vPath;
        }

        if (vPath.endsWith(TEMPLATE_EXT)) {
            return vPath.substring(0, vPath.length() - TEMPLATE_EXT.length()).concat(THUMBNAIL_EXT);
        } else if (vPath.endsWith(PAGE_EXT)) {
            return vPath.substring(0, vPath.length() - PAGE_EXT.length()).concat(THUMBNAIL_EXT);
        } else if (vPath.endsWith(SITE_FILE)) {
            return vPath.substring(0, vPath.length() - SITE_FILE.length()).concat(DEFAULT_WORKAREA)
                    .concat(THUMBNAIL_EXT);
        } else if (vPath.endsWith(".component")) {
            return vPath.substring(0, vPath.length() - ".component".length()).concat(THUMBNAIL_EXT);
        } else if (vPath.endsWith(APP_FILE)) {
            return vPath.substring(0, vPath.length() - APP_FILE.length()).concat(DEFAULT_WORKAREA)
                    .concat(THUMBNAIL_EXT);
        }
        return null;

    }

    public static boolean isEmptyList(List<String> list) {
        return list == null || list.isEmpty();
    }

    public static boolean isNotEmptyList(List<String> list) {
        return !isEmptyList(list);
    }

    /**
     * Forces exactly one leading slash and at least one trailing slash: a/b gives /a/b/, and //a//
     * gives /a/. Null or empty gives an empty string, and / stays /.
     */
    public static String wrapInSlashes(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        }
        if (path.equals("/")) {
            return path;
        }
        return path.replaceFirst("^/*", "/").replaceFirst("/{0,}$", "/");
    }

    /**
     * Joins two segments into one slash-wrapped path: dir a/ with subDir /b gives /a/b/. An empty
     * dir wraps subDir alone, and an empty or / subDir wraps dir alone.
     */
    public static String wrapInSlashes(String dir, String subDir) {

        if (StringUtils.isEmpty(dir)) {
            return wrapInSlashes(subDir);
        } else {
            if (StringUtils.isEmpty(subDir) || subDir.equals("/")) {
                return wrapInSlashes(dir);
            } else {
                return dir.replaceFirst("^/*", "/").replaceFirst("/{0,}$", "") + "/"
                        + subDir.replaceFirst("^/*", "").replaceFirst("/{0,}$", "/");
            }
        }
    }

    /**
     * Joins with exactly one slash between the parts and leaves the outer ends alone: a/ and /b
     * give a/b, while /a and b/ give /a/b/. An empty part returns the other part unchanged.
     */
    public static String joinBySlash(String dir, String subDir) {
        if (StringUtils.isEmpty(dir)) {
            return subDir;
        }
        if (StringUtils.isEmpty(subDir)) {
            return dir;
        }
        return dir.replaceFirst("/{0,}$", "") + "/" + subDir.replaceFirst("^/*", "");
    }

    /**
     * Produces a path with one leading slash and no trailing slash: a and b/ give /a/b. A dir of /
     * contributes nothing, so / and x give /x, and / with an empty subDir stays /.
     */
    public static String formatPath(String dir, String subDir) {
        if (StringUtils.isEmpty(dir)) {
            return formatPath(subDir);
        } else {
            if (dir.equals("/")) {
                return StringUtils.isEmpty(subDir) ? "/" : formatPath(subDir);
            } else {
                if (StringUtils.isEmpty(subDir) || subDir.equals("/")) {
                    return formatPath(dir);
                } else {
                    return formatPath(dir) + formatPath(subDir);
                }
            }
        }
    }

    /**
     * Collapses leading slashes to one and drops trailing ones, so //a/b// gives /a/b. Empty or
     * null gives an empty string, and / is kept as is.
     */
    public static String formatPath(String path) {
        if (StringUtils.isEmpty(path)) {
            return "";
        } else {
            if (path.equals("/")) {
                return path;
            } else {
                return "/" + path.replaceFirst("^/*", "").replaceFirst("/{0,}$", "");
            }
        }

    }

    /**
     * Removes just one slash, so //a gives /a. Null and empty values are returned unchanged.
     */
    public static String removeLeadingSlash(String folder) {
        if (StringUtils.isEmpty(folder)) {
            return folder;
        }
        if (folder.startsWith("/")) {
            return folder.substring(1);
        }
        return folder;
    }

    // 2 finds modified files recursively, 1 non-recursively
    public static int getModifiedFilesQueryDepth(boolean recursive) {
        if (recursive)
            return 2;
        return 1;
    }

    /**
     * Gets appropriate target CSDir for some BaseRequest (or specialized por derived class
     * request). Normally this target CSDir is just the workarea root directory. However in some
     * dependency computation cases (e.g. when deciding which files to potentially mark for
     * downloading or submitting) target directory is derived from request parameters when passed to
     * service.
     * 
     * @param request
     * @param baseCSDir
     * @param useBaseDirAsWorkareaRoot
     * @param projectId
     * @param csClient
     * @return
     * @throws CSException
     */
    public CSDir getQueryCSDir(BaseRequest request, CSDir baseCSDir,
            boolean useBaseDirAsWorkareaRoot, String projectId, CSClient csClient)
            throws CSException, TeamsiteServiceException {
        CSDir queryCSDir = null;
        String folder = request == null ? null : request.getFolder();
        CSVPath workareaCSVPath;

        if (request == null || baseCSDir == null || csClient == null) {
            throw new TeamsiteServiceException("getQueryCSDir(): got NULL value parameter");// shouldn't get
                                                                                    // this
        }
        // An empty folder keeps the base directory. Otherwise the folder is resolved under the
        // base directory when useBaseDirAsWorkareaRoot is set, and under the project's workarea
        // when it is not. With the flag set, folder sites/s1 gives <baseDir>/sites/s1.
        if (StringUtils.isEmpty(folder)) {
            queryCSDir = baseCSDir;
        } else {
            if (useBaseDirAsWorkareaRoot) {
                queryCSDir = (CSDir) csClient.getFile(baseCSDir.getVPath().concat(folder));
            } else {
                if (projectId == null) {
                    LOGGER.error("getQueryCSDir() got projectId NULL value");
                } else {
                    workareaCSVPath = getWorkAreaVPath(csClient, projectId);
                    if (workareaCSVPath == null) {
                        LOGGER.error("getQueryCSDir(): workareaCSVPath is NULL for project ID "
                                + projectId);
                    } else {
                        queryCSDir = (CSDir) csClient.getFile(workareaCSVPath.concat(folder));
                    }
                }
            }
        }

        // Any unresolved case, such as a null projectId or a lookup that returns null, falls back
        // to the base directory with a warning rather than failing.
        if (queryCSDir == null) {
            LOGGER.warn("getQueryCSDir(): queryCSDir is NULL; using base CSDir instead. "
                    + "Provided arguments: " + "project ID: " + projectId + ", base CSDir: "
                    + baseCSDir.getVPath().toString()
                    + (folder == null ? "" : ", workarea folder: " + folder));
            queryCSDir = baseCSDir;
        }

        return queryCSDir;
    }

    /**
     * Returns Teamsite workarea for the vpath given
     * 
     * @param csClient
     * @param vpath
     * @return
     * @throws TeamsiteServiceException
     */
    public CSWorkarea getWorkAreaForVpath(CSClient csClient, CSVPath vpath)
            throws TeamsiteServiceException {
        CSWorkarea workArea;
        try {
            // Unlike getWorkArea, the vpath is used as given, so it must point at a workarea
            // itself. A lookup error is wrapped, and a missing node gives
            // Service.WorkareaNotfound.
            workArea = (CSWorkarea) csClient.getRoot().lookupByVPath(vpath);
        } catch (CSException e) {
            throw new TeamsiteServiceException(e.getMessage(), e);
        }

        if (workArea == null) {
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("There is current working data for the project " + vpath.getName());
            }
            throw new TeamsiteServiceException("Service.WorkareaNotfound");
        }
        return workArea;
    }

    /**
     * Traverse PlaceHolder file content to find included End User form and copies dependencies of
     * End User form to the site
     *
     * @throws CSException
     * @throws GlobalProjectAssociationServiceException
     */
    protected void copyEUFormDepenedentFiles(CSClient csClient, String projectId, String formVPath,
            boolean isGlobal, Site site, boolean isCreateForm, String pageVPath,
            LiveSiteContext lsContext) throws CSException, GlobalProjectAssociationServiceException {
        // Prepares a project to render the end-user form at formVPath on a site. For global forms,
        // the master messages file is copied from the form's versioned data folder into the
        // project's global form area. Non-master sites with a locale get a localized rendition
        // when none exists. With isCreateForm, shared scripts and messages, plus one forms XSL the
        // page depends on, are copied from global staging when missing locally.
        CSFile formFile = csClient.getFile(new CSVPath(formVPath));
        // The site model is looked up by the site's vpath before the form checks; it is used later
        // only to list the page's dependencies.
        com.melvaza.livesite.model.Site endUserSite = lsContext.getBusinessSite().getSite(
                site.getVPath());
        // skip missing forms and deleted (hole) forms
        if (formFile != null && formFile.getKind() != 3) {
            CSBranch globalBranch = csClient.getBranch(estudioBlc.getGlobalProjectVPath(),
                    true);
            CSVPath localWA = getWorkAreaVPath(csClient, projectId);
            // The form name is the last segment without .form, so /x/forms/contact.form gives
            // contact; formVPath must contain .form for the substring bounds to hold.
            String formName = formVPath.substring(formVPath.lastIndexOf("/") + 1,
                    formVPath.lastIndexOf(END_USER_FORM_EXT));
            if (globalBranch.isValid()) {
                CSVPath globalProjectVPath = globalBranch.getVPath();
                String localProjectGlobalPropsDir = "";
                String localProjectPropsDir = "";
                // The form's revision picks the versioned data folder. Revision 5 of contact gives
                // iwov-resources/forms/global/contact/contact_iwformdata_v5 for global forms and
                // iwov-resources/forms/contact/contact_iwformdata_v5 for project forms.
                long revision = formFile.getRevisionNumber();
                localProjectGlobalPropsDir = new CSVPath(TARGETING_FOLDER).concat(FORMS_FOLDER)
                        .concat(EUFORM_GLOBAL_TEXT)
                        .concat(formName)
                        .concat(formName + "_" + IWFORMDATA + "_v" + revision).toString();
                localProjectPropsDir = new CSVPath(TARGETING_FOLDER).concat(FORMS_FOLDER)
                        .concat(formName).concat(formName + "_" + IWFORMDATA + "_v" + revision)
                        .toString();
                // A null site locale becomes an empty string, which the non-master checks below
                // treat as no locale.
                String locale = site.getLocale() != null ? site.getLocale() : ""; 
                if (isGlobal) {
                    boolean localeMsgFileFound = false;
                    // If absent, the local global-form folder is created along with all missing
                    // parents; the master messages file is then copied into it, overwriting any
                    // existing copy.
                    CSDir dir = (CSDir) csClient.getFile(new CSVPath(localWA)
                            .concat(localProjectGlobalPropsDir));
                    if (dir == null) {
                        dir = createDirRecursive(csClient,
                                new CSVPath(localWA).concat(localProjectGlobalPropsDir));
                    }
                    // The master messages file is read from the data folder beside the form, for
                    // example <form folder>/contact_iwformdata_v5/contact.messages.
                    CSVPath masterLocaleMessageFilePath = new CSVPath(formVPath).getParentPath()
                            .concat(formName + "_" + IWFORMDATA + "_v" + revision)
                            .concat(formName + MESSAGES_FILE_EXTENSION);
                    CSFile masterLocaleMessagesFile = csClient.getFile(masterLocaleMessageFilePath);
                    masterLocaleMessagesFile.copy(new CSVPath(localWA)
                            .concat(localProjectGlobalPropsDir), true);
                    CSNode[] msgfiles = dir.getChildren();
                    // Only non-master sites with a locale need a rendition. The folder already
                    // counts as localized when any child of kind 1 has the locale as a substring
                    // of its name, so fr also matches contact_fr_FR.messages.
                    if (!site.isMaster() && locale != null && !"".equals(locale)) {
                        for (CSNode msgFile : msgfiles) {
                            if (msgFile.getKind() == 1
                                    && ((CSSimpleFileImpl) msgFile).getName().contains(locale)) {
                                localeMsgFileFound = true;
                                break;
                            }
                        }

                        if (!localeMsgFileFound) {
                            // The master file is copied into a uniquely named temporary child
                            // folder, where the copy is renamed without touching the original. The
                            // temporary folder is deleted after the renamed copy has been copied
                            // up.
                            CSDir tempDir = dir.createChildDirectory(UniqueIDGenerator
                                    .newStringID10());
                            masterLocaleMessagesFile.copy(new CSVPath(tempDir.getVPath()), true);
                            if (tempDir != null) {
                                createEUFormRenditionFile(csClient, formFile, formName, locale,
                                        masterLocaleMessagesFile, tempDir);
                            }
                            tempDir.delete();
                        }
                    }
                } else {
                    // For project forms nothing is created. Work happens only if the versioned
                    // data folder already exists in the workarea, and the master messages file is
                    // taken from that folder.
                    if (!site.isMaster() && locale != null && !"".equals(locale)) {
                        CSDir localProjectFormsDataFolder = (CSDir) csClient.getFile(new CSVPath(
                                localWA).concat(localProjectPropsDir));
                        if (localProjectFormsDataFolder != null) {
                            CSNode[] msgfiles = localProjectFormsDataFolder.getChildren();
                            boolean localeMsgFileFound = false;
                            for (CSNode msgFile : msgfiles) {
                                if (msgFile.getKind() == 1
                                        && ((CSSimpleFileImpl) msgFile).getName().contains(locale)) {
                                    localeMsgFileFound = true;
                                    break;
                                }
                            }
                            if (!localeMsgFileFound) {
                                CSVPath masterLocaleMessageFilePath = new CSVPath(
                                        localWA).concat(localProjectPropsDir).concat(
                                        formName + MESSAGES_FILE_EXTENSION);
                                CSFile masterLocaleMessagesFile = csClient
                                        .getFile(masterLocaleMessageFilePath);
                                CSDir tempDir = localProjectFormsDataFolder
                                        .createChildDirectory(UniqueIDGenerator.newStringID10());
                                masterLocaleMessagesFile.copy(new CSVPath(tempDir.getVPath()), true);
                                if (tempDir != null) {
                                    createEUFormRenditionFile(csClient, formFile, formName, locale,
                                            masterLocaleMessagesFile, tempDir);
                                }
                                tempDir.delete();
                            }
                        }
                    }
                }
                if (isCreateForm) {

                    // Seeds the copy list with the four framework folders under iwov-resources;
                    // the set keeps each path only once.
                    Set<CSVPath> filePathsToCopy = new HashSet<CSVPath>(Arrays.asList(new CSVPath(
                            TARGETING_FOLDER).concat(SCRIPTS_FOLDER).concat(FORMS_FOLDER),
                            new CSVPath(TARGETING_FOLDER).concat(SCRIPTS_FOLDER).concat(
                                    JQUERY_DATETIMPICKER_FOLDER),
                            new CSVPath(TARGETING_FOLDER).concat(SCRIPTS_FOLDER).concat(
                                    JQUERY_FOLDER),
                            new CSVPath(TARGETING_FOLDER).concat(MESSAGES_FOLDER).concat(
                                    FORMS_FOLDER)));

                    // Adds at most one page dependency: the first, in the set's iteration order,
                    // whose URI contains iwov-resources/xsl/forms.
                    Page page = lsContext.getBusinessPage().getPage(pageVPath, true);
                    Set<DependentURI> dependencies = page.getDependantURIs(endUserSite);
                    String formsXslDirPath = new CSVPath("iwov-resources").concat("xsl")
                            .concat("forms").toString();
                    for (DependentURI du : dependencies) {
                        if (du.getURI().contains(formsXslDirPath)) {
                            filePathsToCopy.add(new CSVPath(du.getURI()));
                            break;
                        }
                    }
                    // Each path is copied from global staging to the same relative place in the
                    // project workarea. Missing parent folders are created first, and an existing
                    // local copy is left untouched.
                    for (CSVPath filePath : filePathsToCopy) {
                        CSVPath cssFullPath = globalProjectVPath.concat(StoreService.STAGING)
                                .concat(filePath.toString());
                        CSVPath localFrameworkPath = localWA.concat(filePath.toString());
                        if (csClient.getFile(localFrameworkPath.getParentPath()) == null) {
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug(localFrameworkPath.getParentPath()
                                        + " does not exists");
                                LOGGER.debug("Creating dir(s)");
                            }
                            this.createDirRecursive(csClient, localFrameworkPath.getParentPath());
                            if (LOGGER.isDebugEnabled()) {
                                LOGGER.debug("done");
                            }
                        }

                        if (LOGGER.isDebugEnabled()) {
                            LOGGER.debug(cssFullPath + "copying to local dir: "
                                    + localFrameworkPath.toString());
                        }
                        // Copy the dependent file (js, css) only if its not present in the local
                        // workarea
                        if (csClient.getFile(localFrameworkPath) == null) {
                            // The association service is fetched from the factory singleton at
                            // copy time, once for each path that needs copying.
                            GlobalProjectAssociationService associationService = (GlobalProjectAssociationService) StoreServiceFactory
                                    .getInstance().getService(RequestType.GLOBAL_PROJECT_ASSOCIATION);
                            // recursively copy dependent directory files
                            associationService.copyGlobalProjectFile(csClient, cssFullPath,
                                    localFrameworkPath, true, false);
                        }
                    }
                }
            }
        }

    }

    private void createEUFormRenditionFile(CSClient csClient, CSFile formFile, String formName,
            String locale, CSFile masterLocaleMessagesFile, CSDir tempDir) throws CSException {
        // Assumes the temporary folder's first child is the copied master file. That file is
        // renamed to formName_locale.messages, such as contact_fr_FR.messages, and copied up into
        // the data folder with overwrite. The copy, not the temporary file, receives the
        // associations and attributes.
        CSSimpleFile renameLocaleFile = (CSSimpleFileImpl) tempDir.getChildren()[0];
        String renditionFileName = formName + "_" + locale + MESSAGES_FILE_EXTENSION;
        renameLocaleFile.rename(renditionFileName, true);
        renameLocaleFile.copy(tempDir.getVPath().getParentPath(), true);
        CSVPath renditionPath = tempDir.getVPath().getParentPath().concat(renditionFileName);
        CSSimpleFile renditionFile = (CSSimpleFile) csClient.getFile(renditionPath);
        setEUFormDependencies(formFile, locale, masterLocaleMessagesFile, renditionFile);
    }

    private void setEUFormDependencies(CSFile formFile, String locale,
            CSFile masterLocaleMessagesFile, CSSimpleFile renditionFile) throws CSException {
        // Links the master messages file to the rendition under the rendition association. The
        // rendition gets the attributes G11NUtilities returns for the locale and loses those it
        // lists for removal; then the form is linked to it as its euform-msgfile. The locale
        // string must be parsable by LocaleUtils.toLocale.
        masterLocaleMessagesFile.createChildAssociations(new CSAssociatable[] { renditionFile },
                "rendition", false);
        CSExtendedAttribute[] eaList = G11NUtilities.getEAsForNewlyRenditionedFiles(LocaleUtils
                .toLocale(locale));
        renditionFile.setExtendedAttributes(eaList);
        renditionFile.deleteExtendedAttributes(G11NUtilities
                .getEAsToRemoveFromNewlyRenditionedFiles());
        formFile.createChildAssociations(new CSAssociatable[] { renditionFile }, "euform-msgfile",
                true);
    }

    protected Site getSite(CSClient csClient, CSVPath siteVPath, String projectId,
            HttpServletRequest request) {
        CSFile siteFile = null;
        Site site = null;
        try {
            // VPathHelper derives the site file vpath from the site folder vpath, and loading is
            // delegated to the SITES service from StoreServiceFactory. Every failure,
            // content-store or other, becomes the same message key for adding a form to a
            // placeholder, with the cause kept only in the log.
            siteFile = csClient.getFile(new CSVPath(VPathHelper.getInstance().getSiteFileVPath(
                    siteVPath.toString())));

            SiteServiceImpl siteService = (SiteServiceImpl) StoreServiceFactory.getInstance()
                    .getService(RequestType.SITES);
            site = siteService.getSite(csClient, siteFile, projectId, request);
        } catch (CSException e) {
            LOGGER.error("Error in getting the Site file for the site " + siteVPath.toString(), e);
            throw new TeamsiteServiceException("Service.Page.AddEUFormToPlaceHolder.Error");
        } catch (Exception e) {
            LOGGER.error("Failed to get the site ", e);
            throw new TeamsiteServiceException("Service.Page.AddEUFormToPlaceHolder.Error");
        }
        return site;
    }

}
