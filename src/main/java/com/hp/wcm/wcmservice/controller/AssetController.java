package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.Asset;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.AssetContent;
import com.hp.wcm.wcmservice.model.AssetImportResponse;
import com.hp.wcm.wcmservice.model.AssetImportResponseData;
import com.hp.wcm.wcmservice.model.AssetMetaTag;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.KeywordSuggestion;
import com.hp.wcm.wcmservice.model.TreeNode;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AssetKeywordSuggestRequest;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.AssetSuggestRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.builder.AssetRequestBuilder;
import com.hp.wcm.wcmservice.request.builder.RequestBuilder;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.AssetExportService;
import com.hp.wcm.wcmservice.service.cssdk.AssetImportService;
import com.hp.wcm.wcmservice.service.cssdk.AssetService;
import com.hp.wcm.wcmservice.service.cssdk.AssetSuggestionService;
import com.hp.wcm.wcmservice.service.cssdk.AssetSuggestionServiceImpl;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.livesite.experiencecenter.impl.ECServiceImpl;
import com.melvaza.livesite.experiencecenter.model.ECRequest;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.model.StatusResponse;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.pluggable.service.authentication.IOauthProvider;
import com.melvaza.wcm.service.filescanservice.scanner.AntiVirusScannerException;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.util.WebUtils;

/**
 * Asset Controller to handle asset related requests. All the responses are
 * sent in the form of JSON.
 */

@Controller
@RequestMapping(value = "/projects/{projectId}/assets")
public class AssetController extends AbstractWCMController {

	/**
	 * Logging goes through this class-specific logger as well as the inherited instance log; both
	 * are used below.
	 */
	private static final Log LOGGER = LogFactory.getLog(AssetController.class);

	/** The Constant PATH. */
	public static final String PATH = "path";

	/** The Constant PROJECT. */
	public static final String PROJECT = "projectId";

	/** Respond when Virus found */
	private static final String VIRUS_FOUND = "VIRUS_FOUND";

	/** Exception Response constant **/
	private static final String EXCEPTION = "EXCEPTION";

	/** Exception Server Constant **/
	private static final String SERVER_EXCEPTION = "Connection refused";

	/** Exception permission constant **/
	private static final String NO_PERMISSION = "Insufficient permissions";

	/** operation map. */
	protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<>();

