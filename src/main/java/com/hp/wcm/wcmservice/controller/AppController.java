/*
 * Spring MVC controller for hybrid app endpoints under /projects/{projectId}. It lists, creates
 * and updates apps, uploads app packages and signing files, lists and restores packages, exports,
 * and starts platform builds. Each handler gets an AppService (and a SiteService for URL-based
 * apps) and passes it the content store client with the path values. Signing files need two steps
 * in order: uploadSecureFile writes each file under {IWHome}/tmp/HybridApps/{sessionId}/{uid} and
 * records its path in a session map keyed by session id plus uid. generateHybridAppPackage then
 * looks those paths up by the app's uid, saves the app, runs packaging and deletes the files.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.model.BuildJobNumbers;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.FieldType;
import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.model.HybridAppPackage;
import com.hp.wcm.wcmservice.model.IosAppProvisioningFileType;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.SiteForm;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.HybridAppPackageRequest;
import com.hp.wcm.wcmservice.request.HybridAppRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.HybridAppPackageRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.AppService;
import com.hp.wcm.wcmservice.service.cssdk.AppServiceException;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.validator.HybridAppValidator;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.common.util.UniqueIDGenerator;
import com.melvaza.livesite.runtime.ApplicationType;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.permission.model.PermissionsObject;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.serverutils100.InstalledLocations;
import com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerApiException;
import com.melvaza.wcm.service.hybridappsservice.packager.HybridAppsPackagerLocalApiException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.annotation.MultipartConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.validation.ConstraintViolation;
import javax.validation.Valid;
import javax.validation.Validation;
import javax.validation.Validator;
import javax.validation.ValidatorFactory;

import org.apache.commons.io.FileDeleteStrategy;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * Controller bound to /projects/{projectId}, so every handler below receives projectId as a path
 * variable. The multipart threshold of zero is the Servlet setting that writes every uploaded part
 * to disk rather than holding it in memory.
 */
@MultipartConfig(fileSizeThreshold = 0)
@Controller
@RequestMapping(value = "/projects/{projectId}")
public class AppController extends AbstractWCMController
{

    /**
     * Maps a handler method name to the permission it needs; getPermissionMap returns it and
     * getPermissionsOperation reads it. It is filled once in the static block, and a name that has
     * no entry gives null from get.
     */
    private static Map<String, PermissionsOperation> appMethodToOperationMap = new HashMap<String, PermissionsOperation>();

    /**
     * Path variable names that the static block uses to tell the permission check where to read
     * the site and app ids from.
     */
    public static final String SITE_ID = "siteId";

	public static final String APP_ID = "appId";

    /**
     * Prefix for placeholder sites made for URL-based apps; getPopulatedSiteForm joins it to the
     * app name with a hyphen.
     */
    public static final String PREFIX_PLACEHOLDER_SITE = "ESAPP";

    /**
     * Shared list of two path-variable sources, siteId and appId. Every operation built from it is
     * checked against both ids, and all of them share this one list instance.
     */
    private static ArrayList<PermissionsObject> objectsForPermission = new ArrayList<PermissionsObject>();

    /**
     * Compared case-insensitively with the uploaded file's extension, so "app.ipa" and "app.IPA"
     * both take the IPA branch in uploadFile.
     */
    private static final String IPA = "IPA";

    private static final Log LOGGER = LogFactory.getLog(AppController.class);

    /**
     * Defaults applied to every placeholder site form; only the name, directory and domain differ
     * per app.
     */
    private static String siteDefaultDescription = "placeholder site for app based on URL";

    private static String siteDefaultLocale = "en_US";

    private static String siteDefaultPageTypeId = "htmlQuirksMode";

    private static String siteDefaultLayoutId = "embedded-layout";

    /**
     * Session attribute name for the map of uploaded signing files. Its keys are session id plus
     * uid, and each value maps a logical file key (for example "release.jks") to the file's path
     * on disk.
     */
    public static final String PRIVATE_TEMP_FILES_SESSION_KEY = "privateTempFilesKey";

    /**
     * Relative to the install home from InstalledLocations.getIWHome(); uploads create per-session
     * and per-uid subdirectories under it, and generate deletes the uid subdirectory.
     */
    public static final String HYBRIDAPPS_TEMP_SECURE_FILES_DIRECTORY = "tmp/HybridApps";

	/**
	 * Custom validator for the softer HybridApp checks; its error codes are added after the Bean
	 * Validation messages in generateHybridAppPackage.
	 */
	@Autowired
	private HybridAppValidator haValidr;

    /**
     * Built once per controller instance when it is constructed, and used in
     * generateHybridAppPackage for the annotation-based HybridApp checks.
     */
    private ValidatorFactory validatorFactory = Validation.buildDefaultValidatorFactory();

    private Validator validator = validatorFactory.getValidator();

