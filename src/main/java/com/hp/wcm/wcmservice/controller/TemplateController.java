package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.exception.TeamsiteControllerException;
import com.hp.wcm.wcmservice.exception.TeamsiteServiceException;
import com.hp.wcm.wcmservice.model.EditorConfiguration;
import com.hp.wcm.wcmservice.model.ExportFormat;
import com.hp.wcm.wcmservice.model.LayoutAddOperation;
import com.hp.wcm.wcmservice.model.LayoutDeleteOperation;
import com.hp.wcm.wcmservice.model.LayoutInfo;
import com.hp.wcm.wcmservice.model.LayoutMoveOperation;
import com.hp.wcm.wcmservice.model.LayoutUpdateOperation;
import com.hp.wcm.wcmservice.model.PageTemplateComponent;
import com.hp.wcm.wcmservice.model.PageTemplatePlaceHolder;
import com.hp.wcm.wcmservice.model.PageTypeInfo;
import com.hp.wcm.wcmservice.model.SiteProperties;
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
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.request.ResizeColumnsRequest;
import com.hp.wcm.wcmservice.request.SynchronizeComponentsRequest;
import com.hp.wcm.wcmservice.request.SynchronizeEUFormRequest;
import com.hp.wcm.wcmservice.request.TemplateRequest;
import com.hp.wcm.wcmservice.request.UpdateComponentRequest;
import com.hp.wcm.wcmservice.request.UpdatePagesTemplatesRequest;
import com.hp.wcm.wcmservice.response.PaginationResponse;
import com.hp.wcm.wcmservice.response.UniqueFieldResponse;
import com.hp.wcm.wcmservice.response.ValidFieldResponse;
import com.hp.wcm.wcmservice.service.cssdk.ProjectService;
import com.hp.wcm.wcmservice.service.cssdk.SiteService;
import com.hp.wcm.wcmservice.service.cssdk.TemplateService;
import com.hp.wcm.wcmservice.service.cssdk.TemplateServiceImpl;
import com.hp.wcm.wcmservice.sitepub.update.UpdatePagesTemplatesJob;
import com.melvaza.cssdk.common.CSException;
import com.melvaza.livesite.iw.servlet.LiveSiteContext;
import com.melvaza.model.StatusResponse;
import com.melvaza.permission.model.PermissionsObject;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.permission.util.SpringMvcRequestUtil;
import com.melvaza.permission.util.StoreServiceHelper;
import com.melvaza.wcm.service.asyncjob.AbstractAsyncJob;
import com.melvaza.wcm.service.asyncjob.AsyncJobContext;
import com.melvaza.wcm.service.asyncjob.AsyncJobFactory;
import com.melvaza.wcm.service.asyncjob.AsyncJobService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.validation.Valid;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * The class-level path is built from the PROJECT_ID and SITE_ID constants, so the {projectId} and
 * {siteId} segments carry exactly the names that the permission entries and
 * getPermissionsOperation look up. Renaming a constant renames the path variable everywhere at
 * once.
 */
@Controller
@RequestMapping(value = { "/projects/{" + TemplateController.PROJECT_ID + "}/sites/{" + TemplateController.SITE_ID
		+ "}/templates" })
public class TemplateController extends AbstractWCMController {

	// Permission rules for projects that are not global, keyed by the Java name of each handler
	// method. getPermissionsOperation looks entries up by that exact string, so a renamed handler,
	// or a new one with no entry here, gets null from the lookup. The static block fills the map
	// once, and nothing in this class changes it afterwards.
	private static Map<String, PermissionsOperation> templateMethodToOperationMap = 
	        new HashMap<String, PermissionsOperation>();

    // Permission rules used when ProjectService reports the project as global. It has the same
    // kind of keys as the regular map, but its edit entries use the item.globalsite.* permission
    // names and check only the templateId path variable.
    private static Map<String, PermissionsOperation> globalTemplateMethodToOperationMap =
            new HashMap<String, PermissionsOperation>();

    // Name of the project path variable; getPermissionsOperation uses it to read the project id
    // out of the request's path-variable map.
    public static final String PROJECT_ID = "projectId";
    public static final String SITE_ID = "siteId";
    // Appears only in the permission entries and names the {templateId} segment of the
    // per-template routes. Routes without that segment, such as /newTemplate, /updateTemplates and
    // /restore, get entries that check SITE_ID instead.
    public static final String TEMPLATE_ID = "templateId";

    // Registers the jobs that updateTemplates and pushTemplateUpdates build; both return whatever
    // registerJob hands back.
    @Autowired
    private AsyncJobService asyncJobService;


