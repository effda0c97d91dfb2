// Stand-in for the platform type com.melvaza.permission.controller.AbstractPermissionAwareController: the base of
// controllers whose handler methods are guarded by the operations of their permission map.
package com.melvaza.permission.controller;

import com.melvaza.cssdk.common.CSClient;
import com.melvaza.permission.PermissionAwareController;
import com.melvaza.permission.PermissionResolverFactory;
import com.melvaza.permission.PermissionState;
import com.melvaza.permission.model.PermissionsObject;
import com.melvaza.permission.model.PermissionsOperation;
import com.melvaza.permission.util.SpringMvcRequestUtil;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.MessageSource;
import org.springframework.web.method.HandlerMethod;

public abstract class AbstractPermissionAwareController implements PermissionAwareController {

    /** The current request (a proxy to the request of the calling thread). */
    @Autowired
    protected HttpServletRequest request;

    @Autowired
    private MessageSource messageSource;

    /** The content store client that the sign-in filter put on the current request. */
    public CSClient getCSClient() {
        return (CSClient) request.getAttribute("iw.csclient");
    }

    public String getUserName(CSClient client) {
        return client.getCurrentUser().getName();
    }

    /** The locale that the caller reads in. */
    public Locale getDisplayLocale() {
        return request.getLocale();
    }

    public String getPathVariable(HttpServletRequest request, String name) {
        return SpringMvcRequestUtil.getPathVariableMap(request).get(name);
    }

    /** The message of the key in the caller's locale, else the default message. */
    public String getMessage(String key, String defaultMessage, Object[] args) {
        return messageSource.getMessage(key, args, defaultMessage, getDisplayLocale());
    }

    /** The operation that guards the handler method of that name. */
    protected PermissionsOperation getPermissionsOperation(HttpServletRequest request, String methodName) {
        return getPermissionMap().get(methodName);
    }

    /**
     * The operation is the one mapped to the handler method's name; a handler with no operation is not guarded.
     * The object of the check is the first of the operation's objects, read from the request.
     */
    @Override
    public PermissionState checkPermission(HttpServletRequest request, HandlerMethod handlerMethod) {
        PermissionsOperation operation = getPermissionsOperation(request, handlerMethod.getMethod().getName());
        if (operation == null || operation == PermissionsOperation.ALWAYS_ALLOWED) {
            return PermissionState.ALLOWED;
        }
        Object object = null;
        if (!operation.getObjects().isEmpty()) {
            PermissionsObject source = operation.getObjects().get(0);
            object = source.getSource() == PermissionsOperation.ObjectSource.PATH_VARIABLE
                ? getPathVariable(request, source.getName())
                : request.getParameter(source.getName());
        }
        return PermissionResolverFactory.getInstance().getResolver()
            .resolvePermissionBean(operation.getOperationId())
            .checkPermission(request, operation.getOperationId(), object);
    }
}