	static
	{

		// The same two sources are used by uploadFile, updateAppProperties and
		// restoreDeletedPackages through the shared list.
		objectsForPermission.add(new PermissionsObject(PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));
		objectsForPermission.add(new PermissionsObject(PermissionsOperation.ObjectSource.PATH_VARIABLE, APP_ID));

		// The createApp entry is never read, because getPermissionsOperation handles that method
		// name itself and requires base.site.create instead.
		appMethodToOperationMap.put("createApp", new PermissionsOperation("item.app.create", PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));
		// Generating packages needs the same item.app.create right as creating, checked against
		// the siteId path variable only, since generate may create the app.
		appMethodToOperationMap.put("generateHybridAppPackage", new PermissionsOperation("item.app.create", PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));
        appMethodToOperationMap.put("uploadFile", new PermissionsOperation("item.app.upload", objectsForPermission));
        // Uploading signing files needs no permission here; the files sit in a per-session temp
        // area until generate, and generate itself is checked.
        appMethodToOperationMap.put("uploadSecureFile", PermissionsOperation.ALWAYS_ALLOWED);
        appMethodToOperationMap.put("updateAppProperties", new PermissionsOperation("item.app.edit", objectsForPermission));
        appMethodToOperationMap.put("saveAppProperties", new PermissionsOperation("item.app.create", PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));
		appMethodToOperationMap.put("restoreDeletedPackages", new PermissionsOperation("item.app.package.restorebulk", objectsForPermission));
        // Reads, form validation, package listing, export and post-processing need no permission
        // of their own.
        appMethodToOperationMap.put("getHybridApps", PermissionsOperation.ALWAYS_ALLOWED);
        appMethodToOperationMap.put("getHybridApp", PermissionsOperation.ALWAYS_ALLOWED);
        appMethodToOperationMap.put("getPopulatedSiteForm", PermissionsOperation.ALWAYS_ALLOWED);
        appMethodToOperationMap.put("validateForm", PermissionsOperation.ALWAYS_ALLOWED);
        appMethodToOperationMap.put("getHybridAppPackages", PermissionsOperation.ALWAYS_ALLOWED);
        appMethodToOperationMap.put("export", PermissionsOperation.ALWAYS_ALLOWED);
        appMethodToOperationMap.put("doPostProcessing", PermissionsOperation.ALWAYS_ALLOWED);
	}

