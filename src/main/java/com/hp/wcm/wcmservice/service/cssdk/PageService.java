package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.PageServiceException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.LayoutAddOperation;
import com.hp.wcm.wcmservice.model.LayoutDeleteOperation;
import com.hp.wcm.wcmservice.model.LayoutMoveOperation;
import com.hp.wcm.wcmservice.model.LayoutUpdateOperation;
import com.hp.wcm.wcmservice.model.NewPageForm;
import com.hp.wcm.wcmservice.model.Page;
import com.hp.wcm.wcmservice.model.PageTemplateComponent;
import com.hp.wcm.wcmservice.model.PageTemplateData;
import com.hp.wcm.wcmservice.model.PageTemplatePlaceHolder;
import com.hp.wcm.wcmservice.model.PageWinnerResponse;
import com.hp.wcm.wcmservice.model.WCMPageEUForm;
import com.hp.wcm.wcmservice.model.WCMPageModule;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AddComponentRequest;
import com.hp.wcm.wcmservice.request.AddContentItemRequest;
import com.hp.wcm.wcmservice.request.AddEUFormRequest;
import com.hp.wcm.wcmservice.request.AddMediaRequest;
import com.hp.wcm.wcmservice.request.AddModuleRequest;
import com.hp.wcm.wcmservice.request.AddResourceRequest;
import com.hp.wcm.wcmservice.request.DuplicateComponentRequest;
import com.hp.wcm.wcmservice.request.MoveComponentAdjacentToComponentRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToNewColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToRootLayoutRequest;
import com.hp.wcm.wcmservice.request.PageRequest;
import com.hp.wcm.wcmservice.request.SynchronizeComponentRequest;
import com.hp.wcm.wcmservice.request.SynchronizeEUFormRequest;
import com.hp.wcm.wcmservice.request.SynchronizeModuleRequest;
import com.hp.wcm.wcmservice.request.SynchronizeTemplateRequest;
import com.hp.wcm.wcmservice.request.UpdateComponentRequest;
import com.hp.wcm.wcmservice.response.PageResponse;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.livesite.optimostwinner.model.OptimostServiceResponse;
import com.melvaza.livesite.optimostwinner.model.OptimostWinnerResponse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * This class defines the page services.<br>
 * before using the service, 'workAreaPath' and 'pagePath' all should begin with
 * start tag '/'
 * 
 */
public interface PageService extends Service {

