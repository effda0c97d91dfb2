/*
 * Lets a test setup force chosen HTTP statuses for chosen endpoints. A static map from URI or URI
 * pattern to UrlDebugInfo is filled through setDebugInfo and read by preHandle on each request.
 * When the entry for the request is switched on, its status is written and the handler is not
 * called; otherwise the parent's permission check runs. Lookup tries the path within the handler
 * mapping first, then the URL-decoded best matching pattern, each with one trailing slash removed.
 * The map is static, so every instance and every caller of the static methods shares it.
 */
package com.hp.wcm.wcmservice.interceptor;

import com.melvaza.permission.util.SpringMvcRequestUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ProjectPermissionInterceptorDebug <p> DESCRIPTION <p>
 * For URLs with debugging switched on, this interceptor returns the configured status code to the client instead of dispatching
 * the request. This allows to test the user interface behaviour when it receives such a response from the web service.
 */

public class ProjectPermissionInterceptorDebug extends ProjectPermissionInterceptor {

    // logger for this class based on commons-logging Log interface.
    private static final Log LOGGER = LogFactory.getLog(ProjectPermissionInterceptorDebug.class);

    /**
     * Lookups strip one trailing slash before matching, so keys are compared in that form.
     */
    private static Map<String, UrlDebugInfo> debugUrls = new HashMap<String, UrlDebugInfo>();

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(" REQUEST Intercepted for URI: " + request.getRequestURI());
        }

        UrlDebugInfo urlDebug = getUrlDebugInfo(request);
        // A stored entry that is switched off, and the default for unknown URIs, both fall through
        // to the normal check.
        if (urlDebug.isDebug()) {
            LOGGER.debug("debugging " + urlDebug.getUrl() + " with response set to " + urlDebug.getStatus());
            response.setStatus(urlDebug.getStatus());
            // Returning false stops dispatch, so the client gets only the configured status.
            return false;
        }

        LOGGER.error("no debug set for " + request.getRequestURI() + " continue normal processing");

        // Permission checking still applies to every request whose status is not forced here.
        return super.preHandle(request, response, handler);
    }

    public UrlDebugInfo getUrlDebugInfo(HttpServletRequest request) {
        // check if debug info exists for this URI
        String serviceUri = SpringMvcRequestUtil.getPathWithinHandlerMapping(request);
        LOGGER.debug("service URI=" + serviceUri);

        if (serviceUri.endsWith("/")) {
            LOGGER.debug("normalize URI by removing trailing slash");
            // lastIndexOf finds the final slash, so "/items/" becomes "/items"; only one slash is
            // removed.
            serviceUri = serviceUri.substring(0, serviceUri.lastIndexOf("/"));
        }

        // An exact path entry wins over a pattern entry, so "/items/7" can be forced apart from
        // "/items/{id}".
        if (debugUrls.containsKey(serviceUri)) {
            LOGGER.debug("Debug info found for serviceUri " + serviceUri);
            return debugUrls.get(serviceUri);
        }

        String uriPattern = SpringMvcRequestUtil.getBestMatchingPattern(request);
        try {
            // Keys are compared with the decoded form of the pattern.
            uriPattern = URLDecoder.decode(uriPattern, StandardCharsets.UTF_8.name());
        } catch (UnsupportedEncodingException e) {
            // If decoding fails, the pattern is used as it came.
            LOGGER.error("Error decoding " + uriPattern, e);
        }
        LOGGER.debug("best pattern=" + uriPattern);

        if (uriPattern.endsWith("/")) {
            LOGGER.debug("normalize URI pattern by removing trailing slash");
            uriPattern = uriPattern.substring(0, uriPattern.lastIndexOf("/"));
        }

        if (debugUrls.containsKey(uriPattern)) {
            LOGGER.debug("Debug info found for pattern " + uriPattern);
            return debugUrls.get(uriPattern);
        }

        LOGGER.debug("Debug info not found for " + serviceUri);
        // The fallback is not stored, so each later call builds a fresh entry that is off, with
        // status 200.
        return new UrlDebugInfo(serviceUri, 200, false);
    }

    /**
     * Removes every forced status at once, so all requests go back to normal processing.
     */
    public static void clearDebugInfo() {
        debugUrls.clear();
        LOGGER.info("Debug information cleared");
    }

    public static UrlDebugInfo[] getAllDebugInfo() {
        // The array is new, but it holds the map's own entry objects, so changing one of them
        // changes what preHandle sees.
        return debugUrls.values().toArray(new UrlDebugInfo[0]);
    }

    /**
     * The uri is stored as given, without slash normalisation; an existing entry is updated in
     * place, so earlier references see the new values.
     */
    public static UrlDebugInfo setDebugInfo(String uri, int status, boolean debugOn) {
        UrlDebugInfo debugInfo;
        if (debugUrls.containsKey(uri)) {
            debugInfo = debugUrls.get(uri);
            debugInfo.setStatus(status);
            debugInfo.setDebug(debugOn);
            LOGGER.debug("Debug info found, set to " + debugInfo);
        } else {
            debugInfo = new UrlDebugInfo(uri, status, debugOn);
            debugUrls.put(uri, debugInfo);
            LOGGER.debug("Debug info added " + debugInfo);
        }
        return debugInfo;
    }

    /**
     * Unlike setDebugInfo, an unknown uri yields an entry that is off, with status 200, and is not
     * added to the map.
     */
    public static UrlDebugInfo getDebugInfo(String uri) {
        UrlDebugInfo debugInfo;
        if (debugUrls.containsKey(uri)) {
            debugInfo = debugUrls.get(uri);
        } else {
            debugInfo = new UrlDebugInfo(uri, 200, false);
        }
        LOGGER.debug("getDebugInfo for " + uri + " returns " + debugInfo);
        return debugInfo;
    }

}
