/*
 * Runs paginated LSCS searches over a content store and turns each hit into a model object:
 * assets, pages, templates, content items, targeting items, sites, hybrid apps, modules, end-user
 * forms and mixed global-search entities. Most query methods follow the same path. They get an
 * LSCS client for the CSClient, point it at a project or workarea vpath and the caller's session
 * string, refresh the shared cached configuration, and build a query with LscsQueryBuilder. When
 * LscsQueryBuilder.lscsQueryWithTaskPath returns true, the task paths are queried in batches to
 * collect document ids, and a final query is restricted to those ids. The final query runs with
 * the request's offset and limit, its total size becomes the response's total count, and each
 * hit's relative path is joined to the area vpath, loaded as a CSFile and converted by a per-type
 * store service. The static configuration cache and its refresh time are shared by all instances.
 */
package com.hp.wcm.wcmservice.service.lscs;

import com.hp.wcm.wcmservice.euforms.EUFormUtils;
import com.hp.wcm.wcmservice.model.AbstractPageAsset;
import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.BaseTemplate;
import com.hp.wcm.wcmservice.model.EUForm;
import com.hp.wcm.wcmservice.model.GlobalSearchEntity;
import com.hp.wcm.wcmservice.model.GlobalSearchEntityType;
import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.model.Module;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.SitePublisherTemplate;
import com.hp.wcm.wcmservice.model.TargetingItem;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.mapper.BeanMapper;
import com.hp.wcm.wcmservice.request.AssetCategoryEnum;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.AssetSuggestRequest;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.request.GlobalSearchRequest;
import com.hp.wcm.wcmservice.request.HybridAppRequest;
import com.hp.wcm.wcmservice.request.ModuleRequest;
import com.hp.wcm.wcmservice.request.Order;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.SitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.service.AssetTypeService;
import com.hp.wcm.wcmservice.service.QueryService;
import com.hp.wcm.wcmservice.service.cssdk.AppServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.AssetServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.EUFormServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.ModuleServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.PageServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.SiteServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.StoreService;
import com.hp.wcm.wcmservice.service.cssdk.StoreServiceFactory;
import com.hp.wcm.wcmservice.service.cssdk.TargetingServiceImpl;
import com.hp.wcm.wcmservice.service.cssdk.TemplateServiceImpl;
import com.hp.wcm.wcmservice.utils.VPathUtils;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.cssdk.common.CSObjectNotFoundException;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSExtendedAttribute;
import com.melvaza.cssdk.filesys.CSFile;
import com.melvaza.cssdk.filesys.CSHole;
import com.melvaza.cssdk.filesys.CSSimpleFile;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;
import com.melvaza.wcm.lscs.Client;
import com.melvaza.wcm.lscs.Configuration;
import com.melvaza.wcm.lscs.Document;
import com.melvaza.wcm.lscs.LSCSException;
import com.melvaza.wcm.lscs.LSCSIterator;
import com.melvaza.wcm.lscs.query.Constraint;
import com.melvaza.wcm.lscs.query.Query;
import com.melvaza.wcm.lscs.query.SortField;
import com.melvaza.wcm.service.blc.utils.VpathUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Implements QueryService on LSCS search and inherits helpers from StoreService (getCSProperties,
 * getSubmitProperties, getQueryCSDir, getSitesVPath, isMasterLocale, estudioBlc, scope), which the
 * module, form and site queries use. Per-type conversion is delegated to services looked up in
 * StoreServiceFactory by RequestType and cast to their concrete classes. Each registration must
 * therefore return the class that is cast here, or a ClassCastException follows.
 */
public class LscsQueryServiceImpl extends StoreService implements QueryService {

	private static final Log LOGGER = LogFactory.getLog(LscsQueryServiceImpl.class);
	/**
	 * Time in milliseconds of the last configuration fetch. It is static, so one refresh serves
	 * every instance and every query method in the process.
	 */
	private static Long lscsConfigLastRefreshTime = 0L;
	/**
	 * Minimum age in milliseconds before the cached configuration is fetched again. For example, a
	 * fetch at time 10000 keeps the cache until a call made after 12000.
	 */
	private static final int LSCS_CONFIG_REFRESH_INTERVAL = 2000;
	/**
	 * Cached LSCS configuration. It stays null until the first refreshLSCSConfig call, and that
	 * null forces the first fetch whatever the timestamp holds.
	 */
	private static Configuration lscsConfig = null;

	/**
	 * Used only by queryGlobalSearchEntities to map assets, pages, templates and targeting items
	 * into GlobalSearchEntity. That method creates one itself if injection did not happen.
	 */
	@Autowired
	protected BeanMapper beanMapper;

	/**
	 * Reloads the configuration from the given client at most once per refresh interval and pushes
	 * its substring-search flag into LscsQueryBuilder's static setting. Query builders read that
	 * setting while building, so callers invoke this before building any query. Otherwise the
	 * queries use whatever flag the previous refresh left.
	 */
	private static void refreshLSCSConfig(Client lscsClient) throws LSCSException {
		long currentTime = System.currentTimeMillis();
		// Fetches on first use (null cache) or when the interval has strictly passed. With the
		// last refresh at 5000, a call at 7000 reuses the cache and a call at 7001 refetches.
		if (lscsConfig == null || currentTime > lscsConfigLastRefreshTime + LSCS_CONFIG_REFRESH_INTERVAL) {
			lscsConfigLastRefreshTime = currentTime;
			lscsConfig = lscsClient.getConfiguration();
			// Boolean.parseBoolean gives true only for the text "true" in any letter case. Any
			// other configuration value turns substring search off.
			boolean lscsSubstrSearch = Boolean.parseBoolean(lscsConfig.getConfiguration(Configuration.Name.SUBSTRING_SEARCH).toString());
			LscsQueryBuilder.setSubstrQuerySearch(lscsSubstrSearch);
		}
	}

