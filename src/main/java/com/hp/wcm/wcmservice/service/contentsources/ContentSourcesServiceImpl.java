/*
 * Serves content-source browsing and import by resolving a pluggable ContentProvider from
 * ServiceProviderUtil for a code and class name, building provider Options from the caller's
 * option map and request, and turning the provider's nodes and items into FolderNode lists or
 * paged AssetBean responses. The asset listings fill in a missing type from the file extension
 * through AssetTypeService when a bean has no thumbnail link. getModifiedAssets walks the TeamSite
 * assets under a directory vpath, skips files locked by someone else, and asks an IDiffImport
 * provider which ones changed. addEAs, addEditDetails and addConstraints each rebuild the list of
 * enabled sources and delegate to providers that implement IAssetMetadata.
 */
package com.hp.wcm.wcmservice.service.contentsources;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.ContentSourceModel;
import com.hp.wcm.wcmservice.model.FolderNode;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.melvaza.cssdk.access.CSUser;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.query.CSConstraint;
import com.melvaza.cssdk.common.query.CSSelector;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSNode;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.pluggable.service.Code;
import com.melvaza.pluggable.service.Provider;
import com.melvaza.pluggable.service.authentication.IOauthProvider;
import com.melvaza.pluggable.service.content.Content;
import com.melvaza.pluggable.service.content.ContentProvider;
import com.melvaza.pluggable.service.content.IAssetMetadata;
import com.melvaza.pluggable.service.content.IDiffImport;
import com.melvaza.pluggable.service.content.ItemId;
import com.melvaza.pluggable.service.content.Searchable;
import com.melvaza.pluggable.service.content.common.AssetBean;
import com.melvaza.pluggable.service.content.common.AssetTypes;
import com.melvaza.pluggable.service.content.common.IAsset;
import com.melvaza.pluggable.service.content.common.IAssetEditProperties;
import com.melvaza.pluggable.service.content.common.TeamSiteAsset;
import com.melvaza.pluggable.util.ServiceProviderUtil;
import com.melvaza.wcm.service.iwovregistry.utils.ExecTimer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The Class ContentSourcesServiceImpl.
 */

@Service
public class ContentSourcesServiceImpl implements ContentSourcesService {

	/** The Constant LOGGER. */
	private static final Log LOGGER = LogFactory.getLog(ContentSourcesServiceImpl.class);

	/**
	 * Used only by getFileTypeByExtension to map a file extension to an asset type.
	 */
	@Autowired
	private AssetTypeService assetTypeService;

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<ContentSourceModel> getConfiguredContentSources() {
		List<ContentSourceModel> configuredContentSources = new ArrayList<>();
		if (LOGGER.isDebugEnabled())
			LOGGER.debug("Handling getConfiguredContentSoruces request");

		ContentSourceModel bean = null;
		try {
			// The provider cache is flushed before reading, so every call reads the providers
			// anew; addEAs, addEditDetails and addConstraints all pay this cost because they call
			// this method on each use.
			ServiceProviderUtil.flushCache();
			Map<Code, Provider> allProviders = ServiceProviderUtil.getAllProviders();
			for (Iterator<Code> iterator = allProviders.keySet().iterator(); iterator.hasNext();) {
				Code code = iterator.next();
				// The cast assumes every registered provider is a ContentProvider; any other type
				// throws ClassCastException, which the catch below turns into the generic error.
				ContentProvider<?> provider = (ContentProvider<?>) allProviders.get(code);
				Provider.Properties properties = provider.getProperties();
				// Boolean.parseBoolean accepts only "true" in any case, so a missing or other
				// STATUS value leaves the provider out of the list.
				boolean status = Boolean.parseBoolean(
						properties.getProperty(com.melvaza.pluggable.service.Service.Properties.STATUS));
				if (status) {
					bean = new ContentSourceModel();
					bean.setCode(code.toString());
					bean.setName(properties.getName());
					bean.setClassName(properties.getClassName());
					bean.setProviderType(
							properties.getProperty(com.melvaza.pluggable.service.Service.Properties.TYPE));
					configuredContentSources.add(bean);
				}
			}
			if (LOGGER.isDebugEnabled())
				LOGGER.debug("Returning from getConfiguredContentSoruces method");
			return configuredContentSources;
		} catch (Exception e) {
			// The cause is only logged; callers receive just the message key, whatever the failure
			// was.
			LOGGER.error(e.getMessage(), e);
			throw new TeamsiteServiceException("Service.Generic.Error");
		}

	}

