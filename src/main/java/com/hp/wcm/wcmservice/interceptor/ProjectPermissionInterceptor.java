/*
 * Decides, before a Spring MVC handler method runs, whether the request may reach it. When the
 * handler is a HandlerMethod whose bean implements PermissionAwareController and is not a
 * PermissionMarker, the bean's checkPermission result decides: ALLOWED lets dispatch go on, and
 * any other state sets 403 and stops it. Every other handler is let through without a check.
 */
package com.hp.wcm.wcmservice.interceptor;

import com.hp.wcm.wcmservice.controller.PermissionMarker;
import com.melvaza.permission.PermissionAwareController;
import com.melvaza.permission.PermissionState;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 * ProjectPermissionInterceptor
 * <p>
 * DESCRIPTION
 * <p>
 * This interceptor delegates the permission check to controllers implementing PermissionAwareController (unless they are
 * marked with PermissionMarker). Requests to other handlers are always allowed to dispatch.
 */
public class ProjectPermissionInterceptor extends HandlerInterceptorAdapter {

    // logger for this class based on commons-logging Log interface.
    private static final Log LOGGER = LogFactory.getLog(ProjectPermissionInterceptor.class);

    /**
     * Returning false tells Spring not to call the handler, so the response then carries only what
     * was set here.
     */
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug(" REQUEST Intercepted for URI: " + request.getRequestURI());
        }

        if (LOGGER.isDebugEnabled()) {
            LOGGER.debug("handler=" + handler);
        }

        // Only handler methods carry a bean to ask; any other handler type falls through to the
        // final allow.
        if (handler instanceof HandlerMethod) {
            HandlerMethod handlerMethod = (HandlerMethod) handler;
            Object controller = handlerMethod.getBean();

            // A PermissionMarker bean opts out even when it also implements
            // PermissionAwareController, so it is dispatched unchecked.
            if ((controller instanceof PermissionAwareController) && (!(controller instanceof PermissionMarker))) {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("delegating permission check to PermissionAwareController");
                }
                PermissionAwareController permissionCheckController = (PermissionAwareController) controller;
                // The controller gets both the request and the resolved method, so it can decide
                // per endpoint.
                PermissionState permission = permissionCheckController.checkPermission(request, handlerMethod);
                // Any state other than ALLOWED counts as a denial.
                if (permission.equals(PermissionState.ALLOWED)) {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("permission ok, dispatching controller method");
                    }
                    return true;
                } else {
                    if (LOGGER.isDebugEnabled()) {
                        LOGGER.debug("permission denied, controller not dispatched with response set to "
                                + HttpServletResponse.SC_FORBIDDEN);
                    }
                    // The status must be set before returning false, because no handler will write
                    // a response afterwards.
                    response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                    return false;
                }
            } else {
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("For url " + request.getRequestURI()
                            + "\n\t mapped to controller "
                            + handlerMethod.getBean()
                            + "\n\t and method "
                            + handlerMethod.getMethod().getName()
                            + ",\n\t  there is no permission check");
                }
            }
        }
        // Reached both for handlers that are not HandlerMethods and for beans that need no check.
        if (LOGGER.isDebugEnabled())
            LOGGER.debug("No permission check for "
                    + request.getRequestURI()
                    + ", always allowed to dispatch");
        return true;
    }

}
