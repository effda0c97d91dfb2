package com.hp.wcm.wcmservice.service.mediamanagement;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.model.MediaManagementAsset;
import com.hp.wcm.wcmservice.model.MediaManagementAssetStatus;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.model.StatusResponse;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An interface which exposes all the publicly accessible methods which targets Media Management.
 *
 */
public interface MediaManagementService {

    /**
     * Prefix for a Cookie header value; the session id is appended directly after the "=".
     */
    String JSESSIONID_STRING = "JSESSIONID=";
    /**
     * Names under which the Media Management session id and auth id are carried.
     */
    String JSESSIONID = "mmjsessionid";
    String AUTHID = "mmauthid";
    String SESSION = "sessions";
    String COOKIE = "cookie";
    String REQUESTED_BY = "X-Requested-By";
    /**
     * Read once from the JVM system properties when the interface is initialised; null when no
     * proxy is set, and later changes to the property are not seen.
     */
    String PROXYHOST = System.getProperty("http.proxyHost");
    /**
     * Kept as a String, so callers must parse it before use as a port number.
     */
    String PROXYPORT = System.getProperty("http.proxyPort");
    String FOLDERS = "folders";
    String PATH = "/";
    String ROOTFOLDERS = "rootfolders";
    /**
     * Status codes compared against Media Management responses; 401 indicates the session is no
     * longer accepted.
     */
    int HTTP_OK = 200;
    int HTTP_UNAUTHORIZED = 401;
    String HTTPS = "https";
    String HTTP = "http";
    /**
     * Query parameter name and its values that control how much of each resource the service
     * loads.
     */
    String LOADTYPE = "load_type";
    String LOADTYPE_VALUE = "custom";
    String LOADTYPE_METADATA = "metadata";
    String DATALOADREQUEST = "data_load_request";
    String FOLDERRESOURCE = "folders_resource";
    String FOLDERLIST = "folder_list";
    /**
     * Keys read from the folder JSON to obtain child and container counts.
     */
    String CONTAINER_CHILD_COUNT = "container_child_counts";
    String CONTAINER_COUNT = "container_count";    
    String ASSETRESOURCE = "assets_resource";
    String ASSETLIST = "asset_list";
    String NAME = "name";
    /**
     * ID and ORIGINAL_ID carry the same key value as ORIGINAL_ASSET_ID below.
     */
    String ID = "asset_id";
    String ORIGINAL_ID = "original_asset_id";
    String FORMAT = "mime_type";
    String URL = "url";
    String MASTERCONTENT = "master_content";
    String RENDITIONCONTENT = "rendition_content";
    /**
     * Fragments joined into rendition URLs, for example "rendition?id=" + id + "&" + "clid=" +
     * client.
     */
    String RENDITIONID = "rendition?id=";
    String CLIENTID = "clid=";
    String THUMBNAIL = "thumbnail_content";
    String ASSETCONTENT = "asset_content_info";
    /**
     * A regular expression rather than a literal path; it matches any API version number, such as
     * "/otmmapi/v6/", so it belongs in regex calls only.
     */
    String MMAPI_URL = "/otmmapi/v\\d+/";
    String COLLECTION = "collection_summary";
    String TOTALCOUNT = "total_number_of_items";
    String TEXT = "text";
    String SEARCH = "search";
    String SEARCHRESOURCE = "search_result_resource";
    String SEARCHRESULT = "search_result";
    String TOTAL_SEARCH_RESULTS_COUNT = "total_hit_count";
    /**
     * Message keys used to look up error text, not literal messages.
     */
    String MM_ASSET_IMPORT_ERROR = "Service.Otmm.Asset.Import.Error";
    String MM_SESSION_NULL_OR_EMPTY = "Service.Otmm.Session.invalid.error";
    String MM_URL_ERROR = "Service.Otmm.Url.error";
    String MM_STATUS_PARTIAL_OR_INVALID = "Service.Otmm.Status.invalid.error";
    /**
     * Content-type values that the layout parameter of getChangedMMAssets distinguishes.
     */
    String BITMAP = "BITMAP";
    String LAYOUT = "LAYOUT";
    String GROUP_TO_COUNT_MAP = "group_to_count_map";
    String ACCESS_CONTROL_DESCRIPTOR = "access_control_descriptor";
    String PERMISSIONS_MAP = "permissions_map";
    String CONTENT_TYPE = "content_type";
    String ORIGINAL_ASSET_ID = "original_asset_id";
    String KEY = "key";
    String VALUE = "value";
    String ENTRY = "entry";
    String NONE = "NONE";
    /**
     * Permission name looked for in the access-control descriptor's permissions map.
     */
    String EXPORT_PERMISSION = "text.securityPolicy.permission.ExportPermission";
    String AND = "&";
    String EMPTY_STRING = "";
    String VPATH_PROPERTY = "vpath";
    //For connecting to OTDS Service
    String OTDS_REGISTRY_ERROR = "Service.MediaManagement.Otds.Registry.error";
    /**
     * Message keys for failures when reaching the OTDS registry or client.
     */
    String OTDS_CLIENT_ERROR = "Service.MediaManagement.Otds.Client.error";

