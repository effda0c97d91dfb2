/*
 * Serves GET /sdk/validAndroidSdk and returns, as JSON, the SdkResponse from the service
 * registered for RequestType.SDK. Instead of an operation map, it overrides checkPermission: a
 * handler is allowed only when its Java method name is in the alwaysAllowed set, and otherwise it
 * is never allowed.
 */
package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.request.RequestType;
import com.hp.wcm.wcmservice.response.SdkResponse;
import com.hp.wcm.wcmservice.service.cssdk.SdkService;
import com.melvaza.permission.PermissionState;

import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.method.HandlerMethod;

@Controller
@RequestMapping("/sdk")
public class SdkController extends AbstractWCMController implements PermissionMarker {
    
    /**
     * The set holds Java method names, not URL paths. validSdk is listed even though its mapped
     * path is /validAndroidSdk, so renaming the method without updating this set makes
     * checkPermission deny it.
     */
    protected static Set<String> alwaysAllowed = new HashSet<String>();
    static {
        alwaysAllowed.add("validSdk");
    }
    
    @RequestMapping(value="/validAndroidSdk", method = RequestMethod.GET)
    @ResponseBody
    public SdkResponse validSdk() {
        SdkService sdkService = (SdkService)getService(RequestType.SDK);
        return sdkService.validSdk(true);
    }
    
    private static final Log LOGGER = LogFactory.getLog(SdkController.class);
    
    @Override
    public PermissionState checkPermission(HttpServletRequest request, HandlerMethod method) {             
        String methodName =  method.getMethod().getName();
        LOGGER.debug("checkPermission:  resolving operation id for method "+methodName);
        if (alwaysAllowed.contains(methodName)) {
            LOGGER.debug("always allowed method: "+methodName);
            return PermissionState.ALLOWED;
        }
        // Reached for every method name not in the set, and the result is a denial logged at error
        // level.
        LOGGER.error("checkPermission: no operation id mapped or is always allowed for method " + methodName);
        return PermissionState.NEVER_ALLOWED;
    }    

}