	@Override
	public List<FolderNode> getRootFolders(String code, String className, Map<String, Object> csOptions,
			HttpServletRequest accessInfo) throws TeamsiteServiceException {
		List<FolderNode> rootFolders = new ArrayList<>();
		// Provider lookup and option building run outside the try, so their failures reach the
		// caller without being wrapped in TeamsiteServiceException.
		ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(code, className);
		ContentProvider.Options options = ServiceProviderUtil.getOptions(contentProvider, csOptions, accessInfo);
		try {
			Content.Results<ContentProvider.Node> rootNodes = contentProvider.getRootNodes(options);
			List<ContentProvider.Node> items = rootNodes.getItems();
			// A null or empty item list yields an empty list, never null.
			if (items != null && items.size() > 0)
				rootFolders = getFolderNodes(items);
			return rootFolders;
		} catch (Exception e) {
			LOGGER.error("Encountered an Exception while retreving list of root level folders" + e.getMessage(), e);
			throw new TeamsiteServiceException(e.getMessage());
		}
	}

	@Override
	public FolderNode getFolders(String code, String className, Map<String, Object> csOptions, String folderId,
			HttpServletRequest accessInfo) throws TeamsiteServiceException {
		List<FolderNode> folderNode = new ArrayList<>();
		FolderNode folder = new FolderNode();
		ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(code, className);
		ContentProvider.Options options = ServiceProviderUtil.getOptions(contentProvider, csOptions, accessInfo);
		// An empty code falls back to "0"; a non-numeric code such as "abc" makes Integer.parseInt
		// throw before the try, so that error is not wrapped either. For example "12" becomes
		// Code(12).
		code = StringUtils.isEmpty(code) ? "0" : code;
		Code providerCode = new Code(Integer.parseInt(code));
		try {
			// folderId is requested as a FOLDER-type item of this provider.
			ItemId itemId = new ItemId(providerCode, AssetTypes.FOLDER.getCode(), folderId);
			ContentProvider.Item item = contentProvider.getItem(itemId, options);
			// getItemNode is a plain cast, so an item that is not a Node fails here and is wrapped
			// by the catch below.
			ContentProvider.Node itemNode = getItemNode(item);
			// When the item is not a node, the returned folder is empty, with no id, text or
			// children set.
			if (itemNode.isNode()) {
				Content.Results<ContentProvider.Node> results = itemNode.getSubNodes(options);
				List<ContentProvider.Node> subNodes = results.getItems();
				AssetBean tdBean = (AssetBean) itemNode.getBean();
				folder.setId(tdBean.getId());
				folder.setText(tdBean.getName());
				folder.setLeaf(false);
				// With no sub nodes the children stay unset rather than being an empty list.
				if (subNodes != null && subNodes.size() > 0) {
					folderNode = getFolderNodes(subNodes);
					folder.setChildren(folderNode);
				}
			}
			return folder;
		} catch (Exception e) {
			LOGGER.error("Encountered an Exception while retreving list of Sub Folders" + e.getMessage(), e);
			throw new TeamsiteServiceException(e.getMessage());
		}
	}

	@Override
	public PaginationResponse<AssetBean> getRootAssets(String code, String className, Map<String, Object> csOptions,
			HttpServletRequest accessInfo) throws TeamsiteServiceException {
		List<AssetBean> rootAssets = new ArrayList<>();
		PaginationResponse<AssetBean> pResponse = new PaginationResponse<>();
		ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(code, className);
		ContentProvider.Options options = ServiceProviderUtil.getOptions(contentProvider, csOptions, accessInfo);
		try {
			Content.Results<ContentProvider.Node> rootNodes = contentProvider.getRootNodes(options);
			List<ContentProvider.Node> items = rootNodes.getItems();
			if (items != null && items.size() > 0) {
				for (ContentProvider.Node node : items) {
					AssetBean tdBean = (AssetBean) node.getBean();
					// The type is derived only when there is no thumbnail link. For "report.pdf"
					// lastIndexOf gives 6, so "pdf" is looked up; ".bashrc" gives 0 and "notes"
					// gives -1, and both become "other".
					if (StringUtils.isEmpty(tdBean.getThumbnailLink())) {
						String fileType = tdBean.getName().lastIndexOf('.') > 0 ? getFileTypeByExtension(tdBean.getName())
								: "other";
						tdBean.setType(fileType);
					}
					rootAssets.add(tdBean);
				}
			}
			// The response carries either a page token or a total count, never both; a total count
			// is used only when the provider returns no token.
			if (!StringUtils.isEmpty(rootNodes.getPageToken()))
				pResponse.setPageToken(rootNodes.getPageToken());
			else
				pResponse.setTotalCount(rootNodes.getTotalResultsSize());
		} catch (Exception e) {
			LOGGER.error("Encountered an Exception while retreving Root Assets List" + e.getMessage(), e);
			throw new TeamsiteServiceException(e.getMessage());
		}
		pResponse.setItems(rootAssets);
		return pResponse;
	}

