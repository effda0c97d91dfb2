/*
 * Serves hybrid apps that are stored as JSON files in a project workarea. It lists live and
 * deleted apps and their packages through query services, creates an app folder and app file
 * either from an existing site or from an external URL, updates app properties and the start-page
 * link, and exports apps. Generation goes through a remote packager: generateApp creates one build
 * job for each matching Android or iOS base client and hands each job to an asynchronous job, and
 * processGeneratedApp polls a job, downloads the built artifact and stores it next to the app
 * file. An app file created here is linked to its site's default.site by a "Sitepub.Deployable"
 * association and to its start page by "HybridApps.AppFile". getHybridApp reads back both the JSON
 * content and the CreateFromExternalURL extended attribute, so anything that creates an app must
 * write both before reading it. Most failures are logged and rethrown as AppServiceException or
 * SiteServiceException carrying a message key.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.exception.ProjectNotFoundException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.generateapp.GenerateAppJob;
import com.hp.wcm.wcmservice.model.BuildJobNumbers;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.FieldType;
import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.model.HybridAppPackage;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.HybridAppPackageRequest;
import com.hp.wcm.wcmservice.request.HybridAppRequest;
import com.hp.wcm.wcmservice.request.Mode;
import com.hp.wcm.wcmservice.request.PublishStatus;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.cssdk.util.CSQueryBuilder;
import com.hp.wcm.wcmservice.service.lscs.LscsServiceFactory;
import com.hp.wcm.wcmservice.utils.EAUtil;
import com.hp.wcm.wcmservice.utils.ExportUtil;
import com.hp.wcm.wcmservice.utils.VPathEncodeUtil;
import com.melvaza.authentication.service.LoginParameterEncoding;
import com.melvaza.cssdk.access.CSAuthorizationException;
import com.melvaza.cssdk.access.CSExpiredSessionException;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.common.CSRemoteException;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.filesys.CSAreaRelativePath;
import com.melvaza.cssdk.filesys.CSAssociatable;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSFileStatus;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSObjectAlreadyExistsException;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.cssdk.workflow.CSInvalidQueryException;
import com.melvaza.livesite.business.BusinessSite;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.util.VPathHelper;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.model.SubmitStatus;
import com.melvaza.ui.teamsite.g11n.ea.Localizable;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncJobFactory;
import com.melvaza.wcm.service.asyncjob.AsyncJobService;
import com.melvaza.wcm.service.hybridappsservice.HybridAppsHelper;
import com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistry;
import com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistryException;
import com.melvaza.wcm.service.hybridappsservice.HybridAppsRegistryFactory;
import com.melvaza.wcm.service.hybridappsservice.model.packager.AndroidPlayConsoleDetails;
import com.melvaza.wcm.service.hybridappsservice.model.packager.AppVariant;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BaseClient;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BaseClientId;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJob;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildJobOutcome;
import com.melvaza.wcm.service.hybridappsservice.model.packager.BuildState;
import com.melvaza.wcm.service.hybridappsservice.model.packager.CustomApp;
import com.melvaza.wcm.service.hybridappsservice.model.packager.Downloadable;
import com.melvaza.wcm.service.hybridappsservice.model.packager.IosMemberCenterDetails;
import com.melvaza.wcm.service.hybridappsservice.model.packager.Platform;
import com.melvaza.wcm.service.hybridappsservice.packager.BuildJobClient;
import com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerApiException;
import com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerHelper;
import com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerLocalApiException;
import com.melvaza.wcm.service.hybridappsservice.restclient.PackagerClient;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.dom4j.DocumentException;
import org.jaxen.JaxenException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.xml.sax.SAXException;

/**
 * Spring service bean that relies on inherited helpers such as getAppVPath, getWorkArea,
 * getCSProperties and importFile. Its only instance state is the injected async job service, so
 * each call carries its session in the CSClient argument.
 */
@Service
public class AppServiceImpl extends StoreService implements AppService{

	private static final Log LOGGER = LogFactory.getLog(AppServiceImpl.class);

	/**
	 * Used only by generateApp, which registers and then starts one GenerateAppJob for each build
	 * job it creates.
	 */
	@Autowired
	private AsyncJobService asyncJobService;

	/**
	 * These two names, together with BASE_CLIENT_VERSION and a platform, form the BaseClientIds
	 * that generateApp compares with the packager's completed base clients. A base client with any
	 * other name, platform or version gets no build.
	 */
	private final static String ANDROID_BASE_CLIENT_NAME = "teamsite-android";
	private final static String IOS_BASE_CLIENT_NAME = "teamsite-ios";
	private final static String BASE_CLIENT_VERSION = "16.4.0";
	private static final String DOT_PAGE = ".page";
	/**
	 * Suffix for the temporary file that processGeneratedApp downloads the build output into.
	 */
	private static final String DOT_ZIP = ".zip";
	public static final String ANDROID_PKG_FILE_EXTENSION = ".apk";
	public static final String IOS_PKG_FILE_EXTENSION = ".ipa";
	public static final String IOS_PLIST_FILE_EXTENSION = ".plist";
	/**
	 * Each regex puts ".*\\" in front of the extension and "$" after it. For Android this gives
	 * the pattern .*\.apk$, where the backslash makes the dot literal, so "app.apk" matches and
	 * "appXapk" does not.
	 */
	public static final String ANDROID_PKG_FILE_EXTENSION_REGEX = ".*\\"+ANDROID_PKG_FILE_EXTENSION+"$";
	public static final String IOS_PKG_FILE_EXTENSION_REGEX = ".*\\"+IOS_PKG_FILE_EXTENSION+"$";
	public static final String IOS_PLIST_FILE_EXTENSION_REGEX = ".*\\"+IOS_PLIST_FILE_EXTENSION+"$";
	private static final String ANDROID_SDK_FOLDER = "android-sdk";
	private static final String PNENABLED = "pnEnabled";
	/**
	 * Message key thrown by getHybridApp when an app file's content cannot be read into a
	 * HybridApp.
	 */
	private static final String APPSERVICE_HYBRIDAPP_JSONFILE_DESERIALIZATION_FAILURE = "AppService.HybridApp.JsonFileDeserializationFailure";
	/**
	 * Shared helper instance, used to reduce a start page vpath to its bare page name.
	 */
	private static VPathHelper vPathHelper = VPathHelper.getInstance();


	/**
	 * Splits on the request's deleted flag. Both branches return the same PaginationResponse shape
	 * but apply different checks before querying.
	 */
	@Override
	public PaginationResponse<HybridApp> getApps(CSClient csClient, HybridAppRequest appRequest) throws AppServiceException {

		if (!appRequest.isDeleted()) {
			return getNonDeletedApps(csClient, appRequest);
		} else {
			return getDeletedApps(csClient, appRequest);
		}

	}

	/**
	 * get non-deleted apps
	 * @param csClient
	 * @param appRequest
	 * @return
	 * @throws AppServiceException
	 */
	private PaginationResponse<HybridApp> getNonDeletedApps(CSClient csClient, HybridAppRequest appRequest) throws AppServiceException {

		// taskPaths stays null unless a submit status filter is given. doExecuteQuery becomes
		// false when the result is already known to be empty, and then an empty page with total 0
		// is returned without any query.
		List<String> taskPaths = null;
		boolean doExecuteQuery = true;

		// validate projectId
		try {
			String projectId = appRequest.getProjectId();
			CSVPath sitesVpath = getSitesVPath(csClient, projectId);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get hybrid apps for project " + projectId);
				LOGGER.debug("sitesVpath=" + sitesVpath);
			}

			// A missing sites folder is not an error here: the project simply has no apps, and an
			// empty page is returned.
			CSDir sitesDir = (CSDir) csClient.getRoot().lookupByVPath(sitesVpath);
			if (sitesDir == null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("There is no site found for project " + projectId);
				}
				// don't query for apps since no site can be found
				doExecuteQuery = false;
			} else {
				SubmitStatus submitStatus = appRequest.getSubmitStatus();
				if (submitStatus != null) {
					// Only this non-deleted path passes the extra true argument; the deleted path
					// calls the two-argument form.
					taskPaths = getActiveTaskFilesVPath(csClient, projectId, true);
					// A PENDING filter with no active task files could match nothing, so the query
					// is skipped. Every other status still queries, even with an empty task list.
					if ((submitStatus == SubmitStatus.PENDING) && (taskPaths.size() == 0)) {
						doExecuteQuery = false; // for pending items, there should be tasks
					}
				}
			}


			PaginationResponse<HybridApp> response = new PaginationResponse<>();
			response.setRequest(appRequest);
			List<HybridApp> apps = new ArrayList<>();
			long totalCount = 0;

			if (doExecuteQuery) {

				QueryService queryService = null;

				// BROWSE mode queries through the CS query service from StoreServiceFactory. Any
				// other mode, including a null mode, uses the LSCS query service.
				Mode mode = appRequest.getMode();
				if (mode==Mode.BROWSE) {
					StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
					queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
				}
				else {
					LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
					queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
				}

				// Only task paths ending in "default.app" are passed on, so tasks on other files
				// in an app folder do not affect the app query. When there are no tasks, an empty
				// list is passed rather than null.
				List<String> localTaskPaths = new ArrayList<String>();
				if (taskPaths != null && taskPaths.size() > 0) {
					for (String taskPath: taskPaths) {
						if (taskPath != null && taskPath.endsWith("default.app")) {
							localTaskPaths.add(taskPath);
						}
					}
				}
				// query for apps
				PaginationResponse<HybridApp> queryResult = queryService.queryHybridApps(csClient, appRequest, localTaskPaths);
				// A null query result leaves totalCount at 0 and the empty list, so the caller
				// gets an empty page.
				if (queryResult != null) {
					totalCount = queryResult.getTotalCount();
					apps = queryResult.getItems();
				}

			}
			// totalCount comes from the query service and can exceed currentCount, which is only
			// the size of the returned page.
			response.setTotalCount(totalCount);
			response.setCurrentCount(apps.size());
			response.setItems(apps);

