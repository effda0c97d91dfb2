/*
 * Connects a web request layer to a remote media management REST server and to the content store's
 * file system. Folder listing, asset listing, preview and version checks all go through
 * makeGetRequest. It chooses between an SSO ticket read from a cookie and a session id that the
 * authentication service leaves in the HTTP session, and it resolves relative paths against the
 * configured server URL. It then either returns the reply body as a string or streams the reply
 * into the servlet response. JSON parsers turn replies into FolderNode trees and
 * PaginationResponse pages. getMMFolders fills a static root folder map that getSearchResponse
 * reads to build folder paths, so search results carry folder prefixes only after folders were
 * loaded once.
 */
package com.hp.wcm.wcmservice.service.mediamanagement;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.mediamanagement.auth.MMAuthenticationService;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.model.MediaManagement;
import com.hp.wcm.wcmservice.model.MediaManagementAsset;
import com.hp.wcm.wcmservice.model.MediaManagementAssetStatus;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSIterator;
import com.melvaza.cssdk.common.query.CSComparisonConstraint;
import com.melvaza.cssdk.common.query.CSInfoType;
import com.melvaza.cssdk.common.query.CSOperator;
import com.melvaza.cssdk.common.query.CSQuery;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.common.query.CSSelectorAttribute;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.model.StatusResponse;
import com.melvaza.model.StatusType;
import com.melvaza.pluggable.PluggableRuntimeException;
import com.melvaza.pluggable.service.authentication.IOauthProvider;
import com.melvaza.pluggable.util.AuthenticationProviderUtil;
import com.melvaza.sharedutils100.http.HttpUtil;
import com.melvaza.ui.teamsite.ecmconnector.mediamanagement.AssetImporter;
import com.melvaza.ui.teamsite.ecmconnector.mediamanagement.AssetStatus;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MediaManagementServiceImpl extends StoreService implements MediaManagementService {

	private static final Log LOGGER = LogFactory.getLog(MediaManagementServiceImpl.class);
	private static final String OTDS_PROVIDER_NAME = "otds";
	private static final String OTMM_OTDS_HEADER_NAME = "OTDSTicket";
	/**
	 * Maps root folder asset ids to names and is shared by every instance. It is null until
	 * getMMFolders first succeeds, and is then replaced as a whole on each call, never edited in
	 * place.
	 */
	private static volatile Map<String, String> rootfolders = null;

	/**
	 * Returns the raw root folder JSON unchanged and, as a side effect, rebuilds the shared root
	 * folder map from each entry's asset_id and name. JSON errors are wrapped in a
	 * TeamsiteServiceException, while service errors from the request are logged and rethrown as
	 * they are.
	 */
	@Override
	public String getMMFolders(HttpServletRequest request, CSClient csClient) {
		try {
			// invoke url
			String urlStr = "folders".concat("/").concat("rootfolders");
			String response = makeGetRequest(request, null, urlStr, null, csClient);
			JSONObject jsonObj = new JSONObject(response);
			JSONObject folderResource = jsonObj.getJSONObject("folders_resource");

			JSONArray folderList = null;
			JSONObject jsonItem = null;
			int count = 0;
			// A reply without folder_list leaves count at zero, so the map becomes empty rather
			// than staying as it was.
			if (folderResource.has("folder_list")) {
				folderList = folderResource.getJSONArray("folder_list");
				count = folderList.length();
			}
			// keeping a map for internal lookup
			Map<String, String> folders = new HashMap<String, String>();
			for (int i = 0; i < count; i++) {
				jsonItem = folderList.getJSONObject(i);
				// If two entries share an asset_id, the later one wins; an entry without a name
				// throws and the map is not published.
				folders.put(jsonItem.getString("asset_id"), jsonItem.getString("name"));
			}
			// Swapping in a fully built map in one volatile write lets concurrent searches see
			// either the old map or the new one, never a half-filled one.
			rootfolders = folders;

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("MM folders were retrieved successfully");
			}
			return response;
		} catch (JSONException e) {
			throw new TeamsiteServiceException(e);
		} catch (TeamsiteServiceException e) {
			LOGGER.error("getMMFolders : Fatal transport error: " + e.getMessage());
			throw e;
		}

	}

	/**
	 * Builds a one-level tree: a parent node with the given id and name, whose children are the
	 * folders listed in the reply. Each child is marked as a leaf from its container_count.
	 * Missing folders_resource or folder_list throws, wrapped as a TeamsiteServiceException.
	 */
	public FolderNode getJsonResponse(String response, String parentFolderId, String parentFolderName) {
		JSONObject jsonObj = null;
		String name = null;
		String folderId = null;
		int childCount = 0;
		JSONObject jsonobject = null;
		List<FolderNode> mmFolders = new ArrayList<FolderNode>();
		FolderNode parentfolder = null;
		FolderNode subfolder = null;

		try {
			jsonObj = new JSONObject(response);

			JSONArray folderList = jsonObj.getJSONObject("folders_resource").getJSONArray("folder_list");
			int count = folderList.length();
			for (int i = 0; i < count; i++) {
				jsonobject = folderList.getJSONObject(i);

				name = jsonobject.getString("name");
				folderId = jsonobject.getString("asset_id");
				if (jsonobject.has("container_child_counts")) {
					JSONObject childCountObject = jsonobject.getJSONObject("container_child_counts");
					if (childCountObject.has("container_count")) {
						childCount = childCountObject.getInt("container_count");
					}

				}
				subfolder = new FolderNode(name, folderId, null, null, isLeaf(childCount));

				mmFolders.add(subfolder);
			}
			// The parent's leaf flag comes from how many children were returned. For example,
			// three folders give isLeaf(3), which is false, and an empty list gives true.
			childCount = count;
			parentfolder = new FolderNode(parentFolderName, parentFolderId, null, mmFolders, isLeaf(childCount));
			return parentfolder;
		} catch (JSONException e) {
			throw new TeamsiteServiceException(e);
		}
	}

	@Override
	public FolderNode getMMSubFolders(HttpServletRequest request, CSClient csClient, String folderId,
			String folderName) {

		try {
			// For example, folderId "f1" gives "folders/f1/folders", which makeGetRequest resolves
			// against the server URL.
			String urlStr = "folders".concat("/").concat(folderId).concat("/").concat("folders");
			Map<String, String> queryParams = new HashMap<String, String>();

			queryParams.put("load_type", "custom");
			// Asks the server to count only child folders and to skip security policies,
			// vocabulary terms and content info, since getJsonResponse reads nothing else.
			queryParams.put("data_load_request",
					"{\"data_load_request\":{\"child_count_load_type\":\"folders\",\"load_security_policies\":false,\"load_vocabulary_terms\":false,\"load_asset_content_info\":false}}");
			String response = makeGetRequest(request, null, urlStr, queryParams, csClient);
			FolderNode parentFolder = getJsonResponse(response, folderId, folderName);

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("MM folders were retrieved successfully");
			}
			return parentFolder;

		}

		catch (TeamsiteServiceException e) {
			// log exception
			LOGGER.error("getMMSubFolders : Http URI protocol violation: " + e.getMessage());
			// Any service failure, whether from the request or from parsing, is rethrown under the
			// connection error key, with the original kept as the cause.
			throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error", e);
		}

	}

	/**
	 * Fetches one page of a folder's assets, passing offset as "after" and limit as "limit",
	 * grouped by content type. Connector details are then read again to get the server, adaptive
	 * media and client id values that getAssetsResponse needs to build preview, thumbnail and
	 * rendition links.
	 */
	@Override
	public PaginationResponse<MediaManagementAsset> getMMAssets(HttpServletRequest request, CSClient csClient,
			String folderId, String offset, String limit, String sort) {
		PaginationResponse<MediaManagementAsset> assets = null;
		try {
			// invoke url
			String urlStr = "folders".concat("/").concat(folderId).concat("/").concat("assets");

			Map<String, String> queryParams = new HashMap<String, String>();
			queryParams.put("load_type", "metadata");
			queryParams.put("load_multilingual_values", "true");
			queryParams.put("level_of_detail", "slim");
			queryParams.put("sort", sort);
			queryParams.put("after", offset);
			queryParams.put("limit", limit);
			queryParams.put("group_by", "content_type");
			String response = makeGetRequest(request, null, urlStr, queryParams, csClient);

			MMAuthenticationService mmAuth = new MMAuthenticationService();
			MediaManagement mmclient = mmAuth.getMMConnectorDetails(csClient);

			// parse JSON
			assets = getAssetsResponse(response, folderId, mmclient.getMediaManagementURL(),
					mmclient.getAdaptiveMediaURL(), mmclient.getclientID());

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("MM assets were retrieved successfully");
			}
			return assets;
		}

		catch (TeamsiteServiceException e) {
			LOGGER.error("getMMAssets : Http URI protocol violation: " + e.getMessage());
			throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error", e);
		}

	}

	/**
	 * Any count of zero or below counts as a leaf, so only a positive child count gives false.
	 */
	public Boolean isLeaf(int count) {
		if (count > 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Turns one assets page reply into a PaginationResponse. The total comes from the group counts
	 * and the items come from asset_list. Each item carries the export permission flag, the MIME
	 * type and three links built from the server and adaptive media URLs.
	 */
	public PaginationResponse<MediaManagementAsset> getAssetsResponse(String response, String parentFolderId,
			String mediaManagementURL, String adaptiveMediaURL, String clientId) {
		JSONObject jsonObj = null;
		String name = null;
		String assetId = null;
		String previewPath = null;
		String thumbnailPath = null;
		JSONObject jsonobject = null;
		JSONObject collection = null;
		JSONObject assetCount = null;
		JSONObject permissionObject = null;
		JSONObject permissionMap = null;
		JSONArray permissionEntries = null;
		JSONArray assetList = null;
		String originalAssetId = null;
		String format = null;
		String amURL = null;
		String contentType = null;

		// canImport, format, previewPath, thumbnailPath and amURL are declared outside the loop
		// and reset at the start of each asset.
		Boolean canImport = false;
		int count = 0;
		int totalCount = 0;
		String mmURL = mediaManagementURL.replaceAll("/otmmapi/v\\d+/", "");
		PaginationResponse<MediaManagementAsset> assetsResponse = new PaginationResponse<MediaManagementAsset>();
		try {
			jsonObj = new JSONObject(response);

			JSONObject assetResource = jsonObj.getJSONObject("assets_resource");
			if (assetResource.has("asset_list")) {
				assetList = assetResource.getJSONArray("asset_list");
				count = assetList.length();
			}

			if (assetResource.has("collection_summary")) {
				collection = assetResource.getJSONObject("collection_summary");
				// The total counts every content type group but NONE, as the asset list (and the
				// offset of the next page) counts them.
				if (collection.has("group_to_count_map")) {
					assetCount = collection.getJSONObject("group_to_count_map");
					JSONArray countList = (assetCount.has("entry")) ? assetCount.getJSONArray("entry") : null;

					// For example, entries IMAGE=5, NONE=2 and VIDEO=3 give a totalCount of 8.
					// Each value is read as an Integer.
					for (int i = 0; countList != null && i < countList.length(); i++) {
						JSONObject countMap = (JSONObject) countList.get(i);
						// An entry without "key" is counted as well.
						if (countMap.has("key") && (countMap.get("key").equals("NONE"))) {
							continue;
						} else {
							totalCount += (Integer) countMap.get("value");
						}
					}
				}

			}

			assetsResponse.setTotalCount(totalCount);

			// LAYOUT assets are skipped, but currentCount is still set to the full list length, as
			// the total and the offset count them.
			for (int i = 0; i < count; i++) {
				jsonobject = assetList.getJSONObject(i);
				contentType = jsonobject.getString("content_type");
				if (contentType.equals("LAYOUT")) {
					continue;
				}
				canImport = false;
				format = null;
				previewPath = null;
				thumbnailPath = null;
				amURL = null;

				// get permissions
				permissionObject = jsonobject.getJSONObject("access_control_descriptor");
				permissionMap = permissionObject.getJSONObject("permissions_map");
				permissionEntries = permissionMap.getJSONArray("entry");
				// Uses the first ExportPermission entry. If there is none, canImport stays false.
				for (int j = 0; j < permissionEntries.length(); j++) {
					if (null != permissionEntries.getJSONObject(j)
							&& null != permissionEntries.getJSONObject(j).getString("key") && (permissionEntries
									.getJSONObject(j).getString("key")
									.equals("text.securityPolicy.permission.ExportPermission"))) {
						canImport = permissionEntries.getJSONObject(j).getBoolean("value");
						break;
					}
				}
				name = jsonobject.getString("name");
				assetId = jsonobject.getString("asset_id");
				// original_asset_id is required even when no adaptive media URL is set, because it
				// is read before that check.
				originalAssetId = jsonobject.getString("original_asset_id");
				if (jsonobject.has("mime_type")) {
					format = jsonobject.getString("mime_type");
				}
				if (jsonobject.has("asset_content_info")) {
					JSONObject assetContent = jsonobject.getJSONObject("asset_content_info");
					if (assetContent.has("master_content")) {
						// The preview link is the stripped server URL plus the master content url.
						// Without master_content, previewPath stays null for this asset.
						previewPath = mmURL.concat(assetContent.getJSONObject("master_content").getString("url"));
					}
				}
				if (jsonobject.has("rendition_content")
						&& (jsonobject.getJSONObject("rendition_content").has("thumbnail_content"))) {
					JSONObject thumbnailContent = jsonobject.getJSONObject("rendition_content")
							.getJSONObject("thumbnail_content");
					thumbnailPath = mmURL.concat(thumbnailContent.getString("url"));
				}
				if (!StringUtils.isEmpty(adaptiveMediaURL)) {
					amURL = adaptiveMediaURL.concat("/").concat("rendition?id=").concat(originalAssetId)
							.concat("&").concat("clid=").concat(clientId);
				}

				MediaManagementAsset asset = new MediaManagementAsset(assetId, name, previewPath, thumbnailPath, amURL,
						format, canImport);

				assetsResponse.addItem(asset);
			}
			assetsResponse.setCurrentCount(count);
			return assetsResponse;
		} catch (JSONException e) {
			throw new TeamsiteServiceException(e);
		}
	}

	/**
	 * Connects, then takes the media session id from the HTTP session and throws the session error
	 * if it is null or empty. It then runs a single-asset import through AssetImporter into path +
	 * "/" + assetName. The result is SUCCESS only when the first returned status is in sync with
	 * the server; otherwise an import error is thrown, and store exceptions are wrapped under the
	 * same key.
	 */
	@Override
	public StatusResponse importAsset(HttpServletRequest request, CSClient client, String path, String assetURL,
            String assetId, String assetName) {
        StatusResponse response = new StatusResponse(StatusType.SUCCESS);
        MMAuthenticationService mmAuth = new MMAuthenticationService();
        mmAuth.connect(request);
        String jsessionId = (String) request.getSession().getAttribute("mmjsessionid");

        if (null != jsessionId && !jsessionId.isEmpty()) {

            // For example, path "/a/b" and name "logo.png" give the target "/a/b/logo.png".
            String fullVPath = path.concat("/").concat(assetName);

            AssetImporter mmAssetImporter = new AssetImporter(client, jsessionId);
            List<com.melvaza.ui.teamsite.ecmconnector.mediamanagement.MediaManagementAsset> assetsToBeImported = new ArrayList<com.melvaza.ui.teamsite.ecmconnector.mediamanagement.MediaManagementAsset>();

            com.melvaza.ui.teamsite.ecmconnector.mediamanagement.MediaManagementAsset asset = new com.melvaza.ui.teamsite.ecmconnector.mediamanagement.MediaManagementAsset(
                    assetId, assetName, assetURL);
            asset.setVpath(fullVPath);
            assetsToBeImported.add(asset);

            List<AssetStatus> status = null;
            try {
                // The list returned by retrieveAssets replaces the input, so the download works on
                // the retrieved entries rather than on the ones built here.
                assetsToBeImported = mmAssetImporter.retrieveAssets(assetsToBeImported);
                status = mmAssetImporter.downloadAssets(assetsToBeImported);
                if (status == null || status.size() < 1) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("No status response from import task");
                        LOGGER.debug("Error while importing asset: " + assetId + " to VPath: " + path);
                    }
                    throw new TeamsiteServiceException("Service.Otmm.Asset.Import.Error");
                }
                if (!status.get(0).isInSyncWithMediaManagement()) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("Error while importing asset: " + assetId + " to VPath: " + path);
                    }
                    throw new TeamsiteServiceException("Service.Otmm.Asset.Import.Error");
                }
            } catch (CSException e) {
                LOGGER.error("Error while importing asset: " + assetId + " to VPath: " + path);
                LOGGER.error(e.getMessage());
                throw new TeamsiteServiceException("Service.Otmm.Asset.Import.Error", e);
            }
        }else{
        	LOGGER.debug("Encountered a null or empty jsession id while invoking media management url.");
        	throw new TeamsiteServiceException("Service.Otmm.Session.invalid.error"); 
        }

        return response;
    }

	/**
	 * Proxies the URL given in the "target" request parameter, streaming the reply headers and
	 * body straight into the servlet response. The origin check in makeGetRequest limits an
	 * absolute target to the configured server or adaptive media host.
	 */
	@Override
	public void getAssetPreview(HttpServletRequest request, HttpServletResponse response, CSClient client) {
		String urlStr = request.getParameter("target");
		// Removes every occurrence of "sessions", matching how the configured server URL is turned
		// into an API base elsewhere.
		urlStr = urlStr.replace("sessions", "");
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("load_type", "custom");
		queryParams.put("data_load_request",
				"{\"data_load_request\":{\"child_count_load_type\":\"assets\",\"load_security_policies\":false,\"load_vocabulary_terms\":false,\"load_asset_content_info\":true,\"load_thumbnail_info\":true}}");
		makeGetRequest(request, response, urlStr, queryParams, client);
	}

	/**
	 * Invokes the request; a 401 with the session cookie is retried a single
	 * time with the same servlet response.
	 */
	private String makeGetRequest(HttpServletRequest request, HttpServletResponse response, String urlStr,
			Map<String, String> requestParams, CSClient csClient) throws TeamsiteServiceException {
		return makeGetRequest(request, response, urlStr, requestParams, csClient, false);
	}

	/**
	 * Sends one GET. When response is null it returns the body as a string; otherwise it copies
	 * selected headers and the body into the servlet response and returns null. The SSO ticket
	 * header is used only when the provider is enabled and the request carries its cookie;
	 * otherwise connect() runs and the stored session id is sent as a JSESSIONID cookie. The
	 * finally block releases this call's connection, and a retry releases its own.
	 */
	private String makeGetRequest(final HttpServletRequest request, final HttpServletResponse response, String urlStr,
			final Map<String, String> params, final CSClient csClient, boolean reconnect) throws TeamsiteServiceException {
		MMAuthenticationService mmAuth = new MMAuthenticationService();
		String jsessionid = null;
		HttpUtil.Response resp = null;
		boolean isOtdsConfigured = false;
		try {
			// get otds sso cookie from TeamSite if available
			IOauthProvider oauthProvider = null;
			try {
				// The provider is needed even on the session path, because its SSO ticket key
				// names the cookie searched below; a failed lookup ends the call with the registry
				// error key.
				oauthProvider = (IOauthProvider) AuthenticationProviderUtil.getConfiguredProvider(OTDS_PROVIDER_NAME);
				isOtdsConfigured = ((IOauthProvider.Properties) oauthProvider.getProperties()).isOtdsEnabled();
			} catch (PluggableRuntimeException exception) {
				LOGGER.error("Failed to initialize the provider with error:" + exception.getMessage(), exception);
				throw new TeamsiteServiceException("Service.MediaManagement.Otds.Registry.error", exception);
			}
			String otdsSSOTicket = null;
			Cookie[] cookies = request.getCookies();
			if (cookies != null) {
				for (Cookie cookie : cookies) {
					if (oauthProvider.getSSOTicketKey().equals(cookie.getName())) {
						otdsSSOTicket = cookie.getValue();
						LOGGER.debug("Found OTDS SSO Cookie");
						break;
					}
				}
			}
			// Both conditions must hold. For example, a ticket cookie with the provider disabled
			// still falls back to the session id.
			boolean useOtdsSSOTicket = StringUtils.isNotEmpty(otdsSSOTicket) && isOtdsConfigured;

			if (!useOtdsSSOTicket) {
				mmAuth.connect(request);
				jsessionid = (String) request.getSession().getAttribute("mmjsessionid");
			}

			MediaManagement mmDetails = mmAuth.getMMConnectorDetails(csClient);
			if (!(urlStr.toLowerCase().startsWith("http") || urlStr.toLowerCase().startsWith("https"))) {
				urlStr = mmDetails.getMediaManagementURL().replace("sessions", "").concat(urlStr);
			} else if (!isSameOrigin(urlStr, mmDetails.getMediaManagementURL())
					&& !isSameOrigin(urlStr, mmDetails.getAdaptiveMediaURL())) {
				LOGGER.error("makeGetRequest: URL does not belong to the configured media management server: " + urlStr);
				throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error");
			}

			Map<String, String> headers = new HashMap<String, String>();

			if (useOtdsSSOTicket) {
				headers.put(OTMM_OTDS_HEADER_NAME, otdsSSOTicket);
			}
			// jsessionid is set only on the non-ticket path, so a request carries either the
			// ticket header or the session cookie, not both.
			if (StringUtils.isNotEmpty(jsessionid)) {
				LOGGER.info("connecting to OTMM REST API using default credentials and JSession");
				headers.put("cookie", "JSESSIONID=".concat(jsessionid));
			}

			HttpUtil.HTTPRequestParameters requestParameters = HttpUtil.getInstance().new HTTPRequestParameters();
			requestParameters.setHeaders(headers);
			// 60000 ms is the connection timeout passed to HttpUtil.
			requestParameters.setConnectionTimeOut(60000);
			requestParameters.setParameters(params);
			requestParameters.setURL(urlStr);
			resp = HttpUtil.getInstance().fetchGetResponse(requestParameters);

			int statusCode = resp.getStatusCode();
			if (statusCode == HTTP_OK) {
				// Headers are copied before the body because servlet headers cannot change once
				// output is committed. Each header is set only if the remote reply had it.
				if (response != null) {
					String headerValue = HttpUtil.getInstance().getValueFromHeader(resp, "Content-Type");
					if (statusCode == 206) {
						response.setStatus(HttpServletResponse.SC_PARTIAL_CONTENT);
					}
					if (headerValue != null) {

						response.setHeader("Content-Type", headerValue);
					}

					headerValue = HttpUtil.getInstance().getValueFromHeader(resp, "content-disposition");
					if (headerValue != null) {
						response.setHeader("content-disposition", headerValue);
					}
					headerValue = HttpUtil.getInstance().getValueFromHeader(resp, "content-range");
					if (headerValue != null) {
						response.setHeader("Content-Range", headerValue);
					}

					headerValue = HttpUtil.getInstance().getValueFromHeader(resp, "content-length");
					if (headerValue != null) {
						response.setHeader("Content-Length", headerValue);
					}

					headerValue = HttpUtil.getInstance().getValueFromHeader(resp, "etag");

					if (headerValue != null) {
						response.setHeader("ETag", headerValue);
					}

					headerValue = HttpUtil.getInstance().getValueFromHeader(resp, "accept-ranges");
					if (headerValue != null) {
						response.setHeader("Accept-Ranges", headerValue);
					}

					headerValue = HttpUtil.getInstance().getValueFromHeader(resp, "Last-Modified");
					if (headerValue != null) {
						response.setHeader("Last-Modified", headerValue);
					}

					// The body is copied as bytes with no decoding and the output is closed, after
					// which the method falls through to its final null return.
					IOUtils.copy(resp.getResponseDataStream(), response.getOutputStream());
					IOUtils.closeQuietly(response.getOutputStream());
				}
				// return the responseBody
				else {
					InputStream in = resp.getResponseDataStream();
					return getResponseAsString(in);
				}
			} else {
				// A 401 with the OTDS ticket is final, because rebuilding the local session would
				// not change the ticket. A 401 with the session cookie invalidates the HTTP
				// session and retries once with the same servlet response. Any other failure
				// throws a connection error.
				if ((statusCode == HTTP_UNAUTHORIZED) && (useOtdsSSOTicket)) {
					LOGGER.error(
							"unauthorized error using the otds sso ticket. please check Teamsite loggedin user is valid in OTMM(OTDS)");
					throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Otdserror");
				} else if (statusCode == HTTP_UNAUTHORIZED && !reconnect) {
					LOGGER.error("response not successful. response code: " + statusCode);
					LOGGER.error("Reconnecting");
					// Invalidating the HTTP session drops the stored media session attributes, so
					// the retry's connect() starts without them.
					request.getSession().invalidate();
					// The retry is marked as a reconnect, so a second 401 is not retried again.
					return makeGetRequest(request, response, urlStr, params, csClient, true);
				} else {
					LOGGER.error("response not successful. response code: " + statusCode);
					throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error");
				}
			}

		} catch (URISyntaxException e) {
			LOGGER.error("makeGetRequest: " + urlStr + " : Http URI protocol violation: " + e.getMessage());
			throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error", e);
		} catch (IOException e) {
			LOGGER.error("makeGetRequest " + urlStr + " : Fatal transport error: " + e.getMessage());
			throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error", e);
		} finally {
			if (resp != null) {
				HttpUtil.getInstance().releaseConnection(resp.getClientWrapper());
			}
		}
		// Reached on the streaming path.
		return null;
	}

	/**
	 * Posts a keyword search as form parameters, reading keyword, offset and limit straight from
	 * the request, with the stored session id as a cookie and the stored auth id as
	 * X-Requested-By. Only the auth id is checked before sending. A 401 triggers one fresh login
	 * and resend, and any final status other than OK throws. The body is parsed by
	 * getSearchResponse.
	 */
	@Override
	public PaginationResponse<MediaManagementAsset> searchAssets(HttpServletRequest request, CSClient csClient,
			String sort) {
		MMAuthenticationService mmAuth = new MMAuthenticationService();
		String urlStr = null;
		String response = null;
		FolderNode parentFolder = null;
		PaginationResponse<MediaManagementAsset> assets = null;
		String mmURL = null;
		String adaptiveMediaURL = null;
		String clientId = null;
		HttpUtil.Response resp = null;
		try {
			// invoke url
			mmAuth.connect(request);
			request.getSession();

			String jsessionId = (String) request.getSession().getAttribute("mmjsessionid");
			String authId = (String) request.getSession().getAttribute("mmauthid");
			if (null != authId && !authId.isEmpty()) {

				MediaManagement mmClient = mmAuth.getMMClient();
				if (mmClient == null) {
					mmClient = mmAuth.getMMConnectorDetails(csClient);
				}

				mmURL = mmClient.getMediaManagementURL();
				adaptiveMediaURL = mmClient.getAdaptiveMediaURL();
				clientId = mmClient.getclientID();

				if (mmURL.contains("sessions")) {
					mmURL = mmURL.replace("sessions", "");
					urlStr = mmURL.concat("search").concat("/").concat("text");
				}
				// Maps UI sort keys to server field names. "asc_NAME" and "desc_NAME" sort by
				// asset name, "asc_CREATION_DATE" sorts ascending by last modified, and any other
				// value, including "desc_CREATION_DATE", sorts descending by last modified.
				if (sort.equals("asc_NAME") || sort.equals("desc_NAME")) {
					sort = sort.equals("asc_NAME") ? "asc_ARTESIA.FIELD.ASSET NAME" : "desc_ARTESIA.FIELD.ASSET NAME";
				} else {
					sort = sort.equals("asc_CREATION_DATE") ? "asc_ARTESIA.FIELD.DATE PROPERTIES LAST MODIFIED"
							: "desc_ARTESIA.FIELD.DATE PROPERTIES LAST MODIFIED";
				}
				Map<String, String> params = new HashMap<String, String>();
				params.put("load_type", "custom");
				params.put("load_multilingual_values", "true");
				params.put("level_of_detail", "slim");
				params.put("keyword_query", request.getParameter("keyword"));
				params.put("after", request.getParameter("offset"));
				params.put("limit", request.getParameter("limit"));
				params.put("search_config_id", "3");
				params.put("keyword_scope_id", "1");
				params.put("data_load_request",
						"{\"data_load_request\":{\"child_count_load_type\":\"assets\",\"load_security_policies\":false,\"load_vocabulary_terms\":false,\"load_asset_content_info\":true,\"load_path\":true,\"load_thumbnail_info\":true}}");
				params.put("sort", sort);

				Map<String, String> headers = new HashMap<String, String>();
				headers.put("cookie", "JSESSIONID=".concat(jsessionId));
				headers.put("X-Requested-By", authId);
				headers.put("Content-Type", "application/x-www-form-urlencoded");

				HttpUtil.HTTPRequestParameters requestParameters = HttpUtil.getInstance().new HTTPRequestParameters();
				requestParameters.setHeaders(headers);
				requestParameters.setParameters(params);
				requestParameters.setURL(urlStr);

				resp = HttpUtil.getInstance().fetchPostResponse(requestParameters);

				int statusCode = resp.getStatusCode();
				// The body is read before the status is checked, so the stream is consumed on
				// every path.
				String respString = getResponseAsString(resp.getResponseDataStream());
				// One retry only: the session is invalidated, connect() runs again, and the new
				// ids replace the old headers. A second 401 falls through to the status check
				// below and throws.
				if (statusCode == HTTP_UNAUTHORIZED) {
					request.getSession().invalidate();
					mmAuth.connect(request);
					authId = (String) request.getSession().getAttribute("mmauthid");
					jsessionId = (String) request.getSession().getAttribute("mmjsessionid");
					if (null == authId || authId.isEmpty()) {
						LOGGER.debug("Encountered a null or empty jsession id while invoking media management url.");
						throw new TeamsiteServiceException("Service.Otmm.Session.invalid.error"); 
					}
					headers.put("X-Requested-By", authId);
					headers.put("cookie", "JSESSIONID=".concat(jsessionId));
					requestParameters.setHeaders(headers);

					resp = HttpUtil.getInstance().fetchPostResponse(requestParameters);
					respString = getResponseAsString(resp.getResponseDataStream());
					statusCode = resp.getStatusCode();
				}

				if (statusCode != HTTP_OK) {
					throw new TeamsiteServiceException(
							"Getting Media Management assets service call was not successful");
				}

				assets = getSearchResponse(respString, mmURL, adaptiveMediaURL, clientId);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("MM assets were retrieved successfully");
				}
			} else {
				LOGGER.debug("Encountered a null or empty jsession id while invoking media management url.");
				throw new TeamsiteServiceException("Service.Otmm.Session.invalid.error");
			}
		} catch (URISyntaxException e) {
			LOGGER.error("getMMAssets : Http URI protocol violation: " + e.getMessage());
			throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error", e);
		} catch (IOException e) {
			LOGGER.error("getMMAssets : Fatal transport error: " + e.getMessage());
			throw new TeamsiteServiceException("Service.Mediamanagement.Connection.Error", e);
		} finally {
			if (resp != null) {
				HttpUtil.getInstance().releaseConnection(resp.getClientWrapper());
			}
		}
		return assets;

	}

	/**
	 * Parses a search reply like getAssetsResponse, with two differences. The total is
	 * total_hit_count when search_result is present, otherwise the list length. Each asset also
	 * gets a readable folder path built from its first path_list entry and the shared root folder
	 * map.
	 */
	public PaginationResponse<MediaManagementAsset> getSearchResponse(String response, String mediaManagementURL,
			String adaptiveMediaURL, String clientId) {

		JSONObject jsonObj = null;
		String name = null;
		String assetId = null;
		String previewPath = null;
		String thumbnailPath = null;
		JSONObject jsonobject = null;
		JSONObject collection = null;
		JSONArray assetList = null;
		JSONObject permissionObject = null;
		JSONObject permissionMap = null;
		JSONArray permissionEntries = null;

		String originalAssetId = null;
		String format = null;
		JSONArray pathList = null;
		JSONObject pathObject = null;
		JSONArray parents = null;
		String folderId = null;
		String folderPath = "";
		JSONObject parentItem = null;

		String amURL = null;
		Boolean canImport = false;
		int count = 0;
		int totalCount = 0;
		String mmURL = mediaManagementURL.replaceAll("/otmmapi/v\\d+/", "");
		PaginationResponse<MediaManagementAsset> assetsResponse = new PaginationResponse<MediaManagementAsset>();
		try {
			jsonObj = new JSONObject(response);

			JSONObject assetResource = jsonObj.getJSONObject("search_result_resource");
			if (assetResource.has("asset_list")) {
				assetList = assetResource.getJSONArray("asset_list");
				count = assetList.length();
				totalCount = count;
			}
			if (assetResource.has("search_result")) {
				collection = assetResource.getJSONObject("search_result");
				// When search_result is present it must hold total_hit_count, or the parse fails
				// with a wrapped JSONException.
				totalCount = collection.getInt("total_hit_count");
			}
			assetsResponse.setTotalCount(totalCount);
			for (int i = 0; i < count; i++) {
				jsonobject = assetList.getJSONObject(i);

				// get permissions
				permissionObject = jsonobject.getJSONObject("access_control_descriptor");
				permissionMap = permissionObject.getJSONObject("permissions_map");
				permissionEntries = permissionMap.getJSONArray("entry");
				for (int j = 0; j < permissionEntries.length(); j++) {
					if (null != permissionEntries.getJSONObject(j)
							&& null != permissionEntries.getJSONObject(j).getString("key") && (permissionEntries
									.getJSONObject(j).getString("key")
									.equals("text.securityPolicy.permission.ExportPermission"))) {
						canImport = permissionEntries.getJSONObject(j).getBoolean("value");
						break;
					}
				}

				name = jsonobject.getString("name");
				assetId = jsonobject.getString("asset_id");
				originalAssetId = jsonobject.getString("original_asset_id");
				if (jsonobject.has("mime_type")) {
					format = jsonobject.getString("mime_type");
				}

				if (jsonobject.has("path_list")) {
					pathList = jsonobject.getJSONArray("path_list");
					if (pathList != null && pathList.length() > 0) {
						pathObject = pathList.getJSONObject(0);

						parents = pathObject.has("parents") ? pathObject.getJSONArray("parents") : null;
						folderId = pathObject.has("tree_descriptor")
								? pathObject.getJSONObject("tree_descriptor").getString("tree_id").concat("N") : null;

						if (rootfolders != null) {
							// An unknown key makes get return null; defaultString below turns that
							// into an empty prefix, so the path is just the asset name.
							folderPath = rootfolders.get(folderId);
							if (!StringUtils.isEmpty(folderPath)) {
								folderPath = folderPath.concat("/");
								if (parents != null && parents.length() > 0) {
									// Parents are walked from last to first. For example, root
									// "Brand" with parents ["Icons", "Logos"] gives
									// "Brand/Logos/Icons/", and after appending name "a.png" the
									// result is "Brand/Logos/Icons/a.png".
									for (int pCount = parents.length() - 1; pCount >= 0; pCount--) {
										parentItem = parents.getJSONObject(pCount);
										folderPath = folderPath.concat(parentItem.getString("name"));
										folderPath = folderPath.concat("/");
									}
								}
							}
						}
					}
				}

				if (jsonobject.has("asset_content_info")) {
					JSONObject assetContent = jsonobject.getJSONObject("asset_content_info");
					if (assetContent.has("master_content")) {
						previewPath = mmURL.concat(assetContent.getJSONObject("master_content").getString("url"));
					}
				}
				if (jsonobject.has("rendition_content")
						&& (jsonobject.getJSONObject("rendition_content").has("thumbnail_content"))) {
					JSONObject thumbnailContent = jsonobject.getJSONObject("rendition_content")
							.getJSONObject("thumbnail_content");
					thumbnailPath = mmURL.concat(thumbnailContent.getString("url"));
				}
				if (!StringUtils.isEmpty(adaptiveMediaURL)) {
					amURL = adaptiveMediaURL.concat("/").concat("rendition?id=").concat(originalAssetId)
							.concat("&").concat("clid=").concat(clientId);
				}

				MediaManagementAsset asset = new MediaManagementAsset(assetId, name, previewPath, thumbnailPath, amURL,
						format, canImport);
				asset.setMMFolderPath(StringUtils.defaultString(folderPath).concat(name));
				assetsResponse.addItem(asset);
			}
			assetsResponse.setCurrentCount(count);
			return assetsResponse;
		} catch (JSONException e) {
			throw new TeamsiteServiceException(e);
		}
	}

	/**
	 * Resolves the vpath and requires a directory or a workarea. A missing node and a node of any
	 * other kind each get their own message. It then collects every file below it, recursively,
	 * that carries an asset id. Store exceptions are wrapped.
	 */
	public List<MediaManagementAssetStatus> getMMAssetsInDirectory(CSClient client, String vpath,
			HttpServletRequest httpRequest) throws TeamsiteServiceException {
		List<MediaManagementAssetStatus> mmAssets = null;
		try {
			CSNode node = client.getRoot().lookupByVPath(new CSVPath(vpath));

			// kind 2 is a directory, kind 10 a workarea
			if (node == null || (node.getKind() != 2 && node.getKind() != 10)) {
				if (node == null) {
					LOGGER.error("Unable to find node at VPath: " + vpath);
					throw new TeamsiteServiceException("Node not found at: " + vpath);
				} else {
					LOGGER.error("The VPath is not a directory: " + vpath);
					throw new TeamsiteServiceException("Not a directory: " + vpath);
				}
			}
			LOGGER.debug("CSDIR: " + node.getVPath().toString());
			mmAssets = getMMAssetsInDirectory(client, node, true, httpRequest);
		} catch (CSException e) {
			throw new TeamsiteServiceException(e);
		}
		return mmAssets;
	}

	/**
	 * Queries the directory, or a workarea's root directory, for files whose AssetID extended
	 * attribute is not the text "null". It reads the attributes named in the selector into one
	 * status per file. Nodes of any other kind give an empty list.
	 */
	private List<MediaManagementAssetStatus> getMMAssetsInDirectory(CSClient csClient, CSNode currentNode,
			boolean recurse, HttpServletRequest request) throws CSException {

		List<MediaManagementAssetStatus> assets = new ArrayList<MediaManagementAssetStatus>();

		if (currentNode.getKind() == 2 | currentNode.getKind() == 10) {
			CSDir dir = null;
			CSSelectorAttribute attr1 = new CSSelectorAttribute("vpath", null, null, -1);
			CSSelectorAttribute attr2 = new CSSelectorAttribute("TeamSite/Metadata/MediaManagement/AssetID",
					CSInfoType.EXTENDED, null, -1);
			CSSelectorAttribute attr3 = new CSSelectorAttribute("TeamSite/Metadata/MediaManagement/AssetLastModified",
					CSInfoType.EXTENDED, null, -1);
			CSSelectorAttribute attr4 = new CSSelectorAttribute("TeamSite/Metadata/MediaManagement/AssetVersion",
					CSInfoType.EXTENDED, null, -1);
			CSSelectorAttribute attr5 = new CSSelectorAttribute("TeamSite/LiveSite/PublishDate", CSInfoType.EXTENDED,
					null, -1);
			CSSelectorAttribute attr6 = new CSSelectorAttribute("lastModifier", CSInfoType.STANDARD, null, -1);
			CSSelectorAttribute[] attrs = new CSSelectorAttribute[] { attr1, attr2, attr3, attr4, attr5, attr6 };
			CSSelector selector = new CSSelector(attrs);
			CSComparisonConstraint constraint = new CSComparisonConstraint(
					"TeamSite/Metadata/MediaManagement/AssetID", CSInfoType.EXTENDED, null, null, null,
					CSOperator.NOT_EQUALS, "null");
			CSQuery q = new CSQuery(selector, constraint, null);
			String queryStr = q.toString();

			if (currentNode.getKind() == 2) {
				dir = (CSDir) currentNode;
			} else {
				CSWorkarea wa = (CSWorkarea) currentNode;
				dir = wa.getRootDir();
			}

			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Execute query : " + queryStr);
			}
			// get all the files with an assetId
			CSIterator iter = dir.getFiles(queryStr, 0, -1, recurse);

			while (iter.hasNext()) {
				CSSimpleFile retFile;
				String mediaManagementID;

				// get the values we need along with the asset data
				Object retNode = iter.next();
				retFile = (CSSimpleFile) retNode;
				mediaManagementID = retFile.getExtendedAttribute("TeamSite/Metadata/MediaManagement/AssetID").value;

				String version = retFile.getExtendedAttribute("TeamSite/Metadata/MediaManagement/AssetVersion").value;
				String modifiedDate = retFile
						.getExtendedAttribute("TeamSite/Metadata/MediaManagement/AssetLastModified").value;
				String modUser = retFile.getLastModifier().getName();

				// save off the asset data for comparison later
				MediaManagementAssetStatus assetStatus = new MediaManagementAssetStatus();
				assetStatus.setId(mediaManagementID);
				assetStatus.setName(retFile.getName());
				assetStatus.setVersion(version);
				assetStatus.setModifiedDate(modifiedDate);
				assetStatus.setModUser(modUser);

				// as we return these back to the caller based on their search
				// we will create a path from the root rather than the top of
				// the area
				String vpath = retFile.getVPath().toString();
				assetStatus.setVpath(vpath);

				// The parent's area-relative path is empty for files at the area root, and is
				// stored as "/" so callers always get a non-empty path.
				String relPath = retFile.getParent().getVPath().getAreaRelativePath().toString();
				if (relPath.isEmpty()) {
					relPath = "/";
				}
				assetStatus.setWorkareaRelativePath(relPath);

				assetStatus.setPublishStatus(getPublishStatus(csClient, retFile).toString());

				CSExtendedAttribute pubDateAtt = retFile.getExtendedAttribute("TeamSite/LiveSite/PublishDate");
				String pubDateStr = pubDateAtt == null ? null : pubDateAtt.getValue();
				if (pubDateStr != null) {
					// The publish date attribute must be a decimal long, or Long.parseLong throws
					// NumberFormatException; an absent attribute leaves the date unset.
					assetStatus.setPublishDate(Long.parseLong(pubDateStr));
				}
				assets.add(assetStatus);

				if (LOGGER.isDebugEnabled()) {
					LOGGER.debug("mediamanagementId: " + mediaManagementID);
					LOGGER.debug("file name: " + assetStatus.getName());
					LOGGER.debug("vpath: " + assetStatus.getVpath());
					LOGGER.debug("publish status: " + assetStatus.getPublishStatus());
					LOGGER.debug("publish date: " + assetStatus.getPublishDate());
				}
			}
			if (LOGGER.isDebugEnabled()) {
				LOGGER.debug("Got " + assets.size() + " MM Assets.");
			}
		}
		return assets;
	}

	/**
	 * Lists the local files linked to server assets under vpath, then sends one versions GET per
	 * asset, one after another. An asset is returned when its stored version is lower than the
	 * server's latest. For example, a stored "3" against a latest of 4 is returned. A reply with
	 * no latest entry gives -1, which never counts as changed.
	 */
	@Override
	public List<MediaManagementAssetStatus> getChangedMMAssets(CSClient client, String vpath, Integer offset,
			Integer limit, HttpServletRequest request) {

		String aId;
		String response = null;
		String mmURL = null;
		String adaptiveMediaURL = null;
		String clientId = null;
		String mmURLPrefix = null;
		List<MediaManagementAssetStatus> changedAssets = new ArrayList<MediaManagementAssetStatus>();

		int version = -1;

		List<MediaManagementAssetStatus> mmAssets = this.getMMAssetsInDirectory(client, vpath, request);

		MMAuthenticationService mmAuth = new MMAuthenticationService();
		mmAuth.connect(request);
		MediaManagement mmClient = mmAuth.getMMClient();

		if (mmClient == null) {
			mmClient = mmAuth.getMMConnectorDetails(client);
		}

		mmURL = mmClient.getMediaManagementURL();
		adaptiveMediaURL = mmClient.getAdaptiveMediaURL();
		clientId = mmClient.getclientID();

		if (mmURL.contains("sessions")) {
			mmURL = mmURL.replace("sessions", "");

			// The per-asset URLs below are built from this prefix, the server URL with "sessions"
			// removed.
			mmURLPrefix = mmURL;
		}

		// check versions for updated MM assets
		for (MediaManagementAssetStatus mmAsset : mmAssets) {
			aId = mmAsset.getId();
			mmURL = mmURLPrefix.concat("assets").concat("/").concat(aId).concat("/").concat("versions");

			Map<String, String> queryParams = new HashMap<String, String>();

			queryParams.put("load_type", "metadata");
			queryParams.put("load_multilingual_values", "true");
			queryParams.put("level_of_detail", "slim");
			response = makeGetRequest(request, null, mmURL, queryParams, client);

			version = getAssetVersion(response);

			// The stored version must be an integer string, or parseInt throws and the whole check
			// stops.
			if (Integer.parseInt(mmAsset.getVersion()) < version) {
				changedAssets.add(mmAsset);
			}
		}

		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Changed MM assets were retrieved successfully");
		}
		return changedAssets;
	}

	/**
	 * 
	 * @param response
	 * @return version
	 * @throws TeamsiteServiceException
	 */
	public int getAssetVersion(String response) throws TeamsiteServiceException {
		JSONObject jsonObj = null;
		JSONObject jsonobject = null;
		JSONArray assetList = null;
		int count = 0;
		int version = -1;
		try {
			// An empty or null body returns -1 without parsing.
			if (StringUtils.isEmpty(response)) {
				LOGGER.debug("getAssetVersion: response is null/empty.");

				return version;
			} else {
				jsonObj = new JSONObject(response);
			}
			JSONObject assetResource = jsonObj.getJSONObject("assets_resource");
			if (assetResource.has("asset_list")) {
				assetList = assetResource.getJSONArray("asset_list");
				count = assetList.length();
			}
			// find the latest version of the asset
			for (int i = 0; i < count; i++) {
				jsonobject = assetList.getJSONObject(i);
				if (jsonobject.getBoolean("latest_version")) {
					version = jsonobject.getInt("version");
					break;
				}
			}

			LOGGER.debug("getAssetVersion: got the latest version of the asset.");
			return version;
		} catch (JSONException e) {
			throw new TeamsiteServiceException(e);
		}
	}

	private static boolean isSameOrigin(String urlStr, String baseUrl) throws IOException {
		if (StringUtils.isEmpty(baseUrl)) {
			return false;
		}
		URL target = new URL(urlStr);
		URL base = new URL(baseUrl);
		int targetPort = target.getPort() == -1 ? target.getDefaultPort() : target.getPort();
		int basePort = base.getPort() == -1 ? base.getDefaultPort() : base.getPort();
		return target.getProtocol().equalsIgnoreCase(base.getProtocol())
				&& StringUtils.isNotEmpty(target.getHost()) && target.getHost().equalsIgnoreCase(base.getHost())
				&& targetPort == basePort;
	}

	/**
	 * Decodes the stream as UTF-8 line by line and ends every line with '\n'. A CRLF reply
	 * therefore comes back with LF endings and a trailing newline, and an empty stream gives "".
	 * Closing the reader also closes the stream.
	 */
	private String getResponseAsString(InputStream responseStream) throws IOException {
		InputStream in = responseStream;
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
		StringBuffer buffer = new StringBuffer();
		String line;
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
			buffer.append('\n');
		}
		reader.close();
		return buffer.toString();
	}

	public final class Response {
		private int statusCode;

		private Response() {
		}
	}
}
