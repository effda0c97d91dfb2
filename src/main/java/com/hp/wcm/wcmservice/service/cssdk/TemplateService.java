package com.hp.wcm.wcmservice.service.cssdk;

import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.exception.TemplateServiceException;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.LayoutAddOperation;
import com.hp.wcm.wcmservice.model.LayoutDeleteOperation;
import com.hp.wcm.wcmservice.model.LayoutMoveOperation;
import com.hp.wcm.wcmservice.model.LayoutUpdateOperation;
import com.hp.wcm.wcmservice.model.PageTemplateComponent;
import com.hp.wcm.wcmservice.model.PageTemplatePlaceHolder;
import com.hp.wcm.wcmservice.model.SitePublisherTemplate;
import com.hp.wcm.wcmservice.model.Template;
import com.hp.wcm.wcmservice.model.TemplateForm;
import com.hp.wcm.wcmservice.model.WCMPageEUForm;
import com.hp.wcm.wcmservice.model.WorkareaUpdateRecord;
import com.hp.wcm.wcmservice.request.AddComponentRequest;
import com.hp.wcm.wcmservice.request.AddEUFormRequest;
import com.hp.wcm.wcmservice.request.AddPlaceHolderRequest;
import com.hp.wcm.wcmservice.request.DuplicateComponentRequest;
import com.hp.wcm.wcmservice.request.MoveComponentAdjacentToComponentRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToNewColumnRequest;
import com.hp.wcm.wcmservice.request.MoveComponentToRootLayoutRequest;
import com.hp.wcm.wcmservice.request.RestoreSitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SitePublisherTemplateRequest;
import com.hp.wcm.wcmservice.request.SynchronizeComponentsRequest;
import com.hp.wcm.wcmservice.request.SynchronizeEUFormRequest;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.request.UpdateComponentRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.melvaza.authentication.service.Service;
import com.melvaza.cssdk.common.CSClient;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.model.ObjectStatus;
import com.melvaza.model.StatusResponse;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Operations on page templates and legacy site publisher templates, each run against a CSSDK
 * session for a given workarea and site.
 */
public interface TemplateService extends Service {

	/**
	 * Message key passed to service exceptions when a requested template cannot be found, not the
	 * user-facing text itself.
	 */
	public static final String TEMPLATE_NOT_FOUND_ERROR = "Service.Template.NotFound.Error";

	/**
	 * Association type string used to link template files; changing it breaks lookups of
	 * associations already stored under this value.
	 */
	public static final String ASSOCIATION_TYPE = "estudio.local";

	/**
	 * Association type for templates produced from HTML files, kept apart from ASSOCIATION_TYPE so
	 * the two kinds can be told apart.
	 */
	public static final String HTML2TEMPLATE_ASSOCIATION_TYPE = "estudio.html2Template";

	/**
	 *@param sessionFactory csSession
	 * @return Templates in Pagination
	 */
	PaginationResponse<Template> getTemplates(CSClient sessionFactory,
			TemplateRequest templateRequest) throws TeamsiteServiceException;

	
	/**
	 * Takes an already fetched page of templates and adds page properties to it, so it is called
	 * after getTemplates rather than instead of it. Declares no checked exception, so failures
	 * cannot surface as TeamsiteServiceException here.
	 */
	PaginationResponse<Template> getTemplatesWithPageProperties(PaginationResponse<Template> templates,
			TemplateRequest templateRequest, HttpServletRequest req, CSClient sessionFactory);
	
	/**
	 * Get All legacy (sitepub) Templates based on work area and site name
	 * 
	 * @param sessionFactory
	 * @param templateRequest
	 * @return PaginationResponse<SitePublisherTemplate>
	 * @throws TeamsiteServiceException
	 */
	PaginationResponse<SitePublisherTemplate> getLegacyTemplates(
			CSClient sessionFactory, SitePublisherTemplateRequest templateRequest)
			throws TeamsiteServiceException;