    /**
     * Fetches list of Asset folders stored in Media Management system.
     *
     * @param request - HttpServletRequest object containing the request details
     * @param csClient - CSClient instance
     * @return String representing the folder XML.
     * @ TeamsiteServiceException if unable to fetch the folders and child folders
     */
    String getMMFolders(HttpServletRequest request, CSClient csClient);

    /**
     * Fetches subfolders for the folderId stored in Media Management system.
     *
     * @param request - HttpServletRequest object containing the request details
     * @param csClient - CSClient instance
     * @param folderId - unique identifier of the folder.
     * @param folderName - name of the folder
     * @return FolderNode instance representing the subfolders in a folder.
     * @ TeamsiteServiceException if unable to fetch the folders and child folders
     */
    FolderNode getMMSubFolders(HttpServletRequest request, CSClient csClient, String folderId, String folderName);

    /**
     * Fetches list of Assets in a folder stored in Media Management system.
     *
     * @param request - HttpServletRequest object containing the request details
     * @param csClient - CSClient instance
     * @param folderId - unique identifier of the folder.
     * @param sortField - Asset sort fields i.e., name, file_size, created_on, modified_on, file_format.
     * @param sortOrder - Asset sort order i.e., ascending or descending.
     * @param pageSize - number of assets per page.
     * @return PaginationResponse containing total number of assets and list of MediaManagementAsset instance.
     * @ TeamsiteServiceException if unable to fetch the assets from the folder.
     */
    PaginationResponse<MediaManagementAsset> getMMAssets(HttpServletRequest request, CSClient csClient,
            String folderId, String sortField, String sortOrder, String pageSize);

    /**
     * Imports the asset to the destination folder.
     *
     * @param request - HttpServletRequest object containing the MM session and encoding
     * @param csClient - CSClient instance
     * @param assetId - Asset unique identifier
     * @param destId - Destination folder Id
     * @param folderPath - Destination folder path 
     * @param assetRendition - Asset Rendition, master or thumbnail.
     * @return StatusResponse instance which denotes response code and associated remarks.
     * @ TeamsiteServiceException if unable to import the asset
     */
    StatusResponse importAsset(HttpServletRequest request, CSClient csClient,
            String assetId, String destId, String folderPath, String assetRendition);
    
    /**
     * Fetches the Media Management asset content.
     *
     * @param httpRequest - HTTP request object containing the request details.
     * @param httpResponse a User/Client HTTP Response Object
     * @param csClient - CSClient instance
     */
    void getAssetPreview(HttpServletRequest httpRequest, HttpServletResponse httpResponse, CSClient csClient);

    /**
     * Gets search results from Media Management system.
     *
     * @param request - HttpServletRequest object containing the request details
     * @param csClient - CSClient instance
     * @param searchText - text entered by user to be searched in Media Management
     * @return PaginationResponse containing total number of assets and list of MediaManagementAsset instance.
     * @ TeamsiteServiceException if unable to fetch the search result.
     */
    PaginationResponse<MediaManagementAsset> searchAssets(HttpServletRequest request, CSClient csClient, String searchText);

    /**
     * Fetches status of the Media Management assets.
     *
     * @param csClient - CSClient instance
     * @param layout - layout value.
     * @param startIndex - Index of from where the status is to be fetched. 
     * @param endIndex - Index till where the status is to be fetched. 
     * @param request - HttpServletRequest instance.
     * @return list of MediaManagementAssetStatus containing status of the Media Management assets.
     * @throws TeamsiteServiceException if unable to fetch the asset status
     */
    List<MediaManagementAssetStatus> getChangedMMAssets(CSClient csClient,
            String layout, Integer startIndex, Integer endIndex, HttpServletRequest request)
            throws TeamsiteServiceException;

}
