package com.hp.wcm.wcmservice.service;

import com.hp.wcm.wcmservice.model.AssetBase;
import com.hp.wcm.wcmservice.model.EUForm;
import com.hp.wcm.wcmservice.model.GlobalSearchEntity;
import com.hp.wcm.wcmservice.model.HybridApp;
import com.hp.wcm.wcmservice.model.Module;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.Site;
import com.hp.wcm.wcmservice.model.SitePublisherTemplate;
import com.hp.wcm.wcmservice.model.TargetingItem;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.request.AssetRequest;
import com.hp.wcm.wcmservice.request.AssetSuggestRequest;
import com.hp.wcm.wcmservice.request.EUFormRequest;
import com.hp.wcm.wcmservice.request.GlobalSearchRequest;
import com.hp.wcm.wcmservice.request.HybridAppRequest;
import com.hp.wcm.wcmservice.request.ModuleRequest;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.SitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SiteRequest;
import com.hp.wcm.wcmservice.request.TargetingRequest;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.cssdk.filesys.CSDir;
import com.melvaza.cssdk.filesys.CSVPath;
import com.melvaza.cssdk.filesys.CSWorkarea;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Defines methods for querying the repository to get different entities.
 * 
 * 
 */
public interface QueryService extends com.melvaza.authentication.service.Service {

	/**
	 * Gets the assets.
	 * 
	 * @param client the client
	 * @param dir the dir
	 * @param type the type
	 * @param selectedWorkareaVpath the selected workarea vpath
	 * @param assetRequest the asset request
	 * @param assetTypeService the AssetTypeService
	 * @param extensions asset extensions
	 * @param isRecursive the isRecursive
	 * @param checkPermissions If true and the asset target condition is available,
	 *            check/uncheck permission flag to update will be set on the asset
	 *            entity objects.
	 * @return the assets
	 * @throws Exception the exception
	 */
	PaginationResponse<AssetBase> queryAssets(CSClient client, CSDir dir, String type, CSVPath selectedWorkareaVpath, AssetRequest assetRequest,
			AssetTypeService assetTypeService, List<String> extensions, boolean isRecursive, boolean checkPermissions) throws Exception;

	/**
	 * Gets the suggested assets.
	 * 
	 * @param client the client
	 * @param suggestRequest the suggestRequest
	 * @param selectedWorkareaVpath The workarea vpath
	 * @param assetTypeService the AssetTypeService
	 * @param checkPermissions If true and the asset target condition is available,
	 *            check/uncheck permission flag to update will be set on the asset
	 *            entity objects.
	 * @return the suggested assets
	 * @throws Exception the exception
	 */
	PaginationResponse<AssetBase> querySuggestedAssets(CSClient client, AssetSuggestRequest suggestRequest, CSVPath selectedWorkareaVpath,
			AssetTypeService assetTypeService, boolean checkPermissions) throws Exception;

	/**
	 * Gets the pages.
	 * 
	 * @param client the client
	 * @param pageRequest the page request
	 * @param dir The parent directory
	 * @param extensions The list of extensions to be excluded
	 * @return the pages
	 * @throws Exception the exception
	 */
	PaginationResponse<Page> queryPages(CSClient client, PageRequest pageRequest, CSDir dir, List<String> extensions) throws Exception;

	/**
	 * Query for templates in a given directory and workarea.
	 * 
	 * @param client the CS client
	 * @param templateRequest the template request
	 * @param directory the directory to search for templates in
	 * @param extensions The list of extensions to be excluded
	 * @return the list of templates found, encapsulated in a PaginationResponse
	 * @throws Exception the exception
	 */
	PaginationResponse<Template> queryTemplates(CSClient client, TemplateRequest templateRequest, CSDir directory, List<String> extensions)
			throws Exception;

	/**
	 * Query for site publisher templates in a given directory and workarea.
	 * 
	 * @param client the CS client
	 * @param spTemplateRequest the site publisher template request
	 * @param workarea the workarea for search
	 * @param extensions The list of extensions to be excluded
	 * @return the list of site publisher templates found, encapsulated in a
	 *         PaginationResponse
	 * @throws Exception the exception
	 */
	PaginationResponse<SitePublisherTemplate> querySitePubTemplates(CSClient client, SitePublisherTemplateRequest spTemplateRequest,
			CSWorkarea workarea, List<String> extensions) throws Exception;

