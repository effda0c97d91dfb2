// Stand-in for the platform type com.melvaza.permission.PermissionResolverDebug: a cache of forced answers per
// operation id, which the resolver serves before any checker.
package com.melvaza.permission;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public final class PermissionResolverDebug {

    private static final Log LOGGER = LogFactory.getLog(PermissionResolverDebug.class);
    private static final Map<String, PermissionAwareDebug> CACHE = new ConcurrentHashMap<>();

    private PermissionResolverDebug() {
    }

    /** A forced answer for one operation. */
    public static class PermissionAwareDebug implements PermissionAware {

        private final String operationId;
        private final PermissionState permissionState;
        private final boolean debug;

        PermissionAwareDebug(String operationId, PermissionState permissionState, boolean debug) {
            this.operationId = operationId;
            this.permissionState = permissionState;
            this.debug = debug;
        }

        public String getOperationId() {
            return operationId;
        }

        public PermissionState getPermissionState() {
            return permissionState;
        }

        public boolean isDebug() {
            return debug;
        }

        @Override
        public PermissionState checkPermission(HttpServletRequest request, String operationId, Object object) {
            if (debug) {
                LOGGER.info("operation " + operationId + " on " + object + " forced to " + permissionState);
            }
            return permissionState;
        }
    }

    public static PermissionAwareDebug[] getCache() {
        return CACHE.values().toArray(new PermissionAwareDebug[0]);
    }

    public static PermissionAwareDebug getDebugBean(String operationId) {
        return CACHE.get(operationId);
    }

    public static PermissionAwareDebug setDebugBean(String operationId, PermissionState permission, Boolean debug) {
        PermissionAwareDebug bean = new PermissionAwareDebug(operationId, permission, Boolean.TRUE.equals(debug));
        CACHE.put(operationId, bean);
        return bean;
    }

    public static void clearCache() {
        CACHE.clear();
    }
}
