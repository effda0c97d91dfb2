/*
 * Declares the hybrid-app service contract: listing, creating, generating, fetching and updating
 * apps, uploading files in chunks, checking form fields for uniqueness, listing and restoring
 * packages, and exporting apps found by vpath. Most operations take a CSClient, and many also take
 * a project id and site name, so each call works against one project's store. The constants hold
 * the string codes and secure-file key names that implementations and callers share.
 */
package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.model.BuildJobNumbers;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.FieldType;
import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.model.HybridAppPackage;
import com.hp.wcm.wcmservice.model.IosAppProvisioningFileType;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.HybridAppPackageRequest;
import com.hp.wcm.wcmservice.request.HybridAppRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

import java.io.InputStream;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * Extends the authentication Service type, so every implementation is also that type. The
 * interface adds only constants and abstract methods, with no default behaviour.
 */
public interface AppService extends Service {

    /**
     * Constants
     */
    public static final String APP_CREATE_ERROR = "Service.App.Create.Error";
    /**
     * Message codes in dotted Service.App.* form, shaped like the code argument of
     * AppServiceException. The values in this group are distinct from each other, so each code
     * names one kind of failure.
     */
    public static final String APP_INVALID_ERROR = "Service.App.Invalid.Error";
    public static final String APP_INVALID_FIELD_TYPE_ERROR = "Service.App.InvalidFieldType.Error";
    public static final String APP_NOT_FOUND_ERROR = "Service.App.NotFound.Error";
    public static final String APP_WORKAREA_NOT_FOUND_ERROR = "Service.App.Project.Workarea.NotFound.Error";
    public static final String APP_SITEFOLDER_NOT_FOUND_ERROR = "Service.App.SiteFolder.NotFound.Error";
    public static final String APP_INVALID_STARTPAGE_ERROR = "Service.App.Invalid.StartPage.Error";
    public static final String APP_STARTPAGE_NOT_FOUND_ERROR = "Service.App.StartPage.NotFound.Error";
    public static final String APP_CONNECTOR_NOT_CONFIGURED_ERROR = "Service.App.ConnectorNotConfigured.Error";
    public static final String APP_PROPERTIES_ERROR = "Service.App.Properties.Error";
    public static final String APP_PACKAGES_ERROR = "Service.App.Packages.Error";
    public static final String APP_FILEUPLOAD_ERROR = "Service.App.Fileupload.Error";
    public static final String PACKAGE_RESTORE_ERROR = "Service.App.Package.Restore.Error";
    /**
     * This is the only code in this group outside Service.App.*. It has the same value as
     * AssetImportService.ASSET_FILE_NOT_FOUND, so both services report a missing file with one
     * code.
     */
    public static final String ASSET_FILE_NOT_FOUND = "Service.Asset.File.NotFound";
    public static final String APP_SECURE_FILES_NOT_UPLOADED = "Service.App.SecureFiles.NotUploaded";
    public static final String APP_SECURE_FILES_UID_NOT_PROVIDED = "Service.App.SecureFiles.NotProvided";
    public static final String APP_SECURE_FILES_UPLOAD_ERROR = "Service.App.SecureFiles.UploadError";
    public static final String APP_GENERATE_ERROR = "Service.App.Generate.Error";
    public static final String APP_POLLING_ERROR = "Service.App.Polling.Error";
    public static final String APP_API_ERROR = "Service.App.Api.Error";
    public static final String APP_DOWNLOAD_ERROR = "Service.App.Download.Error";
    public static final String APP_PROCESSING_ERROR = "Service.App.Processing.Error";
    public static final String APP_REGISTER_ERROR = "Service.App.Register.Error";
    public static final String APP_REGISTRY_ERROR = "Service.App.Registry.Error";
    public static final String APP_CONTEXT_ERROR = "Service.App.Context.Error";
    /**
     * A plain lower-case key rather than a dotted code, so it cannot collide with any of the error
     * codes above.
     */
    public static final String APP_NAME_VALIDATION = "appname";