	@Override
	public PaginationResponse<AssetBean> getAssets(String code, String className, Map<String, Object> csOptions,
			String folderId, HttpServletRequest accessInfo) throws TeamsiteServiceException {
		List<AssetBean> assets = new ArrayList<>();
		PaginationResponse<AssetBean> pResponse = new PaginationResponse<>();
		ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(code, className);
		ContentProvider.Options options = ServiceProviderUtil.getOptions(contentProvider, csOptions, accessInfo);
		code = StringUtils.isEmpty(code) ? "0" : code;
		Code providerCode = new Code(Integer.parseInt(code));
		try {
			ItemId itemId = new ItemId(providerCode, AssetTypes.FOLDER.getCode(), folderId);
			ContentProvider.Item item = contentProvider.getItem(itemId, options);
			ContentProvider.Node itemNode = getItemNode(item);
			if (itemNode.isNode()) {
				// Unlike getFolders, this asks the node for its items rather than its sub nodes.
				Content.Results<ContentProvider.Item> results = itemNode.getItems(options);
				List<ContentProvider.Item> items = results.getItems();
				if (items != null && items.size() > 0) {
					for (ContentProvider.Item cItem : items) {
						AssetBean tdBean = (AssetBean) cItem.getBean();
						if (StringUtils.isEmpty(tdBean.getThumbnailLink())) {
							String fileType = tdBean.getName().lastIndexOf('.') > 0
									? getFileTypeByExtension(tdBean.getName()) : "other";
							tdBean.setType(fileType);
						}
						assets.add(tdBean);
					}
				}
				// If the fetched item is not a node, the response has an empty item list and
				// neither a page token nor a total count.
				if (!StringUtils.isEmpty(results.getPageToken()))
					pResponse.setPageToken(results.getPageToken());
				else
					pResponse.setTotalCount(results.getTotalResultsSize());
			}
		} catch (Exception e) {
			LOGGER.error("Encountered an Exception while retreving Root Assets List" + e.getMessage(), e);
			throw new TeamsiteServiceException(e.getMessage());
		}
		pResponse.setItems(assets);
		return pResponse;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public PaginationResponse<AssetBean> getSearchAssets(String code, String className,
			Map<String, Object> csOptions, String folderId, HttpServletRequest accessInfo)
			throws TeamsiteServiceException {
		List<AssetBean> assets = new ArrayList<>();
		// folderId is written into the caller's own map before options are built, so the provider
		// sees it; a null or unmodifiable csOptions fails here, outside the try.
		csOptions.put("folderId", folderId);
		PaginationResponse<AssetBean> pResponse = new PaginationResponse<>();
		ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(code, className);
		ContentProvider.Options options = ServiceProviderUtil.getOptions(contentProvider, csOptions, accessInfo);
		try {
			Content.Results<ContentProvider.Node> searchResults = contentProvider.searchAssets(options);
			List<ContentProvider.Node> items = searchResults.getItems();
			if (items != null && items.size() > 0) {
				for (ContentProvider.Node node : items) {
					AssetBean tdBean = (AssetBean) node.getBean();
					if (StringUtils.isEmpty(tdBean.getThumbnailLink())) {
						String fileType = tdBean.getName().lastIndexOf('.') > 0 ? getFileTypeByExtension(tdBean.getName())
								: "other";
						tdBean.setType(fileType);
					}
					assets.add(tdBean);
				}
			}
			if (!StringUtils.isEmpty(searchResults.getPageToken()))
				pResponse.setPageToken(searchResults.getPageToken());
			else
				pResponse.setTotalCount(searchResults.getTotalResultsSize());
		} catch (Exception e) {
			LOGGER.error("Encountered an Exception while retreving search Assets List" + e.getMessage(), e);
			throw new TeamsiteServiceException(e.getMessage());
		}
		pResponse.setItems(assets);
		return pResponse;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IAsset> getModifiedAssets(CSClient client, String vpath, String code, String className,
			Map<String, Object> csOptions, HttpServletRequest accessInfo) {

		// Timing is only set up when debug logging is on; the end calls below are guarded by the
		// same check.
		ExecTimer timer = null;
		if (LOGGER.isDebugEnabled()) {
			timer = new ExecTimer("Timer started for getModifiedTeamDriveAssets request");
			timer.start();
		}
		List<IAsset> changedAssets = new ArrayList<>();
		IDiffImport diffImport;
		ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(code, className);
		ContentProvider.Options options = ServiceProviderUtil.getOptions(contentProvider, csOptions, accessInfo);
		// Providers without IDiffImport are rejected before any repository access.
		if (contentProvider instanceof IDiffImport) {
			diffImport = (IDiffImport) contentProvider;
		} else
			throw new TeamsiteServiceException("ContentSource.Unsupported.Operation.Error");
		try {
			List<IAsset> teamSiteAssets = Collections.emptyList();
			CSNode node = client.getRoot().lookupByVPath(new CSVPath(vpath));
			// Only node kinds 2 and 10 are accepted; a missing node and any other kind are
			// reported with distinct messages, which the generic catch below rewraps keeping the
			// message.
			if (node == null || (node.getKind() != 2 && node.getKind() != 10)) {
				if (node == null) {
					LOGGER.error("Unable to find node at VPath: " + vpath);
					throw new TeamsiteServiceException("Node not found at: " + vpath);
				} else {
					LOGGER.error("The VPath is not a directory: " + vpath);
					throw new TeamsiteServiceException("Not a directory: " + vpath);
				}
			} else {
				LOGGER.debug("CSDIR: " + node.getVPath().toString());

				teamSiteAssets = diffImport.getTeamSiteAssets(client, node, false, code);
			}
			Iterator<IAsset> iterator = teamSiteAssets.iterator();
			ExecTimer timerMetadata = null;
			if (LOGGER.isDebugEnabled()) {
				timerMetadata = new ExecTimer("Timer started for google api :getItem Metadata request");
				timerMetadata.start();
			}
			// Check if asset has been newly created or modified.
			while (iterator.hasNext()) {
				// The cast assumes getTeamSiteAssets returns TeamSiteAsset instances.
				TeamSiteAsset tdAsset = (TeamSiteAsset) iterator.next();
				String fileId = tdAsset.getId();
				// ItemId for the asset
				ItemId itemId = getItemId(code, fileId);

				// The lock check applies only when a path can be built and the file exists;
				// otherwise the asset is still compared.
				CSVPath assetPath = getAssetPath(tdAsset, vpath);
				if (assetPath != null) {
					CSFile file = client.getFile(assetPath);
					if (file != null) {
						// Asset is locked, and current user is not the lock owner, skip locked asset
						boolean isLocked = file.isLocked();
						// Files locked by another user, or locked in another area, are skipped and
						// never reported as changed.
						if (isLocked && !isLockOwner(client, file))
							continue;
					}
				}

				try {
					// Jackson flattens the asset into a property map, which is the form
					// getModifiedItem takes; a new mapper is built for each asset.
					ObjectMapper mapper = new ObjectMapper();
					Map<String, Object> teamSiteAssetProps = mapper.convertValue(tdAsset, Map.class);
					IAsset changedItem = diffImport.getModifiedItem(options, itemId, teamSiteAssetProps);
					// A null result means unchanged; for a changed asset its version and modified
					// date are copied onto the TeamSite asset, and that TeamSite asset is what
					// gets returned.
					if (changedItem != null) {
						tdAsset.setVersion(changedItem.getVersion());
						tdAsset.setModifiedDate(changedItem.getLastModifiedDate());
						changedAssets.add(tdAsset);
					}
				} catch (Exception e) {
					// A failure for one asset is logged and that asset dropped, so the rest of the
					// directory is still checked.
					LOGGER.error("Error while fetching requested asset from CS: ", e);
				}

			}
			if (LOGGER.isDebugEnabled()) {
				timerMetadata.end();
				LOGGER.debug("Time taken to execute google api :getItem Metadata request [ " + timerMetadata + " ]");
			}
		} catch (CSException e) {
			// Repository errors from the lookup or asset listing map to the generic message key
			// rather than the cause's text.
			LOGGER.error("Error while fetching existing assets from current directory: " + vpath, e);
			throw new TeamsiteServiceException("Service.Generic.Error");
		} catch (Exception e) {
			LOGGER.error("Error while fetching latest assets from Google Team Drive: ", e);
			throw new TeamsiteServiceException(e.getMessage());
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Modified Google Team Drive assets were retrieved successfully");
			timer.end();
			LOGGER.debug("Total Time taken to execute getModifiedTeamDriveAssets request [ " + timer + " ]");
		}
		return changedAssets;
	}

	@Override
	public Class getImportJobClass(String code, String className) {
		ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(code, className);
		// No wrapping here: lookup failures propagate as thrown by ServiceProviderUtil.
		return contentProvider.getImportJobClassName();
	}

	@Override
	public void addEAs(CSSelector attrSelector) {
		// Only enabled sources are visited, and the list is rebuilt on each call.
		List<ContentSourceModel> contentSourceList = getConfiguredContentSources();
		for (Iterator<ContentSourceModel> iterator = contentSourceList.iterator(); iterator.hasNext();) {
			ContentSourceModel item = iterator.next();
			ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(item.getCode(),
					item.getClassName());

			if (contentProvider instanceof IAssetMetadata) {
				IAssetMetadata assetMetadata = (IAssetMetadata) contentProvider;
				// Every IAssetMetadata provider adds its attributes to the same selector; other
				// providers are ignored.
				assetMetadata.addEAs(attrSelector);
			}
		}
	}

	@Override
	public void addEditDetails(CSSimpleFile simpleFile, AssetBase assetBase, String fileType,
			AssetRequest assetRequest) {

		// A null file leaves assetBase untouched.
		if (simpleFile == null)
			return;
		List<ContentSourceModel> contentSourceList = getConfiguredContentSources();
		for (Iterator<ContentSourceModel> iterator = contentSourceList.iterator(); iterator.hasNext();) {
			ContentSourceModel item = iterator.next();
			ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(item.getCode(),
					item.getClassName());
			try {
				CSExtendedAttribute eaContentSourceType = null;
				try {
					// The content source type attribute is read again for each provider; a file
					// without it is not from a content source, so the provider is skipped.
					eaContentSourceType = simpleFile
							.getExtendedAttribute("TeamSite/Metadata/Content Source Type");
				} catch (Exception ignore) {
					LOGGER.error("TeamSite/Metadata/Content Source Type extended attribute is not available in a "
							+ simpleFile.getName() + ".", ignore);
				}
				if (eaContentSourceType == null || StringUtils.isEmpty(eaContentSourceType.value))
					continue;
				String eaTeamDriveCode = simpleFile.getExtendedAttribute("code").value;
				// Only the provider whose code matches the file's "code" attribute sets the edit
				// flag and web view link.
				if (StringUtils.equals(item.getCode(), eaTeamDriveCode)) {
					IOauthProvider.IUser userInfo = null;
					// User info is passed only to providers whose options implement IOtdsOptions;
					// others get null.
					if (contentProvider.getOptions() instanceof Searchable.IOtdsOptions)
						userInfo = assetRequest != null ? assetRequest.getOtdsUserInfo() : null;

					if (contentProvider instanceof IAssetMetadata) {
						IAssetMetadata assetMetadata = (IAssetMetadata) contentProvider;
						IAssetEditProperties editProperties = assetMetadata.getEditProperties(simpleFile, fileType,
								userInfo);
						assetBase.setEdit(editProperties.isEditable());
						assetBase.setWebViewLink(editProperties.getWebViewLink());
					}

				}
			} catch (Exception e) {
				// Unlike the attribute read above, any other failure stops the whole loop with the
				// asset details error.
				LOGGER.error("Failed getting AssetBase properties for file " + simpleFile.getVPath().toString(), e);
				throw new TeamsiteServiceException("Service.AssetDetails.Error");
			}
		}
	}

	@Override
	public void addConstraints(List<CSConstraint> constraint, AssetRequest assetRequest) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Entered ContentSourcesServiceImpl#addConstraints() method");
		}
		List<ContentSourceModel> contentSourceList = getConfiguredContentSources();
		for (Iterator<ContentSourceModel> iterator = contentSourceList.iterator(); iterator.hasNext();) {
			ContentSourceModel item = iterator.next();
			ContentProvider<?> contentProvider = ServiceProviderUtil.getContentProvider(item.getCode(),
					item.getClassName());
			// assetRequest is read only when an IAssetMetadata provider is present, so a null
			// request fails only then.
			if (contentProvider instanceof IAssetMetadata) {
				IAssetMetadata assetMetadata = (IAssetMetadata) contentProvider;
				List<CSConstraint> constraints = assetMetadata.getConstraints(assetRequest.getContentSource());
				// Each provider's constraints are appended to the caller's list in provider order.
				for (CSConstraint csConstraint : constraints) {
					constraint.add(csConstraint);
				}
			}
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Exited ContentSourcesServiceImpl#addConstraints() method");
		}
	}

