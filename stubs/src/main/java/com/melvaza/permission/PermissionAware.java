// Stand-in for the platform type com.melvaza.permission.PermissionAware: a checker that decides one operation.
package com.melvaza.permission;

import javax.servlet.http.HttpServletRequest;

public interface PermissionAware {

    PermissionState checkPermission(HttpServletRequest request, String operationId, Object objectForPermissionCheck);
}