    private static final Log LOGGER = LogFactory.getLog(TemplateController.class);
    // Two path-variable objects, the site first and then the template, given to every regular-map
    // edit entry so that each check covers both ids. The first two statements of the static block
    // fill it, before any entry that receives it is built.
    private static ArrayList<PermissionsObject> objectsForPermission = new ArrayList<PermissionsObject>();
    static {

        // The site id comes from the {siteId} segment of the request path.
        objectsForPermission.add(new PermissionsObject(PermissionsOperation.ObjectSource.PATH_VARIABLE,
                SITE_ID));

        // The template id comes from the {templateId} segment, so only routes that contain that
        // segment can satisfy entries built with this list.
        objectsForPermission.add(new PermissionsObject(PermissionsOperation.ObjectSource.PATH_VARIABLE,
                TEMPLATE_ID));

        //Page template 
        templateMethodToOperationMap.put(
                "createTemplate",
                new PermissionsOperation(
                        "item.site.template.create", PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));

         // Each regular-map edit entry from here through resizeColumns uses the same
         // item.site.template.edit permission, checked against the shared site-and-template list.
         // A new editing endpoint on a {templateId} route would normally follow this same pattern.
         templateMethodToOperationMap.put(
                "updatePageProperties",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "updateComponent",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));

        templateMethodToOperationMap.put(
                "synchronizeComponents",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "synchronizeEUForm",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "addComponent",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "addEUForm",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "addPlaceHolder",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "removeComponent",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "removeEuForm",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "removePlaceHolder",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));

        templateMethodToOperationMap.put(
                "updatePlaceHolder",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        templateMethodToOperationMap.put(
                "duplicateComponent",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));

        templateMethodToOperationMap.put(
                "moveComponentToColumn",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));

        templateMethodToOperationMap.put(
                "moveComponentToRootLayout",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));

        templateMethodToOperationMap.put(
                "moveComponentToNewColumn",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));

        templateMethodToOperationMap.put(
                "moveComponentAdjacentToComponent",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));

        templateMethodToOperationMap.put(
                "resizeColumns",
                new PermissionsOperation(
                        "item.site.template.edit", objectsForPermission));


        // The two bulk-update routes have no {templateId} segment, so their
        // item.site.pagetemplate.update permission is checked against the site id alone.
        templateMethodToOperationMap.put(
                "updateTemplates",
                new PermissionsOperation(
                        "item.site.pagetemplate.update", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        SITE_ID));

        templateMethodToOperationMap.put(
                "pushTemplateUpdates",
                new PermissionsOperation(
                        "item.site.pagetemplate.update", PermissionsOperation.ObjectSource.PATH_VARIABLE, 
                        SITE_ID));

        // The read-only endpoints from here on map to PermissionsOperation.ALWAYS_ALLOWED rather
        // than to a named permission string.
        templateMethodToOperationMap.put(
                "getTemplates", 
                PermissionsOperation.ALWAYS_ALLOWED);

        templateMethodToOperationMap.put(
                "getTemplate", 
                PermissionsOperation.ALWAYS_ALLOWED);

        templateMethodToOperationMap.put(
                "getComponent", 
                PermissionsOperation.ALWAYS_ALLOWED);
       
        
        templateMethodToOperationMap.put(
                "getComponents", 
                PermissionsOperation.ALWAYS_ALLOWED);
        templateMethodToOperationMap.put(
                "getEUForm", 
                PermissionsOperation.ALWAYS_ALLOWED);


        templateMethodToOperationMap.put(
                "getEUForms", 
                PermissionsOperation.ALWAYS_ALLOWED);
        
        templateMethodToOperationMap.put(
                "getPlaceHolders", 
                PermissionsOperation.ALWAYS_ALLOWED);

        templateMethodToOperationMap.put(
                "getEditorConfiguration", 
                PermissionsOperation.ALWAYS_ALLOWED);


        templateMethodToOperationMap.put(
                "uniqueName", 
                PermissionsOperation.ALWAYS_ALLOWED);

        // /restore carries template ids in the body rather than in the path, so the edit
        // permission here is checked against the site id only.
        templateMethodToOperationMap.put(
                "restoreDeletedTemplates", 
                new PermissionsOperation(
                        "item.site.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));

        templateMethodToOperationMap.put(
                "getAllowedPageTypes", 
                PermissionsOperation.ALWAYS_ALLOWED);

        templateMethodToOperationMap.put(
                "validateController", 
                PermissionsOperation.ALWAYS_ALLOWED);

        templateMethodToOperationMap.put(
                "checkPermission", 
                PermissionsOperation.ALWAYS_ALLOWED);


        templateMethodToOperationMap.put(
                "export", 
                PermissionsOperation.ALWAYS_ALLOWED);

        // Importing global templates into a site needs the same template-create permission on the
        // site as createTemplate.
        templateMethodToOperationMap.put(
                "importGlobalTemplates", 
                new PermissionsOperation(
                        "item.site.template.create", PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));

        // Creating a template in a global project needs item.globalsite.template.create, checked
        // against the site path variable.
        globalTemplateMethodToOperationMap.put(
                "createTemplate",
                new PermissionsOperation(
                        "item.globalsite.template.create", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        SITE_ID));

        // In the global map, each edit entry from here through resizeColumns uses the
        // single-source constructor with TEMPLATE_ID. The regular map instead passes both ids
        // through objectsForPermission.
        globalTemplateMethodToOperationMap.put(
                "updatePageProperties",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "updateComponent",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));

        globalTemplateMethodToOperationMap.put(
                "synchronizeComponents",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "synchronizeEUForm",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "addComponent",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "addEUForm",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "addPlaceHolder",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "removeComponent",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "removeEuForm",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "removePlaceHolder",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));

        globalTemplateMethodToOperationMap.put(
                "updatePlaceHolder",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        globalTemplateMethodToOperationMap.put(
                "duplicateComponent",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));

        globalTemplateMethodToOperationMap.put(
                "moveComponentToColumn",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));

        globalTemplateMethodToOperationMap.put(
                "moveComponentToRootLayout",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));

        globalTemplateMethodToOperationMap.put(
                "moveComponentToNewColumn",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));

        globalTemplateMethodToOperationMap.put(
                "moveComponentAdjacentToComponent",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));

        globalTemplateMethodToOperationMap.put(
                "resizeColumns",
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, TEMPLATE_ID));


        // The bulk template update uses the same site-level item.site.pagetemplate.update
        // permission as in the regular map, checked against the site id.
        globalTemplateMethodToOperationMap.put(
                "updateTemplates",
                new PermissionsOperation(
                        "item.site.pagetemplate.update", PermissionsOperation.ObjectSource.PATH_VARIABLE,
                        SITE_ID));


        globalTemplateMethodToOperationMap.put(
                "getTemplates", 
                PermissionsOperation.ALWAYS_ALLOWED);

        globalTemplateMethodToOperationMap.put(
                "getTemplate", 
                PermissionsOperation.ALWAYS_ALLOWED);

        globalTemplateMethodToOperationMap.put(
                "getComponent", 
                PermissionsOperation.ALWAYS_ALLOWED);


        globalTemplateMethodToOperationMap.put(
                "getComponents", 
                PermissionsOperation.ALWAYS_ALLOWED);
        globalTemplateMethodToOperationMap.put(
                "getEUForm", 
                PermissionsOperation.ALWAYS_ALLOWED);


        globalTemplateMethodToOperationMap.put(
                "getEUForms", 
                PermissionsOperation.ALWAYS_ALLOWED);

        globalTemplateMethodToOperationMap.put(
                "getPlaceHolders", 
                PermissionsOperation.ALWAYS_ALLOWED);

        globalTemplateMethodToOperationMap.put(
                "getEditorConfiguration", 
                PermissionsOperation.ALWAYS_ALLOWED);


        globalTemplateMethodToOperationMap.put(
                "uniqueName", 
                PermissionsOperation.ALWAYS_ALLOWED);

        // Restoring deleted templates in a global project needs the globalsite edit permission,
        // checked against the site id, since /restore has no template segment.
        globalTemplateMethodToOperationMap.put(
                "restoreDeletedTemplates", 
                new PermissionsOperation(
                        "item.globalsite.template.edit", PermissionsOperation.ObjectSource.PATH_VARIABLE, SITE_ID));

        globalTemplateMethodToOperationMap.put(
                "getAllowedPageTypes", 
                PermissionsOperation.ALWAYS_ALLOWED);

        globalTemplateMethodToOperationMap.put(
                "validateController", 
                PermissionsOperation.ALWAYS_ALLOWED);

        globalTemplateMethodToOperationMap.put(
                "checkPermission", 
                PermissionsOperation.ALWAYS_ALLOWED);


        globalTemplateMethodToOperationMap.put(
                "export", 
                PermissionsOperation.ALWAYS_ALLOWED);



    }

	// Lists templates for one site. A POST with a JSON TemplateRequest body carries the query
	// criteria, and the result comes back as a PaginationResponse page.
	@RequestMapping(method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody PaginationResponse<Template> getTemplates(@PathVariable String projectId,@PathVariable String siteId,@RequestBody TemplateRequest templateRequest) {
		// The project and site ids from the path replace any values sent in the body, so the
		// service always queries the site named in the URL.
		templateRequest.setProjectId(projectId);
		templateRequest.setSiteId(siteId);
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		PaginationResponse<Template> items = service.getTemplates(getCSClient(),templateRequest);
		
		// When the request asks for deleted templates, the raw page from getTemplates is returned
		// as is, without the page-property enrichment step below.
		if(templateRequest.isDeleted()){
			return items;
		}
		// For live templates, the service fills in page properties for the items already fetched.
		// It reuses the first result rather than querying again, and it gets the current request
		// for that step.
		return service.getTemplatesWithPageProperties(items, templateRequest, request, getCSClient());
	}

    // Creates a template from the posted TemplateForm. The LiveSiteContext the service needs is
    // obtained from the same service instance before the call.
    @RequestMapping(value="/newTemplate", method =  RequestMethod.POST , produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody Template createTemplate(@PathVariable String projectId,@PathVariable String siteId, @RequestBody TemplateForm templateForm) {	
        
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		try {
			// The cast assumes that the service registered for RequestType.TEMPLATES is a
			// TemplateServiceImpl, because getLiveSiteContext is called through that class. Any
			// other implementation would fail here with a ClassCastException.
			return service.createTemplate(getCSClient(),projectId, siteId, templateForm, ((TemplateServiceImpl)service).getLiveSiteContext(getCSClient(), request));
		} catch (CSException e) {
            LOGGER.error("Error while creating the template: " + templateForm.getName(), e);
            // The checked CSException is wrapped in a TeamsiteServiceException, so callers see the
            // controller's own exception type while the log keeps the template name and the cause.
            throw new TeamsiteServiceException(e);
		}
	}
	
	// Reads one template. isGlobal and isUsingSubmitted are optional query parameters and are
	// false when absent; both are forwarded unchanged, together with a LiveSiteContext fetched
	// through the same TemplateServiceImpl cast as in createTemplate.
	@RequestMapping(value = "{templateId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody Template getTemplate(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String templateId, @RequestParam(defaultValue = "false", required = false) boolean isGlobal, @RequestParam(defaultValue = "false", required = false) boolean isUsingSubmitted) {

		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		try {
			return service.getTemplate(getCSClient(),projectId, siteId, templateId, isGlobal, isUsingSubmitted, ((TemplateServiceImpl)service).getLiveSiteContext(getCSClient(), request));
		} catch (CSException e) {
            LOGGER.error("Error while creating the template: " + templateId, e);
            // As in createTemplate, a CSException from the service surfaces as a
            // TeamsiteServiceException carrying the original as its cause.
            throw new TeamsiteServiceException(e);
		} 
	} 

    // Saves page properties from the request body onto the template named in the path. There is no
    // try/catch here, so anything the service throws reaches the caller unwrapped.
    @RequestMapping(value="{templateId}", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody Template updatePageProperties(@PathVariable String projectId, @PathVariable String siteId,
                                                       @PathVariable String templateId, @RequestBody Template template) {
        TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
        return service.updatePageProperties(getCSClient(), projectId, siteId, templateId, request, template);
    }

	// Returns a single component of the template by its id. The lookup and its failure cases are
	// left entirely to the service.
	@RequestMapping(value="/{templateId}/component/{componentId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody PageTemplateComponent getComponent(@PathVariable String projectId ,@PathVariable String siteId,
			@PathVariable String templateId , @PathVariable String componentId){
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.getComponent(getCSClient(), projectId, siteId, templateId,componentId, request);
	}

	// Returns every component of the template as a list, using the same delegation pattern as
	// getComponent.
	@RequestMapping(value="/{templateId}/components", method=RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody List<PageTemplateComponent> getComponents(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String templateId) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.getComponents(getCSClient(), projectId, siteId, templateId, request);
	}

	// Reads a single EU form of the template by the {euFormId} segment.
	@RequestMapping(value="/{templateId}/euform/{euFormId}", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody WCMPageEUForm getEUForm(@PathVariable String projectId ,@PathVariable String siteId,
			@PathVariable String templateId , @PathVariable String euFormId){
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.getEUForm(getCSClient(), projectId, siteId, templateId,euFormId, request);
	}

	// Lists the EU forms of the template; note that this route uses the camel-case segment
	// /euForms, while the single-form route uses /euform.
	@RequestMapping(value="/{templateId}/euForms", method=RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody List<WCMPageEUForm> getEUForms(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String templateId) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.getEUForms(getCSClient(), projectId, siteId, templateId, request);
	}

	// Lists the template's placeholders. These are the same objects that updatePlaceHolder and
	// removePlaceHolder act on.
	@RequestMapping(value="/{templateId}/placeholders", method=RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody List<PageTemplatePlaceHolder> getPlaceHolders(@PathVariable String projectId, @PathVariable String siteId, @PathVariable String templateId) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.getPlaceHolders(getCSClient(), projectId, siteId, templateId, request);
	}

	/* Updates the component's data from the given request map */
	@RequestMapping(value="/{templateId}/component/{componentId}", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public  @ResponseBody boolean updateComponent(@PathVariable String projectId ,@PathVariable String siteId,
			@PathVariable String templateId , @PathVariable String componentId , @Valid@RequestBody HashMap<String, Object> updateComponentRequestMap) {
		// The body arrives as an untyped map and is wrapped in an UpdateComponentRequest before
		// being passed on, so the shape of the map is interpreted by that class rather than by
		// Spring binding.
		UpdateComponentRequest updateComponentTextRequest = new UpdateComponentRequest(updateComponentRequestMap);
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// The boolean that updateComponentDataDatum returns becomes the JSON response body as it
		// is.
		return service.updateComponentDataDatum(getCSClient(), projectId, siteId, templateId,componentId,updateComponentTextRequest, request);
	}

	/* This method will update Templates*/
	@RequestMapping(value="/updateTemplates", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody AbstractAsyncJob updateTemplates(@PathVariable String projectId , @PathVariable String siteId,	
			@RequestBody UpdatePagesTemplatesRequest updateTemplatesRequest) {
		// Every input to the job travels in this string-keyed map: the CS client, both ids, the
		// LiveSiteContext and the updated request object.
		AsyncJobContext jobContext = new AsyncJobContext();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("csClient", getCSClient());
		params.put("projectId", projectId);
		params.put("siteId", siteId);
		LiveSiteContext lsContext = getLiveSiteContext(getCSClient(), request);
		params.put("lsContext", lsContext);
		// The update type is forced to TEMPLATES whatever the client sent, so this endpoint cannot
		// be used to start a page update.
		updateTemplatesRequest.setUpdateType(UpdatePagesTemplatesRequest.UpdateType.TEMPLATES);
		// The global flag is set from StoreServiceHelper.isGlobalProject on the path's project id,
		// overriding any value in the body.
		updateTemplatesRequest.setGlobal(StoreServiceHelper.isGlobalProject(projectId));
		params.put("updateRequest", updateTemplatesRequest);
		jobContext.setJobParams(params);
		// AsyncJobFactory, obtained for this request, builds an UpdatePagesTemplatesJob around the
		// context, and the job registered with asyncJobService is what the client gets back.
		return asyncJobService.registerJob(AsyncJobFactory.getInstance(request).createJobInstance(UpdatePagesTemplatesJob.class, jobContext));		
	}

	/* This method will fetch all pages that are impacted by a template and pass that to UpdatePagesTemplatesJob to update pages */
	@RequestMapping(value="/pushTemplateUpdates", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody AbstractAsyncJob pushTemplateUpdates(@PathVariable String projectId , 
			@PathVariable String siteId,	@RequestBody UpdatePagesTemplatesRequest pushTemplateUpdatesRequest) {
		// Unlike updateTemplates, this handler builds a fresh UpdatePagesTemplatesRequest. Only
		// the overwrite flag and the page ids derived from the body are carried over, so any other
		// field the client sends is ignored.
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		AsyncJobContext jobContext = new AsyncJobContext();
		Map<String, Object> params = new HashMap<String, Object>();
		UpdatePagesTemplatesRequest updatePagesRequest = new UpdatePagesTemplatesRequest();
		updatePagesRequest.setOverwrite(pushTemplateUpdatesRequest.isOverwrite());
		// Global is always false here, and push-updates is always true, whatever project the path
		// names.
		updatePagesRequest.setGlobal(false);
		updatePagesRequest.setPushUpdates(true);
		LiveSiteContext lsContext = getLiveSiteContext(getCSClient(), request);		
		params.put("lsContext", lsContext);
		// The ids in the incoming body go to getPagesCreatedFromTemplates. The list it returns,
		// not the client's list, becomes the set of page ids the job works on. This call runs
		// before the job is created, so a failure here stops the request without registering a
		// job.
		updatePagesRequest.setPageIds(service.getPagesCreatedFromTemplates(getCSClient(), projectId, siteId, pushTemplateUpdatesRequest.getPageIds()));
		params.put("csClient", getCSClient());
		params.put("projectId", projectId);
		params.put("siteId", siteId);
		// The job is typed as a PAGES update, in contrast to the TEMPLATES type that
		// updateTemplates sets.
		updatePagesRequest.setUpdateType(UpdatePagesTemplatesRequest.UpdateType.PAGES);
		params.put("updateRequest", updatePagesRequest);
		jobContext.setJobParams(params);
		// The job is created and registered the same way as in updateTemplates, with the same
		// parameter keys.
		return asyncJobService.registerJob(AsyncJobFactory.getInstance(request).createJobInstance(UpdatePagesTemplatesJob.class, jobContext));
	}


	// The handler returns void, so a successful call sends an empty body. Errors can reach the
	// client only as exceptions thrown by the service.
	@RequestMapping(value="/{templateId}/synchronizeComponents", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public void synchronizeComponents(@PathVariable String projectId ,@PathVariable String siteId,
			@PathVariable String templateId, @Valid @RequestBody SynchronizeComponentsRequest synchronizeComponentsRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		service.synchronizeComponents(getCSClient(), projectId, siteId, templateId, synchronizeComponentsRequest, request);
	}

	// Like synchronizeComponents, this handler returns nothing and passes the validated body and
	// the request straight to synchronizeEUForm.
	@RequestMapping(value="/{templateId}/synchronizeEUForm", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	@ResponseBody
	public void synchronizeEUForm(@PathVariable String projectId ,@PathVariable String siteId,
			@PathVariable String templateId, @Valid @RequestBody SynchronizeEUFormRequest syncEUFormRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		service.synchronizeEUForm(getCSClient(), projectId, siteId, templateId, syncEUFormRequest,request);
	}

	// Adds a component to the template. The LayoutAddOperation that comes back describes the
	// resulting layout change for the client.
	@RequestMapping(value="/{templateId}/component", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutAddOperation addComponent(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @Valid @RequestBody AddComponentRequest addComponentRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.addComponent(getCSClient(), projectId, siteId, templateId, addComponentRequest, request);
	}

	// Adds an EU form through the /euFormID route and returns the same LayoutAddOperation type
	// that addComponent returns.
	@RequestMapping(value="/{templateId}/euFormID", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutAddOperation addEUForm(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @Valid @RequestBody AddEUFormRequest addEUFormRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);        
		return service.addEUForm(getCSClient(), projectId, siteId, templateId, addEUFormRequest, request);
	}

	// Adds a placeholder, using the same request-to-service pattern and return type as
	// addComponent.
	@RequestMapping(value="/{templateId}/placeholder", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutAddOperation addPlaceHolder(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @Valid @RequestBody AddPlaceHolderRequest addPlaceHolderRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.addPlaceHolder(getCSClient(), projectId, siteId, templateId, addPlaceHolderRequest, request);
	}

	// Replaces a placeholder with the validated body and returns the placeholder object that the
	// service gives back.
	@RequestMapping(value="/{templateId}/placeholder/{placeholderId}", method = RequestMethod.PUT, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody PageTemplatePlaceHolder updatePlaceHolder(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @PathVariable String placeholderId, @Valid @RequestBody PageTemplatePlaceHolder placeholder) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.updatePlaceHolder(getCSClient(), projectId, siteId, templateId, placeholder, request);
	}

	@RequestMapping(value="/{templateId}/component/{componentId}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutDeleteOperation removeComponent(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @PathVariable String componentId) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// Components and placeholders share removeComponent. Here the flag is false;
		// removePlaceHolder passes true for the same call.
		return service.removeComponent(getCSClient(), projectId, siteId, templateId, componentId, false, request);
	}

	@RequestMapping(value="/{templateId}/placeholder/{placeHolderId}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutDeleteOperation removePlaceHolder(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @PathVariable String placeHolderId) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// The {placeHolderId} segment goes in the component-id position, with the flag set to true
		// so that the service treats the id as a placeholder.
		return service.removeComponent(getCSClient(), projectId, siteId, templateId, placeHolderId, true, request);
	}

	@RequestMapping(value="/{templateId}/euform/{euFormComponentId}", method = RequestMethod.DELETE, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutDeleteOperation removeEuForm(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @PathVariable String euFormComponentId) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// EU forms have their own removal method instead of the shared removeComponent path used
		// above.
		return service.removeEUForm(getCSClient(), projectId, siteId, templateId, euFormComponentId, request);
	}

	@RequestMapping(value="/{templateId}/component/{componentId}/duplicate", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutAddOperation duplicateComponent(@PathVariable String projectId ,	@PathVariable String siteId,
			@PathVariable String templateId, @PathVariable String componentId,
			@Valid @RequestBody DuplicateComponentRequest duplicateComponentRequest) {
		// Copies the component named in the path. Where the copy goes is taken from
		// DuplicateComponentRequest.
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.duplicateComponent(getCSClient(), projectId, siteId, templateId, componentId, duplicateComponentRequest, request);
	}

	@RequestMapping(value="/{templateId}/component/{componentId}/moveToColumn", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutMoveOperation moveComponentToColumn(@PathVariable String projectId ,	@PathVariable String siteId, 
			@PathVariable String templateId, @PathVariable String componentId, @Valid @RequestBody MoveComponentToColumnRequest moveComponentToColumnRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// Moves the component into an existing column described by the request body; the
		// LayoutMoveOperation result reports the move.
		return service.moveComponentToColumn(getCSClient(), projectId, siteId, templateId, componentId, moveComponentToColumnRequest, request);
	}

	@RequestMapping(value="/{templateId}/component/{componentId}/moveToRootLayout", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutMoveOperation moveComponentToRootLayout(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @PathVariable String componentId, @Valid @RequestBody MoveComponentToRootLayoutRequest moveComponentToRootLayoutRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// Moves the component out to the template's root layout, following the same pattern as
		// moveComponentToColumn.
		return service.moveComponentToRootLayout(getCSClient(), projectId, siteId, templateId, componentId, moveComponentToRootLayoutRequest, request);
	}

	@RequestMapping(value="/{templateId}/component/{componentId}/moveToNewColumn", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutMoveOperation moveComponentToNewColumn(@PathVariable String projectId ,	@PathVariable String siteId,
			@PathVariable String templateId , @PathVariable String componentId,
			@Valid @RequestBody MoveComponentToNewColumnRequest moveComponentToNewColumnRequest) {
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// Moves the component into a column that does not yet exist. Creating that column is left
		// to the service.
		return service.moveComponentToNewColumn(getCSClient(), projectId, siteId, templateId, componentId, moveComponentToNewColumnRequest, request);
	}

	@RequestMapping(value="/{templateId}/component/{componentId}/moveAdjacentToComponent", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutMoveOperation moveComponentAdjacentToComponent(@PathVariable String projectId,	@PathVariable String siteId,
			@PathVariable String templateId, @PathVariable String componentId,
			@Valid @RequestBody MoveComponentAdjacentToComponentRequest moveComponentAdjacentToComponentRequest) {
		String adjacentComponentId = moveComponentAdjacentToComponentRequest.getAdjacentComponentId();        
		// A component cannot be placed next to itself. For example, componentId "c1" with
		// adjacentComponentId "c1" is rejected before the service is called. A null adjacent id
		// makes equals return false, so it passes this check.
		if(componentId.equals(adjacentComponentId)){
			log.error("The adjacent component ID could not be same as component ID");
			// This uses the inherited log rather than LOGGER. The message key
			// Service.Parameters.Invalid.Error is shared by every input check in this class.
			throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
		}        
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.moveComponentAdjacentToComponent(getCSClient(), projectId, siteId, templateId, componentId, moveComponentAdjacentToComponentRequest, request);
	}

	@RequestMapping(value="/{templateId}/resizeColumns", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody LayoutUpdateOperation resizeColumns(@PathVariable String projectId ,
			@PathVariable String siteId, @PathVariable String templateId, @Valid @RequestBody ResizeColumnsRequest resizeColumnsRequest) {
		// Both comma-separated lists are split on commas with any surrounding whitespace. For
		// example, ids "c1 , c2" and sizes "30,70" give ["c1","c2"] and ["30","70"]. Because
		// String.split drops trailing empty strings, "c1,c2," still yields two ids.
		String[] ids = resizeColumnsRequest.getColumnIds().split("\\s*,\\s*");
		String[] sizes = resizeColumnsRequest.getColumnSizes().split("\\s*,\\s*");
		// The lengths must match before any pairing happens. Ids "c1,c2" with the single size "50"
		// give 2 against 1 and fail here.
		if(ids.length != sizes.length){
			log.error("Unmatched number of column IDs and sizes.");
			throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
		}
		
		// Maps each column id to its new integer size. A repeated id keeps only the size paired
		// with its last occurrence.
		Map<String, Integer> columnsToResize = new HashMap<String, Integer>();
		for(int i = 0; i < ids.length; i++){
			String id = ids[i];
			String size = sizes[i];
			// Catches empty slots inside the list. For "c1,,c2" the split gives ["c1","","c2"],
			// and the blank middle id is rejected. An empty ids string splits to [""] and is also
			// rejected here.
			if(id == null || id.trim().length()== 0){
				log.error("Invalid column IDs parameter.");
				throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
			}
			
			// A blank size in a slot is rejected the same way, before any attempt to parse it.
			if(size == null || size.trim().length() == 0){
				log.error("Invalid column sizes parameter.");
				throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
			}
			
			try{
				// Integer.valueOf does not trim its input. A leading space left on the whole
				// string, as in " 30", or a non-numeric value such as "30px" throws
				// NumberFormatException, which becomes the same invalid-parameters error. A
				// negative number such as "-5" parses and is passed on.
				columnsToResize.put(id, Integer.valueOf(size));
			}catch(NumberFormatException e){
				log.error("Invalid column sizes parameter.");
				throw new TeamsiteServiceException("Service.Parameters.Invalid.Error");
			}
		}
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		// Only a fully parsed map reaches the service. Any bad entry aborts the whole request, so
		// no column is partly resized.
		return service.resizeColumns(getCSClient(), projectId, siteId, templateId, columnsToResize, request);
	}

	// Returns the editor configuration for one template, with the request forwarded for the
	// service's own use.
	@RequestMapping(value="/{templateId}/editorConfiguration", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody EditorConfiguration getEditorConfiguration(@PathVariable String projectId ,@PathVariable String siteId,
			@PathVariable String templateId){
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.getEditorConfiguration(getCSClient(), projectId, siteId, templateId,request);
	}

	/**
	 * Checks whether the given template name is unique.
	 */
	@RequestMapping(value="/uniquename", method = RequestMethod.GET)
	@ResponseBody
	public UniqueFieldResponse uniqueName(@PathVariable String projectId, @PathVariable String siteId, @RequestParam String name) {
		// Whether a name is unique is decided by the service for this project and site. The name
		// comes from the required name query parameter.
		TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
		return service.uniqueName(getCSClient(), projectId, siteId, name);
	}
	
	@RequestMapping(value="/restore", method = RequestMethod.POST)
    @ResponseBody
	public List<WorkareaUpdateRecord> restoreDeletedTemplates(@PathVariable String projectId, @PathVariable String siteId,
            @Valid@RequestBody List<String> templateIds) {
        // The body is a list of template ids to restore. The service reports the result as one
        // WorkareaUpdateRecord list.
        TemplateService service = (TemplateService)getService(RequestType.TEMPLATES);
        return service.restoreDeletedTemplates(getCSClient(), projectId, siteId, templateIds);
    } 
	
	@RequestMapping(value="/allowed-page-types", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
	public @ResponseBody List<PageTypeInfo> getAllowedPageTypes(@PathVariable String projectId, @PathVariable String siteId) {
	    // Page types come from SiteService, which is looked up under RequestType.SITES, and are
	    // read by project id only. The site's own properties are then used to mark its defaults on
	    // that list.
	    SiteService sitesService = (SiteService) getService(RequestType.SITES);
	    List<PageTypeInfo> pageTypes = sitesService.getAllowedPageTypes(projectId);
	    
	    // find the site default page type and layout.
        SiteProperties siteProps = sitesService.getSiteProperties(getCSClient(), projectId, siteId, request);
        // Once the first page type matching the site's page type has been flagged, this flag stops
        // later page types from being flagged as well.
        Boolean pageTypeFound = false;
        for (PageTypeInfo pageType : pageTypes) {
            // For example, if the site's page type is "article" and two entries share that id,
            // only the first one gets isSiteDefault set to true.
            if (!pageTypeFound && pageType.getId().equals(siteProps.getPageType())) {
                pageType.setIsSiteDefault(true);
                pageTypeFound = true;
            }
            // layouts
            for (LayoutInfo layout : pageType.getLayouts()) {
                // Layouts are checked in every page type, not only in the default one. The break
                // marks at most the first matching layout per page type, so several page types can
                // each end up with one flagged layout.
                if (layout.getId().equals(siteProps.getLayoutType())) {
                    layout.setIsSiteDefault(true);
                    break;
                }
                
            }
        }
        
	    // The list that comes back is the one SiteService returned, with the default flags set on
	    // its elements in place.
	    return pageTypes;
	}
    
    // Asks ProjectService to check a controller class name and an optional method name, which is
    // null when omitted. The project and site ids serve only the route and the permission lookup.
    @RequestMapping(value="/validate-controller", method = RequestMethod.GET, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody ValidFieldResponse validateController(@PathVariable String projectId, @PathVariable String siteId,
            @RequestParam String className, @RequestParam(required = false) String methodName) {
        ProjectService service = (ProjectService) getService(RequestType.PROJECTS);
        return service.validateController(getCSClient(), className ,methodName);
    }

    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns null instead of either static map. Within this class, the two maps are read only
        // by getPermissionsOperation.
        return null;
    }

    // Picks the permission entry for a handler by its method name, choosing the map according to
    // whether the project in the path is global.
    protected PermissionsOperation getPermissionsOperation(HttpServletRequest request, String methodName) {
        // The project id is read from the path variables of the incoming request, under the
        // PROJECT_ID name that the class-level mapping declares.
        Map<String, String> pathVariables = SpringMvcRequestUtil.getPathVariableMap(request);
        ProjectService service = (ProjectService)getService(RequestType.PROJECTS);
        // ProjectService decides the global status here, while updateTemplates asks
        // StoreServiceHelper for its global flag.
        Boolean isGlobalProject =  service.isGlobalProject(getCSClient(), pathVariables.get(PROJECT_ID));
        // The ternary unboxes isGlobalProject, so a null from the service would throw
        // NullPointerException. An unknown method name yields null from whichever map is chosen.
        return isGlobalProject ? 
                globalTemplateMethodToOperationMap.get(methodName) : templateMethodToOperationMap.get(methodName);
    }
    
 	@RequestMapping(value="/export/{format}", method = RequestMethod.POST)
    public @ResponseBody byte[] export(HttpServletRequest request, @PathVariable String format, 
            @RequestBody String[] templateVPaths, @PathVariable String projectId ,@PathVariable String siteId) {      
        TemplateService templateservice = (TemplateService)getService(RequestType.TEMPLATES);
        // The {format} path segment is resolved through ExportFormat.getFormat, and a null result
        // means the format is not recognised.
        ExportFormat exportFormat = ExportFormat.getFormat(format);
        if(exportFormat == null){
            // An unsupported format stops the request with a TeamsiteControllerException before
            // any template is read.
            LOGGER.error("The mentioned format "+format+ " isn't supported");
            throw new TeamsiteControllerException("Service.Export.Format.Unsupported.Error");
        }
        // The template paths come from the JSON array in the body, and the exported bytes are
        // returned directly as the response body.
        return templateservice.exportTemplateResults(templateVPaths, getCSClient(), exportFormat, projectId, siteId,false);

    }
 	
    // Copies the listed global template paths into the site, using a LiveSiteContext obtained
    // through the same TemplateServiceImpl cast as in createTemplate.
    @RequestMapping(value = "/importGlobalTemplates", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody
    StatusResponse importGlobalTemplates(@PathVariable String projectId, @PathVariable String siteId, @RequestBody List<String> templatePathsList) {
        TemplateService service = (TemplateService) getService(RequestType.TEMPLATES);
        try {
            return service.importGlobalTemplates(getCSClient(), projectId, siteId, templatePathsList,
                    ((TemplateServiceImpl) service).getLiveSiteContext(getCSClient(), request));
        } catch (Exception e) {
            LOGGER.error("Error while importing the templatea: ", e);
            throw new TeamsiteServiceException("Service.Template.Import.Error");
        }
    }

}