	/**
	 * Gets the item node.
	 *
	 * @param item the item
	 * @return the item node
	 */
	public ContentProvider.Node getItemNode(ContentProvider.Item item) {
		// Plain cast with no check; callers rely on the item being a Node and catch the failure
		// when it is not.
		return (ContentProvider.Node) item;
	}

	/**
	 * Gets the folder nodes.
	 *
	 * @param items the items
	 * @return the folder nodes
	 */
	private List<FolderNode> getFolderNodes(List<ContentProvider.Node> items) {
		// Each node becomes a non-leaf FolderNode with the bean's id and name, in the provider's
		// order.
		List<FolderNode> folderNodes = new ArrayList<FolderNode>();
		FolderNode folder = null;
		for (ContentProvider.Node node : items) {
			folder = new FolderNode();
			AssetBean item = (AssetBean) node.getBean();
			folder.setId(item.getId());
			folder.setText(item.getName());
			folder.setLeaf(false);
			folderNodes.add(folder);
		}
		return folderNodes;
	}

	/**
	 * Get the ItemId object of assets.
	 *
	 * @param code   Code
	 * @param fileId the file id of assets
	 * @return the item ID;
	 */
	private ItemId getItemId(String code, String fileId) {
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Getting the asset item id info...");
		}
		// Code.fromString is used here, while getFolders and getAssets parse the code with
		// Integer.parseInt.
		Code codeObj = Code.fromString(code);
		return new ItemId(codeObj, AssetTypes.ASSET.getCode(), fileId);
	}

	/**
	 * Gets the csv path object.
	 *
	 * @param asset the asset
	 * @param vpath the directory vpath
	 * @return the file path
	 */
	private CSVPath getAssetPath(TeamSiteAsset asset, String vpath) {
		CSVPath csvPath = null;
		String workAreaRelativePath = asset.getWorkareaRelativePath();
		if (StringUtils.isNotBlank(workAreaRelativePath) && StringUtils.isNotBlank(vpath)) {
			// The relative path is joined directly, so it is expected to start with "/". With
			// vpath "/x/wa" and "/docs", the result is "/x/wa/docs/" plus the name; with "/" it is
			// "/x/wa/" plus the name.
			String assetVPath = workAreaRelativePath.equals("/") ? vpath.concat("/")
					: vpath.concat(workAreaRelativePath).concat("/");
			if (StringUtils.isNotBlank(assetVPath))
				csvPath = new CSVPath(assetVPath.concat(asset.getName()));
		}
		return csvPath;
	}

	private boolean isLockOwner(CSClient csClient, CSFile file) {
		try {
			CSUser lockOwner = file.getLockOwner();
			if (lockOwner == null)
				return false;
			// Ownership needs both the lock to be in the file's own area and the lock owner to
			// equal the current user; a null owner or a CSException counts as not the owner, so
			// the asset is skipped.
			return file.getLockAreaVPath().equals(file.getVPath().getArea())
					&& lockOwner.equals(csClient.getCurrentUser());

		} catch (CSException ex) {
			LOGGER.error("Error occurred while checking if the current user is the owner of the locked file or not ",
					ex);
			return false;
		}
	}

	private String getFileTypeByExtension(String filename) {
		// Takes the text after the last dot and trims it without changing case, so "photo.JPG "
		// gives "JPG"; callers only call this when a dot appears after the first character.
		String extension = filename.substring(filename.lastIndexOf('.') + 1).trim();
		return assetTypeService.getTypeByExtension(extension);
	}

}