    /**
     * Fixed key names for secure files. The .jks and .p12 keys end with the extension constant
     * declared right after each of them.
     */
    public static final String PRIVATE_TEMP_JKS_KEY = "release.jks";
    public static final String JKS_EXTENSION = ".jks";
    public static final String PRIVATE_TEMP_P12_CERT_KEY = "iosCert.p12";
    public static final String P12_EXTENSION = ".p12";
    public static final String PRIVATE_TEMP_GOOGLESERVICES_PLIST_KEY = "GoogleService-Info.plist";
    public static final String PRIVATE_TEMP_GOOGLESERVICES_JSON_KEY = "google-services.json";
    public static final String PROVISION_FILE_KEY_PREFIX = "provisionfile.key.";
    /**
     * These keys are not compile-time constants. Each is built when the class initialises, from
     * the prefix plus the string form of an IosAppProvisioningFileType constant. Renaming that
     * constant therefore changes the key, and the three keys differ only in their suffix.
     */
    public static final String PRIVATE_TEMP_MAIN_PROVISION_KEY = PROVISION_FILE_KEY_PREFIX + IosAppProvisioningFileType.main;
    public static final String PRIVATE_TEMP_DOC_PROVISION_KEY = PROVISION_FILE_KEY_PREFIX + IosAppProvisioningFileType.doc;
    public static final String PRIVATE_TEMP_DOCFILE_PROVISION_KEY = PROVISION_FILE_KEY_PREFIX + IosAppProvisioningFileType.docfile;
    public static final String PROVISION_FILE_EXTENSION = ".mobileprovision";

	/**
	 * Codes kept apart from the group above: one for an app that already exists and one for an app
	 * name with invalid characters.
	 */
	public static final String APP_ALREADY_EXISTS = "Service.App.AlreadyExists";
	public static final String APP_NAME_INVALID_CHARACTERS = "Service.App.AppName.InvalidCharacters";
	
	public static final String INVALID_SECURE_FILENAME_EXTENSION = "Service.App.SecureFiles.InvalidExtension";

    /**
     * Only getApps, createApp, generateApp, getApp and createAppFromURL declare
     * AppServiceException. None of the methods after them declares a checked exception, so their
     * callers get failures back in the return value or as unchecked exceptions.
     */
    public PaginationResponse<HybridApp> getApps(CSClient client, HybridAppRequest hybridAppRequest) throws AppServiceException;

    public HybridApp createApp(CSClient client, String projectId, String siteName, HybridApp app) throws AppServiceException;

    public BuildJobNumbers generateApp(CSClient client, String projectId, HybridApp app, HttpServletRequest request) throws AppServiceException;

    public HybridApp getApp(CSClient client, String projectId, String siteName, String ticket) throws AppServiceException;

    public HybridApp createAppFromURL(CSClient client, String projectId, String siteName, HybridApp app, Site site) throws AppServiceException;

    /**
     * Receives one piece of the content as a stream, together with its chunk index, byte offset
     * and chunk length. It returns a StatusResponse instead of declaring AppServiceException.
     */
    public StatusResponse uploadFile(CSClient client, String projectId, String siteName, String serverPath, String ticket, InputStream stream, int chunkIndex,
            long offset, long chunkLength, String fileName, String url, String filetype, HttpServletRequest request);

    /**
     * Validates if the given field value is unique for the given field type
     *
     * @param client
     * @param projectId
     * @param siteName
     * @param isAppNameEdit
     * @param fieldType
     * @param value
     */
    public UniqueFieldResponse validateForm(CSClient client, String projectId, String siteName, boolean isAppNameEdit, FieldType fieldType, String value);

    public HybridApp updateAppProperties(CSClient client, String projectId, String ticket, HybridApp app);

    /**
     * The only operation that takes no CSClient. Everything it works with must come from the
     * package request.
     */
    public PaginationResponse<HybridAppPackage> getAppPackages(HybridAppPackageRequest packageRequest);

    public List<WorkareaUpdateRecord> restoreDeletedPackages(CSClient client, String projectId, String siteName, String platformType, List<String> appPackageUrls);

    /**
     * Puts the vpath array before the client, which reverses the client-first order used by most
     * of the other methods.
     */
    public List<HybridApp> getAppsfromVPaths(String[] nodeVPaths, CSClient csClient);

    /**
     * The method take array of VPath of Files to be exported and exports an format to be exported in.
     *
     * @param appPaths     Array of VPaths
     * @param csClient     CSClient
     * @param exportFormat Format to be exported in
     *
     * @return Array of Bytes
     */
    public byte[] exportResults(String[] appPaths, CSClient csClient, ExportFormat exportFormat);
}