	/**
	 * Retrieves an template
	 * 
	 * @param csSession
	 * @param wam
	 * @param siteName
	 * @param templateUri
	 * @param includeData true if template data is needed
	 * @param includePageProperties true if template page properties are needed
	 * @param liveSiteContext 
	 * @return template
	 * @throws TemplateServiceException
	 */
	Template getBasePage(CSClient csSession, String wam, String siteName,
			String templateUri, boolean includeData,
			boolean includePageProperties, LiveSiteContext liveSiteContext) throws TemplateServiceException;

	/**
	 * Retrieves a template
	 * 
	 * @param csSession
	 * @param workAreaMnt
	 * @param siteName
	 * @param templateUri
	 * @param includeData
	 * @return
	 * @throws TeamsiteServiceException
	 */
	Template getTemplate(CSClient csSession, String workAreaMnt,
			String siteName, String templateUri, boolean includeData, boolean includePageProperties, LiveSiteContext liveSiteContext) 
			throws TeamsiteServiceException;

	/**
	 * Creates a template
	 * 
	 * @param session
	 * @param wam
	 * @param siteName 
	 * @param templateForm
	 * @param liveSiteContext 
	 * @return
	 * @throws TeamsiteServiceException
	 */
	Template createTemplate(CSClient session, String wam, String siteName,
			TemplateForm templateForm, LiveSiteContext liveSiteContext) throws TeamsiteServiceException;

	/**
	 * Updates the pageProperties of an template
	 * 
	 * @param session
	 * @param wam
	 * @param siteName 
	 * @param htmlFilePath
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	Template updatePageProperties(CSClient session, String wam, String siteName,
			String htmlFilePath, HttpServletRequest req, Template template) throws TeamsiteServiceException;

	/**
	 * Restores deleted templates under one workarea and site; returns one record per workarea
	 * change made.
	 */
	List<WorkareaUpdateRecord> restoreDeletedTemplates(CSClient session, String wam,
			String siteName, List<String> templatePaths) throws TeamsiteServiceException;

	/**
	 * Same as restoreDeletedTemplates but with no workarea or site, so the paths must identify the
	 * templates on their own.
	 */
	List<WorkareaUpdateRecord> restoreGlobalDeletedTemplates(CSClient session,
			List<String> templatePaths) throws TeamsiteServiceException;

	/**
	 * Restores deleted legacy templates; each request element carries its own path details instead
	 * of a plain path string.
	 */
	List<WorkareaUpdateRecord> restoreGlobalDeletedLegacyTemplates(
			CSClient sessionFactory, RestoreSitePublisherTemplateRequest[] templatePaths) throws TeamsiteServiceException;

