/*
 * Serves endpoints under /projects/{projectId}/contentTemplate that create, update, read and
 * validate content templates and list categories with their types or display views. Each handler
 * looks up ContentTemplateService through getService with CONTENT_TMPL_BUILDER_SRV, casts it, and
 * passes it the CS client; validateAccessAllowedString passes only the request string. Access is
 * described by a static map from handler method name to permission operation: creating and
 * updating need base.newcontenttemplate.create, and the rest are always allowed. No handler reads
 * the projectId path variable.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.ContentTemplateData;
import com.hp.wcm.wcmservice.request.DctPathValidateRequest;
import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.service.cssdk.ContentTemplateService;
import com.melvaza.model.StatusResponse;
import com.melvaza.permission.PermissionState;
import com.melvaza.permission.model.PermissionsOperation;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.HandlerMethod;

/**
 * This controller is being used for creating, updating, validating and reading content templates (DCTs)
 */
@Controller
@RequestMapping("/projects/{projectId}/contentTemplate")
public class ContentTemplateController extends AbstractWCMController  {

	/**
	 * Used only for the debug message in checkPermission.
	 */
	private static final Log LOGGER = LogFactory.getLog(ContentTemplateController.class);
	
    /**
     * Keys must equal the Java method names of the handlers, not their URL paths, since
     * checkPermission works from the reflected handler method. The map is static and mutable, so
     * it is shared by every instance.
     */
    protected static Map<String,PermissionsOperation> methodToOperationMap = new HashMap<String,PermissionsOperation>();

    static {
         // Creating and updating a template are guarded by the same operation.
         methodToOperationMap.put("createContentTemplateDCT", new PermissionsOperation("base.newcontenttemplate.create"));
         methodToOperationMap.put("validateDctPaths", PermissionsOperation.ALWAYS_ALLOWED);
         methodToOperationMap.put("getContentTemplateDetails", PermissionsOperation.ALWAYS_ALLOWED);
         methodToOperationMap.put("updateContentTemplateDCT", new PermissionsOperation("base.newcontenttemplate.create"));
         methodToOperationMap.put("getCategoriesWithTypes", PermissionsOperation.ALWAYS_ALLOWED);
         // The key is validateAccessAllowedString, the Java method name, although the URL is
         // /validateAccessAllowed.
         methodToOperationMap.put("validateAccessAllowedString", PermissionsOperation.ALWAYS_ALLOWED);
         methodToOperationMap.put("getCategoryTypesWithDisplayViews", PermissionsOperation.ALWAYS_ALLOWED);
    }

    /**
     * Returns the static map itself rather than a copy, so a change made through it affects all
     * permission checks for this controller.
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        return methodToOperationMap;
    }

    @Override
    public PermissionState checkPermission(HttpServletRequest request, HandlerMethod method) {
    	// The name comes from the reflected method, so it has the same form as the keys in
    	// methodToOperationMap.
    	String methodName = method.getMethod().getName();
    	// The check skips building the message string when debug logging is off.
    	if (LOGGER.isDebugEnabled()) {
    		LOGGER.debug("perform generic permission check for method " + methodName);
    	}
        // The decision is made entirely by the superclass; this override adds only the log line.
        return super.checkPermission(request, method);
    }
    
    @RequestMapping(value = "/createDct", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody StatusResponse createContentTemplateDCT(@RequestBody ContentTemplateData contentTemplateData) {
    	// The cast requires getService to return a ContentTemplateService for this type; any other
    	// type fails with ClassCastException.
    	ContentTemplateService service = (ContentTemplateService) getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
    	return service.createCategoryDataType(contentTemplateData, getCSClient());
    }
    
    @RequestMapping(value = "/validateDctPaths", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody String validateDctPaths(@RequestBody DctPathValidateRequest dctRequest){
        ContentTemplateService service = (ContentTemplateService) getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
    	// The result is returned as a plain String body.
    	return service.validateDctAlreadyExist(dctRequest,getCSClient());
    }

    /**
     * POST is used, but the inputs come as request parameters, not as a JSON body.
     */
    @RequestMapping(value = "/getContentTemplateDetails", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody ContentTemplateData getContentTemplateDetails(@RequestParam String categoryName, @RequestParam String dataTypeName, @RequestParam String workAreaVpath){
        ContentTemplateService service = (ContentTemplateService) getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
        return service.getContentTemplateDetails(categoryName,dataTypeName,workAreaVpath,getCSClient());
    }
    
    @RequestMapping(value = "/updateDct", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody StatusResponse updateContentTemplateDCT(@RequestBody ContentTemplateData contentTemplateData) {
    	ContentTemplateService service = (ContentTemplateService) getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
    	// Same flow as createDct, but the service updates the template instead of creating it.
    	return service.updateCategoryDataType(contentTemplateData, getCSClient());
    }
    
    @RequestMapping(value = "/getCategoriesWithTypes", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody String getCategoriesWithTypes() {
    	ContentTemplateService service = (ContentTemplateService) getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
    	// The service builds the whole response as a String, which is returned unchanged.
    	return service.getCategoriesWithTypes(getCSClient());
    }
    
    @RequestMapping(value = "/getCategoryTypesWithDisplayViews", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody String getCategoryTypesWithDisplayViews() {
    	ContentTemplateService service = (ContentTemplateService) getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
    	return service.getCategoryTypesWithDisplayViews(getCSClient());
    }
    
    @RequestMapping(value = "/validateAccessAllowed", method = RequestMethod.POST, consumes = MediaType.APPLICATION_JSON_VALUE, produces = MediaType.APPLICATION_JSON_VALUE)
    public @ResponseBody StatusResponse validateAccessAllowedString(@RequestBody String accessStr) {
    	ContentTemplateService service = (ContentTemplateService) getService(RequestType.CONTENT_TMPL_BUILDER_SRV);
    	// Only the raw body text is checked, and no CS client is passed.
    	return service.validateAccessAllowed(accessStr);
    }    
    
}