	/**
	 * Lists assets for a project. The project vpath scopes the LSCS client, and global projects
	 * filter task paths by submit status while other projects use publish status. In batch mode,
	 * the ids collected across all task-path batches feed one id-restricted final query, so the
	 * request's paging applies once over the combined match set rather than per batch. Results are
	 * converted by processLSCSQueryResults.
	 */
	@Override
	public PaginationResponse<AssetBase> queryAssets(CSClient csClient, CSDir projectDir, String projectId,
			CSVPath projectVpath, AssetRequest assetRequest, AssetTypeService assetTypeService,
			List<String> taskPaths, boolean isFilterByMasterLocale, boolean isGlobalProject) throws Exception {
		boolean deletedAsset = assetRequest.isDeleted();
		// getLockedOrModified must be non-null here, because equals is called on it directly.
		// querySitePubTemplates checks it for null first.
		boolean isMyLocked = assetRequest.getLockedOrModified().equals("myLocked");
		boolean isMyModified = assetRequest.getLockedOrModified().equals("myModified");
		// The user name is needed only when filtering by the caller's own locks or modifications.
		// Otherwise null is passed to the query builder.
		String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		// The context string sets the area that document paths in the results are relative to. The
		// path join in processLSCSQueryResults uses the same projectVpath.
		lscsClient.setContextString(projectVpath.toString());
		// Forwards the content store session to the LSCS client, so searches run in the caller's
		// session.
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		// Must come before buildAssetsQuery so the builder sees the current substring-search flag.
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();

		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		boolean lscsQueryInBatch;
		// Global projects select task-path batching by submit status, and all other projects by
		// publish status. The result decides between the batched path and a single direct query.
		if (isGlobalProject) {
			lscsQueryInBatch = LscsQueryBuilder
					.lscsQueryWithTaskPath(assetRequest.getSubmitStatus(), taskPaths);
		} else {
			lscsQueryInBatch = LscsQueryBuilder
					.lscsQueryWithTaskPath(assetRequest.getPublishStatus(), taskPaths);
		}
		// Splits taskPaths into consecutive slices of the configured batch size. With size 100 and
		// 250 paths, it queries indexes 0..99, 100..199 and 200..249, then stops because toIndex
		// reached the last index. The batch size must be at least 1 for fromIndex to advance. With
		// an empty taskPaths list, one query runs with an empty slice and the loop ends at once,
		// because toIndex is -1 and so is the last index.
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			// toIndex is inclusive, so the slice end passed to subList is toIndex + 1.
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				// subList returns a view backed by taskPaths, so taskPaths must not change size
				// while the batch is in use.
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildAssetsQuery(assetRequest, assetTypeService, taskPathsInBatch,
					isFilterByMasterLocale, currentUser, isGlobalProject, deletedAsset);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			// Asks for at most as many documents as there are task paths in this batch, starting
			// at the first hit. Only the ids are kept.
			LSCSIterator<Document> iterator = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iterator.getTotalSize());
            }            
			// Ids from every batch accumulate in one list. Ids returned by more than one batch are
			// not removed before the final query.
			while (iterator != null && iterator.hasNext()) {
                final Document item = iterator.next();
                filePrivateIds.add(item.getId());
            }
			// Stops after the slice that contains the last task path. Otherwise the next slice
			// starts right after this one.
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<AssetBase> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// In batch mode, no collected ids means nothing matched. The empty response is returned
		// without a final query, so its total count stays at PaginationResponse's default.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			// The final query selects the collected ids and takes the request's remaining settings
			// from assetRequest, so sorting and paging apply to the merged set.
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(assetRequest, filePrivateIds);
		} else {
			// Without batching, one query carries all task paths together with the request
			// filters.
			finalQuery = lscsQueryBuilder.buildAssetsQuery(assetRequest, assetTypeService, taskPaths,
					isFilterByMasterLocale, currentUser, isGlobalProject, deletedAsset);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }
		// Only here do the request's offset and limit apply. Batch queries always start at 0.
		LSCSIterator<Document> iter = lscsClient.getDocuments(finalQuery.toString(), assetRequest.getOffset(), assetRequest.getLimit());
		if (iter == null) {
			return queryResult;
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iter.getTotalSize());
        }
		// Fills queryResult with the total count and the converted assets for this page.
		processLSCSQueryResults(csClient, projectVpath, isGlobalProject, queryResult, iter);
		return queryResult;
	}

	/**
	 * Sets the total count from the iterator's total size, which covers all matches, not just this
	 * page. Then each hit is converted with getAssetBase. A hit whose asset base comes back null
	 * is logged and skipped, so a page can hold fewer items than the limit while the total count
	 * is unchanged.
	 */
	private void processLSCSQueryResults(CSClient csClient, CSVPath areaVpath, boolean isGlobalProject,
			PaginationResponse<AssetBase> queryResult, LSCSIterator<Document> iter) throws Exception {
        int count = 0;        
		queryResult.setTotalCount(iter.getTotalSize());
        while (iter.hasNext()) {
            final Document item = iter.next();
            if (LOGGER.isTraceEnabled()) {
                // getBytes uses the platform default charset, so this line shows the path reread
                // as UTF-8. It differs from the next trace line only when the default charset is
                // not UTF-8.
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            // Document paths are relative to the area set as the client context, so they are
            // joined to that area's vpath to get the store file.
            CSFile csFile = csClient.getFile(areaVpath.concat(item.getPath()));
            final AssetBase assetBase = getAssetBase(csClient, csFile, isGlobalProject);
            if (assetBase == null) {
                LOGGER.error("NULL Asset Base is returned for vPath: " + csFile.getVPath());
                continue;
            }
            queryResult.addItem(assetBase);
            // count only numbers the trace log lines and is not stored in the response.
            count++;
        }
	}

	/**
	 * Suggests assets through suggestDocuments instead of getDocuments. There is no task-path
	 * batching, and no final id query. Unlike the other list queries, it does not call
	 * refreshLSCSConfig, so the builder uses whatever substring setting is already in place.
	 */
	@Override
	public PaginationResponse<AssetBase> querySuggestedAssets(CSClient csClient,
			AssetSuggestRequest suggestReq, CSVPath areaVPath, AssetTypeService assetTypeService,
			boolean isFilterByMasterLocale) throws Exception {
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		lscsClient.setContextString(areaVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		LscsQueryBuilder queryBuilder = new LscsQueryBuilder();
		boolean isMyLocked = suggestReq.getLockedOrModified().equals("myLocked");
		boolean isMyModified = suggestReq.getLockedOrModified().equals("myModified");
		String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
		// Task paths are passed as null, so the field constraint is built only from the suggest
		// request and the current-user filter.
		Constraint fieldConstraints = queryBuilder.buildAssetSuggestFieldConstraint(suggestReq, assetTypeService, null,
				isFilterByMasterLocale, currentUser, suggestReq.isGlobal(), suggestReq.isDeleted());
		// Sorts ascending only when the request order is Order.ASC. Any other value, null
		// included, sorts descending.
		SortField[] sortFields = LscsQueryConstraintBuilder.buildSortField(suggestReq.getSort(),
          	suggestReq.getOrder() == Order.ASC);
		// The query carries only the sort fields. The constraints travel separately in the JSON
		// body.
		Query query = new Query(null, null, sortFields);
		// lscsText holds the free-text constraint built from the user's query string, and
		// lscsField holds the field filters. Both are serialized as text.
		JSONObject requestJSON = new JSONObject();
		requestJSON.put("lscsText", LscsQueryConstraintBuilder.buildSimpleContentConstraint(suggestReq.getQuery())
				.toString());
		requestJSON.put("lscsField", fieldConstraints.toString());
		PaginationResponse<AssetBase> queryResult = new PaginationResponse<>();
		LSCSIterator<Document> iter = lscsClient.suggestDocuments(query.toString(), requestJSON.toString(),
				suggestReq.getOffset(), suggestReq.getLimit());
		if (iter == null) {
			return queryResult;
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iter.getTotalSize());
        }            
		processLSCSQueryResults(csClient, areaVPath, suggestReq.isGlobal(), queryResult, iter);
		return queryResult;
	}

	/**
	 * Delegates to the asset store service to build the asset from its file. It then records the
	 * staging form of the asset's vpath with the server part removed, for example a workarea path
	 * rewritten to the same path under staging. A null result from the asset service is passed
	 * through, and callers skip those hits.
	 */
	private AssetBase getAssetBase(CSClient csClient, CSFile csFile, boolean isGlobalProject)
			throws CSObjectNotFoundException, UnsupportedEncodingException, CSException {
		AssetServiceImpl assetService = (AssetServiceImpl) StoreServiceFactory.getInstance().getService(
          	RequestType.ASSETS);
		AssetBase assetBase = assetService.getAssetBase(csClient, csFile, isGlobalProject, null);
		if (assetBase == null) {
			return null;
		}
        String stagingPath = VpathUtils.convertToStaging(new CSVPath(assetBase.getVPath())).getPathNoServer().toString();
        assetBase.setStagingFileVpath(stagingPath);
		return assetBase;
	}

	/**
	 * Lists pages in a project. The project's workarea vpath scopes the LSCS client, and publish
	 * status decides batching. Each hit is turned into a Page by getPage, which adds the
	 * site-relative path, legacy and migration flags and the site id. siteId is used only in the
	 * error message when no query can be built.
	 */
	@Override
	public PaginationResponse<Page> queryPages(CSClient csClient, PageRequest pageRequest, CSDir siteDir,
			List<String> taskPaths) throws Exception {
		PageServiceImpl pageService = (PageServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.PAGES);
		final String projectId = pageRequest.getProjectId();
		final String siteId = pageRequest.getSiteId();
		String lockedOrModified = pageRequest.getLockedOrModified();
		// Written with the constant first, so a null lockedOrModified simply matches none of the
		// three filters.
		boolean isMyLocked = "myLocked".equals(lockedOrModified);
		boolean isMyModified = "myModified".equals(lockedOrModified);
		// Pages, templates, modules and forms also accept myLockedOrUnlocked, which needs the
		// current user name too.
		boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
		String currentUser = (isMyLocked || isMyModified || isMyLockedOrUnlocked) ? csClient.getCurrentUser().getName()
				: null;
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		CSVPath projectVPath = pageService.getWorkAreaVPath(csClient, projectId);
		lscsClient.setContextString(projectVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();
		
		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		// Pages always choose batching by publish status, whatever the project type.
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(pageRequest.getPublishStatus(), taskPaths);
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildPagesQuery(pageRequest, taskPathsInBatch, currentUser);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			// The limit equals the slice size, as in the other batched queries.
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }                 
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<Page> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets: ids gathered in batches, or one direct query.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(pageRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildPagesQuery(pageRequest, taskPaths, currentUser);
		}
		// A null final query means the builder could not produce one for this request. The failure
		// is reported with the project and site instead of being sent to LSCS.
		if (finalQuery == null) {
			throw new Exception("Failed to generate page query for project " + projectId + " and site " + siteId);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(), pageRequest.getOffset(),
				pageRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
        }
		// Total count comes from the full match set of the final query, independent of offset and
		// limit.
		queryResult.setTotalCount(iterator.getTotalSize());        
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            // Joins the hit's relative path to the project workarea vpath set as the client
            // context.
            CSFile csFile = csClient.getFile(projectVPath.concat(item.getPath()));
            final Page page = (Page) getPage(csClient, csFile);
            queryResult.addItem(page);
            count++;
        }
		return queryResult;
	}

	/**
	 * Loads the base page properties into a new Page and returns null if the page service yields
	 * none. Extended attributes are read from the file itself or, for a CSHole, from the
	 * predecessor returned by the page service. A page whose IsEstudio attribute is missing or not
	 * "true" is typed legacy_page and checked for migration state. The site id is derived from the
	 * vpath of the file that was read.
	 */
	private AbstractPageAsset getPage(CSClient csClient, CSFile csFile) throws CSException {
		PageServiceImpl pageService = (PageServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.PAGES);
		Page page = null;
		page = (Page) pageService.getBasePageCSProperties(csClient, new Page(), csFile);
        if (page == null) {
        	return null;
        }
		// Stores the path relative to its site, computed from the page's full vpath.
		page.setPath(VPathUtils.getSiteRelativePath(new CSVPath(page.getVPath())));
		if (csFile instanceof CSHole) {
			// For a CSHole, attributes are read from the predecessor file returned by the page
			// service. Only csFile changes, not the already loaded page properties.
			csFile = pageService.getFilePredecessor(csFile);
		}
		// The file, or its predecessor, must be a CSSimpleFile for this cast to hold.
		CSExtendedAttribute lsEstudio = ((CSSimpleFile) csFile).getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
		if (lsEstudio == null || !"true".equalsIgnoreCase(lsEstudio.getValue())) {
			// Any page not marked IsEstudio "true", in any letter case, counts as legacy.
			page.setType("legacy_page");
			CSExtendedAttribute isInSitepubMigration = ((CSSimpleFile) csFile).
					getExtendedAttribute("TeamSite/LiveSite/SitePubMigration/status");
            // A missing status attribute or a value of "InProgress" in any case marks the page as
            // in migration. For example, no attribute gives true, "inprogress" gives true, and
            // "Done" leaves the flag as the Page default.
            if (isInSitepubMigration == null || "InProgress".equalsIgnoreCase(isInSitepubMigration.getValue())) {
                page.setInSitepubMigration(true);
            }
		}
		page.setSiteId(pageService.getSiteId(csFile.getVPath().toString()));
		return page;
	}

	/**
	 * Lists templates. The search is restricted to templatesDir when one is given, submit status
	 * decides batching, and each hit is converted by getTemplate. The result is cast to Template,
	 * so each hit must resolve to an IsEstudio template.
	 */
	@Override
	public PaginationResponse<Template> queryTemplates(CSClient csClient, TemplateRequest templateRequest,
			CSDir templatesDir, List<String> taskPaths) throws Exception {
		TemplateServiceImpl templateService = (TemplateServiceImpl) StoreServiceFactory.getInstance().getService(
          	RequestType.TEMPLATES);
		final String projectId = templateRequest.getProjectId();
		String lockedOrModified = templateRequest.getLockedOrModified();
		boolean isMyLocked = "myLocked".equals(lockedOrModified);
		boolean isMyModified = "myModified".equals(lockedOrModified);
		boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
		String currentUser = (isMyLocked || isMyModified || isMyLockedOrUnlocked) ? csClient.getCurrentUser().getName()
				: null;
		// The folder filter is the directory's area-relative path with a leading slash. For
		// example, templates/web becomes /templates/web. This changes templateRequest before any
		// query is built from it.
		if (templatesDir != null) {
			String folder = "/" + templatesDir.getVPath().getAreaRelativePath().toString();
			templateRequest.setFolder(folder, false);
		}
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		CSVPath projectVPath = templateService.getWorkAreaVPath(csClient, projectId);
		lscsClient.setContextString(projectVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();

		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		// Templates choose batching by submit status.
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(templateRequest.getSubmitStatus(), taskPaths);
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildTemplatesQuery(templateRequest, taskPathsInBatch, currentUser);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }                 
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<Template> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets, with the template query builder.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(templateRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildTemplatesQuery(templateRequest, taskPaths, currentUser);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(), templateRequest.getOffset(),
				templateRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
        }
		// Total count covers all matches. Items are converted one by one below.
		queryResult.setTotalCount(iterator.getTotalSize());        
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(projectVPath.concat(item.getPath()));
            // The cast holds only when getTemplate takes its Template branch, that is, when the
            // file's IsEstudio attribute is "true".
            final Template template = (Template) getTemplate(csClient, csFile);
            queryResult.addItem(template);
            count++;
        }
		return queryResult;
	}

	/**
	 * Lists site-publisher templates in a given workarea. Its root directory's vpath is the base
	 * for joining result paths, and the workarea vpath is the LSCS context. Submit status decides
	 * batching, and the same template query builder as queryTemplates is used.
	 */
	@Override
	public PaginationResponse<SitePublisherTemplate> querySitePubTemplates(CSClient csClient,
			SitePublisherTemplateRequest templateRequest, CSWorkarea csWorkarea, List<String> taskPaths) throws Exception {
		CSDir workareaDir = csWorkarea.getRootDir();
		CSVPath workareaVPath = workareaDir.getVPath();
		// Null-checked first, so a missing lockedOrModified just disables the current-user filter
		// here.
		boolean isMyLocked = (templateRequest.getLockedOrModified() != null &&
			templateRequest.getLockedOrModified().equals("myLocked"));
		boolean isMyModified = (templateRequest.getLockedOrModified() != null &&
			templateRequest.getLockedOrModified().equals("myModified"));
		String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		// The context is the workarea's own vpath, while result files are resolved against the
		// root directory's vpath taken above.
		lscsClient.setContextString(csWorkarea.getVPath().toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();

		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(templateRequest.getSubmitStatus(), taskPaths);
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildTemplatesQuery(templateRequest, taskPathsInBatch, currentUser);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<SitePublisherTemplate> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(templateRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildTemplatesQuery(templateRequest, taskPaths, currentUser);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(), templateRequest.getOffset(),
				templateRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
        }
		// Total count covers all matches of the final query.
		queryResult.setTotalCount(iterator.getTotalSize());        
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(workareaVPath.concat(item.getPath()));
            // The cast holds only when getTemplate takes its SitePublisherTemplate branch, that
            // is, when the file is not marked IsEstudio "true".
            final SitePublisherTemplate template = (SitePublisherTemplate) getTemplate(csClient, csFile);
            queryResult.addItem(template);
            count++;
        }
		return queryResult;
	}

	/**
	 * Chooses the template class from the file's IsEstudio attribute and loads its store
	 * properties. It first loads base properties into a scratch Page only to bail out with null
	 * when the page service yields none. A CSHole is replaced by its predecessor for attribute and
	 * site lookups. The final property load still uses the original file, kept in csOrigFile.
	 * IsEstudio "true" gives a Template with site id and HTML file id, and anything else gives a
	 * SitePublisherTemplate that records its workarea vpath.
	 */
	private BaseTemplate getTemplate(CSClient csClient, CSFile csFile) throws CSException {
		PageServiceImpl pageService = (PageServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.PAGES);
		Page page = null;
		page = (Page) pageService.getBasePageCSProperties(csClient, new Page(), csFile);
        if (page == null) {
        	return null;
        }        
		TemplateServiceImpl templateService = (TemplateServiceImpl) StoreServiceFactory.getInstance().getService(
          	RequestType.TEMPLATES);
		// Keeps the file as found, which may be a CSHole, so the final property load reads from it
		// and not from the predecessor.
		CSFile csOrigFile = csFile;  // used for getBasePageCSProperties() to get correct values
		BaseTemplate template = null;
		if (csFile instanceof CSHole) {
			csFile = pageService.getFilePredecessor(csFile);
		}
		CSExtendedAttribute lsEstudio = ((CSSimpleFile)csFile).getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
		lsEstudio = ((CSSimpleFile)csFile).getExtendedAttribute("TeamSite/LiveSite/IsEstudio");
		// Only an attribute value of "true", in any case, selects the Template branch. A missing
		// attribute selects SitePublisherTemplate.
		if (lsEstudio != null && "true".equalsIgnoreCase(lsEstudio.getValue())) {
			template = new Template();
			((Template) template).setSiteId(templateService.getSiteId(csFile.getVPath().toString()));
			((Template) template).setHtmlFileId(templateService.getTemplateHtmlFileId((CSSimpleFile)csFile));
		} else {
			template = new SitePublisherTemplate();
			// The workarea is resolved from the area part of the file's vpath.
			CSWorkarea csWorkarea = csClient.getWorkarea(csFile.getVPath().getArea(), true);
			((SitePublisherTemplate) template).setWorkAreaVPath(csWorkarea.getVPath().toString());
		}
		// The base properties are copied onto the chosen template object from the original file,
		// and that object is what the method returns.
		template = (BaseTemplate) templateService.getBasePageCSProperties(csClient, template, csOrigFile);		
		return template;		
	}

	/**
	 * Lists content items for a project. Publish status decides batching, buildContentItemsQuery
	 * supplies the filters, and each hit is converted with getAssetBase as a non-global asset.
	 * Hits whose asset base is null are logged and skipped, while the total count still covers
	 * them.
	 */
	@Override
	public PaginationResponse<AssetBase> queryContentItems(CSClient csClient, List<String> categoryTypes,
			CSVPath projectVpath, CSVPath workareaCSVPath, String workAreaName, AssetRequest contentItemsRequest,
			AssetTypeService assetTypeService, List<String> taskPaths, boolean isFilterByMasterLocale)
			throws Exception {
		boolean deletedAsset = contentItemsRequest.isDeleted();
		// lockedOrModified must be non-null here, as in queryAssets.
		boolean isMyLocked = contentItemsRequest.getLockedOrModified().equals("myLocked");
		boolean isMyModified = contentItemsRequest.getLockedOrModified().equals("myModified");
		String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		lscsClient.setContextString(projectVpath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();

		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		// Content items choose batching by publish status.
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(contentItemsRequest.getPublishStatus(), taskPaths);
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildContentItemsQuery(contentItemsRequest,
			assetTypeService, taskPathsInBatch, currentUser, isFilterByMasterLocale, deletedAsset);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }                 
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<AssetBase> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(contentItemsRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildContentItemsQuery(contentItemsRequest, assetTypeService, taskPaths,
					currentUser, isFilterByMasterLocale, deletedAsset);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(),
				contentItemsRequest.getOffset(), contentItemsRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS Query Results: TotalSize = " + iterator.getTotalSize());
        }            
		// Total count covers all matches of the final query.
		queryResult.setTotalCount(iterator.getTotalSize());        
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(projectVpath.concat(item.getPath()));
            // Passes false as the global flag for every content item, whatever the project type.
            final AssetBase assetBase = getAssetBase(csClient, csFile, false); // for CI scope, keep it false 
            if (assetBase == null) {
                LOGGER.error("NULL Asset Base is returned for vPath: " + csFile.getVPath());
                continue;
            }
            queryResult.addItem(assetBase);
            count++;
        }
		return queryResult;
	}

	/**
	 * Lists targeting items under targetingVpath. The search runs only when that vpath resolves to
	 * a directory. Any other file leaves the response empty with its default totals. Within the
	 * directory, the project's workarea is the LSCS context, publish status decides batching, and
	 * the targeting service converts each hit.
	 */
	@Override
	public PaginationResponse<TargetingItem> queryTargetingItems(CSClient csClient, TargetingRequest targetingRequest,
			CSVPath targetingVpath, List<String> taskPaths) throws Exception {
		TargetingServiceImpl targetingService = (TargetingServiceImpl) StoreServiceFactory.getInstance().getService(
          	RequestType.TARGETING);
		CSFile file = csClient.getFile(targetingVpath);
		PaginationResponse<TargetingItem> queryResult = new PaginationResponse<>();
		// A non-directory targetingVpath skips LSCS entirely and returns the empty response.
		if (file instanceof CSDir) {
			LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
			Client lscsClient = lscsClientFactory.getLscsClient(csClient);
			CSVPath projectVPath = targetingService.getWorkAreaVPath(csClient, targetingRequest.getProjectId());
			lscsClient.setContextString(projectVPath.toString());
			lscsClient.setSessionString(csClient.getContext().getSessionString());
			refreshLSCSConfig(lscsClient);
			LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();
			
			List<String> filePrivateIds = new ArrayList<>();
			int fromIndex = 0;
			int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
			boolean lscsQueryInBatch = LscsQueryBuilder
					.lscsQueryWithTaskPath(
                        targetingRequest.getPublishStatus(), taskPaths);
			while (lscsQueryInBatch) {
				List<String> taskPathsInBatch = null;
				int toIndex = fromIndex + lscsQueryBatchSize - 1;
				if (toIndex > taskPaths.size() - 1) {
					toIndex = taskPaths.size() - 1;
				}
				if (lscsQueryInBatch) {
					taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
				} else {
					taskPathsInBatch = taskPaths;
				}
				// The targeting vpath is passed to the builder with each batch, so every batch is
				// limited to the same directory.
				Query lscsQuery = lscsQueryBuilder.buildTargetingQuery(targetingRequest, targetingVpath,
						taskPathsInBatch);
				if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
                }
				LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0,
						taskPathsInBatch.size());
				if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
                }                     
				while (iter != null && iter.hasNext()) {
                    final Document item = iter.next();
                    filePrivateIds.add(item.getId());
                }
				if (toIndex >= (taskPaths.size() - 1)) {
					break;
				}
				fromIndex = toIndex + 1;
			}
			Query finalQuery;
			// Same two-phase choice as queryAssets.
			if (lscsQueryInBatch) {
				if (filePrivateIds.size() == 0) {
					return queryResult;
				}
				finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(targetingRequest, filePrivateIds);
			} else {
				finalQuery = lscsQueryBuilder.buildTargetingQuery(targetingRequest, targetingVpath, taskPaths);
			}
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
            }                 
			LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(),
					targetingRequest.getOffset(), targetingRequest.getLimit());
			if (iterator == null) {
                return queryResult;
            }
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
            }                 
			// Total count covers all matches. Items whose file lookup gives null are skipped below
			// without adjusting it.
			queryResult.setTotalCount(iterator.getTotalSize());        
        	int count = 0;
			while (iterator.hasNext()) {
                final Document item = iterator.next();
                if (LOGGER.isTraceEnabled()) {
                    LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                    LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
                }
                CSFile csFile = csClient.getFile(projectVPath.concat(item.getPath()));
                // Hits that do not resolve to a store file are dropped.
                if (csFile == null) {
                    continue;
                }
				queryResult.addItem(targetingService.getFile(csClient, csFile));
			}
		}
		return queryResult;
	}

	/**
	 * Searches all entity kinds in a project and converts each hit according to its file name.
	 * Site, sitemap and app descriptors and unrecognised files go through getAssetBase, pages
	 * through getPage, templates through getTemplate, and targeting files through the targeting
	 * service. Each result is mapped to GlobalSearchEntity and given type, extension, owner and,
	 * where available, version and size.
	 */
	@Override
	public PaginationResponse<GlobalSearchEntity> queryGlobalSearchEntities(CSClient csClient, CSDir projectDir,
			String projectId, CSVPath projectVpath, GlobalSearchRequest request, List<String> taskPaths,
			boolean isFilterByMasterLocale) throws Exception {
		// lockedOrModified must be non-null here, as in queryAssets.
		boolean isMyLocked = request.getLockedOrModified().equals("myLocked");
		boolean isMyModified = request.getLockedOrModified().equals("myModified");
		String currentUser = (isMyLocked || isMyModified) ? csClient.getCurrentUser().getName() : null;
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		lscsClient.setContextString(projectVpath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();

		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		// Batching starts off and is turned on only by a status that is present. Publish status is
		// checked first.
		boolean lscsQueryInBatch = false;
		if (request.getPublishStatus() != null) {
			lscsQueryInBatch = LscsQueryBuilder
					.lscsQueryWithTaskPath(request.getPublishStatus(), taskPaths);
		}
		// Submit status is consulted only when publish status was absent or did not require
		// batching. For example, publish status set but not needing task paths, with submit status
		// needing them, still batches.
		if (!lscsQueryInBatch && request.getSubmitStatus() != null) {
			lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(request.getSubmitStatus(), taskPaths);
		}
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildGlobalSearchQuery(request, taskPathsInBatch,
			isFilterByMasterLocale, currentUser);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iterator = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iterator.getTotalSize());
            }
			while (iterator != null && iterator.hasNext()) {
                final Document item = iterator.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<GlobalSearchEntity> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(request, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder
					.buildGlobalSearchQuery(request, taskPaths, isFilterByMasterLocale, currentUser);
		}
		if (LOGGER.isDebugEnabled()) {
            // Offset and limit are logged here because they page a result set that mixes entity
            // kinds.
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString() +
					" offset:" + request.getOffset() + " limit:" + request.getLimit());
        }
		LSCSIterator<Document> iter = lscsClient.getDocuments(finalQuery.toString(), request.getOffset(), request.getLimit());
		if (iter == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iter.getTotalSize());
        }            
		// Total count covers all matches. Hits that convert to null are skipped below without
		// adjusting it.
		queryResult.setTotalCount(iter.getTotalSize());
        TargetingServiceImpl targetingService = (TargetingServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.TARGETING);
		// Falls back to a plain BeanMapper when none was injected. The new instance is kept in the
		// field for later calls.
		if (beanMapper == null) {
			beanMapper = new BeanMapper();
		}
		int count = 0;
		while (iter.hasNext()) {
            final Document item = iter.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(projectVpath.concat(item.getPath()));
            if (csFile == null) {
                continue;
            }
            // FilenameUtils returns the text after the last dot, for example "page" for
            // "home.page", and an empty string when the name has no dot.
            String extension = FilenameUtils.getExtension(csFile.getName());
			GlobalSearchEntityType entityType = getFileEntityType(csFile.getName(), extension);
			GlobalSearchEntity entity = null;
			// getFileEntityType decides the branch. UNKNOWN and CONFIG both fall through to the
			// default branch.
			switch (entityType) {
				case SITE:
				case SITEMAP:
				case APP:
					// Site, sitemap and app descriptors are loaded as assets with the request's
					// global flag. A null asset leaves entity null, so the hit is skipped.
					final AssetBase assetBase = getAssetBase(csClient, csFile, request.isGlobal());
					if (assetBase == null) {
						break;
					}
					entity = beanMapper.map(assetBase, GlobalSearchEntity.class);
					break;
				case PAGE:
					final AbstractPageAsset abstractPageAsset = getPage(csClient, csFile);
					if (abstractPageAsset == null) {
						break;
					}
					entity = beanMapper.map(abstractPageAsset, GlobalSearchEntity.class);
					// The site-relative path set by getPage is copied onto the entity explicitly
					// after mapping.
					String path = ((Page) abstractPageAsset).getPath();
					entity.setPath(path);
					break;
				case TEMPLATE:
					final BaseTemplate template = (BaseTemplate) getTemplate(csClient, csFile);
					// The mapping call is chosen by the runtime class that getTemplate picked from
					// the IsEstudio attribute.
					if (template instanceof Template) {
						entity = beanMapper.map((Template) template, GlobalSearchEntity.class);
					} else {
						entity = beanMapper.map((SitePublisherTemplate) template, GlobalSearchEntity.class);
					}
					break;
				case RULE:
				case SEGMENT:
				case CONDITIONS:
				case ACTIONS:
					// Rule, segment, condition and action files are read through the targeting
					// service.
					final TargetingItem targetingItem = targetingService.getFile(csClient, csFile);
					entity = beanMapper.map(targetingItem, GlobalSearchEntity.class);
					break;
				// For any other file, the category from the mapped asset refines the type: MEDIA
				// or RESOURCES by category, else CONTENTITEM when the entity is flagged as a DCR.
				// Otherwise the type from getFileEntityType, UNKNOWN or CONFIG, is kept.
				default:
					final AssetBase assetBase2 = getAssetBase(csClient, csFile, request.isGlobal());
					if (assetBase2 == null) {
						break;
					}
					entity = beanMapper.map(assetBase2, GlobalSearchEntity.class);
					final String category = entity.getCategory();
					if (AssetCategoryEnum.MEDIA.getAssetCategory().equals(category)) {
						entityType = GlobalSearchEntityType.MEDIA;
					} else if (AssetCategoryEnum.RESOURCES.getAssetCategory().equals(category)) {
						entityType = GlobalSearchEntityType.RESOURCES;
					} else if (entity.getIsDcr()) {
						entityType = GlobalSearchEntityType.CONTENTITEM;
					}
					break;
			}
			// Entities that could not be built are dropped here.
			if (entity != null) {
				entity.setEntityType(entityType);
				entity.setExtension(extension);
				final String owner = csFile.getOwner().getName();
				entity.setOwner(owner);
				// Simple files get both revision number and size as strings. Holes get only the
				// revision number, and other file kinds get neither.
				if (csFile instanceof CSSimpleFile) {
					final CSSimpleFile csSimpleFile = (CSSimpleFile) csFile;
					long version = csSimpleFile.getRevisionNumber();
					entity.setVersion(version + "");
					long size = csSimpleFile.getSize();
					entity.setSize(size + "");
				} else if (csFile instanceof CSHole ) {
					final CSHole csHole = (CSHole) csFile;
					long version = csHole.getRevisionNumber();
					entity.setVersion(version + "");
				}
				queryResult.addItem(entity);
				count++;
			}
		}
		return queryResult;		
	}	

	/**
	 * Classifies a file by exact name first, then by extension. For example, "default.site" gives
	 * SITE, "home.page" gives PAGE, "datacapture.cfg" gives CONFIG and "notes.txt" gives UNKNOWN.
	 * A null name, a null extension or one that is blank after trimming gives UNKNOWN, so
	 * "default" with no dot stays UNKNOWN. All comparisons are case-sensitive, so "home.PAGE" is
	 * also UNKNOWN.
	 */
	private GlobalSearchEntityType getFileEntityType(String fileName, String extension) {
		GlobalSearchEntityType entityType = GlobalSearchEntityType.UNKNOWN;
		if (fileName == null || extension == null || extension.trim().length() == 0) {
			return entityType;
		}
		// The exact-name checks come before the extension checks, so these three descriptor files
		// never reach the extension rules.
		if (fileName.equals("default.site")) {
			entityType = GlobalSearchEntityType.SITE;
		} else if (fileName.equals("default.sitemap")) {
			entityType = GlobalSearchEntityType.SITEMAP;
		} else if (fileName.equals("default.app")) {
			entityType = GlobalSearchEntityType.APP;
		} else if (extension.equals("page")) {
			entityType = GlobalSearchEntityType.PAGE;
		} else if (extension.equals("template")) {
			entityType = GlobalSearchEntityType.TEMPLATE;
		} else if (extension.equals("rule")) {
			entityType = GlobalSearchEntityType.RULE;
		} else if (extension.equals("segment")) {
			entityType = GlobalSearchEntityType.SEGMENT;
		} else if (extension.equals("conditions")) {
			entityType = GlobalSearchEntityType.CONDITIONS;
		} else if (extension.equals("actions")) {
			entityType = GlobalSearchEntityType.ACTIONS;
		} else if (extension.equals("taxonomies") || fileName.equals("datacapture.cfg")) {
			entityType = GlobalSearchEntityType.CONFIG;
		}
		return entityType;
	}

	/**
	 * Lists sites in a project's workarea. The master-locale check on the request's locale is
	 * passed to the site query builder, and publish status decides batching. Hits that are CSHoles
	 * become deleted sites. Others are loaded through the site service with the HTTP request, and
	 * null sites are skipped.
	 */
	@Override
	public PaginationResponse<Site> querySites(CSClient csClient, SiteRequest siteRequest,
			HttpServletRequest httpServletRequest, List<String> taskPaths) throws Exception {
		SiteServiceImpl siteService = (SiteServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.SITES);
		String projectId = siteRequest.getProjectId();
		CSVPath workareaVPath = siteService.getWorkAreaVPath(csClient, projectId);
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		lscsClient.setContextString(workareaVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		String locale = siteRequest.getLocale();
		// Computed once from project and locale, then reused for every batch and for the direct
		// query.
		boolean isFilteredByMasterLocale = isMasterLocale(csClient, projectId, locale);

		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(siteRequest.getPublishStatus(), taskPaths);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();
		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildSitesQuery(siteRequest, taskPathsInBatch, isFilteredByMasterLocale);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }                 
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<Site> queryResult = new PaginationResponse<>();		
		Query finalQuery;
		// Same two-phase choice as queryAssets.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(siteRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildSitesQuery(siteRequest, taskPaths, isFilteredByMasterLocale);
		}
		// A null final query is reported with the project id instead of being sent.
		if (finalQuery == null) {
			throw new Exception("Failed to generate site query for project " + projectId);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(), siteRequest.getOffset(),
				siteRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
        }            
		// Total count covers all matches, including hits that are later skipped.
		queryResult.setTotalCount(iterator.getTotalSize());
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(workareaVPath.concat(item.getPath()));
            Site site = null;
            // A CSHole marks a deleted file, so it is converted through the deleted-site path.
            if (csFile instanceof CSHole) {
                site = siteService.getDeletedSite(csClient, (CSHole) csFile);
            } else {
                site = siteService.getSite(csClient, csFile, projectId, httpServletRequest);
            }
            if (site == null) {
                continue;
            }
            queryResult.addItem(site);
            count++;
		}
		return queryResult;
	}	

	/**
	 * Lists hybrid apps in a project's workarea, choosing batching by submit status. CSHole hits
	 * become deleted apps through getDeletedHybridApp, and others are loaded through getHybridApp.
	 * Null results are logged and skipped.
	 */
	@Override
	public PaginationResponse<HybridApp> queryHybridApps(CSClient csClient, HybridAppRequest appRequest,
			List<String> taskPaths) throws Exception {
		AppServiceImpl appService = (AppServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.APPS);
		String projectId = appRequest.getProjectId();
		CSVPath workareaVPath = appService.getWorkAreaVPath(csClient, projectId);
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		lscsClient.setContextString(workareaVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);

		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		// Hybrid apps choose batching by submit status.
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(appRequest.getSubmitStatus(), taskPaths);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();
		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildHybridAppsQuery(appRequest, taskPathsInBatch);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }                 
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<HybridApp> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(appRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildHybridAppsQuery(appRequest, taskPaths);
		}
		// A null final query is reported with the project id.
		if (finalQuery == null) {
			throw new Exception("Failed to generate hybrid app query for project " + projectId);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS hybrid app Query: " + finalQuery.toString());
        }
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(), appRequest.getOffset(),
				appRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
        }            
		// Total count covers all matches, including hits later skipped as null apps.
		queryResult.setTotalCount(iterator.getTotalSize());
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(workareaVPath.concat(item.getPath()));
            HybridApp hybridApp = null;
            if (csFile instanceof CSHole) {
                hybridApp = appService.getDeletedHybridApp(csClient, (CSHole)csFile);
            } else {
                hybridApp = appService.getHybridApp(csClient, csFile);
            }
            if (hybridApp == null) {
                LOGGER.error("NULL app is returned.");
                continue;
            }
            queryResult.addItem(hybridApp);
            count++;
        }
		return queryResult;
	}

	/**
	 * Finds a site by extended-attribute values with one unbatched query under the project's sites
	 * vpath. It walks the hits in the order LSCS returns them and returns the first one that
	 * converts to a non-null site, whether deleted or live. It returns null when nothing matches
	 * or no hit converts.
	 */
	@Override
	public Site querySiteBySiteEAs(CSClient csClient, String projectId,
			Map<String, String> eas, HttpServletRequest httpServletRequest) 
			throws Exception {
		SiteServiceImpl siteService = (SiteServiceImpl) 
			StoreServiceFactory.getInstance().getService(RequestType.SITES);
		CSVPath workareaVPath = siteService.getWorkAreaVPath(csClient, projectId);
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		lscsClient.setContextString(workareaVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		// The sites directory vpath limits the query to site files in this project.
		CSVPath sitesVpath = getSitesVPath(csClient, projectId);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();
		Query lscsQuery = lscsQueryBuilder.buildSiteQueryBySiteEAs(sitesVpath, eas);
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending LSCS Query by searching site based on EAs:" + lscsQuery.toString());
        }
		// No request paging applies here. Offset 0 and limit -1 are passed, and the loop stops at
		// the first usable site.
		LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, -1);
		while (iter != null && iter.hasNext()) {
            final Document item = iter.next();
            CSFile csFile = csClient.getFile(workareaVPath.concat(item.getPath()));
			Site site = null;
			if (csFile instanceof CSHole) {
				site = siteService.getDeletedSite(csClient, (CSHole)csFile);
			} else {
				site = siteService.getSite(csClient, csFile, projectId, httpServletRequest);
			}
			if (site != null) {
				return site;
			}			
		}
		return null;
	}

	/**
	 * Lists modules in the global project named by estudioBlc, whatever project the request names.
	 * The search is restricted to the folder that getQueryCSDir picks for the request, and submit
	 * status decides batching. Each hit becomes a Module through the inherited getCSProperties and
	 * getSubmitProperties helpers.
	 */
	@Override
	public PaginationResponse<Module> queryModules(CSClient csClient, ModuleRequest moduleRequest,
			CSDir moduleDir, List<String> taskPaths) throws Exception {
		ModuleServiceImpl moduleService = (ModuleServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.MODULE_SERVICE);
		// Modules are always searched in the global project, so the workarea vpath and query
		// folder below come from it.
		final String projectId = estudioBlc.getGlobalProjectName();
		String lockedOrModified = moduleRequest.getLockedOrModified();
		boolean isMyLocked = "myLocked".equals(lockedOrModified);
		boolean isMyModified = "myModified".equals(lockedOrModified);
		boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
		String currentUser = (isMyLocked || isMyModified || isMyLockedOrUnlocked) ? csClient.getCurrentUser().getName()
				: null;

		// getQueryCSDir picks the directory to search from the request and moduleDir. Its
		// area-relative path, prefixed with a slash, becomes the request's folder filter before
		// any query is built.
		CSDir queryDir = getQueryCSDir(moduleRequest, moduleDir, false, projectId, csClient);
		String folder = "/" + queryDir.getVPath().getAreaRelativePath().toString();
		moduleRequest.setFolder(folder, false);
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		CSVPath projectVPath = moduleService.getWorkAreaVPath(csClient, projectId);
		lscsClient.setContextString(projectVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();
		
		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(moduleRequest.getSubmitStatus(), taskPaths);
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildModulesQuery(moduleRequest, taskPathsInBatch, currentUser);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }                 
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<Module> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(moduleRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildModulesQuery(moduleRequest, taskPaths, currentUser);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(), moduleRequest.getOffset(),
				moduleRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
        }                 
		// Total count covers all matches of the final query.
		queryResult.setTotalCount(iterator.getTotalSize());        
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(projectVPath.concat(item.getPath()));
            Module module = (Module) getCSProperties(csClient, new Module(), csFile);
            // Modules with no store properties are left out. count still advances for them, but it
            // only numbers trace lines.
            if (module != null) {
                module = (Module) getSubmitProperties(module, csFile);
                queryResult.addItem(module);
            }
            count++;
        }
		return queryResult;
	}

	/**
	 * Lists end-user forms in the named project under the folder that getQueryCSDir selects,
	 * choosing batching by submit status. Each hit becomes an EUForm with store and submit
	 * properties, a global or project scope taken from the request, and a message path set by
	 * EUFormUtils.
	 */
	@Override
	public PaginationResponse<EUForm> queryEndUserForms(CSClient csClient, EUFormRequest formRequest,
			CSDir formDir, List<String> taskPaths, String projectName) throws Exception {		
		EUFormServiceImpl euFormService = (EUFormServiceImpl) StoreServiceFactory.getInstance().getService(RequestType.EU_FORM_SRV);
		final String projectId = projectName;
		String lockedOrModified = formRequest.getLockedOrModified();
		boolean isMyLocked = "myLocked".equals(lockedOrModified);
		boolean isMyModified = "myModified".equals(lockedOrModified);
		boolean isMyLockedOrUnlocked = "myLockedOrUnlocked".equals(lockedOrModified);
		String currentUser = (isMyLocked || isMyModified || isMyLockedOrUnlocked) ? csClient.getCurrentUser().getName()
				: null;		
		// The folder filter is the chosen directory's area-relative path with a leading slash,
		// written into the request before queries are built.
		CSDir queryDir = getQueryCSDir(formRequest, formDir, false, projectId, csClient);
		String folder = "/" + queryDir.getVPath().getAreaRelativePath().toString();
		formRequest.setFolder(folder, false);
		
		LscsClientFactory lscsClientFactory = LscsClientFactory.getFactory();
		Client lscsClient = lscsClientFactory.getLscsClient(csClient);
		CSVPath projectVPath = euFormService.getWorkAreaVPath(csClient, projectId);
		lscsClient.setContextString(projectVPath.toString());
		lscsClient.setSessionString(csClient.getContext().getSessionString());
		refreshLSCSConfig(lscsClient);
		LscsQueryBuilder lscsQueryBuilder = new LscsQueryBuilder();
		
		List<String> filePrivateIds = new ArrayList<>();
		int fromIndex = 0;
		int lscsQueryBatchSize = LscsServiceConfig.getInstance().getLscsQueryBatchSize();
		boolean lscsQueryInBatch = LscsQueryBuilder
				.lscsQueryWithTaskPath(formRequest.getSubmitStatus(), taskPaths);
		while (lscsQueryInBatch) {
			List<String> taskPathsInBatch = null;
			int toIndex = fromIndex + lscsQueryBatchSize - 1;
			if (toIndex > taskPaths.size() - 1) {
				toIndex = taskPaths.size() - 1;
			}
			if (lscsQueryInBatch) {
				taskPathsInBatch = taskPaths.subList(fromIndex, toIndex + 1);
			} else {
				taskPathsInBatch = taskPaths;
			}
			Query lscsQuery = lscsQueryBuilder.buildEndUserFormsQuery(formRequest, taskPathsInBatch, currentUser);
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Sending batch LSCS Query (" + fromIndex + ", " + toIndex + "):" + lscsQuery.toString());
            }
			LSCSIterator<Document> iter = lscsClient.getDocuments(lscsQuery.toString(), 0, taskPathsInBatch.size());
			if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Batch LSCS Query Results (" + fromIndex + ", " + toIndex + ") TotalSize = " + iter.getTotalSize());
            }                 
			while (iter != null && iter.hasNext()) {
                final Document item = iter.next();
                filePrivateIds.add(item.getId());
            }
			if (toIndex >= (taskPaths.size() - 1)) {
				break;
			}
			fromIndex = toIndex + 1;
		}
		PaginationResponse<EUForm> queryResult = new PaginationResponse<>();
		Query finalQuery;
		// Same two-phase choice as queryAssets.
		if (lscsQueryInBatch) {
			if (filePrivateIds.size() == 0) {
				return queryResult;
			}
			finalQuery = lscsQueryBuilder.buildQueryWithFilePrivateIds(formRequest, filePrivateIds);
		} else {
			finalQuery = lscsQueryBuilder.buildEndUserFormsQuery(formRequest, taskPaths, currentUser);
		}
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("Sending final LSCS Query: " + finalQuery.toString());
        }		
		LSCSIterator<Document> iterator = lscsClient.getDocuments(finalQuery.toString(), formRequest.getOffset(),
				formRequest.getLimit());
		if (iterator == null) {
            return queryResult;
        }
		if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("LSCS final Query Results: TotalSize = " + iterator.getTotalSize());
        }                 
		// Total count covers all matches of the final query.
		queryResult.setTotalCount(iterator.getTotalSize());        
        int count = 0;        
        while (iterator != null && iterator.hasNext()) {
            final Document item = iterator.next();
            if (LOGGER.isTraceEnabled()) {
                LOGGER.trace("Item UTF-8 decoded " + count + ":" + new String(item.getPath().getBytes(), "UTF-8"));            	
                LOGGER.trace("Item " + count + ":" + item.getPath() + " id:" + item.getId());
            }
            CSFile csFile = csClient.getFile(projectVPath.concat(item.getPath()));
            EUForm form = (EUForm) getCSProperties(csClient, new EUForm(), csFile);
			if (form != null) {
				form = (EUForm) getSubmitProperties(form, csFile);
				// Scope mirrors the request's global flag: global when true, project otherwise.
				form.setScope(formRequest.getIsGlobal() ? scope.global.toString() : scope.project.toString());
				// Requires the hit to be a CSSimpleFile for this cast.
				EUFormUtils.setFormMessagePath((CSSimpleFile)csFile, form);
				queryResult.addItem(form);
			}
            count++;
        }
		return queryResult;		
	}
}