	/**
	 * Queries for content items.
	 * 
	 * @param client the CS client
	 * @param siteVpathsList the site/section/treenode vpaths
	 * @param selectedWorkareaVpath The workarea vpath
	 * @param rootVpath the rooted workarea vpath
	 * @param siteName the site name
	 * @param contentRequest the content item search parameters
	 * @param assetTypeService the AssetTypeService
	 * @param extensions The list of extensions to be excluded.
	 * @param checkPermissions If true and the content item target condition is
	 *            available, check/uncheck permission flag to update will be set on
	 *            the content item entity objects.
	 * @return the list of content items found, encapsulated in a PaginationResponse
	 * @throws Exception the exception
	 */
	PaginationResponse<AssetBase> queryContentItems(CSClient client, List<String> siteVpathsList, CSVPath selectedWorkareaVpath,
			CSVPath rootVpath, String siteName, AssetRequest contentRequest, AssetTypeService assetTypeService, List<String> extensions,
			boolean checkPermissions) throws Exception;

	/**
	 * Queries for targeting items.
	 * 
	 * @param client the client
	 * @param targetingRequest the targeting item search parameters
	 * @param selectedWorkareaVpath The workarea vpath
	 * @param extensions The list of extensions to be excluded.
	 * @return the list of targeting items found, encapsulated in a
	 *         PaginationResponse
	 * @throws Exception the exception
	 */
	PaginationResponse<TargetingItem> queryTargetingItems(CSClient client, TargetingRequest targetingRequest, CSVPath selectedWorkareaVpath,
			List<String> extensions) throws Exception;

	/**
	 * Queries for sites.
	 * 
	 * @param client the client
	 * @param siteRequest the request parameters
	 * @param request the HttpServletRequest
	 * @param extensions The list of extensions to be excluded.
	 * @return the list of sites found, encapsulated in a PaginationResponse
	 * @throws Exception the exception
	 */
	PaginationResponse<Site> querySites(CSClient client, SiteRequest siteRequest, HttpServletRequest request, List<String> extensions)
			throws Exception;

	/**
	 * Query for hybrid apss in a given directory
	 * 
	 * @param client
	 * @param hybridAppRequest
	 * @param extensions
	 * @return hybrid apps found, encapsulated in pagination response.
	 * @throws Exception
	 */
	PaginationResponse<HybridApp> queryHybridApps(CSClient client, HybridAppRequest hybridAppRequest, List<String> extensions) throws Exception;

	/**
	 * Queries all components.
	 * 
	 * @param client the client
	 * @param dir the directory
	 * @param selectedWorkareaVpath The workarea vpath
	 * @param componentRequest the component search parameters
	 * @return the list of components found, encapsulated in a PaginationResponse
	 * @throws Exception
	 */
	PaginationResponse<GlobalSearchEntity> queryGlobalSearchEntities(CSClient client, CSDir dir, String type, CSVPath selectedWorkareaVpath,
			GlobalSearchRequest componentRequest, List<String> extensions, boolean checkPermissions) throws Exception;

	/**
	 * Queries for site by name contained in list of session entity attributes.
	 * Name must be exactly the same currently.
	 * 
	 * @param client the client
	 * @param siteName
	 * @param metaData
	 * @param request the HttpServletRequest
	 * @return the list of sites found
	 * @throws Exception
	 */
	Site querySiteBySiteEAs(CSClient client, String siteName, Map<String, String> metaData, HttpServletRequest request) throws Exception;

	/**
	 * Queries for modules.
	 * 
	 * @param client the client
	 * @param moduleRequest the module request
	 * @param directory the directory to search for modules in
	 * @param extensions the list of extensions to be excluded.
	 * @return the list of modules found, encapsulated in a PaginationResponse
	 * @throws Exception the exception
	 */
	PaginationResponse<Module> queryModules(CSClient client, ModuleRequest moduleRequest, CSDir directory, List<String> extensions)
			throws Exception;

	/**
	 * Gets the list of end user forms.
	 * 
	 * @param client the client
	 * @param formRequest the end user form request
	 * @param directory the directory to search for end user forms in
	 * @param extensions
	 * @param formName (optional) name of the form to match (case insensitive
	 *            contains) for
	 * @return list of end user forms
	 * @throws Exception
	 */
	PaginationResponse<EUForm> queryEndUserForms(CSClient client, EUFormRequest formRequest, CSDir directory, List<String> extensions,
			String formName) throws Exception;
}
