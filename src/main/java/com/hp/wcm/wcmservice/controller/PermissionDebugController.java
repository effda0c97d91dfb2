package com.hp.wcm.wcmservice.controller;

import com.hp.wcm.wcmservice.interceptor.ProjectPermissionInterceptorDebug;
import com.hp.wcm.wcmservice.interceptor.UrlDebugInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * That's for debugging purpose only - system controller. Allows to display and
 * change the permission of one URI (as key) in the debug bean.
 */
@Controller
public class PermissionDebugController extends AbstractWCMController implements PermissionMarker {

    /**
     * Logger for the debug endpoints below; they only read and change state held statically by
     * ProjectPermissionInterceptorDebug.
     */
    private static final Log LOGGER = LogFactory.getLog(PermissionDebugController.class);

    /**
     * Get infos.
     *
     * @return infos
     */
    @RequestMapping(value = "/permission-debug", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public UrlDebugInfo[] getDebugInfos() {
        LOGGER.debug("getDebugInfos");
        return ProjectPermissionInterceptorDebug.getAllDebugInfo();
    }

    /**
     * - Without status uses the passed uri to get the permission state and
     * debug info stored for the uri as key in the debug bean.
     * <p>
     * - With the status passed, stores in the debug bean, for the uri the
     * status and debug boolean passed - and returns it.
     *
     * @param uri     request uri
     * @param status  permission state to set (optional)
     * @param debug   if new state should be logged (optional)
     * @param request http request
     * @return debug info
     */
    @RequestMapping(value = "/permission-debug/{uri}/**", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public UrlDebugInfo getDebugInfo(@PathVariable String uri,
        @RequestParam(required = false, defaultValue = "0") Integer status,
        @RequestParam(required = false, defaultValue = "true") Boolean debug,
        HttpServletRequest request) {
        LOGGER.debug("getDebugInfo:  status=" + status + " debug=" + debug);
        String serviceUri = getServiceUri(request, uri);
        UrlDebugInfo debugInfo;
        // Status 0 is the default when the parameter is absent, so 0 means read only. Any other
        // value, negative ones included, is stored together with the debug flag.
        if (status == 0) {
            debugInfo = ProjectPermissionInterceptorDebug.getDebugInfo(serviceUri);
        } else {
            LOGGER.debug("getDebugInfo:  setting serviceURI=" + serviceUri + " status=" + status + " debug=" + debug);
            debugInfo = ProjectPermissionInterceptorDebug.setDebugInfo(serviceUri, status, debug);
        }
        return debugInfo;
    }

    /**
     * Empties the URI-UrlDebugInfo Map cache.
     *
     * @return back the response of GET infos
     */
    @RequestMapping(value = "/permission-debug/clear", method = RequestMethod.GET, produces = "application/json")
    @ResponseBody
    public UrlDebugInfo[] clearDebugInfo() {
        LOGGER.debug("clearDebugInfo: ");
        ProjectPermissionInterceptorDebug.clearDebugInfo();
        // The cleared state is read back after clearing, so the caller sees the store's contents
        // as they are after the clear.
        return ProjectPermissionInterceptorDebug.getAllDebugInfo();
    }

    /**
     * Extract the serviceUri from the original request and the pattern uri
     * attribute from the request mapping.
     *
     * @param request http request
     * @param uri     pattern uri from the request mapping
     * @return service uri
     */
    protected String getServiceUri(HttpServletRequest request, String uri) {
        String requestUri = request.getRequestURI();
        try {
            // The raw request URI is still percent-encoded. Decoding it lets the search for the
            // path variable below match on the decoded form.
            requestUri = URLDecoder.decode(requestUri, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every JVM must support, so this branch should not run. If it did,
            // the still-encoded URI would be used.
            LOGGER.error("Error decoding " + requestUri, e);
        }
        LOGGER.debug("Extracting service uri " + uri + " in path variable from " + requestUri);
        String serviceUri = uri;
        // Only the first occurrence of "/" + uri is taken, and everything from it to the end is
        // kept. Example: "/ctx/permission-debug/projects/12/" with uri "projects" gives
        // "/projects/12/".
        int uriIndex = requestUri.indexOf("/" + uri);
        if (uriIndex >= 0) {
            serviceUri = requestUri.substring(uriIndex);
        } else {
            LOGGER.error("index of /" + uri + "in " + requestUri + " is " + uriIndex);
        }
        // Exactly one trailing slash is removed, so "/projects/12/" becomes "/projects/12" and
        // "/a//" becomes "/a/".
        if (serviceUri.endsWith("/")) {
            LOGGER.debug("normalize URI by removing trailing slash");
            serviceUri = serviceUri.substring(0, serviceUri.lastIndexOf("/"));
        }
        LOGGER.debug("getServiceUri on uri=" + uri + " returns " + serviceUri);
        return serviceUri;
    }
}
