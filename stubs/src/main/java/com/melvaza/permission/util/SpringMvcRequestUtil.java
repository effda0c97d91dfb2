// Stand-in for the platform type com.melvaza.permission.util.SpringMvcRequestUtil: reads what Spring MVC's handler
// mapping left on the request.
package com.melvaza.permission.util;

import java.util.Collections;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.servlet.HandlerMapping;

public final class SpringMvcRequestUtil {

    private SpringMvcRequestUtil() {
    }

    public static String getPathWithinHandlerMapping(HttpServletRequest request) {
        return (String) request.getAttribute(HandlerMapping.PATH_WITHIN_HANDLER_MAPPING_ATTRIBUTE);
    }

    public static String getBestMatchingPattern(HttpServletRequest request) {
        return (String) request.getAttribute(HandlerMapping.BEST_MATCHING_PATTERN_ATTRIBUTE);
    }

    @SuppressWarnings("unchecked")
    public static Map<String, String> getPathVariableMap(HttpServletRequest request) {
        Map<String, String> variables =
            (Map<String, String>) request.getAttribute(HandlerMapping.URI_TEMPLATE_VARIABLES_ATTRIBUTE);
        return variables != null ? variables : Collections.<String, String>emptyMap();
    }
}