	/**
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param componentId
	 * @param req
	 * @return {@link PageTemplateComponent}
	 * @throws TeamsiteServiceException
	 */
	PageTemplateComponent getComponent(CSClient session, String wam,
			String siteName, String htmlFilePath, String componentId,
			HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Lists the EU forms held in the template at htmlFilePath.
	 */
	List<WCMPageEUForm> getEUForms(CSClient session, String wam, String siteName,
			String htmlFilePath, HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Fetches a single EU form by its id from the template at htmlFilePath.
	 */
	WCMPageEUForm getEUForm(CSClient session, String wam, String siteName,
			String htmlFilePath, String formId, HttpServletRequest req) throws TeamsiteServiceException;
	
	/**
	 * Returns the list of page components in an Template
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	List<PageTemplateComponent> getComponents(CSClient session, String wam,
			String siteName, String htmlFilePath, HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Lists the place holders defined in the template at htmlFilePath.
	 */
	List<PageTemplatePlaceHolder> getPlaceHolders(CSClient session, String wam,
			String siteName, String htmlFilePath, HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Updates the datum in a PageComponent
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param componentId
	 * @param updatePageComponentRequest
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	boolean updateComponentDataDatum(CSClient session, String wam,
			String siteName, String htmlFilePath, String componentId,
			UpdateComponentRequest updatePageComponentRequest,
			HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Synchronize the given components with the ones in the base template data
	 * 
	 * @param session
	 * @param wam
	 * @param siteName					
	 * @param htmlFilePath
	 * @param request
	 * @throws TeamsiteServiceException
	 */
	void synchronizeComponents(CSClient session, String wam, String siteName, String htmlFilePath, SynchronizeComponentsRequest request, HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Brings the given EU form in line with the template data, like synchronizeComponents does for
	 * components.
	 */
	void synchronizeEUForm(CSClient session, String wam, String siteName,
			String htmlFilePath, SynchronizeEUFormRequest request,
			HttpServletRequest req) throws TeamsiteServiceException;
	
	/**
	 * Add a new Component to the given target place holder/dynamic column
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param addComponentRequest
	 * @throws TeamsiteServiceException
	 */
	public LayoutAddOperation addComponent(CSClient session, String wam, String siteName, String htmlFilePath, AddComponentRequest addComponentRequest, HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Unlike most methods here, this declares TemplateServiceException rather than
	 * TeamsiteServiceException, so callers catching the latter must check the type hierarchy.
	 */
	LayoutAddOperation addEUForm(CSClient session, String wam, String siteName, String htmlFilePath, AddEUFormRequest addEUFormRequest, HttpServletRequest req) throws TemplateServiceException;
	
	/**
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param addPlaceHolderRequest
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	public LayoutAddOperation addPlaceHolder(CSClient session, String wam, String siteName, String htmlFilePath, AddPlaceHolderRequest addPlaceHolderRequest, HttpServletRequest req) throws TeamsiteServiceException;
	
	/**
	 * 
	 * @param csSession
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param plistJson
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	public PageTemplatePlaceHolder updatePlaceHolder(CSClient csSession,
			String wam, String siteName, String htmlFilePath, PageTemplatePlaceHolder plistJson, HttpServletRequest req)
			throws TeamsiteServiceException;
	

	/**
	 * Remove Component from the template
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param componentId
	 * @param permanent
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	public LayoutDeleteOperation removeComponent(CSClient session, String wam, String siteName, String htmlFilePath, String componentId, Boolean permanent, HttpServletRequest req) throws TeamsiteServiceException ;

	/**
	 * Also declares TemplateServiceException rather than TeamsiteServiceException.
	 */
	LayoutDeleteOperation removeEUForm(CSClient session, String wam, String siteName,
			String htmlFilePath, String formId, HttpServletRequest req) throws TemplateServiceException;
	
	/**
	 * Duplicates a component in the given target location
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param cmpntId
	 * @param duplicateComponentRequest
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	public LayoutAddOperation duplicateComponent(CSClient session, String wam, String siteName, String htmlFilePath, String cmpntId, DuplicateComponentRequest duplicateComponentRequest, HttpServletRequest req) throws TeamsiteServiceException;
	
	/**
	 * Move a component to the given target place holder/dynamic column
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param cmpntId which is to be moved in to another component
	 * @param moveToPlaceholderRequest
	 * @param req
	 * @throws TeamsiteServiceException
	 */
	public LayoutMoveOperation moveComponentToColumn(CSClient session,
			String wam, String siteName, String htmlFilePath, String cmpntId, MoveComponentToColumnRequest moveToPlaceholderRequest, HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Move a component to new rootlayout
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param cmpntId Component which is to be moved into a new root layout
	 * @param moveComponentToRootLayoutRequest
	 * @param req
	 * @throws TeamsiteServiceException
	 */
	LayoutMoveOperation moveComponentToRootLayout(CSClient session, String wam,
			String siteName, String htmlFilePath, String cmpntId,
			MoveComponentToRootLayoutRequest moveComponentToRootLayoutRequest,
			HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Move a component to dynamic column
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param cmpntId
	 * @param moveComponentToNewColumnRequest
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	public LayoutMoveOperation moveComponentToNewColumn(CSClient session, String wam, String siteName, String htmlFilePath, String cmpntId, MoveComponentToNewColumnRequest moveComponentToNewColumnRequest, HttpServletRequest req) throws TeamsiteServiceException;
	
	/**
	 * Move a component adjacent to another component
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param cmpntId
	 * @param moveComponentAdjacentToComponentRequest
	 * @param req
	 * @return
	 * @throws TeamsiteServiceException
	 */
	public LayoutMoveOperation moveComponentAdjacentToComponent(CSClient session, String wam, String siteName, String htmlFilePath, String cmpntId, MoveComponentAdjacentToComponentRequest moveComponentAdjacentToComponentRequest, HttpServletRequest req) throws TeamsiteServiceException;
	

    /**
     * Sets the width of the columns in a particular section of an .html template.
     *
     * @param session a valid CSSDK session.
     * @param workarea the workarea
     * @param siteName the site name
     * @param htmlFilePath the path of the HTML file
     * @param columnWidths an IDs/values map (for example: "col1" : 4, "col2" : 8).
     * @param req request object
     * @return the modified data.
     * @throws TeamsiteServiceException on any error.
     */
    LayoutUpdateOperation resizeColumns(CSClient session, String workarea,
			String siteName, String htmlFilePath, Map<String, Integer> columnWidths, HttpServletRequest req)
			throws TeamsiteServiceException;
	/**
	 * Fetches the editor configuration for the given template
	 * <p>
	 * Note: The editor configuration has information about the available and
	 * allowed templates, themes and layouts for the given file.
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param req
	 * @return EditorConfiguration {@link EditorConfiguration}
	 * @throws TeamsiteServiceException
	 */
	@Deprecated
	public EditorConfiguration getEditorConfiguration(CSClient session, String wam, String siteName, String htmlFilePath, HttpServletRequest req) throws TeamsiteServiceException;

	/**
	 * Fetches the editor configuration for the given template
	 * <p>
	 * Note: The editor configuration has information about the available and
	 * allowed templates, themes and layouts for the given file.
	 * 
	 * @param session
	 * @param wam
	 * @param siteName
	 * @param htmlFilePath
	 * @param liveSiteContext
	 * @return EditorConfiguration {@link EditorConfiguration}
	 * @throws TeamsiteServiceException
	 */
	public EditorConfiguration getEditorConfiguration(CSClient session, String wam, String siteName, String htmlFilePath, LiveSiteContext liveSiteContext) throws TeamsiteServiceException;

	/**
	 * Checks whether a template name is free within the given workarea and site.
	 */
	UniqueFieldResponse uniqueName(CSClient sessionFactory, String wa,
			String site, String name) throws TeamsiteServiceException;

	/**
	 * Checks a template name with no workarea or site, so the check is not scoped to one site.
	 */
	UniqueFieldResponse uniqueName(CSClient sessionFactory, String name)
			throws TeamsiteServiceException;
	
	/**
	 * Returns the status of each workarea that holds legacy templates.
	 */
	List<ObjectStatus> getLegacyTemplateWorkareas(CSClient sessionFactory) throws TeamsiteServiceException;
	
	/**
	 * Resolves vpaths to templates; declares no checked exception, so lookup failures must be
	 * handled inside the implementation.
	 */
	List<Template> getTemplatesfromVPaths(String[] vPaths, CSClient sessionFactory, String workareaPath,String projectPath, boolean includeContent) ;
	
	/**
	 * Legacy counterpart of getTemplatesfromVPaths, without workarea, project or content options.
	 */
	List<SitePublisherTemplate> getLegacyTemplatesfromVPaths(String[] vPaths, CSClient sessionFactory) ;
	
	/**
	 * Returns the pages in the workarea and project that were created from any of the given
	 * template paths.
	 */
	List<String> getPagesCreatedFromTemplates(CSClient sessionFactory, String workarea, String project, List<String> templatePaths) throws TeamsiteServiceException;

	/**
	 * Returns the export as raw bytes in the requested format, so the whole result is held in
	 * memory.
	 */
	byte[] exportTemplateResults(String[] templateIDs, CSClient sessionFactory, ExportFormat format,String workareaPath,String projectPath, boolean includeContent);

	/**
	 * Legacy template export; takes no workarea or project, unlike exportTemplateResults.
	 */
	byte[] exportSitepubTemplateResults(String[] templateIDs,
			CSClient sessionFactory, ExportFormat format);

	/**
	 * Reports the outcome through the returned status instead of a checked exception.
	 */
	StatusResponse importGlobalTemplates(CSClient sessionFactory, String workArea,
			String siteName, List<String> templates, LiveSiteContext liveSiteContext);
}
