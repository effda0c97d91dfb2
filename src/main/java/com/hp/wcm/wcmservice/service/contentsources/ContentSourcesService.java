package com.hp.wcm.wcmservice.service.contentsources;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.ContentSourceModel;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.pluggable.service.content.common.AssetBean;
import com.melvaza.pluggable.service.content.common.IAsset;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * The Interface ContentSourcesService.
 */
public interface ContentSourcesService {

	/**
	 * This method will retrieve list of all configured Content Sources
	 * 
	 * @return List respresenting all configured Content Sources.
	 */
	List<ContentSourceModel> getConfiguredContentSources();

	/**
	 * This method will provide list of root level folders for a content source
	 * 
	 * @param code       the code
	 * @param className  the class name
	 * @param csOptions  the cs options
	 * @param accessInfo the access info
	 * @return List representing root level folders for content source
	 * @throws TeamsiteServiceException the content sources service exception
	 */
	List<FolderNode> getRootFolders(String code, String className, Map<String, Object> csOptions,
			HttpServletRequest accessInfo) throws TeamsiteServiceException;

	/**
	 * This method will provide list of sub level folders for a selected root folder
	 * of content source
	 * 
	 * @param code       the code
	 * @param className  the class name
	 * @param csOptions  the cs options
	 * @param folderId   the folder id
	 * @param accessInfo the access info
	 * @return the selected folder with its sub folders as children
	 * @throws TeamsiteServiceException the content sources service exception
	 */
	FolderNode getFolders(String code, String className, Map<String, Object> csOptions, String folderId,
			HttpServletRequest accessInfo) throws TeamsiteServiceException;

	/**
	 * This method retrieve root level assets for a content source
	 * 
	 * @param code       the code
	 * @param className  the class name
	 * @param csOptions  the cs options
	 * @param accessInfo the access info
	 * @return List representing root level assets for content source
	 * @throws TeamsiteServiceException the content sources service exception
	 */
	PaginationResponse<AssetBean> getRootAssets(String code, String className, Map<String, Object> csOptions,
			HttpServletRequest accessInfo) throws TeamsiteServiceException;

	/**
	 * This method retrieves the assets of a folder of a content source
	 * 
	 * @param code       the code
	 * @param className  the class name
	 * @param csOptions  the cs options
	 * @param folderId   the folder id
	 * @param accessInfo the access info
	 * @return List representing assets of a content source
	 * @throws TeamsiteServiceException the content sources service exception
	 */
	PaginationResponse<AssetBean> getAssets(String code, String className, Map<String, Object> csOptions,
			String folderId, HttpServletRequest accessInfo) throws TeamsiteServiceException;

	/**
	 * This method will retrieve the import class bean for content source
	 * 
	 * @param code      the code
	 * @param className the class name
	 * @return import class for given content source provider
	 */
	Class getImportJobClass(String code, String className);

	/**
	 * Gets the search assets.
	 *
	 * @param code       the code
	 * @param className  the class name
	 * @param csOptions  the cs options
	 * @param folderId   the folder id
	 * @param accessInfo the access info
	 * @return the search assets
	 * @throws TeamsiteServiceException the content sources service exception
	 */
	PaginationResponse<AssetBean> getSearchAssets(String code, String className, Map<String, Object> csOptions,
			String folderId, HttpServletRequest accessInfo) throws TeamsiteServiceException;

	/**
	 * Get changed items/assets at CS location exists in local WM workarea since
	 * last import.
	 * 
	 * @param csClient
	 * @param vpath
	 * @param code
	 * @param className
	 * @param csOptions
	 * @param request
	 */
	List<IAsset> getModifiedAssets(CSClient csClient, String vpath, String code, String className,
			Map<String, Object> csOptions, HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * Adds the extended-attribute selections of every enabled content source whose provider
	 * supports asset metadata to the given selector. Sources that are disabled, or whose provider
	 * lacks that support, add nothing.
	 */
	void addEAs(CSSelector attrSelector);

	/**
	 * Sets the edit flag and web view link on the asset base, taken from the content source whose
	 * code matches the file's "code" extended attribute. A null file, or a file without a content
	 * source type attribute, leaves the asset base unchanged.
	 */
	void addEditDetails(CSSimpleFile simpleFile, AssetBase assetBase, String fileType, AssetRequest assetRequest);

	/**
	 * Appends every enabled metadata-capable source's constraints for the request's content source
	 * to the given list. The list is changed in place, and the request must not be null.
	 */
	void addConstraints(List<CSConstraint> constraint, AssetRequest assetRequest);

}
