// Stand-in for the platform type com.melvaza.permission.PermissionAwareController: a controller that names the
// operation of each handler method and checks it before dispatch.
package com.melvaza.permission;

import com.melvaza.permission.model.PermissionsOperation;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.method.HandlerMethod;

public interface PermissionAwareController {

    Map<String, PermissionsOperation> getPermissionMap();

    PermissionState checkPermission(HttpServletRequest request, HandlerMethod handlerMethod);
}
