/*
 * Serves GET /projects/{projectId}/rules/provider/get. The bound ProviderForm's name, parent and
 * vpath, the request locale and the client from getCSClient go to ProviderService.executeProvider,
 * and the nodes of the result are written straight to the response as JSON text. Permission checks
 * read the static map returned by getPermissionMap.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.model.ProviderForm;
import com.melvaza.livesite.json.JsonUtils;
import com.melvaza.livesite.rules.ui.provider.ProviderResult;
import com.melvaza.livesite.rules.ui.provider.ProviderService;
import com.melvaza.permission.model.PermissionsOperation;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;

@Controller
@RequestMapping(value = "/projects/{projectId}/rules/provider")
public class ProviderController extends AbstractWCMController {

    @Autowired private ProviderService providerService;
    
    protected Log log = LogFactory.getLog(this.getClass());
    
    /**
     * The key is the handler's Java method name, and the single entry marks get as always allowed.
     */
    protected static Map<String, PermissionsOperation> methodToOperationMap = new HashMap<String, PermissionsOperation>();
    static {

        //operations mapped to methods as named in spring mvc @RequestMapping
        methodToOperationMap.put("get", PermissionsOperation.ALWAYS_ALLOWED); 
    }
    /**
     * @see com.melvaza.permission.PermissionAwareController.getPermissionMap()
     */
    @Override
    public Map<String, PermissionsOperation> getPermissionMap() {
        // Returns the shared static map itself, so every instance sees the same entries.
        return methodToOperationMap;
    }
    
    
    @RequestMapping(value = "/get", method = RequestMethod.GET)
    public  String get(@ModelAttribute("providerForm") ProviderForm providerForm, HttpServletRequest request,
            HttpServletResponse response) throws IOException, ServletException {
        try {
            ProviderResult pr =  providerService.executeProvider(getCSClient(),
                providerForm.getName(), providerForm.getParent(), providerForm.getVpath(), request.getLocale());
            // Content type and charset are set before getWriter is called, so the writer encodes
            // with UTF-8.
            response.setContentType("text/xml; charset=UTF-8");
            response.getWriter().print(JsonUtils.toJson(pr.getNodes()));            
        } catch (Exception e) {
            // Any failure in the service call, the serialization or the write is only logged here,
            // so no exception reaches the caller.
            log.error("A business service exception occurred. ", e);
        }
        // Null is returned on both the success path and the failure path.
        return null;
    }

}