	static {
		// Only asset creation is checked, against the folder named by the "path" request
		// parameter; every other entry below is always allowed.
		methodToOperationMap.put("createAsset",
				new PermissionsOperation("directory.asset.create", PermissionsOperation.ObjectSource.REQUEST_PARAMETER, PATH));
		methodToOperationMap.put("getAssets", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getAsset", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getAssetImportFolders", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("getAssetTags", PermissionsOperation.ALWAYS_ALLOWED);

		methodToOperationMap.put("cancelAsset", PermissionsOperation.ALWAYS_ALLOWED);

		methodToOperationMap.put("doAssetExport", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("restoreDeletedAssets", PermissionsOperation.ALWAYS_ALLOWED);

		methodToOperationMap.put("validateName", PermissionsOperation.ALWAYS_ALLOWED);

		methodToOperationMap.put("checkIfAssetExists", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("export", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("suggestAssets", PermissionsOperation.ALWAYS_ALLOWED);
		methodToOperationMap.put("suggestKeywords", PermissionsOperation.ALWAYS_ALLOWED);

		// Keys must match handler method names exactly, because the permission layer looks
		// operations up by method name.
		methodToOperationMap.put("experienceCenter", PermissionsOperation.ALWAYS_ALLOWED);

	}

	/**
	 * Hides the static map of this class instead of the inherited instance map, so the entries
	 * registered above are the ones that apply.
	 */
	@Override
	public Map<String, PermissionsOperation> getPermissionMap() {
		return methodToOperationMap;
	}

	/**
	 * Handle anti virus scanner exception.
	 * 
	 * @param e
	 *            the e
	 * @param response
	 *            the response
	 * @return the response entity
	 */
	@SuppressWarnings("unchecked")
	@ExceptionHandler(AntiVirusScannerException.class)
	@ResponseBody
	public ResponseEntity<AssetImportResponse> handleAntiVirusScannerException(final Exception e, final HttpServletResponse response) {
		// The cast is safe only because this handler is registered solely for
		// AntiVirusScannerException.
		AntiVirusScannerException antiVirusScannerException = (AntiVirusScannerException) e;
		AssetImportResponse importResponse = new AssetImportResponse(HttpStatus.INTERNAL_SERVER_ERROR);

		AssetImportResponseData data = new AssetImportResponseData();

		// With no signature the scan did not finish. A ConnectException cause means the scanner
		// could not be reached; anything else is reported as a generic exception.
		if (antiVirusScannerException.getAntivirusSignature() == null) {
			// check if the exception was caused because its not connecting to
			// the server
			if (antiVirusScannerException.getCause() instanceof ConnectException) {
				data.addMessage(SERVER_EXCEPTION);
			} else { // any other generic exception
				data.addMessage(EXCEPTION);
			}

		} else if (NO_PERMISSION.equals(antiVirusScannerException.getAntivirusSignature())) {
			data.addMessage(antiVirusScannerException.getAntivirusSignature());
		}

		else { // virus found
			// For a real hit the client receives two messages: the VIRUS_FOUND marker first, then
			// the signature.
			data.addMessage(VIRUS_FOUND);
			data.addMessage(antiVirusScannerException.getAntivirusSignature());
		}

		importResponse.setData(data);

		// The HTTP status comes from the response object, so it stays INTERNAL_SERVER_ERROR in
		// every branch.
		return new ResponseEntity<AssetImportResponse>(importResponse, new HttpHeaders(), importResponse.getStatus());

	}


	/**
	 * Retrieves assets for the given search String & prepares a json with
	 * details of the CSAreaRelativePath.
	 * 
	 * @param projectId
	 *            the project id
	 * @param assetRequest
	 *            the asset request
	 * @return the paginaion response object
	 */
	@RequestMapping(value = "", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	@ResponseBody
	public PaginationResponse<AssetBase> getAssets(@PathVariable String projectId, @RequestBody AssetRequest assetRequest) {
		assetRequest.setProjectId(projectId);
		// With no IWOTDS cookie an empty token is passed on, not null.
		String accessToken = "";
		Cookie cookie = WebUtils.getCookie(request, "IWOTDS");
		if (cookie != null) {
			accessToken = cookie.getValue();
		}

		AssetService service = (AssetService) getService(RequestType.ASSETS);

		// User details looked up from the OTDS token travel in the request so that the search can
		// use them.
		IOauthProvider.IUser userInfo = service.getOtdsUserInfo(accessToken);

		assetRequest.setOtdsUserInfo(userInfo);

		return service.getAssets(getCSClient(), assetRequest);
	}

	/**
	 * Gets the asset.
	 * 
	 * @param projectId
	 *            the project id
	 * @param assetId
	 *            the asset id
	 * @return the asset
	 */
	@RequestMapping(value = "/asset/{assetId}", method = RequestMethod.GET)
	@ResponseBody
	public Asset getAsset(@PathVariable String projectId, @PathVariable String assetId) {

		AssetService service = (AssetService) getService(RequestType.ASSETS);

		// The builder is filled in from the current servlet request; project and asset ids from
		// the path are set on top of it.
		AssetRequestBuilder requestBuilder = (AssetRequestBuilder) RequestBuilder.createRequestBuilder(RequestType.ASSETS, request);

		requestBuilder = requestBuilder.projectId(projectId).assetId(assetId);

		return service.getAsset((AssetRequest) requestBuilder.buildRequest());
	}

	/**
	 * Checks if asset exists.
	 * 
	 * @param projectId
	 *            the project id
	 * @param fileNames
	 *            the file names
	 * @param path
	 *            the path
	 * @return the boolean
	 */
	@RequestMapping(value = "/checkIfAssetExists", method = RequestMethod.POST, produces = "application/json")
	@ResponseBody
	public Boolean [] checkIfAssetExists(@PathVariable String projectId,
			@RequestBody String[] fileNames, @RequestParam String path) {
		AssetImportService service = (AssetImportService) getService(RequestType.ASSETIMPORT);
		// Returns one flag per name, in the same order as fileNames.
		return service.checkIfAssetNameExists(getCSClient(), projectId, path, fileNames);
	}

	/**
	 * Gets the uses FolderTreeForAssetImport
	 * by {@link AssetImportService}.
	 * 
	 * @param projectId
	 *            the project id
	 * @param httpResponse
	 *            the http response
	 * @return the asset import folders
	 */
	@RequestMapping(value = "/folders", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public TreeNode getAssetImportFolders(@PathVariable String projectId, final HttpServletResponse httpResponse) {
		// These three headers stop browsers and proxies from caching the tree, so newly created
		// folders appear on the next load.
		httpResponse.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		httpResponse.setHeader("Pragma", "no-cache");
		httpResponse.setDateHeader("Expires", 0);
		AssetImportService service = (AssetImportService) getService(RequestType.ASSETIMPORT);
		return service.getFolderTreeForAssetImport(getCSClient(), projectId);
	}

	/**
	 * Gets the asset tags.
	 * 
	 * @param projectId
	 *            the project id
	 * @param assetId
	 *            the asset id
	 * @return the asset tags by using {@link AssetService}.
	 */
	@RequestMapping(value = "{assetId}/tags", method = RequestMethod.GET)
	@ResponseBody
	public AssetMetaTag getAssetTags(@PathVariable String projectId, @PathVariable String assetId) {
		AssetService service = (AssetService) getService(RequestType.ASSETS);
		return service.getAssetTags(getCSClient(), projectId, assetId);
	}

	/**
	 * Creates the asset.
	 * 
	 * @param projectId
	 *            the project id
	 * @param file
	 *            the file to be created in asset
	 * @param path
	 *            the file path
	 * @param fileName
	 *            the file name
	 * @param offset
	 *            the file byte offset
	 * @param fileSize
	 *            the file size
	 * @return the create asset response object
	 */
	@RequestMapping(value = "/file", method = RequestMethod.POST, produces = "application/json")
	@ResponseBody
	public StatusResponse createAsset(@PathVariable String projectId, @RequestParam(required = true) MultipartFile file,
			@RequestParam(required = true) String path, @RequestParam(required = true) String fileName,
			@RequestParam(required = false, defaultValue = "0") Long offset,
			@RequestParam(required = false, defaultValue = "-1") Long fileSize) {

		// fileSize defaults to -1, which means use the size of the uploaded part. A chunked upload
		// sends the full size explicitly, for example offset 0 with fileSize 10485760 for a 10 MB
		// file sent in parts.
		if (fileSize < 0) {
			fileSize = file.getSize();
		}
		AssetImportService service = (AssetImportService) getService(RequestType.ASSETIMPORT);
		return service.importAsset(getCSClient(), projectId, path, fileName, file, offset, fileSize);
	}

	/**
	 * Cancels the import of the given file.
	 * 
	 * @param projectId
	 *            the project id
	 * @param filename
	 *            the filename
	 * @param path
	 *            the path
	 * @return the boolean
	 */
	@RequestMapping(value = "/cancel", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public Boolean cancelAsset(@PathVariable String projectId, @RequestParam(required = true) String filename,
			@RequestParam(required = true) String path) {

		AssetImportService service = (AssetImportService) getService(RequestType.ASSETIMPORT);

		return service.cancelImport(getCSClient(), projectId, filename, path);

	}

	/**
	 * Handles asset export requests.
	 * 
	 * @param projectId
	 *            the project id
	 * @param id
	 *            the id
	 * @param response
	 *            the response
	 */
	@RequestMapping(value = "{id}/file", method = RequestMethod.GET)
	@ResponseBody
	public void doAssetExport(@PathVariable String projectId, @PathVariable String id, HttpServletResponse response) {

		try {

			AssetExportService service = (AssetExportService) getService(RequestType.ASSETEXPORT);

			AssetContent asset = service.exportAsset(getCSClient(), projectId, id);

			String assetName = asset.getName();

			try {
				// URL encoding turns spaces into "+" and non-ASCII characters into %XX sequences,
				// so the header value stays ASCII.
				assetName = URLEncoder.encode(assetName, StandardCharsets.UTF_8.name());
			} catch (UnsupportedEncodingException e) {
				LOGGER.error("Error occurred encoding export file name " + assetName, e);
				throw new TeamsiteServiceException(e);
			}

			response.setContentType("application/octet-stream");

			// The cast to int truncates sizes of 2 GB or more.
			response.setContentLength((int) asset.getSize());

			String headerKey = "Content-Disposition";

			// The file name can have special chars in it.
			String headerValue = String.format("attachment; filename=\"%s\"", assetName);
			// add the UTF-8 encoded filename* parameter as well
			headerValue += "; filename*=" + StandardCharsets.UTF_8.name() + "''" + assetName;

			response.setHeader(headerKey, headerValue);

			OutputStream outStream = response.getOutputStream();

			InputStream inputStream = asset.getInputStream();

			// Copies the content in 4 KB blocks so the whole file is never held in memory.
			byte[] buffer = new byte[4096];
			int bytesRead = -1;

			// write bytes read from the input stream into the output stream
			while ((bytesRead = inputStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}

			// The streams are closed only on success; after an exception they stay open.
			inputStream.close();
			outStream.close();

		} catch (Exception e) {
			log.error("Error while exporting asset.", e);
			throw new TeamsiteServiceException(e);
		}
	}

	/**
	 * Validate name.
	 * 
	 * @param projectId
	 *            the project id
	 * @param assetId
	 *            the asset id
	 * @param assetname
	 *            the asset name
	 * @DOC : Validates the uniqueness of name for an asset within a folder.
	 * @return the validation response
	 */
	@RequestMapping(value = "/asset/{assetId}/validate-name", method = RequestMethod.GET)
	@ResponseBody
	public UniqueFieldResponse validateName(@PathVariable String projectId, @PathVariable String assetId, @RequestParam String assetname) {
		AssetService service = (AssetService) getService(RequestType.ASSETS);
		return service.validateName(getCSClient(), projectId, assetId, assetname);

	}

	/**
	 * This Service method is to provide ways to update the EC Tracking Table
	 * for given Asset/Content Item
	 * 
	 * @DOC : call experienceCenter service
	 */
	@RequestMapping(value = "/experienceCenter/{assetId}", method = RequestMethod.POST)
	@ResponseBody
	public void experienceCenter(@PathVariable String projectId, @PathVariable(value = "assetId") String assetId,
			@RequestParam String fileName, @RequestParam String isECEnabled, @RequestParam String assetVpath,
			@RequestParam String srcType, @RequestParam String assetRltvpath, @RequestParam String additionalAttributes) {

		// Called for its side effect of setting up the LiveSite context before ECServiceImpl is
		// used; the return value is not kept.
		LiveSiteContext.getInstance(getCSClient());
		ECServiceImpl impl = new ECServiceImpl(getCSClient());
		ECRequest ecReq = new ECRequest();
		// Boolean.parseBoolean gives true only for "true" in any case; every other value gives
		// false.
		ecReq.setEnabled(Boolean.parseBoolean(isECEnabled));
		ecReq.setAttributes(additionalAttributes);
		ecReq.setCurrentVPath(assetVpath);
		ecReq.setFileName(fileName);
		ecReq.setPathId(assetRltvpath);
		ecReq.setProjectId(projectId);
		// The srcType request parameter is always replaced: paths containing "templatedata" are
		// content items, all others are assets.
		srcType = assetRltvpath.contains("templatedata") ? "contentitem" : "asset";
		ecReq.setSourceType(srcType);
		// An empty locale name is always sent.
		ecReq.setLocaleName("");

		try {
			impl.persistTrackingInfo(ecReq);
		} catch (Exception e) {
			// Tracking failures are only logged, so the client still gets a success response.
			LOGGER.error("Unable to persist EC Tracking data", e);
		}
	}

	/**
	 * Restores deleted assets for the given deleted asset area relative paths
	 * back to their state when it was at the parent vpath.
	 * 
	 * @param projectId
	 *            the project id
	 * @param deletedAssetAreaRelativePaths
	 *            the deleted asset area relative paths
	 * @return the list
	 */

	@RequestMapping(value = "/restore", method = RequestMethod.POST)
	@ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedAssets(@PathVariable String projectId,
			@Valid @RequestBody List<String> deletedAssetAreaRelativePaths) {

		AssetService service = (AssetService) getService(RequestType.ASSETS);
		return service.restoreDeletedAssets(getCSClient(), projectId, deletedAssetAreaRelativePaths);
	}

	/**
	 * Export given search result list into a type of given export format
	 * 
	 * @param request
	 *            the request
	 * @param format
	 *            the format
	 * @param assetVPaths
	 *            the asset v paths
	 * @param projectId
	 *            the project id
	 * @param isGlobal
	 *            the is global
	 * @return the byte[]
	 * @DOC : Export given search result list into a type given export format
	 * @see {@link AssetService#exportResults(String[],CSClient, ExportFormat, boolean)}
	 */
	@RequestMapping(value = "/export/{format}", method = RequestMethod.POST)
	@ResponseBody
	public byte[] export(HttpServletRequest request, @PathVariable String format, @RequestBody String[] assetVPaths,
			@PathVariable String projectId, @RequestParam(required = false, defaultValue = "false") boolean isGlobal) {

		AssetService assetservice = (AssetService) getService(RequestType.ASSETS);

		CSClient csClient = getCSClient();

		// An unknown format makes getFormat return null, which is reported as an unsupported
		// format.
		ExportFormat exportFormat = ExportFormat.getFormat(format);

		if (exportFormat == null) {
			LOGGER.error("The mentioned format " + format + " isn't supported");
			throw new TeamsiteControllerException("Service.Export.Format.Unsupported.Error");
		}

		return assetservice.exportResults(assetVPaths, csClient, exportFormat, isGlobal);

	}

	/**
	 * This service will return the Asset type suggestions for the given
	 * page.Uses the service
	 * {@link AssetSuggestionService#getAssetSuggestionsForPage(CSClient, AssetSuggestRequest, com.melvaza.livesite.iw.servlet.LiveSiteContext)}.
	 * 
	 * @param projectId
	 *            the project id
	 * @param suggestReq
	 *            the suggest req
	 * @return the assets suggestion for given page.
	 * @DOC : Returns the Asset type suggestions for the given page
	 * 
	 */
	@RequestMapping(value = "/suggest", method = RequestMethod.POST, consumes = "application/json", produces = "application/json")
	@ResponseBody
	public PaginationResponse<AssetBase> suggestAssets(@PathVariable String projectId, @RequestBody AssetSuggestRequest suggestReq) {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Fetching suggestions of type: " + suggestReq.getType() + "for page: " + suggestReq.getAssetId());
		}

		suggestReq.setProjectId(projectId);
		AssetSuggestionService service = (AssetSuggestionService) getService(RequestType.ASSETSUGGEST);
		CSClient csClient = getCSClient();
		try {
			// The cast assumes the ASSETSUGGEST service is an AssetSuggestionServiceImpl; a
			// different implementation would cause a ClassCastException.
			return service.getAssetSuggestionsForPage(csClient, suggestReq, ((AssetSuggestionServiceImpl) service).getLiveSiteContext(csClient, request));
		} catch (CSException e) {
			throw new TeamsiteControllerException(e);
		}

	}

	/**
	 * This service will return the Keyword Suggestion for the given page.Uses
	 * the Service {@link AssetSuggestionService#getKeywordSuggestionsForPage}
	 * 
	 * @param projectId
	 *            the project id
	 * @param sourceId
	 *            the source id
	 * @param sourceType
	 *            the source type
	 * @return the list
	 */
	@RequestMapping(value = "/suggestkeyword", method = RequestMethod.GET, produces = "application/json")
	@ResponseBody
	public List<KeywordSuggestion> suggestKeywords(@PathVariable String projectId, @RequestParam(required = true) String sourceId,
			@RequestParam(required = true) String sourceType) {

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Fetching keyword suggestions of type: " + sourceType + "for page: " + sourceId);
		}

		AssetKeywordSuggestRequest suggestRequest = new AssetKeywordSuggestRequest();
		suggestRequest.setProjectId(projectId);
		suggestRequest.setSourceId(sourceId);
		suggestRequest.setSourceType(sourceType);

		AssetSuggestionService service = (AssetSuggestionService) getService(RequestType.ASSETSUGGEST);
		CSClient csClient = getCSClient();

		try {
			// The same cast to AssetSuggestionServiceImpl is needed here to obtain the LiveSite
			// context.
			return service.getKeywordSuggestionsForPage(csClient, suggestRequest, ((AssetSuggestionServiceImpl) service).getLiveSiteContext(csClient, request));
		} catch (CSException e) {
			LOGGER.error("Failed to get TeamSite asset on sourceId " + sourceId + " and sourceType " + sourceType, e);
			throw new TeamsiteControllerException(e);
		}
	}

}