	/**
	 * create a new page for given parameters, and return the new page if
	 * created successfully
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch
	 * @param newPageForm
	 *            newPageForm
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 * @return the new page
	 * @throws TeamsiteServiceException
	 *             when an error occur on this method
	 */
	Page createPage(CSClient csClient, String workAreaPath, String branch,
			NewPageForm newPageForm, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * get the category list and types list order if the page doesn't be
	 * specified the category and type, otherwise get all category list and
	 * types list
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workArea
	 *            the working area path, must begin with start tag '/'
	 * @param branch
	 *            branch
	 * @param newPageForm
	 *            newPageForm
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 * @return a Map object containing each page type and all page type descriptions entry<br>
	 *         The key is MAP_KEY_ALRIGHY_CATEGORY_SPECIFIED, with value a
	 *         boolean object, indicating if a category is set up for a page<br>
	 *         Category list key is MAP_KEY_ALREADY_CATEGORY_TYPES_LIST, mapping
	 *         category and its visible children type list(types list) <br>
	 *         Category key list for all categories: <br>
	 *         MAP_KEY_CATEGORY_TYPES_LIST
	 * 
	 * @throws TeamsiteServiceException
	 */
	Map getDCRCategoriesAndTypes(CSClient csClient, String workArea,
			String branch, NewPageForm newPageForm, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * get pages from workarea based on the request
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param pageRequest
	 *            the request, must indicate the workAreaPath
	 * @return the paginationResponse, the detailed page result is in the object
	 *         model
	 * @throws TeamsiteServiceException
	 */
	PaginationResponse<Page> getPages(CSClient csClient, PageRequest pageRequest)
			throws TeamsiteServiceException;
	
	
	/**
	 * get pages from workarea based on the request
	 * 
	 * @param csClient the connection to teamsite server
	 * @param pageRequest the request, must indicate the workAreaPath
	 * @param context LiveSiteContext to use this API to get pages that have been changed between staging and working area
	 * @return the paginationResponse, the detailed page result is in the object
	 *         model
	 * @throws TeamsiteServiceException
	 */
	PaginationResponse<Page> getPages(CSClient csClient, PageRequest pageRequest,
			LiveSiteContext context) throws TeamsiteServiceException;

	/** 
	 * This API doesn't support global modules. Also it doesn't support branch
	 *  
	 * @param csClient
	 * @param workAreaPath
	 * @param branch
	 * @param pagePath
	 * @param liveSiteContext
	 * @return
	 * @throws PageServiceException
	 */
	public Page getBasePage(CSClient csClient, String workAreaPath,
            String branch, String pagePath, LiveSiteContext liveSiteContext) throws PageServiceException;
	
	/**
	 * get page from workarea based on the request
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param request
	 *            http request information
	 * @return the page
	 * @throws TeamsiteServiceException
	 */
    Page getPage(CSClient csClient, String workAreaPath, String branch,
			String pagePath, HttpServletRequest request) throws TeamsiteServiceException;

    /**
     * Gets the page from the work area and returns the page from the work area but 
     * the page lifecycle and content history of the page using the pages at stage. 
     * This information includes stage status of the page.
     * Stage status of page will be Add, Edit or Delete
     * So let's say, app existed on staging, now has changes since its sync'ed to a work area. 
     * Call to this API would return it from working area as well as its history and lifecycle related
     * attributes like createdBy, updatedBy, pageStatus, statusDuration, stageStatus, etc.
     * 
     * This API is useful for the caller to determine what kind of an operation is needed to be
     * performed on the staging server from the working area.
     * 
     * @param csClient
     *            the connection to teamsite server
     * @param workAreaPath
     *            the workAreaPath, must begin with start tag '/'
     * @param branch branch
     * @param pagePath the page path, must begin with start tag '/'
     * @param context LiveSiteContext to use this API
     * @return the page
     * @throws TeamsiteServiceException
     */
    Page getPage(CSClient csClient, String workAreaPath, String branch,
            String pagePath, LiveSiteContext context) throws TeamsiteServiceException;	
	
	/**
	 * check in the updated page and the checkout page will be updated at the
	 * same time<br>
	 * in this method, you need to implement acquireVersion and releaseVersion
	 * by yourself<br>
	 * the site cluster service on current work area couldn't be dirty
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 * @param page
	 *            the updated page to be checked in
	 * @return Page error response, which will indicate the updated error and
	 *         the reason if updating met any issue, otherwise will return null
	 * @throws TeamsiteServiceException
	 */
	PageResponse updatePageProperties(CSClient csClient, String workAreaPath,
			String branch, String pagePath, HttpServletRequest request, Page page)
			throws TeamsiteServiceException;


	/**
	 * retore the deleted pages list for given workareaPath and branch
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch
	 * @param pagePaths
	 *            the page paths, must begin with start tag '/'
	 * @return WorkareaUpdateRecord list including the results of updated pages
	 *         with unique tasks
	 * @throws TeamsiteServiceException
	 */
	List<WorkareaUpdateRecord> restoreDeletedPages(CSClient csClient,
			String workAreaPath, String branch, List<String> pagePaths)
			throws TeamsiteServiceException;


	/**
	 * get page template for given workarea path/branch/page path
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start, tag '/'
	 * @param branch
	 *            the branch
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return the parsed page template
	 * @throws TeamsiteServiceException
	 */
	PageTemplateData getPageTemplate(CSClient csClient, String workAreaPath,
			String branch, String pagePath, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * get a component for given workarea path/branch/page path/place holder
	 * name and component name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start, tag '/'
	 * @param branch
	 *            use it for content iq
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param placeHolderName
	 *            the place holder name
	 * @param componentName
	 *            the component name
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 * @return the component if found, otherwise null
	 * @throws TeamsiteServiceException
	 */
	PageTemplateComponent getComponent(CSClient csClient, String workAreaPath,
			String branch, String pagePath, String placeHolderName,
			String componentName, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * get a list of components for given workarea path/branch/page
	 * path/placeholder name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start, tag '/'
	 * @param branch
	 *            entry branch
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param placeHolderName
	 *            the placeholder name
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return the list of components
	 * @throws TeamsiteServiceException
	 */
	List<PageTemplateComponent> getComponents(CSClient csClient, String workAreaPath,
			String branch, String pagePath, String placeHolderName,
			HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * getEuForm for given workarea path/branch/page path and EU form name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start, tag '/'
	 * @param branch
	 *            entry branch
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param euFormName
	 *            the EU form name
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return the WCMPageEuForm if found, otherwise null
	 * @throws TeamsiteServiceException
	 */
	WCMPageEUForm getEUForm(CSClient csClient, String workAreaPath,
			String branch, String pagePath, String euFormName,
			HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * get EUForm list for the page
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start, tag '/'
	 * @param branch
	 *            entry branch
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 * @return the EUForm list
	 * @throws TeamsiteServiceException
	 */
	List<WCMPageEUForm> getEUForms(CSClient csClient, String workAreaPath,
			String branch, String pagePath, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * getModule for given workarea path/brach/page path
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start, tag '/'
	 * @param branch
	 *            entry branch
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 * @return the module
	 * @throws TeamsiteServiceException
	 */
	WCMPageModule getModule(CSClient csClient, String workAreaPath,
			String branch, String pagePath, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * get the components of the page grouped by place holder name for given
	 * workarea path/branch/page path
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param request
	 *            http request information
	 * @return map of place holder name to its components
	 * @throws TeamsiteServiceException
	 */
	Map<String, List<PageTemplateComponent>> getPlaceHolderComponentsMap(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * get a place holder object including name/supported types/max/min/added
	 * components/rendered components infomation for given workarea
	 * path/branch/page path
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return list of placeHolders
	 * @throws TeamsiteServiceException
	 */
	List<PageTemplatePlaceHolder> getPlaceHolders(CSClient csClient, String workAreaPath,
			String branch, String pagePath, HttpServletRequest request)
			throws TeamsiteServiceException;


	/**
	 * update the data datum of a component for given workarea path/branch/page
	 * path/component name and request details
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param componentName
	 *            the component FS path
	 * @param updateRequest
	 *            the update task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return true if process successfully, otherwise false
	 * @throws TeamsiteServiceException
	 * 
	 */
	boolean updateComponentDataDatum(CSClient csClient, String workAreaPath,
			String branch, String pagePath, String componentName,
			UpdateComponentRequest updateRequest,HttpServletRequest request)
			throws TeamsiteServiceException;

	
	/**
	 * update the data datum of a component for given workarea path/branch/page
	 * path/component name and request details
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param componentName
	 *            the component FS path
	 * @param updateRequest
	 *            the update task request detail setting
	 * @param context
	 * 			  LiveSiteContext
	 * @return true if process successfully, otherwise false
	 * @throws TeamsiteServiceException
	 * 
	 */
	boolean updateComponentDataDatum(CSClient csClient, String workAreaPath,
			String branch, String pagePath, String componentName,
			UpdateComponentRequest updateRequest, LiveSiteContext context)
			throws TeamsiteServiceException;

	/**
	 * add a configuration component for given workarea path/branch/page
	 * path and request details
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param addRequest
	 *            the add task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutAddOperation including the component succeed or not
	 * @throws TeamsiteServiceException
	 * 
	 */
	LayoutAddOperation addComponent(CSClient csClient, String workAreaPath,
			String branch, String pagePath, AddComponentRequest addRequest,HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * add a configuration component to place holder for given workarea
	 * path/branch/page path and request details
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param addRequest
	 *            the add task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutAddOperationThe component succeed or not?
	 * @throws TeamsiteServiceException
	 */
	LayoutAddOperation addComponentToPlaceHolder(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			AddComponentRequest addRequest, HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * add a component to place holder for given workarea path/branch/page
	 * path and request details
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param addRequest
	 *            the add task request detail setting
	 * @param context
	 * 			  LiveSiteContext
	 * @return LayoutAddOperationThe component succeed or not?
	 * @throws TeamsiteServiceException
	 */
	LayoutAddOperation addComponentToPlaceHolder(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			AddComponentRequest addRequest, LiveSiteContext context) throws TeamsiteServiceException;


	
	/**
	 * remove the component for given workarea path/branch/page path/component name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param componentName
	 *            the component name, full file system path
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return LayoutDeleteOperation to indicate the component is removed or not
	 * @throws TeamsiteServiceException
	 */
	LayoutDeleteOperation removeComponent(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String componentName, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * remove the EUForm for given workarea path/branch/page path/EUForm name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param euFormName
	 *            the EUForm name, full file system path
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return LayoutDeleteOperation To indicate the EUForm is removed or not
	 * @throws TeamsiteServiceException
	 */
	LayoutDeleteOperation removeEUForm(CSClient csClient, String workAreaPath,
			String branch, String pagePath, String euFormName,
			HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * remove the component for given workarea path/branch/page path/place
	 * holder/component name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param placeHolderName
	 *            the place holder name
	 * @param componentName
	 *            the component name, full file system path
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 * @return LayoutDeleteOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutDeleteOperation removeComponentFromPlaceHolder(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String placeHolderName, String componentName, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * remove the component for given workarea path/branch/page path/place
	 * holder/component name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param placeHolderName
	 *            the place holder name
	 * @param componentName
	 *            the component name, full file system path
	 * @param context
	 *            LiveSiteContext
	 * @return LayoutDeleteOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutDeleteOperation removeComponentFromPlaceHolder(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String placeHolderName, String componentName, LiveSiteContext context)
			throws TeamsiteServiceException;
	/**
	 * remove the module for given workarea path/branch/page path/place holder/module name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param placeHolderName
	 *            the place holder name
	 * @param moduleName
	 *            the module name, full file system path
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return LayoutDeleteOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutDeleteOperation removeModuleFromPlaceHolder(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String placeHolderName, String moduleName, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * remove the EuForm for given workarea path/branch/page path/place
	 * holder/EuForm name
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param placeHolderName
	 *            the place holder name
	 * @param euFormName
	 *            the EUForm name, full file system path
	 * @param request
	 *            http request information (used exclusively for SessionId)
	 *            
	 * @return LayoutDeleteOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutDeleteOperation removeEUFormFromPlaceHolder(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String placeHolderName, String euFormName, HttpServletRequest request)
			throws TeamsiteServiceException;

	/**
	 * duplicate a component for given workarea path/branch/page path/component
	 * name and request details
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param componentName
	 *            the component FS path
	 * @param duplicateRequest
	 *            duplicate task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutAddOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutAddOperation duplicateComponent(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String componentName,
			DuplicateComponentRequest duplicateRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * Synchronize Template Service
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param synchronizeRequest
	 *            synchronize task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @throws TeamsiteServiceException
	 */
	void synchronizeTemplate(CSClient csClient, String workAreaPath,
			String branch, String pagePath,
			SynchronizeTemplateRequest synchronizeRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * Synchronize Component Service
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param synchronizeRequest
	 *            synchronize task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @throws TeamsiteServiceException
	 */
	void synchronizeComponent(CSClient csClient, String workAreaPath,
			String branch, String pagePath,
			SynchronizeComponentRequest synchronizeRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * Synchronize Module Service<br>
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param synchronizeRequest
	 *            synchronize task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @throws TeamsiteServiceException
	 */
	void synchronizeModule(CSClient csClient, String workAreaPath,
			String branch, String pagePath,
			SynchronizeModuleRequest synchronizeRequest,
			HttpServletRequest request) throws TeamsiteServiceException;
	
	
    /**
     * Synchronize Module Service<br>
     * 
     * @param csClient the connection to teamsite server
     * @param workAreaPath the workAreaPath, must begin with start tag '/'
     * @param branch
     *            branch for public content entry
     * @param pagePath
     *            the page path, must begin with start tag '/
     * @param synchronizeAll if true: synchronize all the placeholder modules if false:synchronize the placeholder modules that the page wants change to new module
     * @param liveSiteContext live site context
     * @throws TeamsiteServiceException
     */
    void synchronizeModule(CSClient csClient, String workAreaPath,
            String branch, String pagePath, Boolean synchronizeAll,
            LiveSiteContext liveSiteContext) throws TeamsiteServiceException;
	
	/**
	 * Synchronize EUForm Service
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path, must begin with start tag '/'
	 * @param synchronizeRequest
	 *            synchronize task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @throws TeamsiteServiceException
	 */
	void synchronizeEUForm(CSClient csClient, String workAreaPath,
			String branch, String pagePath,
			SynchronizeEUFormRequest synchronizeRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	

	/**
	 * move a component to column for given workarea path/branch/page path/component name
	 * and request details Move Component To Column
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param componentName
	 *            the component name,must begin with start tag '/'
	 * @param moveRequest
	 *            move component task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutMoveOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutMoveOperation moveComponentToColumn(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String componentName, MoveComponentToColumnRequest moveRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * move a component to root layout for given workarea path/branch/page
	 * path/component name and request details Move Component To Root Layout
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param componentName
	 *            the component name,must begin with start tag '/'
	 * @param moveRequest
	 *            move component task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutMoveOperation Result
	 * @throws TeamsiteServiceException
	 */
	LayoutMoveOperation moveComponentToRootLayout(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String componentName, MoveComponentToRootLayoutRequest moveRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * move a component to new column for given workarea path/branch/page
	 * path/component name and request details Move Component To New Column
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param componentName
	 *            the component name,must begin with start tag '/'
	 * @param moveRequest
	 *            move component task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutMoveOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutMoveOperation moveComponentToNewColumn(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String componentName, MoveComponentToNewColumnRequest moveRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * move a component adjacent to anther component for given workarea
	 * path/branch/page path/component name and request details Move component
	 * adjacent to Component
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param componentName
	 *            the component name,must begin with start tag '/'
	 * @param moveRequest
	 *            move component task request detail setting
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutMoveOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutMoveOperation moveComponentAdjacentToComponent(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String componentName,
			MoveComponentAdjacentToComponentRequest moveRequest,
			HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 * resize the column width for given workarea path/branch/page path and
	 * request details<br>
	 * here the column id array 's length should equal to each column's width<br>
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param columnWidths
	 *            the new column widths
	 * @param request
	 * 			  HttpServletRequest
	 * @return LayoutUpdateOperation
	 * @throws TeamsiteServiceException
	 */
	LayoutUpdateOperation resizeColumns(CSClient csClient, String workAreaPath,
			String branch, String pagePath, Map<String, Integer> columnWidths,
			HttpServletRequest request) throws TeamsiteServiceException;
	
	/**
	 * get the editor configuration for given workarea path/branch/page path
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param request
	 * 			  HttpServletRequest
	 * @return Editor Configuration
	 * @throws TeamsiteServiceException
	 */
	@Deprecated
	 EditorConfiguration getEditorConfiguration(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			HttpServletRequest request) throws TeamsiteServiceException;
	
	/**
	 * get the editor configuration for given workarea path/branch/page path
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param context
	 * 			  LiveSiteContext
	 * @return Editor Configuration
	 * @throws TeamsiteServiceException
	 */
	 EditorConfiguration getEditorConfiguration(CSClient csClient, String workAreaPath, String branch, String pagePath,
            LiveSiteContext context) throws TeamsiteServiceException;

	/**
	 * List all localized renditions of a page path in the requested branch
	 * 
	 * @param csClient
	 *            the connection to teamsite server
	 * @param workAreaPath
	 *            the workAreaPath, must begin with start tag '/'
	 * @param branch
	 *            branch for public content entry
	 * @param pagePath
	 *            the page path,must begin with start tag '/'
	 * @param request
	 * 			  HttpServletRequest
	 * @param startIndex
	 *            the start index
	 * @param num
	 *            the page list number
	 * @return List<Page> page list
	 * @throws TeamsiteServiceException
	 */
	List<Page> getLocalizedRenditions(CSClient csClient, String workAreaPath,
			String branch, String pagePath, HttpServletRequest request,int startIndex, int num
			) throws TeamsiteServiceException;


	/**
	 * Verify the name of the page is unique
	 * @param csClient
	 * @param workAreaPath
	 * @param branch
	 * @param pagePath
	 * @param request
	 * @return
     * @throws TeamsiteServiceException
	 */
	UniqueFieldResponse uniqueName(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			HttpServletRequest request) throws TeamsiteServiceException;
	

	/**
	 * Verify the page alias is unique
	 * @param csClient
	 * @param workAreaPath
	 * @param branch
	 * @param pagePath
	 * @param alias
	 * @param request
	 * @return
	 * @throws TeamsiteServiceException
	 */
	UniqueFieldResponse uniquePageAlias(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String alias,HttpServletRequest request) throws TeamsiteServiceException;

	/**
	 *  Verify the name of the page is valid
	 * @param csClient
     * @param pageName
     * @param workAreaPath
     * @param branch The branch
     * @param pagePath
     * @return
     * @throws TeamsiteServiceException
	 */
	UniqueFieldResponse validateName(CSClient csClient,
			String pageName,String workAreaPath, String branch,
			String pagePath) throws TeamsiteServiceException;

	/**
	 * Returns the list of pages found at the provided paths (treats it as VPATH). 
	 * These could be Base Pages, Localized/Translated Pages, Pages, Page Region Pages in Target Branch or Working Area. 
	 * This API also supports query against Global Site's Pages and Media.
	 * 
	 * Branch may need to be supplied to list of pages if operation against page's preview is needed
	 * 
	 * Note :- All pages have to be from same workarea
	 * @param vPaths
	 * @param csClient
	 * @param siteName
	 * @param request
	 * @return
	 */
	List<Page> getPagesfromVPaths(String[] vPaths, CSClient csClient, String siteName, HttpServletRequest request);

	
	/** Exports the pages found at the provided paths (treats it as VPATH) in the given format. 
	 * These could be Base Pages, Localized/Translated Pages, Pages, Page Region Pages in Target Branch or Working Area. 
	 * This API also supports query against Global Site's Pages and Media.
	 * 
	 * @param vPaths
	 * @param csClient
	 * @param format
	 * @param siteName
	 * @param request
	 * @return
	 */
	public byte[] exportResults(String[] vPaths, CSClient csClient, ExportFormat format, String siteName, HttpServletRequest request);

	/**
	 * adds a module(ModulePage) to a placeholder 
	 * 
	 * @param csClient the connection to teamsite server
	 * @param siteName the workAreaPath, must begin with start tag '/'
	 * @param branch branch for public content entry
	 * @param pagePath the page path,must begin with start tag '/'
	 * @param request The {@link AddModuleRequest} detail
	 * @param httpRequest The HttpServletRequest
	 * @return The @{@link LayoutAddOperation} data
	 * @throws TeamsiteServiceException
	 */
	LayoutAddOperation addModuleToPlaceHolder(CSClient csClient, String siteName,
			String branch, String pagePath, AddModuleRequest request,
			HttpServletRequest httpRequest) throws TeamsiteServiceException;
	
	/**
	 * adds a Content Item to a placeholder
	 * 
	 * @param csClient the connection to teamsite server
	 * @param siteName the workAreaPath, must begin with start tag '/'
	 * @param branch branch for public content entry
	 * @param pagePath the page path,must begin with start tag '/'
	 * @param request The {@link AddContentItemRequest} detail
     * @param httpRequest The HttpServletRequest
	 * @return The @{@link LayoutAddOperation} data
	 * @throws TeamsiteServiceException
	 */
	LayoutAddOperation addContentItemToPlaceHolder(CSClient csClient,
                                                   String siteName, String branch, String pagePath,
                                                   AddContentItemRequest request, HttpServletRequest httpRequest) throws TeamsiteServiceException;

	/**
	 * Add resource component to a placeholder in page layout 
	 * 
	 * @param csClient the connection to teamsite server
	 * @param siteName the workAreaPath, must begin with start tag '/'
	 * @param branch branch for public content entry
	 * @param pagePath the page path,must begin with start tag '/'
	 * @param request The {@link AddResourceRequest} detail
     * @param httpRequest the {@link HttpServletRequest} 
    * @return The @{@link LayoutAddOperation} data
	 * @throws TeamsiteServiceException
	 */
	LayoutAddOperation addResourceToPlaceHolder(CSClient csClient, String siteName,
			String branch, String pagePath, AddResourceRequest request,
			HttpServletRequest httpRequest) throws TeamsiteServiceException;
	
    /**
     * Add EU form to place holder
     *  
     * @param csClient
     * @param siteName
     * @param branch
     * @param pagePath
     * @param request
     * @param liveSiteContext
     * @return
     */
	LayoutAddOperation addEUFormToPlaceHolder(CSClient csClient,
			String siteName, String branch, String pagePath,
			AddEUFormRequest request, HttpServletRequest liveSiteContext) ;
	
	/**
	 * Add media to place holder
	 *  
	 * @param csClient
	 * @param siteName
	 * @param branch
	 * @param request
	 * @param liveSiteContext
	 * @return
	 * @throws PageServiceException
	 */
	LayoutAddOperation addMediaToPlaceHolder(CSClient csClient,
	        String siteName,String branch,AddMediaRequest request, LiveSiteContext liveSiteContext) throws PageServiceException;

	
	  /**
     * Synchronize the optimost ctl flag,will update component in server, do commit.
     *  @param csClient cssdk client
     * @param workAreaPath area path
     * @param branch brnach path
     * @param pagePath page path
     * @param isCtlOn is ctl on
     * @param winnerCode winner code
     * @param timeout timeout
     * @throws PageServiceException service exception
     */
    PageWinnerResponse synchronizeCTLFlag(CSClient csClient,
            String workAreaPath, String branch, String pagePath,
            boolean isCtlOn, String winnerCode, int timeout) throws PageServiceException;
	
	/**
	 * check whether there is winner data,this is used to enable save button
	 * @param csClient
	 * @param workAreaPath
	 * @param timeout
	 * @return
	 */
	OptimostServiceResponse checkWinnerDataAvailable(CSClient csClient, String workAreaPath, int timeout);
	
	 /**
     * Synchronize the optimost winner data,will update component in server
     * @param csClient cssdk client
     * @param workAreaPath area path
     * @param branch branch path
     * @param pagePath page path
     * @param curCode current code
     * @param timeout timeout
     */
	OptimostWinnerResponse syncWinnerData(CSClient csClient,
			String workAreaPath, String branch, String pagePath,
			String curCode, long timeout);
	
	/**
	 * Drops the pending winner change for the page at the given workarea, branch and page path.
	 * Nothing is returned, so a caller learns of failure only through an unchecked exception.
	 */
	void rejectWinnerChange(CSClient csClient,
			String workAreaPath, String branch, String pagePath);
	
	/**
	 * Keeps the pending winner change for the page at the given workarea, branch and page path.
	 * Like rejectWinnerChange it returns nothing and declares no checked exception.
	 */
	void saveWinnerChanges(CSClient csClient,
			String workAreaPath, String branch, String pagePath);
	
}