	/**
	 * Returns the hybrid apps of the project matching the request.
	 *
	 * @param projectId id of project
	 * @param hybridAppRequest request describing the apps to return
	 * @return paginated hybrid apps
	 */
	@RequestMapping(value = "/apps", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<HybridApp> getHybridApps(@PathVariable String projectId, @RequestBody HybridAppRequest hybridAppRequest)
	{
		// The project comes from the URL and overwrites any projectId in the JSON body, so the
		// path decides the project that is queried.
		hybridAppRequest.setProjectId(projectId);
		AppService service = (AppService) getService(RequestType.APPS);
		return service.getApps(getCSClient(), hybridAppRequest);
	}

	/**
	 * Creates an app in a site. The name must pass validateAppName, then validateForm must report
	 * it unique. A name such as "Sales App-2" passes, while "Sales_App" fails with
	 * Service.App.AppName.InvalidCharacters before any store call is made.
	 */
	@RequestMapping(value = "/sites/{siteId}/apps", method = RequestMethod.POST)
	@ResponseBody
	public HybridApp createApp(@PathVariable String projectId, @PathVariable String siteId, @RequestBody HybridApp newApp, HttpServletRequest request) throws AppServiceException
    {

		AppService service = (AppService) getService(RequestType.APPS);

		if (!validateAppName(newApp.getName()))
		{
			throw new AppServiceException("Service.App.AppName.InvalidCharacters");
		}
		CSClient csClient = getCSClient();
        // When true, the app wraps an external URL, so a placeholder site is created first and the
        // new app is linked to it.
        boolean isBasedOnURL = newApp.getCreateFromExternalUrl();

		// Calling the validate-form handler directly reuses its logic: for URL-based apps it first
		// checks the name as a site name and then as an app name.
		UniqueFieldResponse ufr = validateForm(projectId, siteId, request, FieldType.APPNAME, newApp.getName(), isBasedOnURL);

		if (ufr.isUnique())
		{
			HybridApp app;
			if (isBasedOnURL)
			{
				SiteService siteService = (SiteService) getService(RequestType.SITES);
				// The site form names the site "ESAPP-" plus the app name and uses the external
				// URL as its domain, so app "Sales" gets site "ESAPP-Sales".
				SiteForm siteForm = getPopulatedSiteForm(newApp.getName(), newApp.getExternalURL());
				// The site must exist before createAppFromURL runs, because that call receives the
				// created Site.
				Site createdSite = siteService.createSite(csClient, projectId, request, siteForm);
				app = service.createAppFromURL(csClient, projectId, siteId, newApp, createdSite);
			}
			else
			{
				app = service.createApp(csClient, projectId, siteId, newApp);
			}

			return app;
		}
		else
		{
			// generateHybridAppPackage looks for this exact message key to tell an existing app
			// from a real failure, so changing the text breaks its update fallback.
			throw new AppServiceException("Service.App.AlreadyExists");
		}
	}


	/**
	 * Creates or updates the app properties and generates the app packages from the uploaded secure files.
	 */
    @RequestMapping(value = "/sites/{siteId}/apps/{appId}/generate", method = RequestMethod.POST)
	@ResponseBody
    public StatusResponse generateHybridAppPackage(HttpSession session, @PathVariable String projectId, @PathVariable String appId,
                                                    @PathVariable String siteId, HttpServletRequest request,
                                                    @RequestBody HybridApp hybridApp, Errors errors) {

        // Hard validate the properties using Bean Validation. Save them in the List for later use.
        Set<ConstraintViolation<HybridApp>> violations = validator.validate(hybridApp);
        // Collects every error key across all checks. Each throw joins them with List.toString, so
        // two errors "A" and "B" become the single message "[A, B]".
        List<String> violationErrorsList = new LinkedList<>();

        // Each Bean Validation message is kept as text, so one failing request reports all
        // constraint violations together.
        if (!violations.isEmpty()) {
            for (ConstraintViolation<HybridApp> violation : violations) {
                String message = violation.getMessage();
                violationErrorsList.add(message);
            }
        }


        // Soft validate using custom validators.
        haValidr.validate(hybridApp, errors);

        // The custom validator's error codes, not their default messages, are added, so the client
        // receives message keys.
        for (ObjectError error : errors.getAllErrors())
        {
            violationErrorsList.add(error.getCode());
        }

        // Now that we've exhausted our validators, if we have errors, don't continue -- throw errors.
        if (!violationErrorsList.isEmpty()) {
            // Nothing about files is checked until both validators pass, so a request with bad
            // properties fails without touching the session or disk.
            throw new AppServiceException(violationErrorsList.toString());
        }

        // Get the map of unique HA temp files. The first key is {sessionId+uid} and leads to a map of filenames -> temp path location.
        String uid = hybridApp.getPrivateTempFilesUid();

        // The map is missing when no signing file has been uploaded in this session, because
        // uploadSecureFile creates it on the first upload.
        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> tempPrivateFilesPathsInSession = (Map<String, Map<String, String>>)session.getAttribute(PRIVATE_TEMP_FILES_SESSION_KEY);

        if (tempPrivateFilesPathsInSession == null)
        {
            violationErrorsList.add("Service.App.SecureFiles.NotUploaded");
            LOGGER.error("The hybrid apps generate method was invoked but a secure temp paths object was not found in the session.");
            throw new AppServiceException(violationErrorsList.toString());
        }

        // The key must match the one uploadSecureFile built, session id followed by the uid. For
        // example session "S1" with uid "u9" looks up "S1u9", so a uid from another session finds
        // nothing.
        Map<String, String> uniqueHashOfPrivateTempFiles = tempPrivateFilesPathsInSession.get(session.getId() + uid);

        if (uniqueHashOfPrivateTempFiles == null)
        {
            LOGGER.error("The hybrid apps generate method was invoked but there's no hybrid app secure files for this hybrid app.");
            violationErrorsList.add("Service.App.SecureFiles.NotUploaded");
            throw new AppServiceException(violationErrorsList.toString());
        }

        // Check to see if we have files. Use the config's null-ness to indicate whether the platform is enabled.
        HybridApp.AndroidConfig androidConfig = hybridApp.getAndroidConfig();

        // A null Android config means Android is not being built, so its files are neither checked
        // nor packaged.
        if (androidConfig != null) {

            // Use the file paths to build the HybridApp.AndroidConfig file paths.
            androidConfig.setJksPathOnHostOSFilesystem(uniqueHashOfPrivateTempFiles.get("release.jks"));
            // The paths stay in the map until packaging takes them below, so a generate call that
            // fails before it can be retried with the same uid. Packaging's finally block then
            // deletes the files, and the paths for this uid are used by that one call only.
            androidConfig.setGoogleServicesJsonPathOnHostOSFilesystem(uniqueHashOfPrivateTempFiles.get("google-services.json"));

            // final validations
            if (! new File(androidConfig.getJksPathOnHostOSFilesystem()).exists()) {
                LOGGER.error("A JKS file is expected when Android config is enabled.");
                violationErrorsList.add("Service.App.SecureFiles.NotUploaded");
                throw new AppServiceException(violationErrorsList.toString());
            }

            // The google-services.json file is required only when push notifications are on;
            // without them only the keystore must exist.
            if (hybridApp.getPnEnabled() && ! new File(androidConfig.getGoogleServicesJsonPathOnHostOSFilesystem()).exists()) {
                LOGGER.error("A GoogleServices json file is expected for Android when pnEnabled is true.");
                violationErrorsList.add("Service.App.SecureFiles.NotUploaded");
                throw new AppServiceException(violationErrorsList.toString());
            }
        }

        // Same pattern for iOS: the certificate and three provisioning profiles are always
        // required, and the plist only when push notifications are enabled.
        HybridApp.IOSConfig iosConfig = hybridApp.getIosConfig();

        if (iosConfig != null) {

            // Use the file paths to build the HybridApp.IOSConfig file paths.
            iosConfig.setP12PathOnHostOSFilesystem(uniqueHashOfPrivateTempFiles.get("iosCert.p12"));
            iosConfig.setGoogleServicesInfoPlistPathOnHostOSFileSystem(uniqueHashOfPrivateTempFiles.get("GoogleService-Info.plist"));
            // The three profile keys come from AppService constants and match the keys
            // uploadSecureFile stores for the main, doc and docfile provisioning types.
            iosConfig.setMainProvisioningPathOnHostOSFilesystem(uniqueHashOfPrivateTempFiles.get(AppService.PRIVATE_TEMP_MAIN_PROVISION_KEY));
            iosConfig.setDocumentProvisioningPathOnHostOSFilesystem(uniqueHashOfPrivateTempFiles.get(AppService.PRIVATE_TEMP_DOC_PROVISION_KEY));
            iosConfig.setDocumentFileProvisioningPathOnHostOSFilesystem(uniqueHashOfPrivateTempFiles.get(AppService.PRIVATE_TEMP_DOCFILE_PROVISION_KEY));

            // final validations
            if (! new File(iosConfig.getP12PathOnHostOSFilesystem()).exists() ||
                    ! new File(iosConfig.getMainProvisioningPathOnHostOSFilesystem()).exists() ||
                    ! new File(iosConfig.getDocumentProvisioningPathOnHostOSFilesystem()).exists() ||
                    ! new File(iosConfig.getDocumentFileProvisioningPathOnHostOSFilesystem()).exists()) {

                LOGGER.error("A P12 and 3 provisioning profiles are expected when IOS config is enabled.");
                violationErrorsList.add("Service.App.SecureFiles.NotUploaded");
                throw new AppServiceException(violationErrorsList.toString());
            }

            if (hybridApp.getPnEnabled() && ! new File(iosConfig.getGoogleServicesInfoPlistPathOnHostOSFileSystem()).exists()) {

                LOGGER.error("A GoogleServices plist file is expected for IOS when pnEnabled is true.");
                violationErrorsList.add("Service.App.SecureFiles.NotUploaded");
                throw new AppServiceException(violationErrorsList.toString());
            }
        }

        // Attempt to save the app -- it'll either be new or already exist.
        try
        {
            // Saves the app first, so the packaging step works from stored properties. A new app
            // is created; an existing one raises AlreadyExists, which is turned into an update
            // below.
            createApp(projectId, siteId, hybridApp, request);
        }
        catch (AppServiceException ase)
        {
            // Any failure other than an existing app stops generation, and its message is reported
            // alongside the earlier keys.
            if (!ase.getMessage().contains("Service.App.AlreadyExists"))
            {
                LOGGER.error("Failed to update app properties in /generate method.", ase);
                violationErrorsList.add(ase.getMessage());
                throw new AppServiceException(violationErrorsList.toString());
            }

            if (LOGGER.isDebugEnabled())
            {
                LOGGER.debug("App '" + hybridApp.getName() + "' already exists -- attempting to update.");
            }
            // The app already exists, so update it instead.
            updateAppProperties(projectId, siteId, hybridApp);
        }

        // Assigned only on the success path; every catch below throws, so the return is reached
        // only after generateApp succeeds.
        StatusResponse statusResponse;

        try {

            // Now invoke packaging.

            // Map the HybridApp.<Platform>Config key/value pairs to File objects. The File objects are null if the platform isn't enabled.
            File jksTempFile = null;
            File googSrvJsonTempFile = null;

            // Removing the keys ties the upload map entries to this call, while the File objects
            // keep the paths for the delete in the inner finally.
            if (androidConfig != null) {
                jksTempFile = new File(androidConfig.getJksPathOnHostOSFilesystem());
                uniqueHashOfPrivateTempFiles.remove("release.jks");
                uniqueHashOfPrivateTempFiles.remove("google-services.json");

                // Without push notifications the Android json file gets no File object, so the
                // inner finally does not delete it; the outer finally removes the whole uid
                // directory instead.
                if (hybridApp.getPnEnabled()) {
                    googSrvJsonTempFile = new File(androidConfig.getGoogleServicesJsonPathOnHostOSFilesystem());
                }
            }

            File p12TempFile = null;
            File googSrvPlistTempFile = null;
            File mainProvisioningFile = null;
            File docProvisioningFile = null;
            File docFileProvisioningFile = null;

            // All five iOS keys are removed from the session map before packaging starts, whether
            // or not packaging then succeeds.
            if (iosConfig != null) {
                p12TempFile = new File(iosConfig.getP12PathOnHostOSFilesystem());
                uniqueHashOfPrivateTempFiles.remove("iosCert.p12");
                uniqueHashOfPrivateTempFiles.remove("GoogleService-Info.plist");
                uniqueHashOfPrivateTempFiles.remove(AppService.PRIVATE_TEMP_MAIN_PROVISION_KEY);
                uniqueHashOfPrivateTempFiles.remove(AppService.PRIVATE_TEMP_DOC_PROVISION_KEY);
                uniqueHashOfPrivateTempFiles.remove(AppService.PRIVATE_TEMP_DOCFILE_PROVISION_KEY);

                if (hybridApp.getPnEnabled()) {
                    googSrvPlistTempFile = new File(iosConfig.getGoogleServicesInfoPlistPathOnHostOSFileSystem());
                }

                mainProvisioningFile = new File(iosConfig.getMainProvisioningPathOnHostOSFilesystem());
                docProvisioningFile = new File(iosConfig.getDocumentProvisioningPathOnHostOSFilesystem());
                docFileProvisioningFile = new File(iosConfig.getDocumentFileProvisioningPathOnHostOSFilesystem());
            }

            // If anything happens here, we want to still clean up the temp secure files created for this app. (finally)
            try
            {
                // Get the build number from generateApp.
                AppService service = (AppService) getService(RequestType.APPS);

                // Packaging returns one build job number per platform, and they are reported back
                // as two status messages.
                BuildJobNumbers buildJobNumbers = service.generateApp(getCSClient(), projectId, hybridApp, request);

                statusResponse = new StatusResponse(StatusType.SUCCESS);
                statusResponse.setMessages(new String[] {"Android build job number: " + buildJobNumbers.getAndroidBuildJobNumber(),
                        "iOS build job number:: " + buildJobNumbers.getIosBuildJobNumber()});

            }
            catch (HybridAppsPackagerApiException e)
            {
                // Rethrown so the inner finally still deletes the files and the outer catch turns
                // the packager error code into a message key.
                throw e;
            }
            finally
            {
                // Runs on success and on failure, so signing files never outlive this call. Each
                // file is deleted only if its platform, or push notifications for the plist and
                // json, was enabled.
                if (jksTempFile != null)
                {
                    jksTempFile.delete();
                }

                if (googSrvJsonTempFile != null)
                {
                    googSrvJsonTempFile.delete();
                }

                if (p12TempFile != null)
                {
                    p12TempFile.delete();
                }

                if (googSrvPlistTempFile != null)
                {
                    googSrvPlistTempFile.delete();
                }

                if (mainProvisioningFile != null)
                {
                    mainProvisioningFile.delete();
                }
                if (docProvisioningFile != null)
                {
                    docProvisioningFile.delete();
                }
                if (docFileProvisioningFile != null)
                {
                    docFileProvisioningFile.delete();
                }
            }


        }
        catch (HybridAppsPackagerApiException e)
        {
            // The packager's error code is converted to the message key style. For example a code
            // "service.app.signing" becomes "Service.App.Signing" and is added to the error list.
            LOGGER.error("The hybrid app build packaging process failed:", e);
            String errorKey  = e.getErrorCode();
            errorKey = convertToCamelCase(errorKey);
            violationErrorsList.add(errorKey);
            String message = violationErrorsList.toString();
            throw new AppServiceException(message);
        }
        catch (HybridAppsPackagerLocalApiException e)
        {
            // The local packager exception is handled the same way as the remote one, with its
            // code converted and reported.
            LOGGER.error("The hybrid app build packaging process failed:", e);
            String errorKey  = e.getErrorCode();
            errorKey = convertToCamelCase(errorKey);
            violationErrorsList.add(errorKey);
            String message = violationErrorsList.toString();
            throw new AppServiceException(message);
        }
        catch (Exception e)
        {
            // Any other failure, including an AppServiceException from generateApp, is reported as
            // the generic Service.App.Generate.Error key.
            LOGGER.error(e);
            violationErrorsList.add("Service.App.Generate.Error");
            statusResponse = new StatusResponse(StatusType.ERROR);
            throw new AppServiceException(violationErrorsList.toString());
        }
        finally
        {
            // Force-deletes the uid directory and everything left in it, such as files of a
            // disabled platform or a json not used without push notifications. It runs whether
            // packaging succeeded or threw.
            try
            {
                String hybridAppsTempSecureFilesDirectoryAbs = InstalledLocations.getIWHome() + "/" + HYBRIDAPPS_TEMP_SECURE_FILES_DIRECTORY;
                // The path must match the one uploadSecureFile built,
                // {IWHome}/tmp/HybridApps/{sessionId}/{uid}, or the directory stays on disk.
                FileDeleteStrategy.FORCE.delete(new File(hybridAppsTempSecureFilesDirectoryAbs + "/" + session.getId() + "/" + uid));
            }
            catch (IOException e)
            {
                // A cleanup failure is only logged, so it neither hides a packaging error nor
                // fails a successful build.
                LOGGER.error("Failed to remove Hybrid App temp secure files parent directory for this app: " +
                        hybridApp.getName(), e);
            }
        }

        return statusResponse;
	}

	@RequestMapping(value = "/sites/{siteId}/apps/{appId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HybridApp getHybridApp(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String appId, HttpServletRequest request)
	{
		// Returns one app addressed by project, site and app id through the app service.
		AppService service = (AppService) getService(RequestType.APPS);
		return service.getApp(getCSClient(), projectId, siteId, appId);
	}

	/**
	 * Process a request coming from chunk-uploaded files.
	 */
    @RequestMapping(value = "/sites/{siteId}/apps/{appId}/file", method = RequestMethod.POST)
    @ResponseBody
    @Deprecated
    public StatusResponse uploadFile(
                                     @PathVariable String projectId,
                                    @PathVariable String siteId,
                                    @PathVariable String appId,
                                    @RequestParam(required=true) MultipartFile file,
                                    @RequestParam(required = false, defaultValue = "0") Long offset,
                                    @RequestParam(required = false, defaultValue = "-1") Long fileSize,
                                    @RequestParam(required = false) String bundleId,
                                    @RequestParam(required = false) String bundleVersion,
                                    @RequestParam(required = false) String externalUrl)
    {
        // A negative size, including the default -1, means the client sent no total, so the size
        // of this part is used. A one-chunk upload of 5000 bytes then passes offset 0 and total
        // 5000.
        if (fileSize < 0)
        {
            fileSize = file.getSize();
        }
        AppService service = (AppService) getService(RequestType.APPS);
        try
        {
            String fileName = file.getOriginalFilename();
            // IPA uploads must carry app id, bundle id and bundle version, because those values
            // describe the iOS package; other extensions skip this check.
            if (FilenameUtils.getExtension(fileName).equalsIgnoreCase(IPA))
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("appName: " + appId);
                    LOGGER.debug("bundleId: " + bundleId);
                    LOGGER.debug("bundleVersion: " + bundleVersion);
                }

                if (StringUtils.isEmpty(appId) || StringUtils.isEmpty(bundleId)
                    || StringUtils.isEmpty(bundleVersion))
                {
                    LOGGER.error("Required fields are empty");
                    throw new AppServiceException("Service.App.Fileupload.Error");
                }
            }
            // The stored name is forced to the app id plus the original extension. Uploading
            // "build7.apk" for app "Sales" stores "Sales.apk". The compared name includes its
            // extension, so this branch also runs when the file is already named "Sales.apk", with
            // the same result.
            if (!FilenameUtils.getName(fileName).equals(appId))
            {
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug(fileName + " getting renamed to ");
                }

                fileName = new StringBuffer(appId).append(".").append(FilenameUtils.getExtension(fileName)).toString();
                if (LOGGER.isDebugEnabled())
                {
                    LOGGER.debug("Package renamed to: " + fileName);
                }
            }

            // The chunk's own byte count is passed as an int next to the offset and total, so the
            // service can place this part within the whole file.
            return service.uploadFile(getCSClient(), projectId, siteId, appId, fileName, file.getInputStream(),
                                      (int) file.getSize(), offset, fileSize, bundleId, bundleVersion, externalUrl, request);
        }
        catch (IOException ie)
        {
            LOGGER.error("Exception in App uploadFile call:" + ie);
            throw new AppServiceException("Service.App.Fileupload.Error", ie);
        }
    }

    /**
     * Stores one signing file for a later generate call and returns the uid grouping the app's
     * files; the client sends that uid back on later uploads and as privateTempFilesUid on
     * generate.
     */
    @RequestMapping(value = "/uploadSecureFile", method = RequestMethod.POST)
    @ResponseBody
    public StatusResponse uploadSecureFile(
                                    HttpSession session,
                                    @RequestParam(required=true) MultipartFile file,
                                    @RequestParam(required=false) String uid,
                                    @RequestParam(required=false) IosAppProvisioningFileType provisioningFileType)
    {


        @SuppressWarnings("unchecked")
        Map<String, Map<String, String>> tempPrivateFilesPathsInSession = (Map<String, Map<String, String>>)session.getAttribute(PRIVATE_TEMP_FILES_SESSION_KEY);

        // First upload in this session: the map is created and put in the session at once, so
        // later mutations are visible through the session attribute.
        if (tempPrivateFilesPathsInSession == null) {
            tempPrivateFilesPathsInSession = new HashMap<>();
            session.setAttribute(PRIVATE_TEMP_FILES_SESSION_KEY, tempPrivateFilesPathsInSession);
        }

        // Without a uid a new one is generated, starting a new group of files; the response
        // returns it to the client.
        if (StringUtils.isEmpty(uid)) uid = UniqueIDGenerator.newStringID36();

        // The uid becomes a directory name, so it must not leave the session directory.
        if (uid.contains("/") || uid.contains("\\") || uid.contains("..")) {
            throw new AppServiceException("Service.App.SecureFiles.UploadError");
        }

        // Session id plus uid form the lookup key, and the same two values name the directories on
        // disk, so both forms must stay in step with generateHybridAppPackage.
        String sessionId = session.getId();
        String secureFilesAssociationKeyForThisApp = sessionId + uid;

        Map<String, String> uniqueHashOfPrivateTempFiles = tempPrivateFilesPathsInSession.get(secureFilesAssociationKeyForThisApp);

        if (uniqueHashOfPrivateTempFiles == null) {
            uniqueHashOfPrivateTempFiles = new HashMap<>();
            tempPrivateFilesPathsInSession.put(secureFilesAssociationKeyForThisApp, uniqueHashOfPrivateTempFiles);
        }

        // Maps the upload to the logical key generate looks up. Keystore and certificate files are
        // matched by extension, and the two Google files by exact name. A provisioning profile
        // needs its type to pick one of three keys, and anything else, including a profile without
        // a type, is rejected as an invalid extension.
        String secureFileKey = null;

        if (file.getOriginalFilename().endsWith(".jks")) {
            secureFileKey = "release.jks";
        } else if (file.getOriginalFilename().endsWith(".p12")) {
            secureFileKey = "iosCert.p12";
        } else if (file.getOriginalFilename().equals("GoogleService-Info.plist")) {
            secureFileKey = "GoogleService-Info.plist";
        } else if (file.getOriginalFilename().equals("google-services.json")) {
            secureFileKey = "google-services.json";
        } else if (file.getOriginalFilename().endsWith(".mobileprovision") && null != provisioningFileType) {
            switch (provisioningFileType) {
                case main:
                    secureFileKey = AppService.PRIVATE_TEMP_MAIN_PROVISION_KEY;
                    break;
                case doc:
                    secureFileKey = AppService.PRIVATE_TEMP_DOC_PROVISION_KEY;
                    break;
                case docfile:
                    secureFileKey = AppService.PRIVATE_TEMP_DOCFILE_PROVISION_KEY;
                    break;
            }
        } else {
            throw new AppServiceException("Service.App.SecureFiles.InvalidExtension");
        }

        // First create the private, secure temp files path if necessary: {$IWHOME}/tmp/HybridApps.
        String hybridAppsTempSecureFilesDirectoryAbs = InstalledLocations.getIWHome() + "/" + HYBRIDAPPS_TEMP_SECURE_FILES_DIRECTORY;

        File tempDir = new File(hybridAppsTempSecureFilesDirectoryAbs);

        // Each level is created separately because mkdir makes only the last directory of a path;
        // the order root, session, then uid matters.
        if (! tempDir.exists()) {
            tempDir.mkdir();
        }

        // Now add this session's id as a sub-directory
        String haTempSecureFilesSessionPath = hybridAppsTempSecureFilesDirectoryAbs + "/" + sessionId;

        File haTempSecureFilesSessionPathFile = new File(haTempSecureFilesSessionPath);

        if (! haTempSecureFilesSessionPathFile.exists()) {
            haTempSecureFilesSessionPathFile.mkdir();
        }

        // Now add the previously obtained uniqueId as a sub-directory
        String haTempSecureFilesUniquePath = haTempSecureFilesSessionPath + "/" + uid;

        File haTempSecureFilesUniquePathDir = new File(haTempSecureFilesUniquePath);

        if (! haTempSecureFilesUniquePathDir.exists())
        {
            haTempSecureFilesUniquePathDir.mkdir();
        }

        // This dynamically generated path is where we'll temporarily store the private file.
        String tempFileStr = haTempSecureFilesUniquePath + "/" + FilenameUtils.getName(file.getOriginalFilename());

        try {
            file.transferTo(new File(tempFileStr));
        } catch (Exception e) {
            LOGGER.error("Failed to write temp file to disk.", e);
            throw new AppServiceException("Service.App.SecureFiles.UploadError");
        }

        // The map stores the real path on disk under the logical key. Uploading a second file for
        // the same key in the same uid replaces the recorded path.
        uniqueHashOfPrivateTempFiles.put(secureFileKey, tempFileStr);

        return new StatusResponse(StatusType.SUCCESS, new String[] {uid});

    }

    private SiteForm getPopulatedSiteForm(String appName, String externalUrl) {

        String placeHolderSiteName = PREFIX_PLACEHOLDER_SITE + "-" + appName;

        SiteForm newWebSite = new SiteForm();
        newWebSite.setDescription(siteDefaultDescription);
        newWebSite.setStartPage("");
        newWebSite.setErrorPage("");
        newWebSite.setAnalyticsUrl("");
        newWebSite.setLocale(siteDefaultLocale);
        newWebSite.setApplicationType(ApplicationType.java);
        newWebSite.setName(placeHolderSiteName);
        newWebSite.setDirectory(placeHolderSiteName);
        newWebSite.setPageTypeId(siteDefaultPageTypeId);
        newWebSite.setLayoutId(siteDefaultLayoutId);
        newWebSite.setDomain(externalUrl);
        newWebSite.setServer("");

        return newWebSite;
    }

	/**
	 * Validates the form cross site.
	 *
	 * @param projectId project id
	 * @param siteId site id
	 * @param request servlet request
	 * @param type field type
	 * @param value name of new Hybrid App
	 * @param isFromExternal indicates if newApp is being created from public url
	 * @return response object
	 */
	@RequestMapping(value = "/sites/{siteId}/apps/validate-form", method = RequestMethod.GET)
	@ResponseBody
	public UniqueFieldResponse validateForm(@PathVariable String projectId, @PathVariable String siteId, HttpServletRequest request, @RequestParam FieldType type, @RequestParam String value,@RequestParam Boolean isFromExternal)
	{
		// For a URL-based app the name must also be free as a site name, so an APPNAME check is
		// switched to SITENAME before the site service is asked.
		AppService service = (AppService) getService(RequestType.APPS);
        if (isFromExternal)
		{
            if (type == FieldType.APPNAME)
			{
                type = FieldType.SITENAME;
            }

			SiteService siteService = (SiteService) StoreServiceFactory.getInstance().getService(RequestType.SITES);

			// If we're getting the external URL, let's validate the site is OK with this Site Service method as well (user may try multiple times with different external URLs...).
			UniqueFieldResponse res = siteService.validateForm(getCSClient(), request, projectId, type.getType(), value);
			// A site-level conflict is returned at once; the app-level check runs only when the
			// site check passes or the app is not URL-based.
			if (!res.isUnique())
			{
				return res;
			}

		}
		// Always checks the value as an app name, whatever type the caller sent, with the external
		// flag passed on to the service.
		return service.validateForm(getCSClient(), projectId, siteId, isFromExternal, FieldType.APPNAME, value);
	}

	/**
	 * A null or blank name is invalid. Otherwise the whole name must consist of letters, digits,
	 * whitespace and hyphens, because the nested class unions those sets; "My App-1" matches and
	 * "My.App" does not.
	 */
	private boolean validateAppName(String appName)
	{
		boolean isValid = true;

		if(appName == null || appName.trim().isEmpty())
		{
			isValid = false;
		}
		else
		{
			// Restrict the app name to be made up of only alphabets, numbers, whitespace and hyphens
			Pattern p = Pattern.compile("[a-zA-Z0-9[\\s][-]]*");
			Matcher m = p.matcher(appName);
			if(!m.matches())
			{
				isValid = false;
			}
		}

		return isValid;
	}

	/**
	 * Get packages which belong to requested app name from a site under a project
	 *
	 * @param projectId id of project
	 * @param siteId id of site
	 * @param appId id of app name
	 * @param deleted whether to return deleted packages
	 * @param publishStatus publish status filter
	 * @param lockedOrModified locked or modified filter
	 *
	 * @return list of desired packages
	 */
	@RequestMapping(value = "/sites/{siteId}/apps/{appId}/packages", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public PaginationResponse<HybridAppPackage> getHybridAppPackages(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String appId,
			@RequestParam(defaultValue = "false", required = false) String deleted,
			@RequestParam(required = false) String publishStatus,
			@RequestParam(defaultValue ="allFiles", required = false) String lockedOrModified)
	{
		// Builds the package request from the path ids and the filters. deleted defaults to
		// "false" and lockedOrModified to "allFiles", while publishStatus stays null when absent.
		AppService service = (AppService) getService(RequestType.APPS);

		HybridAppPackageRequestBuilder hybridAppPackageRequestBuilder = ((HybridAppPackageRequestBuilder) RequestBuilder.createRequestBuilder(
                RequestType.APP_PACKGES, request))
                                        .projectId(projectId)
                                        .appId(appId)
                                        .siteId(siteId)
				                        .deleted(deleted)
                                        .publishStatus(publishStatus)
                                        .lockedOrModified(lockedOrModified);

		// The builder is cast back to the package request type that getAppPackages accepts.
		return service.getAppPackages((HybridAppPackageRequest) hybridAppPackageRequestBuilder.buildRequest());
	}


	/**
	 * Restore the deleted packages(s)
	 *
	 * @param projectId id of project
	 * @param siteId id of site
	 * @param appId id of app name
	 * @param packageIds List of VPaths of the packages being restored
	 *
	 * @return list of workarea update records
	 */
	@RequestMapping(value = "/sites/{siteId}/apps/{appId}/packages/restore", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedPackages(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String appId, @Valid
			@RequestBody List<String> packageIds)
	{
		// Restores the listed package paths and returns one workarea update record per change from
		// the service.
		AppService service = (AppService) getService(RequestType.APPS);
		return service.restoreDeletedPackages(getCSClient(), projectId, siteId, appId, packageIds);
	}

	@RequestMapping(value = "/sites/{siteId}/apps/{appId}/update-properties", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public HybridApp updateAppProperties(@PathVariable String projectId, @PathVariable String siteId, @RequestBody HybridApp hybridApp)
	{
		// Also called by generateHybridAppPackage when the app already exists, so any change here
		// affects both endpoints.
		AppService service = (AppService) getService(RequestType.APPS);

        return service.updateAppProperties(getCSClient(), projectId, siteId, hybridApp);

	}

    @Override
    public Map<String, PermissionsOperation> getPermissionMap()
    {
        return appMethodToOperationMap;
    }

    /**
     * Resolves the permission for a handler method name. createApp gets a fresh base.site.create
     * operation, since a URL-based app also creates a site, or null when the request has no
     * projectId. Every other name is read from the static map, where a name without an entry also
     * gives null.
     */
    protected PermissionsOperation getPermissionsOperation(HttpServletRequest request, String methodName)
    {
        PermissionsOperation permOp;
        if (methodName.equals("createApp"))
        {
            String projectId = getPathVariable(request, "projectId");
            if (projectId == null)
            {
                LOGGER.error("Invalid project Id in the request");
                return null;
            }
            else
            {
                permOp = new PermissionsOperation("base.site.create");
            }
        }
        else
        {
            permOp = getPermissionMap().get(methodName);
        }
        return permOp;
    }

    /**
     * The controller which handles request coming from the export feature of the report
     *
     * @param request servlet request
     * @param format export format
     * @param appVPaths VPaths of the app that has to be exported
     * @return exported content
     */
    @RequestMapping(value = "/apps/export/{format}", method = RequestMethod.POST)
    @ResponseBody
    public byte[] export(HttpServletRequest request, @PathVariable String format, @RequestBody String[] appVPaths, @PathVariable String projectId)
    {
        AppService appService = (AppService) getService(RequestType.APPS);
        CSClient csClient = getCSClient();
        // getFormat gives null for an unknown format name, which is turned into a controller
        // exception with an unsupported-format message key.
        ExportFormat exportFormat = ExportFormat.getFormat(format);
        if (exportFormat == null)
        {
            LOGGER.error("The mentioned format " + format + " isn't supported");
            throw new TeamsiteControllerException("Service.Export.Format.Unsupported.Error");
        }
        // Exports the given app paths in the chosen format and returns the bytes as the response
        // body.
        return appService.exportResults(appVPaths, csClient, exportFormat);
    }

    /**
     * Capitalizes the first letter of each "."-separated part, e.g. service.app.error becomes Service.App.Error.
     *
     * @param errorMessage String to be converted to CamelCase.
     * @return CamelCase string.
     */
    private String convertToCamelCase(final String errorMessage) {
        String errorKey = errorMessage;
        // Arrays.asList is backed by the split array, so set works in place even though the list
        // has a fixed size.
        List<String> splitMessage = Arrays.asList(errorKey.split("\\."));
        for (int i = 0; i < splitMessage.size(); i++) {
            String word = splitMessage.get(i);
            // Each segment must be non-empty, because its first character is taken. For example
            // "build.failed" becomes "Build" and "Failed", which are joined back as
            // "Build.Failed".
            String newWord = word.substring(0, 1).toUpperCase() + word.substring(1);
            splitMessage.set(i, newWord);
        }
        errorKey = StringUtils.join(splitMessage, ".");
        return errorKey;
    }
}