			return response;
		} catch (ProjectNotFoundException projectNotFound) {
			// Rethrown unchanged so callers can tell an unknown project apart from the generic
			// error keys used by the handlers below.
			throw projectNotFound;
		} catch (CSInvalidQueryException e) {
			LOGGER.error("CSInvalidQueryException.", e);
			// An invalid query is reported as a bad search term rather than as a general service
			// failure.
			throw new AppServiceException("Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get hybrid apps.", e);
			throw new AppServiceException("Service.Apps.Error");
		} catch (DocumentException e) {
			LOGGER.error("Failed to get hybrid apps. ", e);
			throw new AppServiceException("Service.Apps.Error");
		} catch (SAXException e) {
			LOGGER.error("Failed to get hybrid apps. ", e);
			throw new AppServiceException("Service.Apps.Error");
		} catch (JaxenException e) {
			LOGGER.error("Failed to get hybrid apps. ", e);
			throw new AppServiceException("Service.Apps.Error");
		} catch (UnsupportedEncodingException e) {
			LOGGER.error("Failed to get hybrid apps. ", e);
			throw new AppServiceException("Service.Apps.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to get hybrid apps", e);
			throw new AppServiceException("Service.Apps.Error");
		}
	}

	/**
	 * get deleted apps
	 * @param csClient
	 * @param appRequest
	 * @return
	 * @throws AppServiceException
	 */
	private PaginationResponse<HybridApp> getDeletedApps(CSClient csClient, HybridAppRequest appRequest) throws AppServiceException {

		// Same flow as getNonDeletedApps, except that the sites folder is not looked up and the
		// submit status filter is checked first.
		List<String> taskPaths = null;
		boolean doExecuteQuery = true;

		// validate projectId
		try {
			String projectId = appRequest.getProjectId();
			CSVPath sitesVpath = getSitesVPath(csClient, projectId);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get deleted hybrid apps for project " + projectId);
				LOGGER.debug("Vpath=" + sitesVpath);
			}

			SubmitStatus submitStatus = appRequest.getSubmitStatus();
			if (submitStatus != null) {
				// NEVER and SUBMITTED filters are treated as matching no deleted app, so no query
				// runs and an empty page is returned. Other statuses fetch the active task files.
				if ((submitStatus == SubmitStatus.NEVER) || (submitStatus == SubmitStatus.SUBMITTED)) {
					doExecuteQuery = false; // no records in the result set
				} else {
					taskPaths = getActiveTaskFilesVPath(csClient, projectId);
					if ((submitStatus == SubmitStatus.PENDING) && (taskPaths.size() == 0)) {
						doExecuteQuery = false; // for pending items, there should be tasks
					}
				}
			}

			PaginationResponse<HybridApp> response = new PaginationResponse<>();
			response.setRequest(appRequest);
			List<HybridApp> deletedApps = new ArrayList<>();
			long totalCount = 0;

			if (doExecuteQuery) {
				QueryService queryService = null;

				Mode mode = appRequest.getMode();
				if (mode==Mode.BROWSE) {
					StoreServiceFactory storeServicefactory = StoreServiceFactory.getInstance();
					queryService = (QueryService) storeServicefactory.getService(RequestType.CS_QUERY);
				}
				else {
					LscsServiceFactory lscsServiceFactory = LscsServiceFactory.getInstance();
					queryService = (QueryService) lscsServiceFactory.getService(RequestType.LSCS_QUERY);
				}

				// Same "default.app" filter as the non-deleted path. The query service receives
				// the same appRequest, whose deleted flag is set on this path.
				List<String> localTaskPaths = new ArrayList<String>();
				if (taskPaths != null && taskPaths.size() > 0) {
					for (String taskPath: taskPaths) {
						if (taskPath != null && taskPath.endsWith("default.app")) {
							localTaskPaths.add(taskPath);
						}
					}
				}

				// query for deleted apps
				PaginationResponse<HybridApp> queryResult = queryService.queryHybridApps(csClient, appRequest, localTaskPaths);
				if (queryResult != null) {
					totalCount = queryResult.getTotalCount();
					deletedApps = queryResult.getItems();
				}
			}

			response.setTotalCount(totalCount);
			response.setCurrentCount(deletedApps.size());
			response.setItems(deletedApps);

			return response;
		} catch (ProjectNotFoundException projectNotFound) {
			throw projectNotFound;
		} catch (CSInvalidQueryException e) {
			LOGGER.error("Failed to get deleted hybrid apps.", e);
			throw new AppServiceException("Service.Parameters.InvalidSearchTerm");
		} catch (CSException e) {
			LOGGER.error("Failed to get deleted hybrid apps.", e);
			throw new AppServiceException("Service.Apps.Error");
		} catch (SAXException e) {
			LOGGER.error("Failed to get deleted hybrid apps. ", e);
			throw new AppServiceException("Service.Apps.Error");
		} catch (Exception e) {
			LOGGER.error("Failed to get deleted hybrid apps. ", e);
			throw new AppServiceException("Service.Apps.Error");
		}
	}

	/**
	 * Public entry point for apps built on an existing site. Because createFromExternalUrl is
	 * false, a start page id is always required.
	 */
	@Override
	public HybridApp createApp(CSClient csClient, String projectId, String siteId, HybridApp newApp) throws AppServiceException {
		return createApp(csClient, projectId, siteId, newApp, false);
	}

	/**
	 * Method to create an app
	 * @param csClient
	 * @param projectId
	 * @param siteId (Note that if createFromExternalUrl is set to true, the app is created from a site that does not exist yet,
	 * so the expectation of the siteId field is that it will be unique name of the site)
	 * @param newApp
	 * @param createFromExternalUrl
	 * @return
	 * @throws AppServiceException
	 */
	private HybridApp createApp(CSClient csClient, String projectId, String siteId, HybridApp newApp, boolean createFromExternalUrl) throws AppServiceException {

		// Steps run in a fixed order: check the workarea and site, resolve the start page, create
		// folders, create and fill the app file, link it, set extended attributes, then read it
		// back. The read-back through getHybridApp needs both the JSON content and the
		// CreateFromExternalURL attribute, so both must be written before it.
		try {
			String appId = newApp.getName();
			Map<String, String> parameters = newApp.getParameters();

			// Debug listing of the parameters map; a null map is logged as such rather than
			// iterated.
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Create app " + appId + " in project " + projectId + " site " + siteId + ".");
				LOGGER.debug("parameters:");
				if (parameters == null) {
					LOGGER.debug("parameters is null.");
				} else {
					Set<String> keys = parameters.keySet();
					Iterator<String> iterator = keys.iterator();
					while (iterator!=null & iterator.hasNext()) {
						String key = iterator.next();
						LOGGER.debug("  " + key + "=" + parameters.get(key));
					}
				}
			}

			// get work area
			CSVPath workareaVPath = getWorkAreaVPath(csClient, projectId);
			CSWorkarea workarea = csClient.getWorkarea(workareaVPath, true);
			// A null workarea stops creation before anything is written.
			if (workarea == null) {
				LOGGER.error("Unable to find workarea in project " +  projectId);
				throw new AppServiceException("Service.App.Project.Workarea.NotFound.Error");
			}

			// check that the site exists
			CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Get site for project " + projectId);
				LOGGER.debug("siteVpath=" + siteVpath);
			}

			// The site folder must already exist. For external-URL apps, createAppFromURL passes
			// the name of a site it has already prepared.
			CSDir siteDir = (CSDir) csClient.getRoot().lookupByVPath(siteVpath);
			if (siteDir == null) {
				LOGGER.error("Site " + siteId + " does not exist for project " + projectId);
				throw new AppServiceException("Service.App.SiteFolder.NotFound.Error");
			}

			// construct app path vpath
			CSVPath appVPath = getAppVPath(csClient, projectId, siteId, appId);

			//path to the app file
			CSVPath appFileVPath = getAppFileVPath(csClient, projectId, siteId, appId);

			if(LOGGER.isDebugEnabled()) {
				LOGGER.debug(
						"App Current V Path"
								+ appFileVPath
						);
			}

			CSSimpleFile startPage = null;
			// Only apps built on an existing site have a start page. External-URL apps skip this
			// block, so startPage stays null and no page association is made below.
			if (!createFromExternalUrl) {
				// check if the start page exists
				if (newApp.getStartPageId() == null) {
					LOGGER.error("A start page is required when creating app from an existing site");
					throw new AppServiceException("Service.App.Invalid.StartPage.Error");
				}

				// Fails with StartPage.NotFound or Invalid.StartPage when the id does not resolve
				// to a simple file. Otherwise only the page name, not the full vpath, is stored in
				// newApp.
				startPage = getStartPage(csClient, projectId, newApp.getStartPageId());

				// strip down the full vpath of the start page to just the page name
				newApp.setStartPage(vPathHelper.getPageName(startPage.getVPath().toString()));
			}

			// create app directory(ies) before creating the app file
			createDirRecursive(csClient, appVPath);

			// create Simple File
			CSSimpleFile appFile = null;

			appFile = workarea.createSimpleFile(appFileVPath.getAreaRelativePath());
			// A null return is treated as a creation failure; exceptions from the call are mapped
			// to Service.App.Create.Error by the handlers below.
			if (appFile == null) {
				LOGGER.error("Unable to create app in project " + projectId + " and site " + siteId);
				throw new AppServiceException("Service.App.Create.Error");
			}



			// convert hybrid app to JSON string and the write it to file
			String appJsonString = newApp.toJsonString();
			// The app file's content is the JSON form of newApp, including the start page name set
			// above; getHybridApp deserializes it later.
			writeDataToFile(appFile, appJsonString);

			//Set the appFile as the child of the start page
			if (startPage != null) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("Creating association for HybridApp file: "+ appFileVPath + " to start page: "+ startPage.getVPath());
				}
				// The start page becomes the parent under "HybridApps.AppFile".
				// updateStartPageAssociation later deletes and recreates this same association
				// type.
				appFile.createParentAssociations(new CSAssociatable[]{startPage}, "HybridApps.AppFile", false);
			}

			ArrayList<CSExtendedAttribute> attrs = new ArrayList<CSExtendedAttribute>();
			// Three extended attributes are set in one call. CreateFromExternalURL is always
			// written, as "true" or "false", because getHybridApp reads its value to decide how
			// thumbnail paths are derived.
			CSExtendedAttribute isEstudio = getExtendedAttribute("TeamSite/LiveSite/IsEstudio", "true");
			CSExtendedAttribute lsName = getExtendedAttribute("TeamSite/LiveSite/Name", appId);
			//by default the create from external url flag will be false, this is only used for apps whose sites do not
			//exist yet
			CSExtendedAttribute createFromExternalUrlAttr;
			if (createFromExternalUrl) {
				createFromExternalUrlAttr = getExtendedAttribute("TeamSite/LiveSite/Apps/CreateFromExternalURL", "true");
			} else {
				createFromExternalUrlAttr = getExtendedAttribute("TeamSite/LiveSite/Apps/CreateFromExternalURL", "false");
			}

			attrs.add(isEstudio);
			attrs.add(lsName);
			attrs.add(createFromExternalUrlAttr);
			appFile.setExtendedAttributes(attrs.toArray(new CSExtendedAttribute[attrs.size()]));


			// The site's default.site becomes the parent of the app file under
			// "Sitepub.Deployable". uploadFile uses the same association type between the app file
			// and each uploaded package.
			CSFile defaultSite = (CSFile)csClient.getFile(siteVpath.concat("/default.site"));
			defaultSite.createParentAssociations(new CSAssociatable[]{appFile}, "Sitepub.Deployable", false);


			// Returns the app as read back from the repository, so the caller sees the id, site id
			// and submit properties as stored, not the request object.
			return getHybridApp(csClient, appFile);
		}  catch (CSObjectAlreadyExistsException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		} catch (CSException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		} catch (ProjectNotFoundException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		} catch (TeamsiteServiceException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		} catch(IOException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		}  catch (Exception e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		}
	}

	/**
	 * This method is only used when creating an app from an existing site
	 * where the start page id is required
	 * @param csClient
	 * @param projectId
	 * @param startPageId
	 * @return
	 * @throws AppServiceException
	 * @throws CSException
	 */
	private CSSimpleFile getStartPage(CSClient csClient, String projectId, String startPageId) throws AppServiceException, CSException {
		// The client-taking getPageVPath turns the encoded start page id into a full vpath. The
		// lookup may return null when nothing exists there.
		CSVPath startPageVPath = getPageVPath(csClient, projectId, startPageId);
		CSNode startPageNode = csClient.getRoot().lookupByVPath(startPageVPath);
		// A missing node and a node of kind 3 both count as not found. Any other kind except 1 is
		// reported as an invalid start page instead.
		if (startPageNode == null || startPageNode.getKind() == 3) {
			LOGGER.error("Unable to find start page for the app :" + startPageVPath.toString());
			throw new AppServiceException("Service.App.StartPage.NotFound.Error");
		}

		// only a simple file (kind 1) can be a start page
		if (startPageNode.getKind() != 1) {
			LOGGER.error("Start page node found is not an expected CSSimpleFile: " + startPageVPath);
			throw new AppServiceException("Service.App.Invalid.StartPage.Error");
		}
		return (CSSimpleFile)startPageNode;
	}

	/**
	 * Creates one packager custom app named after the hybrid app, then loops over the completed
	 * base clients. For each one that matches the Android or iOS base client id and has the
	 * matching config, it creates an app variant and a build job, configures and starts the build,
	 * and launches a GenerateAppJob. Returns the job numbers; a platform with no match or no
	 * config leaves its number unset.
	 */
	@Override
	public BuildJobNumbers generateApp (CSClient csClient, String projectId, HybridApp hybridApp, HttpServletRequest request) throws AppServiceException {

		String hybridAppName = hybridApp.getName();
		String hybridAppUrl = hybridApp.getExternalURL();
		BuildJobNumbers buildJobNumbers = new BuildJobNumbers();
		// pnEnabled chooses the push-notification overloads of the build configuration calls on
		// both platforms.
		boolean pnEnabled = hybridApp.getPnEnabled();

		try {
			// Called first and its result is not kept. A CSException from it, or from any later
			// repository call, maps to Service.App.Context.Error.
			getLiveSiteContext(csClient, request);

			HybridAppsRegistry haRegistry = HybridAppsRegistryFactory.getInstance();

			// Generation stops here unless the registry holds every field the helper checks, so no
			// packager call is made with partial settings.
			if(!HybridAppsHelper.allRequiredFieldsPopulated(haRegistry)) {
				LOGGER.error("The Hybrid Apps connector is not configured.");
				throw new AppServiceException("Service.App.ConnectorNotConfigured.Error");
			}

			String packagerUrl = haRegistry.getPackagerUrl();
			String packagerUsername = haRegistry.getPackagerUsername();
			String packagerPassword = haRegistry.getPackagerPassword();
			String gatewayUrl = haRegistry.getGatewayUrl();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Using Packager Url: " + packagerUrl + " and Packager Username: " + packagerUsername);
			}
			PackagerClient packagerClient = new PackagerClient(packagerUsername, packagerPassword, packagerUrl);

			// Only completed base clients are considered. If neither expected id is among them, no
			// variant or build is created, even though the custom app below is still created.
			List<BaseClient> completedBaseClients = packagerClient.getCompletedBaseClients();

			String androidProvidedClientName = ANDROID_BASE_CLIENT_NAME;
			String iosProvidedClientName = IOS_BASE_CLIENT_NAME;

			// Get needed Base Client details
			BaseClientId androidBaseClientId = new BaseClientId(androidProvidedClientName, Platform.ANDROID, BASE_CLIENT_VERSION);
			BaseClientId iosBaseClientId = new BaseClientId(iosProvidedClientName, Platform.IOS, BASE_CLIENT_VERSION);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Finished base clients setup");
			}

			// Create a custom app
			CustomApp customApp = new CustomApp();
			customApp.setName(hybridAppName);
			// The packager returns the stored custom app, and both variants below attach to its
			// uuid.
			customApp = packagerClient.createCustomApp(customApp);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Finished custom app setup");
			}

			HybridAppsPackagerHelper hybridAppsPackagerHelper = new HybridAppsPackagerHelper(packagerClient);

			// The app name also serves as the custom URI scheme prefix for both builds.
			String customUrlSchemePrefix = hybridAppName;

			// Create multiple app variants
			for (BaseClient element : completedBaseClients) {
				// Android App Variant
				if (element.getId().equals(androidBaseClientId) && hybridApp.getAndroidConfig() != null) {

					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Setting up Android build job...");
					}

					BaseClient androidBaseClient = element;

					HybridApp.AndroidConfig androidConfig = hybridApp.getAndroidConfig();
					// The keystore password and certificate passphrase arrive encoded in the
					// config and are decoded before the build starts; the alias is used as given.
					String keyStorePassword = LoginParameterEncoding.decode(androidConfig.getKeyStorePassword());
					String keyStoreKeyPass = LoginParameterEncoding.decode(androidConfig.getCertificatePassphrase());
					String keyStoreKeyAlias =  androidConfig.getCertificateAlias();

					// Create an app variant
					AppVariant appVariant = new AppVariant();
					appVariant.setBaseClient(androidBaseClient);
					appVariant.setCustomApp(customApp);
					appVariant = packagerClient.createAppVariant(customApp.getUuid(), appVariant);
					// Create a build job
					BuildJob buildJob = new BuildJob();
					buildJob.setCustomUriSchemePrefix(customUrlSchemePrefix);
					buildJob.setAppVariant(appVariant);
					// Both platforms are built as version "1.0.0". Android also sends version code
					// 1 in its Play Console details.
					int versionCode=1;
					buildJob.setVersionString("1.0.0");
					// createBuildJob returns the job with its job number, which every later helper
					// call for this platform uses as its key.
					buildJob = packagerClient.createBuildJob(appVariant.getUuid(), buildJob);

					// Build Job Basic Details
					hybridAppsPackagerHelper.setBasicBuildJobDetails(buildJob.getJobNumber(), gatewayUrl, "1.0.0", customUrlSchemePrefix, hybridAppName);

					String buildJobNumber = buildJob.getJobNumber();
					if (LOGGER.isDebugEnabled()) {
						LOGGER.debug("Android build job " + buildJobNumber + " has been created and is being validated.");
					}
					// Build Job Play Console Details
					AndroidPlayConsoleDetails androidPlayConsoleDetails = new AndroidPlayConsoleDetails(androidConfig.getName(), versionCode,"1.0.0");

					//Set JKS Path of the build job
					File signingJksFile = new File(androidConfig.getJksPathOnHostOSFilesystem());

					// Signing and push-notification files come from host filesystem paths in the
					// config. The images below instead come from workarea vpaths that are
					// converted to filesystem paths.
					Path signingJksPath = signingJksFile.toPath();
					try {
						if(pnEnabled) {
							File pushNotificationFile = new File(androidConfig.getGoogleServicesJsonPathOnHostOSFilesystem());

							Path pushNotificationFilePath = pushNotificationFile.toPath();

							hybridAppsPackagerHelper.updateAndroidBuildConfiguration(buildJobNumber, androidPlayConsoleDetails, pushNotificationFilePath,
									signingJksPath);

						}else {
							hybridAppsPackagerHelper.updateAndroidBuildConfiguration(buildJobNumber, androidPlayConsoleDetails, signingJksPath);
						}
					}catch(RuntimeException e) {
						// Logged with the helper method's name and rethrown; the outer handlers
						// then decide which error the caller sees.
						LOGGER.error("Error when running \"updateAndroidBuildConfiguration\" method.",  e);
						throw e;
					}

					// Build Job Anonymous Details
					boolean isAnon = true;
					// Every build is marked anonymous and carries the app's external URL.
					hybridAppsPackagerHelper.setAnonymousBuildJobDetails(buildJobNumber, isAnon, hybridAppUrl);

					// Build Job Image Details
					CSVPath areaVpath = getWorkArea(csClient, projectId).getVPath();

					// Icon and splash paths in the config are relative to the project workarea:
					// each is appended to the workarea vpath and then mapped to a filesystem path.
					// Android takes separate foreground and background splash images.
					File iconPngFile = new File (VPathHelper.vpathToFileSystemPath(areaVpath.concat(androidConfig.getApplicationIconPath()).toString()));
					Path iconPngPath = iconPngFile.toPath();
					File splashScreenFgPngFile = new File (VPathHelper.vpathToFileSystemPath(areaVpath.concat(androidConfig.getSplashImageFgPath()).toString()));
					Path splashScreenFgPngPath = splashScreenFgPngFile.toPath();
					File splashScreenBgPngFile = new File (VPathHelper.vpathToFileSystemPath(areaVpath.concat(androidConfig.getSplashImageBgPath()).toString()));
					Path splashScreenBgPngPath = splashScreenBgPngFile.toPath();
					hybridAppsPackagerHelper.generateAndroidImages(buildJobNumber, iconPngPath, splashScreenFgPngPath, splashScreenBgPngPath);

					// Start android build
					hybridAppsPackagerHelper.startAndroidBuild(buildJobNumber,  keyStorePassword, keyStoreKeyPass, keyStoreKeyAlias);
					// The job number is recorded only after the build has been started, so a
					// failure above leaves this platform's number unset.
					buildJobNumbers.setAndroidBuildJobNumber(buildJobNumber);


					//start the async job
					AsyncJobContext jobContext = new AsyncJobContext();
					// The job parameters are the same five values processGeneratedApp takes as
					// arguments. The job is registered and then started by the id it was given,
					// and it runs after this method has returned.
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("csClient", csClient);
					params.put("hybridApp", hybridApp);
					params.put("projectId", projectId);
					params.put("buildJobNumber", buildJobNumber);
					params.put("request", request);
					jobContext.setJobParams(params);

					GenerateAppJob generateAppJob = (GenerateAppJob) AsyncJobFactory.getInstance(request).createJobInstance(
							GenerateAppJob.class, jobContext);
					asyncJobService.registerJob(generateAppJob);
					asyncJobService.startJob(generateAppJob.getId());

				} else if (element.getId().equals(iosBaseClientId) && hybridApp.getIosConfig() != null) {

					// iOS App Variant
					BaseClient iosBaseClient = element;

					HybridApp.IOSConfig iosConfig = hybridApp.getIosConfig();
					// iOS needs a single decoded p12 password. Signing identity, group name and
					// app id go into the member center details along with version "1.0.0".
					String p12Password = LoginParameterEncoding.decode(iosConfig.getCertPass());

					// Create an app variant
					AppVariant appVariant = new AppVariant();
					appVariant.setBaseClient(iosBaseClient);
					appVariant.setCustomApp(customApp);
					appVariant = packagerClient.createAppVariant(customApp.getUuid(), appVariant);
					// Create a build job
					BuildJob buildJob = new BuildJob();
					buildJob.setCustomUriSchemePrefix(customUrlSchemePrefix);
					buildJob.setAppVariant(appVariant);
					buildJob.setVersionString("1.0.0");

					buildJob = packagerClient.createBuildJob(appVariant.getUuid(), buildJob);

					// Build Job Basic Details
					hybridAppsPackagerHelper.setBasicBuildJobDetails(buildJob.getJobNumber(), gatewayUrl, "1.0.0", customUrlSchemePrefix, hybridAppName);

					String buildJobNumber = buildJob.getJobNumber();
					if(LOGGER.isDebugEnabled()) {
						LOGGER.debug("iOS build job " + buildJobNumber + " has been created and is being validated.");
					}

					// Build Job MemberCenter Details
					String signingIdentityName = iosConfig.getSigningIdentityName();
					String groupId = iosConfig.getGroupName();
					String mainAppId = iosConfig.getAppId();
					IosMemberCenterDetails iosMemberCenterDetails = new IosMemberCenterDetails(signingIdentityName, groupId, mainAppId,"1.0.0");

					// Signing certificate and provisioning profiles
					File signingP12 = new File(iosConfig.getP12PathOnHostOSFilesystem());
					Path signingP12Path = signingP12.toPath();

					// Three provisioning profiles are needed besides the p12 certificate, all
					// given as host filesystem paths.
					File mainProvisioningProfile = new File(iosConfig.getMainProvisioningPathOnHostOSFilesystem());
					Path mainProvisioningProfilePath = mainProvisioningProfile.toPath();
					File docProviderProvisionProfile = new File(iosConfig.getDocumentProvisioningPathOnHostOSFilesystem());
					Path docProviderProvisionProfilePath = docProviderProvisionProfile.toPath();
					File docFileProviderProvisioningProfile = new File(iosConfig.getDocumentFileProvisioningPathOnHostOSFilesystem());
					Path docFileProviderProvisioningProfilePath = docFileProviderProvisioningProfile.toPath();

					try{

						if(pnEnabled) {

							File pushNotificationFile = new File(iosConfig.getGoogleServicesInfoPlistPathOnHostOSFileSystem());
							Path pushNotificationFilePath = pushNotificationFile.toPath();

							hybridAppsPackagerHelper.updateIosBuildConfiguration(buildJobNumber, iosMemberCenterDetails, pushNotificationFilePath, signingP12Path,
									mainProvisioningProfilePath, docProviderProvisionProfilePath,
									docFileProviderProvisioningProfilePath);

						}else {
							hybridAppsPackagerHelper.updateIosBuildConfiguration(buildJobNumber, iosMemberCenterDetails, signingP12Path,
									mainProvisioningProfilePath, docProviderProvisionProfilePath,
									docFileProviderProvisioningProfilePath);

						}
					}catch(RuntimeException e) {
						LOGGER.error("Error when running \"updateIosBuildConfiguration\" method.",  e);
						throw e;
					}

					// Build Job Anonymous Details
					boolean isAnon = true;
					hybridAppsPackagerHelper.setAnonymousBuildJobDetails(buildJobNumber, isAnon, hybridAppUrl);

					// Build Job Image Details
					CSVPath areaVpath = getWorkArea(csClient, projectId).getVPath ();

					// iOS takes one splash image, not the foreground and background pair used for
					// Android.
					File iconPngFile = new File (VPathHelper.vpathToFileSystemPath(areaVpath.concat(iosConfig.getApplicationIconPath()).toString()));
					Path iconPngPath = iconPngFile.toPath();
					File splashScreenPngFile = new File (VPathHelper.vpathToFileSystemPath(areaVpath.concat(iosConfig.getSplashImagePath()).toString()));
					Path splashScreenPngPath = splashScreenPngFile.toPath();
					hybridAppsPackagerHelper.generateIosImages(buildJobNumber, iconPngPath, splashScreenPngPath);

					// Uses the job number taken straight from buildJob, which is the same value
					// held in buildJobNumber.
					hybridAppsPackagerHelper.startIosBuild(buildJob.getJobNumber(), p12Password);
					buildJobNumbers.setiOSBuildJobNumber(buildJob.getJobNumber());


					//start the async job
					AsyncJobContext jobContext = new AsyncJobContext();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("csClient", csClient);
					params.put("hybridApp", hybridApp);
					params.put("projectId", projectId);
					params.put("buildJobNumber", buildJobNumber);
					params.put("request", request);
					jobContext.setJobParams(params);

					GenerateAppJob generateAppJob = (GenerateAppJob) AsyncJobFactory.getInstance(request).createJobInstance(
							GenerateAppJob.class, jobContext);
					asyncJobService.registerJob(generateAppJob);
					asyncJobService.startJob(generateAppJob.getId());
				}
			}
		} catch(HybridAppsPackagerApiException e) {
			// Packager API exceptions, remote or local, are rethrown unchanged so callers see the
			// packager's own error. Registry and repository errors get their own keys, and any
			// other exception becomes Service.App.Generate.Error.
			LOGGER.error("Exception in generateApp when using AppWorks Packager Java client:",  e);
			throw e;
		} catch(HybridAppsRegistryException e) {
			LOGGER.error("Exception in generateApp when reading from Hybrid Apps Registry:",  e);
			throw new AppServiceException("Service.App.Registry.Error");
		} catch(CSException e) {
			LOGGER.error("CSException in generateApp occurred: Could not instantiate the LiveSiteContext: ",  e);
			throw new AppServiceException("Service.App.Context.Error");
		} catch(HybridAppsPackagerLocalApiException e) {
			LOGGER.error("Client-side exception in generateApp when using AppWorks Packager Java client:",  e);
			throw e;
		} catch(Exception e) {
			LOGGER.error("Exception in generateApp occurred:",  e);
			throw new AppServiceException("Service.App.Generate.Error");
		}

		// Reached only when nothing escaped the loop; fields for platforms that were not built
		// stay unset.
		return buildJobNumbers;
	}



	/** Strips everything up to and including the "sites/<siteId>" folder from the
	 * given encoded page vpath. For example, given sites/myintranet/startpage.page
	 * and site="myintranet", the result is the encoded form of /startpage.page.
	 * If the page vpath does not contain the site folder, it is returned unchanged.
	 * @param pageId
	 * @param siteId
	 * @return
	 */
	public String getSiteRelPageVPath(String pageId, String siteId) {
		// A null id returns null. Index trace: for "a/sites/x/p.page" with siteId "x", the anchor
		// "sites/x" is 7 characters long and found at index 2, so the substring starts at 9 and
		// gives "/p.page".
		if (pageId == null) {
			return null;
		}

		String dividingAnchor = "sites".concat("/").concat(siteId);
		String areaRelPageVPath = VPathEncodeUtil.decode(pageId); // page vpath is encoded in url, decode it to activate contains()

		// take out the param vpath up to and including site name directory
		if (areaRelPageVPath.contains(dividingAnchor)) {
			String pathWOSitesFolder = areaRelPageVPath.substring( areaRelPageVPath.indexOf(dividingAnchor) + dividingAnchor.length());
			return VPathEncodeUtil.encode(pathWOSitesFolder);
		}
		// When the anchor is not found, the original encoded id is returned, not a re-encoded
		// copy.
		return pageId;
	}


	/** Prefixes a site relative encoded page vpath with the "sites/<siteId>" folder.
	 * For example, given /startpage.page and site="myintranet", the result is the
	 * encoded form of sites/myintranet/startpage.page.
	 * If the page vpath already contains the site folder, it is returned unchanged.
	 * @param siteRelPageId
	 * @param siteId
	 * @return
	 */
	public String getPageVPath(String siteRelPageId, String siteId) {
		// Reverse of getSiteRelPageVPath; null returns null. The sites folder is joined with no
		// separator, so the input is expected to start with "/": "/p.page" with siteId "x" gives
		// "sites/x/p.page" before encoding.
		if (siteRelPageId == null) {
			return null;
		}
		String sitesFolder = "sites".concat("/").concat(siteId);
		// Decoding first lets contains compare plain path text. Only the prefixing branch
		// re-encodes; the other returns the input untouched.
		String areaRelPageVPath = VPathEncodeUtil.decode(siteRelPageId); // page vpath is encoded in url, decode it to activate contains()

		if (areaRelPageVPath.contains(sitesFolder)) {
			return siteRelPageId;
		}
		else {
			String pageVPath = sitesFolder.concat(areaRelPageVPath);
			return VPathEncodeUtil.encode(pageVPath);
		}
	}



	/**
	 * Tags the newly created site's default.site with the PlaceHolderSite attribute set to "true",
	 * then creates the app on that site by its name with createFromExternalUrl true, so no start
	 * page is needed.
	 */
	@Override
	public HybridApp createAppFromURL(CSClient csClient, String projectId, String siteId, HybridApp newApp, Site createdSite) throws AppServiceException {

		ArrayList<CSExtendedAttribute> attrs = new ArrayList<CSExtendedAttribute>();
		CSExtendedAttribute doDisplaySite = getExtendedAttribute("TeamSite/LiveSite/Apps/PlaceHolderSite", "true");

		//Add the ea to the default site to show that this must be a display site
		attrs.add(doDisplaySite);

		CSVPath siteVPath = getSiteVPath(csClient, projectId, createdSite.getName());

		// A repository failure while tagging default.site stops the call before any app folder or
		// file is made, and is reported as Service.App.Create.Error.
		try {
			CSSimpleFile simpleFile = (CSSimpleFile)csClient.getFile(siteVPath.concat("default.site"));
			simpleFile.setExtendedAttributes(attrs.toArray(new CSExtendedAttribute[attrs.size()]));
		} catch (CSAuthorizationException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		} catch (CSExpiredSessionException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		} catch (CSRemoteException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		} catch (CSException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Create.Error", e);
		}

		return createApp(csClient, projectId, createdSite.getName(), newApp, true);
	}

	/**
	 * Supports chunked upload. Offset 0 creates a staging file named "zz_lfm_" plus the file name
	 * in the app folder, a positive offset reopens that same file, and importFile writes the
	 * chunk. Each call then flags the imported file as not localizable, links it under the app
	 * file with "Sitepub.Deployable", and sets its ExternalURL attribute.
	 */
	@Override
	public StatusResponse uploadFile(CSClient csClient,
			String projectId,
			String siteId,
			String appId,
			String fileName,
			InputStream fileInputStream,
			int chunkSize,
			long offset,
			long fileSize,
			String bundleId,
			String bundleVersion,
			String externalUrl,
			HttpServletRequest request) {

		StatusResponse response = new StatusResponse(StatusType.SUCCESS);

		try {
			CSVPath appPath = getAppVPath(csClient, projectId, siteId, appId);

			CSWorkarea workarea = getWorkArea(csClient, projectId);

			CSSimpleFile simpleFile;
			// If chunks arrive at offsets 0, 1000 and 2000, only the first call creates the file.
			// A first chunk sent with a positive offset finds no file and fails with
			// Service.Asset.File.NotFound.
			if(offset > 0) {
				simpleFile = (CSSimpleFile) csClient.getFile(appPath.concat("zz_lfm_" + fileName));
			} else  {
				simpleFile = workarea.createSimpleFile(appPath.getAreaRelativePath().concat("zz_lfm_"+fileName));
			}

			if (simpleFile == null) {
				LOGGER.error("File not found.");
				throw new TeamsiteServiceException("Service.Asset.File.NotFound");
			}

			CSAreaRelativePath relPath = simpleFile.getVPath().getAreaRelativePath();

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Import asset " + simpleFile.getName() + " to " + appPath);
			}

			CSSimpleFile importedFile = importFile(csClient, workarea, relPath, fileInputStream, chunkSize, offset, fileSize);
			importedFile.setExtendedAttributes(new CSExtendedAttribute[] { Localizable.FALSE.toEA() });

			//Associate the imported file to the app file
			CSVPath appFileVPath = getAppFileVPath(csClient, projectId, siteId, appId);
			// The app file is looked up by its vpath and becomes the parent of the imported file,
			// under the same association type that default.site uses for the app file.
			CSFile defaultApp;
			defaultApp = (CSFile)csClient.getFile(appFileVPath);

			defaultApp.createParentAssociations(new CSAssociatable[] { importedFile }, "Sitepub.Deployable", false);

			// importFile can return a file whose name differs from the requested one. In that case
			// the status becomes WARNING and the only message is the new name, so the client can
			// show it.
			if (!importedFile.getName().equals(fileName)) { // name has been changed, set warning to report to user
				response.setStatus(StatusType.WARNING);
				response.setMessages(new String[] { importedFile.getName() });
			}

			//construct a livesite context
			LiveSiteContext lsContext = getLiveSiteContext(csClient, request);
			BusinessSite businessSiteIfc = lsContext.getBusinessSite();

			com.melvaza.livesite.model.Site site = businessSiteIfc.getSite(appPath.toString());

			// A non-empty external URL is written as given. Otherwise
			// setExternalUrlEABySiteProperties writes the derived URL only when none is set yet.
			if (StringUtils.isNotEmpty(externalUrl)) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("setting external url ea: " + externalUrl);
				}
				EAUtil.addEaToFile(importedFile, "TeamSite/LiveSite/Apps/ExternalURL", externalUrl);

			} else {
				setExternalUrlEABySiteProperties(importedFile, site);
			}

			return response;
		} catch (IOException e) {
			// Only IOException and CSException are mapped to Service.App.Fileupload.Error; other
			// exceptions from the calls above propagate unchanged.
			LOGGER.error("Exception in App uploadFile call:" + e);
			throw new AppServiceException("Service.App.Fileupload.Error", e);
		} catch(CSException e) {
			LOGGER.error("Exception in uploadFile call:" + e);
			throw new AppServiceException("Service.App.Fileupload.Error", e);
		}
	}

	/**
	 * Joins host, directory and start page with "/": host "h", directory "d" and start page
	 * "s.page" give "h/d/s.page". The result is written only when the file has no ExternalURL
	 * value yet, so a value from an earlier chunk or upload is kept.
	 */
	private void setExternalUrlEABySiteProperties(CSSimpleFile importedFile, com.melvaza.livesite.model.Site site) throws CSAuthorizationException,
	CSRemoteException, CSObjectNotFoundException, CSExpiredSessionException, CSException {
		String seperator = "/";
		String externalUrl = site.getDefaultHost(false).concat(seperator).concat(site.getDirectory()).concat(seperator).concat(site.getStartPage());
		CSExtendedAttribute attr = (CSExtendedAttribute) importedFile.getExtendedAttribute("TeamSite/LiveSite/Apps/ExternalURL");
		if (importedFile.getExtendedAttribute("TeamSite/LiveSite/Apps/ExternalURL").getValue() == null) {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Setting externalURL EA: " + externalUrl);
			}
			EAUtil.addEaToFile(importedFile, "TeamSite/LiveSite/Apps/ExternalURL", externalUrl);
		} else {
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("EA found: " + attr.getName() + "=" + attr.getValue());
				LOGGER.debug("not changing external url values");
			}
		}
	}

	/**
	 * @param csClient
	 * @param file
	 * @return
	 * @throws CSException
	 */
	private HybridAppPackage getHybridAppPackage(CSClient csClient, CSSimpleFile file) throws CSException {
		// Package entries reuse the repository properties filled in by getCSProperties. The start
		// page field holds the ExternalURL attribute value rather than a page id.
		if (file == null) {
			return null;
		}

		HybridAppPackage hybridAppPackage = new HybridAppPackage();
		getCSProperties(csClient, hybridAppPackage, file);

		// The ExternalURL attribute object is expected to exist; its value field may be null, and
		// a null value is stored as is.
		String externalUrl = ((CSSimpleFile) file).getExtendedAttribute("TeamSite/LiveSite/Apps/ExternalURL").value;

		hybridAppPackage.setStartPage(externalUrl);

		getPublishProperties(csClient, hybridAppPackage, file);

		return hybridAppPackage;
	}


	/**
	 * @param csClient
	 * @param file
	 * @return
	 * @throws CSException
	 */
	private HybridAppPackage getDeletedHybridAppPackage(CSClient csClient, CSHole file) throws CSException {
		// For a deleted package, the ExternalURL value is read from the hole's first predecessor.
		// With no predecessor, or a null predecessor file, the start page stays unset while the
		// other properties are still filled.
		if (file == null) {
			return null;
		}

		HybridAppPackage hybridAppPackage = new HybridAppPackage();
		getCSProperties(csClient, hybridAppPackage, file);

		CSFileStatus[] preFileStatusArr = file.getPredecessors();
		CSSimpleFile simpleFile = null;
		if(preFileStatusArr!=null && preFileStatusArr.length >=1) {
			CSFileStatus preFileStatus = preFileStatusArr[0];
			CSFile preFile = preFileStatus.getFile();
			simpleFile = preFile!=null?(CSSimpleFile)preFile:null;
		}

		if(simpleFile != null){
			String externalUrl = ((CSSimpleFile) simpleFile).getExtendedAttribute("TeamSite/LiveSite/Apps/ExternalURL").value;

			hybridAppPackage.setStartPage(externalUrl);
		}

		getPublishProperties(csClient, hybridAppPackage, file);

		return hybridAppPackage;
	}

	/**
	 * Get hybrid app information stored in file.
	 * @param csClient
	 * @param file
	 * @return
	 * @throws CSAuthorizationException
	 * @throws CSExpiredSessionException
	 * @throws CSRemoteException
	 * @throws CSException
	 */
	public HybridApp getHybridApp(CSClient csClient, CSFile file) throws CSAuthorizationException, CSExpiredSessionException, CSRemoteException, CSException {
		// Builds the app from three sources: repository properties through getCSProperties, the
		// name and site id parsed from the vpath, and, for apps that are not deleted, the JSON
		// content of the file. createApp, getApp and getAppsfromVPaths all read apps through it.
		if (file == null) {
			return null;
		}

		HybridApp app = new HybridApp();
		app = (HybridApp) getCSProperties(csClient, app, file);

		// The file is fetched again by its vpath, and that fetched object supplies the kind,
		// vpath, parent and area used below.
		CSFile appFile = csClient.getFile(file.getVPath());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getSites: processing node list with file= " + appFile + " file.getKind()=" + appFile.getKind());
		}

		String vPath = appFile.getVPath().toString();

		String appName = getHybridAppName(vPath);
		String siteId = getSiteId(vPath);
		app.setName(appName);
		app.setId(appName);
		app.setSiteId(siteId);

		// add createFromExternalUrl field since this requires a special processing
		CSExtendedAttribute createFromExternalUrlAttr = ((CSSimpleFile) file)
				.getExtendedAttribute("TeamSite/LiveSite/Apps/CreateFromExternalURL");
		boolean createFromExternalUrl = false;

		// The attribute object is expected to exist. A null value leaves the flag false, and
		// Boolean.valueOf treats only "true", in any letter case, as true.
		String createFromExternalUrlStr = createFromExternalUrlAttr.getValue();
		if(createFromExternalUrlStr!=null) {
			createFromExternalUrl = Boolean.valueOf(createFromExternalUrlStr);
		}

		app.setCreateFromExternalUrl(createFromExternalUrl);

		// Submit properties are filled before the deleted check. A deleted app keeps only the
		// repository, name, site and flag fields set so far.
		getSubmitProperties(app, file);

		if (!app.isDeleted()) {
			//Map JSON String from file to the form object
			ObjectMapper ojM = new ObjectMapper();
			HybridApp appForm = null;

			try {
				// The file stream is read straight into a new HybridApp with Jackson. Any failure,
				// including malformed JSON, becomes the JsonFileDeserializationFailure key with
				// the cause attached.
				appForm = ojM.readValue(((CSSimpleFile) file).getInputStream(false), HybridApp.class);
			} catch(Exception e) {
				LOGGER.debug("Failed to deserialize HybridApp Object from JSON file." , e);

				throw new AppServiceException(AppServiceImpl.APPSERVICE_HYBRIDAPP_JSONFILE_DESERIALIZATION_FAILURE, e);
			}

			app.setParameters(appForm.getParameters());
			// The stored start page id may be site-relative; getPageVPath gives it the
			// "sites/<siteId>" prefix before it reaches the caller.
			app.setStartPageId(getPageVPath(appForm.getStartPageId(),siteId));
			app.setStartPage(appForm.getStartPage());
			app.setPnEnabled(appForm.getPnEnabled());
			app.setIosConfig(appForm.getIosConfig());
			app.setAndroidConfig(appForm.getAndroidConfig());
			app.setExternalURL(appForm.getExternalURL());
			app.setAppType(appForm.getAppType());

			//apps created from external urls have no start page id associated to them
			//so they must be handled differently
			if (createFromExternalUrl) {
				// External-URL apps have no start page, so the thumbnail path is the app file
				// itself and the preview is a preview.jpg in the app file's folder.
				app.setThumbnailPath(vPath);
				app.setPreviewPath(appFile.getParent().getVPath().concat("preview.jpg").toString());
			} else {
				// Otherwise the thumbnail is the start page: its decoded, sites-prefixed vpath is
				// appended to the vpath of the app file's area.
				app.setThumbnailPath(
						appFile.getArea().getVPath().concat(
								VPathEncodeUtil.decode(getPageVPath(appForm.getStartPageId(), siteId))
								).toString()
						);
			}
		}

		return app;
	}

	/**
	 * Like getHybridApp but for a hole: no JSON is read, and the CreateFromExternalURL flag comes
	 * from the app file that getDeletedHybridAppPredecessor finds. If none is found, the flag is
	 * never set on the app.
	 */
	public HybridApp getDeletedHybridApp(CSClient csClient, CSHole hole) throws CSObjectNotFoundException, CSException, UnsupportedEncodingException, JaxenException, DocumentException, SAXException {
		if (hole == null) {
			return null;
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getDeletedHybridApp: processing node list with file= " + hole + " file.getKind()=" + hole.getKind());
		}

		HybridApp app = new HybridApp();
		app = (HybridApp) getCSProperties(csClient, app, hole);

		CSFile appFile = csClient.getFile(hole.getVPath());

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("getDeletedHybridApp: file= " + appFile + " file.getKind()=" + appFile.getKind());
		}

		String vPath = appFile.getVPath().toString();

		String appName = getHybridAppName(vPath);
		String siteId = getSiteId(vPath);
		app.setName(appName);
		app.setId(appName);
		app.setSiteId(siteId);

		// add createFromExternalUrl field since it requires special processing

		CSSimpleFile simpleFile = getDeletedHybridAppPredecessor(csClient, hole);
		if(simpleFile !=null) {

			CSExtendedAttribute createFromExternalUrlAttr = simpleFile.getExtendedAttribute("TeamSite/LiveSite/Apps/CreateFromExternalURL");
			boolean createFromExternalUrl = false;


			String createFromExternalUrlStr = createFromExternalUrlAttr.getValue();
			if(createFromExternalUrlStr!=null) {
				createFromExternalUrl = Boolean.valueOf(createFromExternalUrlStr);
			}

			app.setCreateFromExternalUrl(createFromExternalUrl);
		}
		
		return app;
	}
	
	/**
	 * Returns the live app file behind a deletion, or null when the client or hole is null or no
	 * such file is found.
	 */
	public CSSimpleFile getDeletedHybridAppPredecessor(CSClient csClient, CSHole csHole) throws CSException {
		if (csClient == null || csHole == null) {
			return null;
		}

		//if the hole is not the app file itself, get the app file from staging
		//if the hole is the app file, get the app file from its predecessors
		String holePath = csHole.getVPath().toString();
		CSSimpleFile simpleFile = null;
		// A hole that is not the app file itself is taken to be a folder, and the app file is read
		// from staging. For example, "/x/WORKAREA/default/p" becomes "/x/STAGING/p/default.app".
		if (!holePath.endsWith("default.app")){

			String simpleFilePath = holePath.replace("WORKAREA/default","STAGING")+"/"+"default.app";

			simpleFile = (CSSimpleFile) csClient.getFile(new CSVPath(simpleFilePath));
			if(simpleFile==null){
				return null;// no app file in staging
			}
		}else{
			// For a deleted app file, the first predecessor's file is used; a null or empty
			// predecessor list returns null.
			CSHole holeFile = (CSHole)csClient.getFile(new CSVPath(holePath));
			CSFileStatus[] preFileStatusArr = holeFile.getPredecessors();
			if(preFileStatusArr!=null && preFileStatusArr.length >=1) {
				CSFileStatus preFileStatus = preFileStatusArr[0];
				CSFile preFile = preFileStatus.getFile();
				simpleFile = preFile!=null?(CSSimpleFile)preFile:null;
			}
		}
		
		return simpleFile;
	}

	/**
	 * Validate that the given app name does not already exist in the project.
	 */
	@Override
	public UniqueFieldResponse validateForm(CSClient csClient,
			String projectId,
			String siteId,
			boolean isExternal,
			FieldType fieldType,
			String value) {

		// Starts as unique and flips to false on the first listed app whose id matches the value
		// according to compareBasedOnOS.
		UniqueFieldResponse response = new UniqueFieldResponse();
		response.setUnique(true);

		// Any field type other than APPNAME is rejected with Service.App.InvalidFieldType.Error
		// instead of being reported as unique.
		if (fieldType != FieldType.APPNAME) { // can validate only the name of the app
			LOGGER.error("Can validate only name for hybrid app from site, but was passed type: " + fieldType + ", with value: "+value);
			throw new AppServiceException("Service.App.InvalidFieldType.Error");
		}

		HybridAppRequest appRequest = new HybridAppRequest(projectId, null, false, null, null, 0, -1);
		appRequest.setCsClient(csClient);
		// The request built above decides which apps are compared. An empty page leaves the name
		// reported as unique.
		PaginationResponse<HybridApp> apps = getApps(csClient, appRequest);

		for (HybridApp app : apps.getItems()) {
			if(compareBasedOnOS(app.getId(), value)) {
				response.setUnique(false);
				break;
			}
		}

		return response;
	}

	@Override
	public HybridApp getApp(CSClient csClient, String projectId, String siteId, String appId) throws AppServiceException {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Get hybrid app for project " + projectId + " site " + siteId + " app " + appId);
		}

		HybridApp app = null;

		try {
			// A missing app file raises Service.App.NotFound.Error, which the SiteServiceException
			// handler rethrows unchanged. A file of any kind other than 1 makes the method return
			// null.
			CSFile appFile  = getAppFile(projectId, siteId, appId, csClient);

			if (appFile == null) {
				throw new SiteServiceException("Service.App.NotFound.Error");
			}

			// process the file (kind 1) to retrieve hybrid app information
			if (appFile != null && appFile.getKind() == 1) {
				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("processing hybrid app file " + appFile.getVPath());
				}
				app = getHybridApp(csClient, appFile);
			}

			return app;
		} catch(CSException e) {
			// Repository errors and any other exception are reported as Service.App.Invalid.Error
			// with the cause attached.
			throw new SiteServiceException("Service.App.Invalid.Error", e);
		} catch(SiteServiceException e) {
			throw e;
		} catch(Exception e) {
			throw new SiteServiceException("Service.App.Invalid.Error", e);
		}
	}

	@Override
	public PaginationResponse<HybridAppPackage> getAppPackages(HybridAppPackageRequest request) {

		// Same split on the deleted flag as getApps; both branches read the client from the
		// request itself.
		if (request.isDeleted()) {
			return getDeletedAppPackages(request);
		} else {
			return getNonDeletedAppPackages(request);
		}
	}


	/**
	 * Get deleted app packages
	 * @param appPackageRequest
	 * @return
	 * @throws AppServiceException
	 */
	private PaginationResponse<HybridAppPackage> getDeletedAppPackages(HybridAppPackageRequest appPackageRequest) throws AppServiceException {
		// Both package methods check the app folder, apply the publish status filter, build a
		// query with CSQueryBuilder and run it against the app folder. They differ in the builder
		// method used and in converting results as holes versus simple files.
		List<String> taskPaths = null;
		boolean doExecuteQuery = true;

		String projectId = appPackageRequest.getProjectId();
		String siteId = appPackageRequest.getSiteId();
		String appId = appPackageRequest.getAppId();

		try {
			CSClient csClient = appPackageRequest.getCsClient();

			// validate the app
			CSVPath appFolderVpath = getAppVPath(csClient, projectId, siteId, appId);
			CSNode appDir = (CSNode) csClient.getRoot().lookupByVPath(appFolderVpath);

			if (LOGGER.isDebugEnabled() && appDir != null) {
				LOGGER.debug("appDir: " + appDir.getVPath().toString());
			}

			// the app folder must be a directory (kind 2)
			if (appDir == null || appDir.getKind() != 2) {
				LOGGER.error("Unable to find App dir: " + appFolderVpath);
				throw new AppServiceException("Service.App.NotFound.Error");
			}

			// we do not check the submit status parameter as package cannot be never/submitted
			PublishStatus publishStatus = appPackageRequest.getPublishStatus();
			if (publishStatus != null) {
				// Mirrors the submit status check in getApps: a PENDING filter with no active
				// tasks skips the query and returns an empty page.
				taskPaths = getActiveTaskFilesVPath(csClient, projectId);
				if ((publishStatus == PublishStatus.PENDING) && (taskPaths.size() == 0)) {
					doExecuteQuery = false; // for pending items, there should be tasks
				}
			}

			PaginationResponse<HybridAppPackage> response = new PaginationResponse<HybridAppPackage>();
			response.setRequest(appPackageRequest);
			List<HybridAppPackage> deletedPackages = new ArrayList<HybridAppPackage>();
			long totalCount = 0;

			if (doExecuteQuery) {
				// create query
				CSQueryBuilder queryBuilder = new CSQueryBuilder();

				// getLockedOrModified must not be null here. "myLocked" and "myModified" pass the
				// current user's name to the query builder; any other value passes null.
				boolean isMyLocked = appPackageRequest.getLockedOrModified().equals("myLocked");
				boolean isMyModified = appPackageRequest.getLockedOrModified().equals("myModified");
				String currentUser = ((isMyLocked) || (isMyModified)) ? csClient.getCurrentUser().getName() : null;
				CSQuery query = queryBuilder.buildDeletedHybridAppPackagesQuery(appPackageRequest, taskPaths, null, currentUser);
				// A null query ends the call with Service.App.Packages.Error.
				if (query == null) {
					LOGGER.error("Failed to generate Deleted Hybrid App query for ["
							+ projectId + "], app [" + appDir.getVPath().toString() + "]");
					throw new AppServiceException("Service.App.Packages.Error");
				}

				// Each result is cast to CSHole here, so the deleted-packages query must yield
				// only holes.
				CSIterator iter = ((CSDir) appDir).getFiles(query.toString(), 0, -1, false);

				if (iter != null) {
					// totalCount is the iterator's total size. Entries whose conversion returns
					// null are skipped, so currentCount can be smaller.
					totalCount = iter.getTotalSize();
					while (iter.hasNext()) {
						Object next = iter.next();
						HybridAppPackage appPackage = getDeletedHybridAppPackage(csClient, (CSHole)next);
						if(appPackage ==null) {
							continue;
						}
						deletedPackages.add(appPackage);
					}
				}
			}
			response.setTotalCount(totalCount);
			response.setCurrentCount(deletedPackages.size());
			response.setItems(deletedPackages);

			return response;
		} catch (CSException e) {
			// Only CSException is mapped to Service.App.Packages.Error; AppServiceException thrown
			// above reaches the caller unchanged.
			LOGGER.error("Exception while fetching hybrid App Packages for: "+appId+" under : "+projectId+":"+siteId, e);
			throw new AppServiceException("Service.App.Packages.Error", e);
		}
	}

	/**
	 * @param appPackageRequest
	 * @return
	 * @throws AppServiceException
	 */
	private PaginationResponse<HybridAppPackage> getNonDeletedAppPackages(HybridAppPackageRequest appPackageRequest) throws AppServiceException {
		List<String> taskPaths = null;
		boolean doExecuteQuery = true;

		String projectId = appPackageRequest.getProjectId();
		String siteId = appPackageRequest.getSiteId();
		String appId = appPackageRequest.getAppId();

		try {
			CSClient csClient = appPackageRequest.getCsClient();

			// validate the app
			CSVPath appFolderVpath = getAppVPath(csClient, projectId, siteId, appId);
			CSNode appDir = (CSNode) csClient.getRoot().lookupByVPath(appFolderVpath);

			if (LOGGER.isDebugEnabled() && appDir != null) {
				LOGGER.debug("appDir: " + appDir.getVPath().toString());
			}

			// the app folder must be a directory (kind 2)
			if (appDir == null || appDir.getKind() != 2) {
				LOGGER.error("Unable to find App dir: " + appFolderVpath);
				throw new AppServiceException("Service.App.NotFound.Error");
			}

			// we do not check the submit status parameter as package cannot be never/submitted
			PublishStatus publishStatus = appPackageRequest.getPublishStatus();
			if (publishStatus != null) {
				taskPaths = getActiveTaskFilesVPath(csClient, projectId);
				if ((publishStatus == PublishStatus.PENDING) && (taskPaths.size() == 0)) {
					doExecuteQuery = false; // for pending items, there should be tasks
				}
			}

			PaginationResponse<HybridAppPackage> response = new PaginationResponse<HybridAppPackage>();
			response.setRequest(appPackageRequest);
			List<HybridAppPackage> packages = new ArrayList<HybridAppPackage>();
			long totalCount = 0;


			if (doExecuteQuery) {
				// create query

				CSQueryBuilder queryBuilder = new CSQueryBuilder();

				boolean isMyLocked = appPackageRequest.getLockedOrModified().equals("myLocked");
				boolean isMyModified = appPackageRequest.getLockedOrModified().equals("myModified");
				String currentUser = ((isMyLocked) || (isMyModified)) ? csClient.getCurrentUser().getName() : null;

				// Results of this query are cast to CSSimpleFile, so it must yield only simple
				// files.
				CSQuery query = queryBuilder.buildHybridAppPackagesQuery(appPackageRequest, taskPaths, currentUser);
				if (query == null) {
					LOGGER.error("Failed to generate Hybrid App query for ["
							+ projectId + "], site [" + appDir.getVPath().toString() + "]");
					throw new AppServiceException("Service.App.Packages.Error");
				}

				CSIterator iter = ((CSDir) appDir).getFiles(query.toString(), 0, -1, false);

				if (iter != null) {
					totalCount = iter.getTotalSize();
					while (iter.hasNext()) {
						Object next = iter.next();
						HybridAppPackage appPackage = getHybridAppPackage(csClient, (CSSimpleFile)next);
						if(appPackage ==null) {
							continue;
						}
						packages.add(appPackage);
					}
				}
			}
			response.setTotalCount(totalCount);
			response.setCurrentCount(packages.size());
			response.setItems(packages);

			return response;
		} catch (CSException e) {
			LOGGER.error("Exception while fetching hybrid App Packages for: "+appId+" under : "+projectId+":"+siteId, e);
			throw new AppServiceException("Service.App.Packages.Error", e);
		}
	}

	@Override
	public List<WorkareaUpdateRecord> restoreDeletedPackages(CSClient csClient,
			String projectId,
			String siteId,
			String appId,
			List<String> packageIds) {
		// A null or empty id list returns null, not an empty list.
		if (packageIds == null || packageIds.size() <= 0) {
			return null;
		}

		try {
			CSVPath projectWorkareaVpath = getWorkAreaVPath(csClient, projectId);

			CSWorkarea workarea = csClient.getWorkarea(projectWorkareaVpath, true);

			//Get app vpath
			CSVPath appVPath = getAppVPath(csClient, projectId, siteId, appId);

			if (appVPath == null) {
				LOGGER.error("Unable to find Hybrid App: "+appId+" under: "+projectId+"/"+siteId);
				throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
			}

			//get the vpaths for the package
			ArrayList<CSAreaRelativePath> areaRelativePaths = new ArrayList<CSAreaRelativePath>();
			for(String packageId : packageIds) {

				// Each package id is an encoded area-relative vpath; it is decoded and appended to
				// the workarea vpath. The containment check rejects ids that do not contain the
				// app folder's vpath and aborts the whole batch before anything is restored.
				CSVPath packageVPath = projectWorkareaVpath.concat(VPathEncodeUtil.decode(packageId));

				if (!packageVPath.toString().contains(appVPath.toString())) {
					LOGGER.error("The request package "+packageVPath.getAreaRelativePath().toString()+ " does not exist under the given Hybrid App:"+appVPath.getAreaRelativePath().toString());
					throw new AppServiceException("Service.App.Package.Restore.Error");
				}
				areaRelativePaths.add(packageVPath.getAreaRelativePath());
			}

			// All packages are restored in one updateWorkareaFromStaging call, which runs only
			// after every id has passed the check.
			return updateWorkareaFromStaging(workarea, areaRelativePaths.toArray(new CSAreaRelativePath[0]), true);

		} catch (CSException e) {
			LOGGER.error("Exception while restore deleted Hybrid App Packages.", e);
			throw new AppServiceException("Service.App.Package.Restore.Error", e);
		}
	}



	/**
	 * Rewrites the app file's JSON from hybridApp and moves its start page association. Returns
	 * the same object with the start page name, and for external-URL apps the ESAPP-prefixed site
	 * id, filled in.
	 */
	@Override
	public HybridApp updateAppProperties(CSClient csClient, String projectId, String siteId, HybridApp hybridApp) {

		CSFile appFile = null;
		try {
			if(Boolean.TRUE.equals(hybridApp.getCreateFromExternalUrl())) {
				// Example: an external-URL app with siteId "shop" is handled under site
				// "ESAPP-shop", while "ESAPP-shop" is kept as is.
				if(!siteId.startsWith("ESAPP")) {
					siteId = getHybridAppSiteId(hybridApp);	//if site id starts with ESAPP, then no need to add prefix in the site name
					hybridApp.setSiteId(siteId);
				}
			}

			//Trims down the vpath to just the page name(no leading/trailing forward slashes)
			hybridApp.setStartPage(vPathHelper.getPageName(getPageVPath(csClient, projectId, hybridApp.getStartPageId()).toString()));

			// The start page name has just been derived from startPageId, as in createApp. The app
			// file is then looked up under the site id, which may now carry the prefix.
			appFile = getAppFile(projectId, siteId, hybridApp.getName(), csClient);

			String appJsonString = hybridApp.toJsonString();

			// The new JSON is written before the association changes, so a failure in the
			// association update leaves the file with the new properties.
			writeDataToFile(appFile, appJsonString);

			//delete the previous association first, and then create the new one
			updateStartPageAssociation(csClient, appFile, projectId, hybridApp.getStartPageId());

		} catch(CSException e) {
			// CSException is mapped without logging, while IOException is logged first; both
			// become Service.App.Properties.Error.
			throw new AppServiceException("Service.App.Properties.Error", e);
		} catch(IOException e) {
			LOGGER.error("Exception in createApp call:", e);
			throw new AppServiceException("Service.App.Properties.Error", e);
		}

		return hybridApp;
	}

	/**
	 * Resolves the new start page first, so an unknown page id fails before the old association is
	 * removed. Deletion and creation then run in that order, and a failure during creation leaves
	 * the app with no start page association.
	 */
	private void updateStartPageAssociation(CSClient csClient, CSFile appFile,
			String projectId, String startPageId) throws CSException {
		CSFile newPageFile = null;
		try {
			CSVPath newPageVPath = getPageVPath(csClient, projectId, startPageId);
			newPageFile = (CSFile) csClient.getFile(newPageVPath);

		} catch(CSException e) {
			LOGGER.error("Failed to get the start page while attempting to update the association for the app: "+ appFile.getVPath(), e);
			throw e;
		}

		try {
			appFile.deleteParentAssociations("HybridApps.AppFile");

		}
		catch(CSException e) {
			LOGGER.error("Failed to delete HybridApp associations for the app: "+appFile.getVPath(), e);
			throw e;
		}

		try {
			appFile.createParentAssociations(new CSAssociatable[] { newPageFile }, "HybridApps.AppFile", false);
		} catch(CSException e) {
			LOGGER.error("Failed to create association between start page: "+ newPageFile.getVPath() +" and app: "+appFile.getVPath(), e);
			throw e;
		}
	}

	/**
	 * Writes data to an existing file
	 * @param appFile
	 * @param dataToWrite
	 * @throws CSException
	 * @throws IOException
	 */
	public void writeDataToFile(CSFile appFile, String dataToWrite) throws CSException, IOException {
		// The file must be a CSSimpleFile, or the cast fails. The data is encoded as UTF-8 and
		// copied in full, and both streams are closed in finally with close errors ignored.
		OutputStream os = null;
		InputStream is = null;

		try {
			os = ((CSSimpleFile)appFile).getOutputStream(false);

			is = IOUtils.toInputStream(dataToWrite, "UTF-8");

			IOUtils.copy(is, os);
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {}
			}
			if (os != null) {
				try {
					os.close();
				} catch (Exception e) {}
			}
		}
	}


	/**
	 * Missing files, and files that getHybridApp turns into null, are skipped. A CSException on
	 * any path aborts the whole call with Service.App.Invalid.Error instead of returning a partial
	 * list.
	 */
	@Override
	public List<HybridApp> getAppsfromVPaths(String[] vPaths, CSClient csClient) {

		List<HybridApp> apps = new ArrayList<HybridApp>();
		int count = 0;

		try {
			for(String vpath : vPaths) {

				CSFile appFile = (CSFile) csClient.getFile(new CSVPath(vpath));

				if(appFile != null) {
					HybridApp app = getHybridApp(csClient, appFile);
					if(app != null) {
						apps.add(app);

						if(LOGGER.isDebugEnabled()) {
							LOGGER.debug("The app with the vpath " + app.getVPath() + "was retrieved successfully");
						}
					}
				}
			}
			return apps;
		} catch (CSException e){
			LOGGER.error("Exception in getAppsfromVPaths call: Unable to retrieve all apps from their respective vpaths", e);
			throw new AppServiceException("Service.App.Invalid.Error", e);
		}
	}

	@Override
	public byte[] exportResults(String[] appVPaths, CSClient csClient, ExportFormat format) {

		// Apps are loaded with getAppsfromVPaths, so any lookup failure aborts the export;
		// ExportUtil then turns the list into bytes in the requested format.
		List<HybridApp> apps = getAppsfromVPaths(appVPaths, csClient);

		return ExportUtil.export(format, apps);
	}

	/**
	 * Waits for a packager build job to finish, then downloads its output to a temporary zip,
	 * stores it in the app folder and passes it to uploadFile with the download URL as its
	 * external URL. A failed build throws with the packager's error code as the key, and the
	 * temporary file is deleted in finally whenever it was created.
	 */
	public StatusResponse processGeneratedApp(CSClient csClient, HybridApp app, String projectId, String buildJobNumber, HttpServletRequest request) throws AppServiceException {

		File downloadedFile = null;
		// The site id gets the ESAPP- prefix for external-URL apps, matching the site that
		// updateAppProperties uses for them.
		String siteId = getHybridAppSiteId(app);

		// If reading the registry fails, the error is only logged, and these empty strings are
		// then used to build the packager client.
		String packagerUrl = "";
		String packagerUsername = "";
		String packagerPassword = "";
		String gatewayUrl = "";

		StatusResponse response = new StatusResponse(StatusType.SUCCESS);

		try {
			HybridAppsRegistry haRegistry = HybridAppsRegistryFactory.getInstance();
			packagerUrl = haRegistry.getPackagerUrl();
			packagerUsername = haRegistry.getPackagerUsername();
			packagerPassword = haRegistry.getPackagerPassword();
			gatewayUrl = haRegistry.getGatewayUrl();
		} catch (HybridAppsRegistryException e) {
			LOGGER.error("Failed to read from Hybrid Apps Registry: "+e);
		}

		try {
			//Get work area
			CSVPath workareaVPath = getWorkAreaVPath(csClient, projectId);
			CSWorkarea workarea = csClient.getWorkarea(workareaVPath, true);

			PackagerClient packagerClient = new PackagerClient(packagerUsername, packagerPassword, packagerUrl);

			BuildJobClient jobClient = new BuildJobClient(packagerClient);
			HybridAppsPackagerHelper hybridAppsPackagerHelper = new HybridAppsPackagerHelper(packagerClient);
			int timeSpentPolling=0;
			boolean completed = false;
			// The state is read once before the loop, so a job that has already failed skips
			// polling entirely.
			BuildState buildJobStatus = hybridAppsPackagerHelper.checkBuildState(buildJobNumber).getCurrentState();
			Downloadable download = null;

			// poll every 5 seconds, for at most 10 minutes
			while(!completed && buildJobStatus != BuildState.failed) {
				// Each pass reads the state, then sleeps 5 seconds. After 120 passes
				// timeSpentPolling is 600000, which is not above the limit, so the 121st pass,
				// about 605 seconds in, throws the polling timeout error.
				buildJobStatus = hybridAppsPackagerHelper.checkBuildState(buildJobNumber).getCurrentState();
				Thread.sleep(5000);
				timeSpentPolling+=5000;

				if(buildJobStatus == BuildState.completed) {
					download = hybridAppsPackagerHelper.getLatestBuildRunOutcome(buildJobNumber).getBuildArtifact();
				}

				// A completed job with no downloadable artifact keeps the loop running until the
				// artifact appears or the timeout is reached.
				completed = (buildJobStatus == BuildState.completed && download != null);

				if(timeSpentPolling>600000) {
					LOGGER.error("Client packager polling has timed out");
					throw new AppServiceException("Service.App.Polling.Error");
				}

			}

			if(buildJobStatus == BuildState.completed) {
				//get hybrid app id
				String appId = app.getName();

				//Get site vpath
				CSVPath siteVpath = getSiteVPath(csClient, projectId, siteId);

				//Download the file
				String tempDir = System.getProperty("java.io.tmpdir");
				// The temporary file is named with the current time in milliseconds plus ".zip",
				// inside the directory given by java.io.tmpdir.
				String tempLocation = tempDir + File.separator + System.currentTimeMillis() + DOT_ZIP;

				BuildJob outcome = jobClient.getById(buildJobNumber);
				Downloadable file = outcome.getBuildOutput();

				// The build output's public URL is appended to the packager URL. The stored name
				// joins the output's file name and extension with a dot, so "app" and "apk" give
				// "app.apk".
				String downloadUrl = packagerUrl+file.getPublicUrl();
				String fileName = file.getFileName()+"."+file.getFileExtension();

				downloadedFile = new File(tempLocation);

				FileUtils.copyURLToFile(new URL(downloadUrl), downloadedFile);
				InputStream inputStream = FileUtils.openInputStream(downloadedFile);
				//append the file name to the app folder to get the actual vpath
				CSVPath downloadedFileVPath = getAppVPath(csClient, projectId, siteId, appId).concat(fileName);

				//delete the job file from workarea
				CSAreaRelativePath[] filePathsToDelete = new CSAreaRelativePath[1];
				// Any file already at the target vpath is deleted before a new simple file is
				// created there.
				filePathsToDelete[0] = downloadedFileVPath.getAreaRelativePath();
				workarea.deleteFiles(filePathsToDelete);

				// create simple file
				CSSimpleFile appFile = (CSSimpleFile)workarea.createSimpleFile(downloadedFileVPath.getAreaRelativePath());

				//UPLOAD
				uploadFile(csClient, projectId, siteId, app.getName(), fileName, inputStream, (int) downloadedFile.length(), 0, downloadedFile.length(), "", "", downloadUrl, request);

				// uploadFile above is called with offset 0 and with both chunk size and file size
				// equal to the full length, so the whole file goes in one call. The file created
				// above then gets the IsEstudio and Name attributes and is linked from
				// default.site, as createApp does for the app file.
				ArrayList<CSExtendedAttribute> attrs = new ArrayList<CSExtendedAttribute>();
				CSExtendedAttribute isEstudio = getExtendedAttribute("TeamSite/LiveSite/IsEstudio", "true");
				CSExtendedAttribute lsName = getExtendedAttribute("TeamSite/LiveSite/Name", appId);
				attrs.add(isEstudio);
				attrs.add(lsName);
				appFile.setExtendedAttributes(attrs.toArray(new CSExtendedAttribute[attrs.size()]));

				CSFile defaultSite = (CSFile)csClient.getFile(siteVpath.concat("/default.site"));
				defaultSite.createParentAssociations(new CSAssociatable[]{appFile}, "Sitepub.Deployable", false);

			} else if(buildJobStatus == BuildState.failed) {
				BuildJobOutcome outcome = hybridAppsPackagerHelper.getLatestBuildRunOutcome(buildJobNumber);
				String errorCode = outcome.getErrorCode();
				String errorMessage= outcome.getErrorMessage();
				LOGGER.error("Client packager client returned error: Build Job: "+ buildJobNumber+" " +errorCode+" " + errorMessage);

				// The packager's error code becomes the exception's message key.
				throw new AppServiceException(errorCode);
			}
		} catch(InterruptedException e) {
			LOGGER.error("Exception in processGeneratedApp occured while polling for updates:",  e);
			throw new AppServiceException("Service.App.Polling.Error", e);
		} catch(IOException e) {
			LOGGER.error("Exception in processGeneratedApp occurred while downloading file:",  e);
			throw new AppServiceException("Service.App.Download.Error", e);
		} catch(HybridAppsPackagerApiException e) {
			LOGGER.error("Exception in processGeneratedApp occurred while performing Client Packager API calls:",  e);
			throw new AppServiceException("Service.App.Api.Error", e);
		} catch(Exception e) {
			LOGGER.error("Exception in processGeneratedApp occurred while processing file:",  e);
			throw new AppServiceException("Service.App.Processing.Error", e);
		} finally {
			// Runs on success and on every failure once the download target has been set, so no
			// temporary zip is left behind.
			if (downloadedFile != null) {
				//delete the downloaded file
				downloadedFile.delete();
			}
		}

		return response;
	}


	/**
	 * Returns the hybrid app site id
	 * @param app
	 * @return
	 */
	private String getHybridAppSiteId(HybridApp app) {
		// Example: "shop" with createFromExternalUrl true gives "ESAPP-shop". An id that already
		// starts with "ESAPP", or any app not created from an external URL, is returned unchanged.
		// The site id must not be null when the flag is true.
		String siteId = app.getSiteId();
		return (Boolean.TRUE.equals(app.getCreateFromExternalUrl()) && !siteId.startsWith("ESAPP")) ? "ESAPP-" + siteId : siteId;
	}
}
